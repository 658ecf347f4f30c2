package com.welvavex.ag.nabu.entity;

/**
 * Plain entity with no DAO session, so it has no relation getters and no save, update or delete of
 * its own.
 */
public class JobTitle {

    private Long id;
    private Long groupId;
    private String title;
    private Integer status;
    private String description;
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

    /**
     * The local status shadows the field. Null and 3 give false, and any other value gives true.
     */
    public boolean isNotClosed() {
        Integer status = getStatus();
        // Null is checked first because comparing with the literal 3 unboxes the Integer.
        return status != null && status != 3;
    }

}
