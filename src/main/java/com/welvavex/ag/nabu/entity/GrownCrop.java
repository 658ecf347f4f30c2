/*
 * Holds one grown-crop row that links a crop season and a field, with dates, amounts and sync
 * columns. Several accessor names share one backing field, so setArea and setYieldAmount, for
 * instance, overwrite each other. The season and field relations load lazily through the
 * DaoSession from attachSession, reloading whenever their key changes. save, update and delete go
 * through GrownCropDao. Without a session, these three methods and any relation getter that needs
 * to load throw DaoException.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.GrownCropDao;

public class GrownCrop {

    /**
     * Primary key, used as the row identity by save, update and delete.
     */
    private Long id;
    /**
     * Foreign key of the crop season, also exposed as getCropSeasonId. getSeason reloads when it
     * differs from resolvedSeasonKey.
     */
    private Long seasonKey;
    /**
     * Foreign key of the field, also exposed as getFieldId. setField fills it from Field.getId.
     */
    private Long fieldKey;
    /**
     * Also read and written through getArea and setArea.
     */
    private Double yieldAmount;
    /**
     * Also read and written as the yield goal.
     */
    private Double moisture;
    /**
     * These dates double as timestamps. plantedDate backs getBoundaryUtc, harvestDate backs the
     * first-plant time and endDate backs the last-harvest time.
     */
    private java.util.Date plantedDate;
    private java.util.Date harvestDate;
    private java.util.Date endDate;
    /**
     * Sync flags stored in one Integer, written by setQuality, setFlags and setSyncStatus alike.
     */
    private Integer quality;
    /**
     * Also holds the server id through getServerId and setServerId.
     */
    private Long stageId;
    /**
     * The organization key and the label share this string, so setLabel replaces what getOrgId
     * returns.
     */
    private String comment;
    /**
     * Same Boolean as isRetired.
     */
    private Boolean complete;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient GrownCropDao grownCropDao;

    /**
     * Cached season and the key it was loaded for; the cache is current only while the two keys
     * are equal.
     */
    private CropSeason season;
    private Long resolvedSeasonKey;

    /**
     * Cached field and the key it was loaded for, managed the same way as the season.
     */
    private Field field;
    private Long resolvedFieldKey;




    public GrownCrop() {
    }

    public GrownCrop(Long id) {
        this.id = id;
    }

    /**
     * Arguments map onto fields by position. For example, the quality argument is what getFlags
     * returns.
     */
    public GrownCrop(Long id, Long seasonKey, Long fieldKey, Double yieldAmount, Double moisture, java.util.Date plantedDate, java.util.Date harvestDate, java.util.Date endDate, Integer quality, Long stageId, String comment, Boolean complete) {
        this.id = id;
        this.seasonKey = seasonKey;
        this.fieldKey = fieldKey;
        this.yieldAmount = yieldAmount;
        this.moisture = moisture;
        this.plantedDate = plantedDate;
        this.harvestDate = harvestDate;
        this.endDate = endDate;
        this.quality = quality;
        this.stageId = stageId;
        this.comment = comment;
        this.complete = complete;
    }

    /** Attaches the session used to resolve relations and for save, update and delete. */
    public void attachSession(DaoSession session) {
        this.session = session;
        // Null also clears grownCropDao, so the persistence methods then throw.
        grownCropDao = session != null ? session.getGrownCropDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSeasonKey() {
        return seasonKey;
    }

    public void setSeasonKey(Long seasonKey) {
        this.seasonKey = seasonKey;
    }

    public Long getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(Long fieldKey) {
        this.fieldKey = fieldKey;
    }

    public Double getYieldAmount() {
        return yieldAmount;
    }

    public void setYieldAmount(Double yieldAmount) {
        this.yieldAmount = yieldAmount;
    }

    public Double getMoisture() {
        return moisture;
    }

    public void setMoisture(Double moisture) {
        this.moisture = moisture;
    }

    public java.util.Date getPlantedDate() {
        return plantedDate;
    }

    public void setPlantedDate(java.util.Date plantedDate) {
        this.plantedDate = plantedDate;
    }

    public java.util.Date getHarvestDate() {
        return harvestDate;
    }

    public void setHarvestDate(java.util.Date harvestDate) {
        this.harvestDate = harvestDate;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    public Integer getQuality() {
        return quality;
    }

    public void setQuality(Integer quality) {
        this.quality = quality;
    }

    public Long getStageId() {
        return stageId;
    }

    public void setStageId(Long stageId) {
        this.stageId = stageId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean getComplete() {
        return complete;
    }

    public void setComplete(Boolean complete) {
        this.complete = complete;
    }

    public Long getCropSeasonId() {
        return seasonKey;
    }

    public void setCropSeasonId(Long cropSeasonId) {
        this.seasonKey = cropSeasonId;
    }

    public Long getFieldId() {
        return fieldKey;
    }

    public void setFieldId(Long fieldId) {
        this.fieldKey = fieldId;
    }

    public Double getArea() {
        // Returns yieldAmount.
        return yieldAmount;
    }

    public void setArea(Double area) {
        this.yieldAmount = area;
    }

    public Double getYieldGoal() {
        return moisture;
    }

    public void setYieldGoal(Double yieldGoal) {
        this.moisture = yieldGoal;
    }

    public java.util.Date getBoundaryUtc() {
        return plantedDate;
    }

    public void setBoundaryUtc(java.util.Date boundaryUtc) {
        this.plantedDate = boundaryUtc;
    }

    public java.util.Date getFirstPlantUtc() {
        return harvestDate;
    }

    public void setFirstPlantUtc(java.util.Date firstPlantUtc) {
        this.harvestDate = firstPlantUtc;
    }

    public void setFirstPlantDate(java.util.Date firstPlantDate) {
        // Same write as setFirstPlantUtc.
        this.harvestDate = firstPlantDate;
    }

    public java.util.Date getLastHarvestUtc() {
        return endDate;
    }

    public void setLastHarvestUtc(java.util.Date lastHarvestUtc) {
        this.endDate = lastHarvestUtc;
    }

    public void setLastHarvestDate(java.util.Date lastHarvestDate) {
        // Same write as setLastHarvestUtc.
        this.endDate = lastHarvestDate;
    }

    /** Sync status flags (column FLAGS). */
    public Integer getFlags() {
        return quality;
    }

    public void setFlags(Integer flags) {
        this.quality = flags;
    }

    public void setSyncStatus(Integer syncStatus) {
        // Same write as setFlags.
        this.quality = syncStatus;
    }

    public Long getServerId() {
        return stageId;
    }

    public void setServerId(Long serverId) {
        this.stageId = serverId;
    }

    /** Organization key (column ORG_ID); the parsers stamp it as the label. */
    public String getOrgId() {
        return comment;
    }

    public void setOrgId(String orgId) {
        this.comment = orgId;
    }

    public void setLabel(String label) {
        // Overwrites the organization key held in comment.
        this.comment = label;
    }

    public Boolean isRetired() {
        // Reads complete, so isRetired and getComplete return the same value.
        return complete;
    }

    public void setRetired(Boolean retired) {
        this.complete = retired;
    }

    /** To-one relationship, resolved on first access. */
    public CropSeason getSeason() {
        Long __key = this.seasonKey;
        // Example: after loading season 4, setSeasonKey(9) makes the next call load season 9.
        if (resolvedSeasonKey == null || !resolvedSeasonKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // The season is loaded through the session's crop season DAO; only storing the result
            // and its key is locked.
            CropSeason seasonNew = (CropSeason)session.getCropSeasonsDao().load(__key);
            synchronized (this) {
                season = seasonNew;
            	resolvedSeasonKey = __key;
            }
        }
        return season;
    }

    public void setSeason(CropSeason season) {
        synchronized (this) {
            this.season = season;
            // Storing the id and marking it resolved lets the next getSeason return this object
            // without a load. Null clears both keys.
            seasonKey = season == null ? null : season.getId();
            resolvedSeasonKey = seasonKey;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Field getField() {
        Long __key = this.fieldKey;
        // Same reload rule as getSeason, keyed on fieldKey.
        if (resolvedFieldKey == null || !resolvedFieldKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            Field fieldNew = (Field)session.getFieldDao().load(__key);
            synchronized (this) {
                field = fieldNew;
            	resolvedFieldKey = __key;
            }
        }
        return field;
    }

    public void setField(Field field) {
        synchronized (this) {
            this.field = field;
            // Field.getId is the same value as Field.getLocalId.
            fieldKey = field == null ? null : field.getId();
            resolvedFieldKey = fieldKey;
        }
    }

    public void attachSeason(CropSeason season) {
        // Same effect as setSeason.
        setSeason(season);
    }

    public void attachField(Field field) {
        // Same effect as setField.
        setField(field);
    }

    /** Entity must be attached to a DAO session. */
    public void save() {
        if (grownCropDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // insertOrReplace writes the row whether or not it already exists.
        grownCropDao.insertOrReplace(this);
    }

    /** Entity must be attached to a DAO session. */
    public void update() {
        if (grownCropDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // Only updates an existing row matched by id.
        grownCropDao.update(this);
    }

    /** Entity must be attached to a DAO session. */
    public void delete() {
        if (grownCropDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        grownCropDao.delete(this);
    }

}
