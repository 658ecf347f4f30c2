package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.MaterialDao;
import com.welvavex.ag.nabu.dao.MaterialFormDao;
import com.welvavex.ag.nabu.dao.MaterialTypeDao;

/**
 * Entity with two lazily resolved relations, form and type. Each is cached with the key it was
 * loaded for and reloaded once formId or typeId no longer matches.
 */
public class Material {

    private Long id;
    private Long parentId;
    private String code;
    private Long ownerId;
    private Long sourceId;
    private Double density;
    private Double volume;
    private Boolean active;
    private Integer sortOrder;
    private Double price;
    private String unitCode;
    private Long formId;
    private Long typeId;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient MaterialDao materialDao;

    private MaterialForm form;
    private Long formKey;
    private MaterialType type;
    private Long typeKey;

    public Material() {
    }

    public Material(Long id) {
        this.id = id;
    }

    /**
     * Takes relation ids only. form and type stay unresolved until their getters run with an
     * attached session.
     */
    public Material(Long id, Long parentId, String code, Long ownerId, Long sourceId, Double density, Double volume, Boolean active, Integer sortOrder, Double price, String unitCode, Long formId, Long typeId) {
        this.id = id;
        this.parentId = parentId;
        this.code = code;
        this.ownerId = ownerId;
        this.sourceId = sourceId;
        this.density = density;
        this.volume = volume;
        this.active = active;
        this.sortOrder = sortOrder;
        this.price = price;
        this.unitCode = unitCode;
        this.formId = formId;
        this.typeId = typeId;
    }

    /**
     * Passing null detaches the entity, clearing materialDao too.
     */
    public void attach(DaoSession daoSession) {
        this.session = daoSession;
        materialDao = session != null ? daoSession.getMaterialDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public Double getDensity() {
        return density;
    }

    public void setDensity(Double density) {
        this.density = density;
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    /** To-one relationship, resolved on first access. */
    public MaterialForm getForm() {
        Long __key = this.formId;
        // A null formKey is always stale, so with formId null every call repeats the lookup.
        if (formKey == null || !formKey.equals(__key)) {
            if (session == null) {
                throw new a.a.a.d_2("Entity is detached from DAO context");
            }
            MaterialFormDao targetDao = session.getMaterialFormDao();
            // The lookup happens outside the lock. Concurrent callers may both query, and the last
            // assignment wins.
            MaterialForm formNew = targetDao.c(__key);
            synchronized (this) {
                form = formNew;
            	formKey = __key;
            }
        }
        return form;
    }

    /**
     * formId comes from getMaterialFormId(), not getId(). getForm then keeps this form because
     * formKey equals formId.
     */
    public void setForm(MaterialForm form) {
        synchronized (this) {
            this.form = form;
            formId = form == null ? null : form.getMaterialFormId();
            formKey = formId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public MaterialType getType() {
        Long __key = this.typeId;
        if (typeKey == null || !typeKey.equals(__key)) {
            if (session == null) {
                throw new a.a.a.d_2("Entity is detached from DAO context");
            }
            MaterialTypeDao targetDao = session.getMaterialTypeDao();
            MaterialType typeNew = targetDao.c(__key);
            synchronized (this) {
                type = typeNew;
            	typeKey = __key;
            }
        }
        return type;
    }

    /**
     * typeId comes from getTypeKey(). typeKey is set to the same value, so getType returns this
     * object without a lookup. Null clears typeId.
     */
    public void setType(MaterialType type) {
        synchronized (this) {
            this.type = type;
            typeId = type == null ? null : type.getTypeKey();
            typeKey = typeId;
        }
    }

    /**
     * Throws a.a.a.d_2 when no session has been attached.
     */
    public void save() {
        if (materialDao == null) {
            throw new a.a.a.d_2("Entity is detached from DAO context");
        }
        materialDao.h(this);
    }

    public void update() {
        if (materialDao == null) {
            throw new a.a.a.d_2("Entity is detached from DAO context");
        }
        materialDao.k(this);
    }

    public void delete() {
        if (materialDao == null) {
            throw new a.a.a.d_2("Entity is detached from DAO context");
        }
        materialDao.j(this);
    }

}
