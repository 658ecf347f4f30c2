/*
 * Holds one job title row and exposes its six columns under several alias names. The group id
 * doubles as server, sync and remote id, the status as flags and source, the description as org
 * id, and the active flag as retired. isNotClosed reads the status column. The class has no DAO or
 * session and does no lookups of its own.
 */
package com.welvavex.ag.nabu.entity;

public class JobTitle {

    /**
     * Primary key, also read as the local id and written by setJobTitleId and setRecordId.
     */
    private Long id;
    /**
     * One value shared by the server, sync and remote id accessors; writing any of them changes
     * all of them.
     */
    private Long groupId;
    private String title;
    /**
     * Shared by setStatus, setFlags, setSource and setSynced, and read by isNotClosed.
     */
    private Integer status;
    /**
     * Also the org id through getOrgId and setOrgId.
     */
    private String description;
    /**
     * Also the retired flag through getIsRetired, setIsRetired and setRetired.
     */
    private Boolean active;

    public JobTitle() {
    }

    public JobTitle(Long id) {
        this.id = id;
    }

    public JobTitle(Long id, Long groupId, String title, Integer status, String description, Boolean active) {
        this.id = id;
        this.groupId = groupId;
        this.title = title;
        this.status = status;
        this.description = description;
        this.active = active;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /** Synced is sync status 3 in the same column (FLAGS); not synced is 1, new or changed. */
    public void setSynced(boolean synced) {
        // Overwrites whatever flag value was there. A later setFlags or setSource replaces it in
        // turn.
        this.status = synced ? 3 : 1;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getJobTitleId() {
        return id;
    }

    public void setJobTitleId(Long jobTitleId) {
        this.id = jobTitleId;
    }

    public Long getLocalId() {
        return id;
    }

    public void setRecordId(Long recordId) {
        this.id = recordId;
    }

    /** Server id (column SERVER_ID); -1 while the title is not on the server. */
    public Long getServerId() {
        return groupId;
    }

    public void setServerId(Long serverId) {
        this.groupId = serverId;
    }

    public Long getSyncId() {
        return groupId;
    }

    public void setSyncId(Long syncId) {
        this.groupId = syncId;
    }

    public Long getRemoteId() {
        return groupId;
    }

    public void setRemoteId(Long remoteId) {
        this.groupId = remoteId;
    }

    public String getCode() {
        // Returns title under the name code; there is no matching setter under that name.
        return title;
    }

    /** Sync status flags (column FLAGS): 1 new, 3 stored, 4 deleted. */
    public Integer getFlags() {
        return status;
    }

    public void setFlags(Integer flags) {
        this.status = flags;
    }

    public void setSource(Integer source) {
        this.status = source;
    }

    /** Organization key (column ORG_ID). */
    public String getOrgId() {
        return description;
    }

    public void setOrgId(String orgId) {
        this.description = orgId;
    }

    public Boolean getIsRetired() {
        return active;
    }

    public void setIsRetired(Boolean isRetired) {
        this.active = isRetired;
    }

    public void setRetired(Boolean retired) {
        this.active = retired;
    }

    /**
     * The local variable hides the status field but reads the same value through the getter.
     */
    public boolean isNotClosed() {
        Integer status = getStatus();
        // The Integer is unboxed after the null check. null gives false, 3 gives false, and 1 or 4
        // gives true.
        return status != null && status != 3;
    }

}
