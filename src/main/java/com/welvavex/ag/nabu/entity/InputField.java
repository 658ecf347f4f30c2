/*
 * Holds one input field definition, whose columns are reachable under two sets of accessor names.
 * The plain names (name, requirement, label, hint and so on) and the sync or form names (desc,
 * flags, iconLocation, version and so on) read and write the same private fields. An attached
 * DaoSession resolves a list resource and a parent field by foreign key, and loads five lists by
 * this field's id: child fields, category links, record attributes, customizations and default
 * values. Each list is cached until its clear method runs. isRequired turns the requirement value
 * into a yes or no.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.CategoryInputFieldCustomizationDao;
import com.welvavex.ag.nabu.dao.CategoryInputFieldDao;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.DefaultValueDao;
import com.welvavex.ag.nabu.dao.InputFieldDao;
import com.welvavex.ag.nabu.dao.RecordAttributeDao;
import com.welvavex.ag.nabu.dao.ResourceDao;

import java.util.List;

public class InputField {

    /**
     * Primary key, also read and written as inputFieldId. All five to-many queries filter on it.
     */
    private Long id;
    /**
     * Shared by setName, setDesc and setDescHint; getDesc returns it.
     */
    private String name;
    /**
     * Read by isRequired and shared with getFlags, setFlags and setFlag.
     */
    private Integer requirement;
    /**
     * Also the server id through getServerId and setServerId.
     */
    private Long sourceId;
    /**
     * Also the icon location through getIconLocation and setIconLocation.
     */
    private String label;
    /**
     * Also the last sync time through getLastSyncUtc and setLastSyncUtc.
     */
    private java.util.Date date;
    private Integer sortOrder;
    /**
     * Also the version through getVersion and setVersion.
     */
    private String hint;
    /**
     * Also the data type through getDataType and setDataType.
     */
    private String placeholder;
    /**
     * Also the default value through getDefaultValue and setDefaultValue.
     */
    private String unit;
    /**
     * Also the maximum value through getMaxValue and setMaxValue.
     */
    private String format;
    /**
     * Also the minimum value through getMinValue and setMinValue.
     */
    private String pattern;
    /**
     * Also the measurement type through its alias accessors.
     */
    private String minText;
    /**
     * Written by setMaxText, setMaxAllowedChars and setMaxAllowedChar alike.
     */
    private String maxText;
    /**
     * Written by setDescription, setStringKey and setInputName. toString prints it after the id.
     */
    private String description;
    /**
     * Also read and written as the unit type.
     */
    private Integer displayOrder;
    /**
     * Also the dependent relation through its alias accessors.
     */
    private String defaultText;
    /**
     * Written by setType, setDependentFields and setRelationFields.
     */
    private String type;
    /**
     * Foreign key for getResource, also returned by getListId.
     */
    private Long resourceId;
    /**
     * Also the dependency mapping id.
     */
    private Integer widget;
    /**
     * Key of another row in this same table, which getParent loads.
     */
    private Long parentId;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient InputFieldDao inputFieldDao;

    /**
     * Cached to-one targets, each paired with the key it was loaded for.
     */
    private Resource resource;
    private Long resourceKey;
    private InputField parent;
    private Long parentKey;
    /**
     * To-many caches. Each stays null until its getter runs and again after its clear method.
     */
    private List<InputField> children;
    private List<CategoryInputField> categoryInputFields;
    private List<RecordAttribute> recordAttributes;
    private List<CategoryInputFieldCustomization> customizations;
    private List<DefaultValue> defaultValues;

    public InputField() {
    }

    public InputField(Long id) {
        this.id = id;
    }

    public InputField(Long id, String name, Integer requirement, Long sourceId, String label, java.util.Date date, Integer sortOrder, String hint, String placeholder, String unit, String format, String pattern, String minText, String maxText, String description, Integer displayOrder, String defaultText, String type, Long resourceId, Integer widget, Long parentId) {
        this.id = id;
        this.name = name;
        this.requirement = requirement;
        this.sourceId = sourceId;
        this.label = label;
        this.date = date;
        this.sortOrder = sortOrder;
        this.hint = hint;
        this.placeholder = placeholder;
        this.unit = unit;
        this.format = format;
        this.pattern = pattern;
        this.minText = minText;
        this.maxText = maxText;
        this.description = description;
        this.displayOrder = displayOrder;
        this.defaultText = defaultText;
        this.type = type;
        this.resourceId = resourceId;
        this.widget = widget;
        this.parentId = parentId;
    }

    /**
     * Keeps the session for relation lookups and takes this entity's DAO from it. A null argument
     * clears both.
     */
    public void attach(DaoSession daoSession) {
        this.session = daoSession;
        inputFieldDao = session != null ? daoSession.getInputFieldDao() : null;
    }

    /**
     * Forwards to attach, so both names have the same effect.
     */
    public void setDaoSession(DaoSession daoSession) {
        attach(daoSession);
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

    public Integer getRequirement() {
        return requirement;
    }

    public void setRequirement(Integer requirement) {
        this.requirement = requirement;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public Integer getUnit() {
        return displayOrder;
    }

    public void setUnit(Integer unit) {
        this.displayOrder = unit;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getMinText() {
        return minText;
    }

    public void setMinText(String minText) {
        this.minText = minText;
    }

    public String getMaxText() {
        return maxText;
    }

    public void setMaxText(String maxText) {
        this.maxText = maxText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public Integer getWidget() {
        return widget;
    }

    public void setWidget(Integer widget) {
        this.widget = widget;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * Same field as getId and setId.
     */
    public Long getInputFieldId() {
        return id;
    }

    public void setInputFieldId(Long inputFieldId) {
        this.id = inputFieldId;
    }

    public String getDesc() {
        return name;
    }

    public void setDesc(String desc) {
        this.name = desc;
    }

    public void setDescHint(String descHint) {
        this.name = descHint;
    }

    public Integer getFlags() {
        return requirement;
    }

    public void setFlags(Integer flags) {
        this.requirement = flags;
    }

    public void setFlag(Integer flag) {
        this.requirement = flag;
    }

    public Long getServerId() {
        return sourceId;
    }

    public void setServerId(Long serverId) {
        this.sourceId = serverId;
    }

    public String getIconLocation() {
        return label;
    }

    public void setIconLocation(String iconLocation) {
        this.label = iconLocation;
    }

    public java.util.Date getLastSyncUtc() {
        return date;
    }

    public void setLastSyncUtc(java.util.Date lastSyncUtc) {
        this.date = lastSyncUtc;
    }

    public String getVersion() {
        return hint;
    }

    public void setVersion(String version) {
        this.hint = version;
    }

    public String getDataType() {
        return placeholder;
    }

    public void setDataType(String dataType) {
        this.placeholder = dataType;
    }

    public String getDefaultValue() {
        return unit;
    }

    public void setDefaultValue(String defaultValue) {
        this.unit = defaultValue;
    }

    public String getMaxValue() {
        return format;
    }

    public void setMaxValue(String maxValue) {
        this.format = maxValue;
    }

    public String getMinValue() {
        return pattern;
    }

    public void setMinValue(String minValue) {
        this.pattern = minValue;
    }

    public String getMeasurementType() {
        return minText;
    }

    public void setMeasurementType(String measurementType) {
        this.minText = measurementType;
    }

    public String getMaxAllowedChars() {
        return maxText;
    }

    public void setMaxAllowedChars(String maxAllowedChars) {
        this.maxText = maxAllowedChars;
    }

    public void setMaxAllowedChar(String maxAllowedChar) {
        this.maxText = maxAllowedChar;
    }

    public String getStringKey() {
        return description;
    }

    public void setStringKey(String stringKey) {
        this.description = stringKey;
    }

    public void setInputName(String inputName) {
        this.description = inputName;
    }

    public Integer getUnitType() {
        return displayOrder;
    }

    public void setUnitType(Integer unitType) {
        this.displayOrder = unitType;
    }

    public String getDependentRelation() {
        return defaultText;
    }

    public void setDependentRelation(String dependentRelation) {
        this.defaultText = dependentRelation;
    }

    public String getDependentFields() {
        return type;
    }

    public void setDependentFields(String dependentFields) {
        this.type = dependentFields;
    }

    public void setRelationFields(String relationFields) {
        this.type = relationFields;
    }

    public Integer getDependencyMappingId() {
        return widget;
    }

    public void setDependencyMappingId(Integer dependencyMappingId) {
        this.widget = dependencyMappingId;
    }

    /** Id of the list resource (RESOURCE_ID) the field picks its values from. */
    public Long getListId() {
        return resourceId;
    }

    /** To-one relationship, resolved on first access. */
    public Resource getResource() {
        // A null resourceId leaves resourceKey null, so every call repeats the lookup and needs a
        // session.
        Long __key = this.resourceId;
        if (resourceKey == null || !resourceKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            ResourceDao targetDao = session.getResourceDao();
            // Uses the key captured on entry, so a concurrent change to resourceId is picked up on
            // the next call instead.
            Resource resourceNew = targetDao.load(__key);
            synchronized (this) {
                resource = resourceNew;
            	resourceKey = __key;
            }
        }
        return resource;
    }

    public void setResource(Resource resource) {
        synchronized (this) {
            this.resource = resource;
            // Stores the resource's id into both keys so the getter accepts the cached object.
            resourceId = resource == null ? null : resource.getId();
            resourceKey = resourceId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public InputField getParent() {
        Long __key = this.parentId;
        if (parentKey == null || !parentKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // The parent comes from the same DAO as this entity, because parentId points into this
            // table.
            InputFieldDao targetDao = session.getInputFieldDao();
            InputField parentNew = targetDao.load(__key);
            synchronized (this) {
                parent = parentNew;
            	parentKey = __key;
            }
        }
        return parent;
    }

    public void setParent(InputField parent) {
        synchronized (this) {
            this.parent = parent;
            // Passing null detaches the field from its parent by clearing parentId.
            parentId = parent == null ? null : parent.getId();
            parentKey = parentId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<InputField> getChildren() {
        // The query and the store are split so that the DAO call runs without holding the lock.
        if (children == null) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            InputFieldDao targetDao = session.getInputFieldDao();
            // Selects rows whose parentId equals this field's id, so it only finds children after
            // id is set.
            List<InputField> childrenNew = targetDao.findByParentId(id);
            synchronized (this) {
                // Keeps whichever list was stored first when two threads load at the same time.
                if(children == null) {
                    children = childrenNew;
                }
            }
        }
        return children;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearChildren() {
        children = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<CategoryInputField> getCategoryInputFields() {
        if (categoryInputFields == null) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            CategoryInputFieldDao targetDao = session.getCategoryInputFieldDao();
            // Loads the category links whose foreign key is this field's id.
            List<CategoryInputField> categoryInputFieldsNew = targetDao._queryInputField_CategoryInputFields(id);
            synchronized (this) {
                if(categoryInputFields == null) {
                    categoryInputFields = categoryInputFieldsNew;
                }
            }
        }
        return categoryInputFields;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCategoryInputFields() {
        categoryInputFields = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<RecordAttribute> getRecordAttributes() {
        if (recordAttributes == null) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            RecordAttributeDao targetDao = session.getRecordAttributeDao();
            // Selects record attributes by this field's id through a finder rather than a
            // generated to-many query.
            List<RecordAttribute> recordAttributesNew = targetDao.findByInputFieldId(id);
            synchronized (this) {
                if(recordAttributes == null) {
                    recordAttributes = recordAttributesNew;
                }
            }
        }
        return recordAttributes;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearRecordAttributes() {
        recordAttributes = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<CategoryInputFieldCustomization> getCustomizations() {
        if (customizations == null) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            CategoryInputFieldCustomizationDao targetDao = session.getCategoryInputFieldCustomizationDao();
            // Loads the customizations linked to this field's id.
            List<CategoryInputFieldCustomization> customizationsNew = targetDao._queryInputField_Customizations(id);
            synchronized (this) {
                if(customizations == null) {
                    customizations = customizationsNew;
                }
            }
        }
        return customizations;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCustomizations() {
        customizations = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<DefaultValue> getDefaultValues() {
        if (defaultValues == null) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            DefaultValueDao targetDao = session.getDefaultValueDao();
            // Loads the default value rows linked to this field's id.
            List<DefaultValue> defaultValuesNew = targetDao._queryInputField_DefaultValues(id);
            synchronized (this) {
                if(defaultValues == null) {
                    defaultValues = defaultValuesNew;
                }
            }
        }
        return defaultValues;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearDefaultValues() {
        // The next getDefaultValues call runs the query again, which needs a session at that time.
        defaultValues = null;
    }

    /**
     * Throws de.greenrobot.dao.DaoException when no session has been attached.
     */
    public void save() {
        if (inputFieldDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // Inserts a new row or replaces the row with the same key.
        inputFieldDao.insertOrReplace(this);
    }

    public void update() {
        if (inputFieldDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        inputFieldDao.update(this);
    }

    public void delete() {
        if (inputFieldDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        inputFieldDao.delete(this);
    }

    @Override
    public String toString() {
        // Joins the id and the description with a comma. For id 12 and no description this gives
        // "12,null", because Java string concatenation prints null as the text null.
        return id + "," + description;
    }

    /**
     * The requirement value also backs getFlags, so a flags update changes this result.
     */
    public boolean isRequired() {
        Integer req = getRequirement();
        // The Integer is unboxed for the comparison, which the null check makes safe. A
        // requirement of null or 3 gives false; 1, 2 or any other value gives true.
        return req != null && req != 3;
    }
}
