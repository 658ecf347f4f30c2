/*
 * A plain dealer record whose fields mirror the columns DealerDao reads and writes. Every field is
 * boxed, so null stands for a column that holds SQL NULL.
 */
package com.welvavex.dealer;

/**
 * A dealer location as stored in the dealer database (table "DEALER", see dao.DealerDao).
 */
public class Dealer {

    /**
     * Stays null until a row is inserted; DealerDao then sets it from the new rowid.
     */
    private Long id;
    private String name;
    private Double latitude;
    private Double longitude;
    private Boolean favorite;

    public Dealer() {
    }

    public Dealer(Long id) {
        this.id = id;
    }

    public Dealer(Long id, String name, Double latitude, Double longitude, Boolean favorite) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.favorite = favorite;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the raw flag, null included, so DealerDao can store NULL rather than false.
     */
    public Boolean getFavorite() {
        return favorite;
    }

    /** A dealer whose favorite flag was never set counts as not a favorite. */
    public boolean isFavorite() {
        // The null check comes first so unboxing never throws.
        return favorite != null && favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

}
