/*
 * Plain value holder for one position record: an id, text fields such as code, source and status,
 * a count and four Double readings (latitude, longitude, altitude and speed). It has no DAO link
 * and does no validation or conversion.
 */
package com.welvavex.ag.nabu.entity;

public class Position
{
    private Long id;
    private String name;
    private String code;
    private String source;
    /**
     * Boxed types throughout, so null stands for a value that was never set rather than zero.
     */
    private Integer count;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Double speed;
    private String status;
    private String note;
    
    /**
     * Leaves every field null; the id-only constructor below sets just the key.
     */
    public Position() {
    }
    
    public Position(final Long id) {
        this.id = id;
    }
    
    /**
     * Arguments map one to one onto the fields in declaration order. With eleven positional
     * parameters, several of them String and four of them Double, swapped arguments still compile,
     * so call sites must keep this order.
     */
    public Position(final Long id, final String name, final String code, final String source, final Integer count, final Double latitude, final Double longitude, final Double altitude, final Double speed, final String status, final String note) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.source = source;
        this.count = count;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.status = status;
        this.note = note;
    }
    
    public Long getId() {
        return this.id;
    }
    
    public void setId(final Long id) {
        this.id = id;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public String getCode() {
        return this.code;
    }
    
    public void setCode(final String code) {
        this.code = code;
    }
    
    public String getSource() {
        return this.source;
    }
    
    public void setSource(final String source) {
        this.source = source;
    }
    
    public Integer getCount() {
        return this.count;
    }
    
    public void setCount(final Integer count) {
        this.count = count;
    }
    
    /**
     * Returns the stored Double as is; no rounding or unit change happens in this class.
     */
    public Double getLatitude() {
        return this.latitude;
    }
    
    public void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }
    
    public Double getLongitude() {
        return this.longitude;
    }
    
    public void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }
    
    public Double getAltitude() {
        return this.altitude;
    }
    
    public void setAltitude(final Double altitude) {
        this.altitude = altitude;
    }
    
    public Double getSpeed() {
        return this.speed;
    }
    
    public void setSpeed(final Double speed) {
        this.speed = speed;
    }
    
    public String getStatus() {
        return this.status;
    }
    
    public void setStatus(final String status) {
        this.status = status;
    }
    
    public String getNote() {
        return this.note;
    }
    
    public void setNote(final String note) {
        this.note = note;
    }
}
