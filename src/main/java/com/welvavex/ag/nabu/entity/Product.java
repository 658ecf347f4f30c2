/*
 * Plain product row with no session or relations. Several setters write into differently named
 * fields: setSyncId into groupId, setUnitCost into price and setOrgId into unit. setQuantity,
 * setStatus, setSynced and setTypeId all write quantity, so the last one called wins.
 */
package com.welvavex.ag.nabu.entity;

public class Product {

    private Long id;
    /**
     * Also the server id, through getSyncId and setSyncId.
     */
    private Long groupId;
    private String name;
    private Double price;
    /**
     * Also holds the organization key written by setOrgId.
     */
    private String unit;
    /**
     * A single Integer shared by quantity, sync status and type id.
     */
    private Integer quantity;
    /**
     * setRetired writes this same flag, so isActive reports it.
     */
    private Boolean active;

    public Product() {
    }

    public Product(Long id) {
        this.id = id;
    }

    /**
     * Arguments map onto fields by position, without any conversion.
     */
    public Product(Long id, Long groupId, String name, Double price, String unit, Integer quantity, Boolean active) {
        this.id = id;
        this.groupId = groupId;
        this.name = name;
        this.price = price;
        this.unit = unit;
        this.quantity = quantity;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * Same value as getId.
     */
    public Long getKey() {
        return id;
    }

    /** Server id (column SERVER_ID); -1 while the item is not on the server. */
    public Long getSyncId() {
        return groupId;
    }

    public void setSyncId(Long syncId) {
        this.groupId = syncId;
    }

    public void setUnitCost(Double unitCost) {
        this.price = unitCost;
    }

    /** Organization key (column ORG_ID). */
    public void setOrgId(String orgId) {
        this.unit = orgId;
    }

    /** Sync status (column FLAGS): 1 new or changed, 3 synced, 4 deleted. */
    public void setStatus(Integer status) {
        this.quantity = status;
    }

    /** Synced is sync status 3 in the same column (FLAGS); not synced is 1, new or changed. */
    public void setSynced(boolean synced) {
        // Example: setSynced(true) stores 3 and setSynced(false) stores 1, and getQuantity returns
        // that value.
        this.quantity = synced ? 3 : 1;
    }

    public void setTypeId(Integer typeId) {
        // Overwrites any status or quantity set before.
        this.quantity = typeId;
    }

    public void setRetired(Boolean retired) {
        // Writes active, the value isActive returns.
        this.active = retired;
    }

}
