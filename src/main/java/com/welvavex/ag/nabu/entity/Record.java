/*
 * Plain record with an id, parent id, name, code, label and sort order, and no session or
 * relations. Its last four setters write existing fields under other names: setCropId fills
 * parentId, setCropName fills name, setOrgId fills label and setStatus fills sortOrder. Each of
 * them overwrites what the matching plain setter stored.
 */
package com.welvavex.ag.nabu.entity;

public class Record {

    private Long recordId;
    private Long parentId;
    private String name;
    private String code;
    private String label;
    private Integer sortOrder;

    public Record() {
    }

    public Record(Long recordId) {
        this.recordId = recordId;
    }

    public Record(Long recordId, Long parentId, String name, String code, String label, Integer sortOrder) {
        this.recordId = recordId;
        this.parentId = parentId;
        this.name = name;
        this.code = code;
        this.label = label;
        this.sortOrder = sortOrder;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** Master crop of this organization crop (column CROP_ID). */
    public void setCropId(Long cropId) {
        // Overwrites parentId; getParentId returns this value afterwards.
        this.parentId = cropId;
    }

    public void setCropName(String cropName) {
        this.name = cropName;
    }

    /** Organization key (column ORG_ID). */
    public void setOrgId(String orgId) {
        // Writes label, so getLabel returns the organization key after this call.
        this.label = orgId;
    }

    /** Sync status (column FLAGS): 1 new or changed, 3 synced, 4 deleted. */
    public void setStatus(Integer status) {
        // Writes sortOrder, so getSortOrder afterwards returns the status code, for example 4,
        // rather than an ordering value.
        this.sortOrder = status;
    }

}
