/*
 * Maps TemplateCategoryCustomization entities to rows of TEMPLATE_CATEGORY_CUSTOMIZATION through
 * greenDAO's AbstractDao, and also fetches all rows with a given templateCategoryId. The schema,
 * bind and read methods share one column order: Properties ordinal, cursor offset, and bind slot
 * minus one. The lookup builds its query once under this object's lock, caches it in a field, then
 * uses a per-thread copy for each call, setting the id parameter on it. The kept session is given
 * to each attached entity through setDaoSession.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.TemplateCategoryCustomization;

import java.util.List;

/** 
 * DAO for table "TEMPLATE_CATEGORY_CUSTOMIZATION".
*/
public class TemplateCategoryCustomizationDao extends AbstractDao<TemplateCategoryCustomization, Long> {

    public static final String TABLENAME = "TEMPLATE_CATEGORY_CUSTOMIZATION";

    /**
     * Properties of entity TemplateCategoryCustomization.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * templateCategoryId is the column that queryByTemplateCategoryId filters on.
         */
        public final static Property templateCategoryId = new Property(1, Long.class, "templateCategoryId", false, "TEMPLATE_CATEGORY_ID");
        public final static Property categoryId = new Property(2, Long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property orgId = new Property(3, String.class, "orgId", false, "ORG_ID");
        public final static Property property = new Property(4, String.class, "property", false, "PROPERTY");
        public final static Property value = new Property(5, String.class, "value", false, "VALUE");
    };

    /**
     * Null when the one-argument constructor was used; attachEntity passes this value to every
     * entity.
     */
    private DaoSession daoSession;

    /**
     * Null until the first call to queryByTemplateCategoryId, which builds the query and stores it
     * here for reuse.
     */
    private Query<TemplateCategoryCustomization> templateCategoryIdQuery;

    public TemplateCategoryCustomizationDao(DaoConfig config) {
        super(config);
    }
    
    public TemplateCategoryCustomizationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The order of these six columns fixes the cursor offsets and bind slots used below.
        db.execSQL("CREATE TABLE " + constraint + "'TEMPLATE_CATEGORY_CUSTOMIZATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TEMPLATE_CATEGORY_ID' INTEGER," + // 1: templateCategoryId
                "'CATEGORY_ID' INTEGER," + // 2: categoryId
                "'ORG_ID' TEXT," + // 3: orgId
                "'PROPERTY' TEXT," + // 4: property
                "'VALUE' TEXT);"); // 5: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEMPLATE_CATEGORY_CUSTOMIZATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TemplateCategoryCustomization entity) {
        // Clearing the reused statement means a null field is written as NULL instead of keeping a
        // previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so SQLite picks a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long templateCategoryId = entity.getTemplateCategoryId();
        if (templateCategoryId != null) {
            stmt.bindLong(2, templateCategoryId);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(3, categoryId);
        }
 
        // orgId is bound as a string, unlike the two Long id columns before it, and is read back
        // with getString.
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(4, orgId);
        }
 
        String property = entity.getProperty();
        if (property != null) {
            stmt.bindString(5, property);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(6, value);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(TemplateCategoryCustomization entity) {
        // The base class attaches the entity first, then this method gives it the session through
        // setDaoSession.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity; with offset 1, the key is column 1 and value
        // is column 6.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TemplateCategoryCustomization readEntity(Cursor cursor, int offset) {
        // isNull guards make NULL columns null fields in the new entity.
        TemplateCategoryCustomization entity = new TemplateCategoryCustomization( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // templateCategoryId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // categoryId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // orgId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // property
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TemplateCategoryCustomization entity, int offset) {
        // Overwrites all six fields of an existing instance, null included, during a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTemplateCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCategoryId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setOrgId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProperty(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TemplateCategoryCustomization entity, long rowId) {
        // The rowid from the insert becomes the entity's id and is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TemplateCategoryCustomization entity) {
        // Returns null for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to update and refresh these entities.
        return true;
    }

    /** Returns the customizations of the given template category. */
    public List<TemplateCategoryCustomization> queryByTemplateCategoryId(Long templateCategoryId) {
        // The lock makes sure only one thread builds the query when several make their first call
        // at once. It covers only the build, not the query run.
        synchronized (this) {
            if (templateCategoryIdQuery == null) {
                QueryBuilder<TemplateCategoryCustomization> queryBuilder = queryBuilder();
                // eq(null) only creates the parameter slot at index 0; each call fills in the real
                // value.
                queryBuilder.where(Properties.templateCategoryId.eq(null));
                templateCategoryIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so the setParameter that
        // follows does not change parameters another thread is using.
        Query<TemplateCategoryCustomization> query = templateCategoryIdQuery.forCurrentThread();
        // Index 0 is the only parameter, the one created by the where condition above.
        query.setParameter(0, templateCategoryId);
        // Runs the query and loads every matching row into a list of entities.
        return query.list();
    }

}
