/*
 * Maps DefaultValue objects to and from the DEFAULT_VALUE table through greenDAO's AbstractDao. It
 * mixes nullable wrapper fields with two mandatory long columns, TEMPLATE_ID and INPUT_FIELD_ID.
 * Those two are always bound and always read without a null check, while every other field goes
 * through a null test. bindValues, readKey and both readEntity methods share the column positions
 * fixed by Properties and the CREATE TABLE statement. Three lazily built, cached queries select
 * rows by input field, template or category. Each reruns with a new parameter through a per-thread
 * instance.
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

import com.welvavex.ag.nabu.entity.DefaultValue;

import java.util.List;

/** 
 * DAO for table "DEFAULT_VALUE".
*/
public class DefaultValueDao extends AbstractDao<DefaultValue, Long> {

    public static final String TABLENAME = "DEFAULT_VALUE";

    /**
     * Properties of entity DefaultValue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared with the primitive long.class, matching the NOT NULL column. This is why
         * bindValues and readEntity handle it without any null test.
         */
        public final static Property templateId = new Property(2, long.class, "templateId", false, "TEMPLATE_ID");
        public final static Property inputFieldId = new Property(3, long.class, "inputFieldId", false, "INPUT_FIELD_ID");
        /**
         * A nullable Long, unlike the two primitive id columns before it.
         */
        public final static Property categoryId = new Property(4, Long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property description = new Property(5, String.class, "description", false, "DESCRIPTION");
    };

    /**
     * Only the two-argument constructor fills this field. Otherwise attachEntity passes null to
     * each entity.
     */
    private DaoSession daoSession;

    /**
     * These three queries are each built on the first call of their own method and then reused.
     * All three are created under the same lock on this DAO.
     */
    private Query<DefaultValue> inputFieldIdQuery;
    private Query<DefaultValue> templateIdQuery;
    private Query<DefaultValue> categoryIdQuery;

    public DefaultValueDao(DaoConfig config) {
        super(config);
    }
    
    public DefaultValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEMPLATE_ID and INPUT_FIELD_ID are NOT NULL, so SQLite rejects a row without them.
        // Because bindValues always binds both, the entity's primitive values, 0 included, always
        // reach the table.
        db.execSQL("CREATE TABLE " + constraint + "'DEFAULT_VALUE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'TEMPLATE_ID' INTEGER NOT NULL," + // 2: templateId
                "'INPUT_FIELD_ID' INTEGER NOT NULL," + // 3: inputFieldId
                "'CATEGORY_ID' INTEGER," + // 4: categoryId
                "'DESCRIPTION' TEXT);"); // 5: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEFAULT_VALUE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DefaultValue entity) {
        // Clearing makes the skipped nullable fields (id, name, categoryId, description) go in as
        // NULL instead of keeping the previous row's bindings.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Bound without a null check because the getters return primitives. A DefaultValue never
        // created with a template id is therefore stored with the primitive's value.
        stmt.bindLong(3, entity.getTemplateId());
        stmt.bindLong(4, entity.getInputFieldId());
 
        // The CATEGORY_ID column is filled from getLinkId. readEntity writes it back with
        // setLinkId, so the pair must change together.
        Long categoryId = entity.getLinkId();
        if (categoryId != null) {
            stmt.bindLong(5, categoryId);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(DefaultValue entity) {
        super.attachEntity(entity);
        // Attaches the session stored by the two-argument constructor, after the base class's own
        // attach step.
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the first column of the entity's block at the given offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DefaultValue readEntity(Cursor cursor, int offset) {
        // Columns 2 and 3 are read directly with getLong because they are NOT NULL. The other
        // columns are tested with isNull so that NULL becomes a null field.
        DefaultValue entity = new DefaultValue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2), // templateId
            cursor.getLong(offset + 3), // inputFieldId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // categoryId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // description
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DefaultValue entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // No isNull guard is needed here, because the NOT NULL constraint keeps these two columns
        // filled in every stored row.
        entity.setTemplateId(cursor.getLong(offset + 2));
        entity.setInputFieldId(cursor.getLong(offset + 3));
        entity.setLinkId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DefaultValue entity, long rowId) {
        // _id is the rowid alias, so the insert's returned row id becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DefaultValue entity) {
        // Returns null both for a null entity and for one whose id has not been assigned yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Returns the default values of the given input field. */
    public List<DefaultValue> _queryInputField_DefaultValues(Long inputFieldId) {
        // The lock ensures inputFieldIdQuery is built only once even when first called from
        // several threads.
        synchronized (this) {
            if (inputFieldIdQuery == null) {
                QueryBuilder<DefaultValue> queryBuilder = queryBuilder();
                // eq(null) only sets up a placeholder. Each call binds the Long argument as
                // parameter 0.
                queryBuilder.where(Properties.inputFieldId.eq(null));
                inputFieldIdQuery = queryBuilder.build();
            }
        }
        // The per-thread instance keeps each caller's inputFieldId separate from other threads
        // running the same query.
        Query<DefaultValue> query = inputFieldIdQuery.forCurrentThread();
        query.setParameter(0, inputFieldId);
        return query.list();
    }

    /** Returns the default values of the given template. */
    public List<DefaultValue> queryByTemplateId(Long templateId) {
        synchronized (this) {
            if (templateIdQuery == null) {
                QueryBuilder<DefaultValue> queryBuilder = queryBuilder();
                // Matches on the NOT NULL TEMPLATE_ID column, though the method takes a Long
                // parameter rather than a primitive.
                queryBuilder.where(Properties.templateId.eq(null));
                templateIdQuery = queryBuilder.build();
            }
        }
        // Like the other two queries, each call sets parameter 0 on its thread's own instance
        // before listing.
        Query<DefaultValue> query = templateIdQuery.forCurrentThread();
        query.setParameter(0, templateId);
        return query.list();
    }

    /** Returns the default values of the given category. */
    public List<DefaultValue> queryCategoryChildren(Long categoryId) {
        synchronized (this) {
            if (categoryIdQuery == null) {
                QueryBuilder<DefaultValue> queryBuilder = queryBuilder();
                // Filters on CATEGORY_ID, which bindValues fills from the entity's getLinkId.
                queryBuilder.where(Properties.categoryId.eq(null));
                categoryIdQuery = queryBuilder.build();
            }
        }
        // Rebinding parameter 0 on the current thread's instance lets one cached query serve every
        // categoryId.
        Query<DefaultValue> query = categoryIdQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        return query.list();
    }

}
