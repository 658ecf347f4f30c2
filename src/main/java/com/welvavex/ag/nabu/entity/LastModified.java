/*
 * Holds one last-modified row with no relations or persistence calls: a table name, creation and
 * change times, and a modifier string. The setters named entity name, last modified and org id
 * write into tableName, modified and modifiedBy.
 */
package com.welvavex.ag.nabu.entity;

public class LastModified {

    private Long id;
    /**
     * Written by setTableName and setEntityName alike.
     */
    private String tableName;
    private java.util.Date created;
    /**
     * Written by setModified and setLastModified alike.
     */
    private java.util.Date modified;
    /**
     * Written by setModifiedBy and by setOrgId, so an org id stored that way is read back through
     * getModifiedBy.
     */
    private String modifiedBy;

    public LastModified() {
    }

    public LastModified(Long id) {
        this.id = id;
    }

    public LastModified(Long id, String tableName, java.util.Date created, java.util.Date modified, String modifiedBy) {
        this.id = id;
        this.tableName = tableName;
        this.created = created;
        this.modified = modified;
        this.modifiedBy = modifiedBy;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public java.util.Date getCreated() {
        return created;
    }

    public void setCreated(java.util.Date created) {
        this.created = created;
    }

    public java.util.Date getModified() {
        return modified;
    }

    public void setModified(java.util.Date modified) {
        this.modified = modified;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setEntityName(String entityName) {
        this.tableName = entityName;
    }

    public void setLastModified(java.util.Date lastModified) {
        this.modified = lastModified;
    }

    /** Organization key (column ORG_ID). */
    public void setOrgId(String orgId) {
        this.modifiedBy = orgId;
    }

}
