/*
 * Maps CategoryInputFieldCustomization objects to rows of the CATEGORY_INPUT_FIELD_CUSTOMIZATION
 * table through greenDAO's AbstractDao, turning entities into statement bindings on write and
 * cursor rows back into entities on read. The column order is fixed once in createTable and
 * repeated in Properties, bindValues and readEntity. Inserted rows have their rowid written back
 * as the entity id. _queryInputField_Customizations lists the rows whose INPUT_FIELD_ID equals a
 * given value, using a single query that is built lazily and then shared.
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

import com.welvavex.ag.nabu.entity.CategoryInputFieldCustomization;

import java.util.List;

/** 
 * DAO for table "CATEGORY_INPUT_FIELD_CUSTOMIZATION".
*/
public class CategoryInputFieldCustomizationDao extends AbstractDao<CategoryInputFieldCustomization, Long> {

    /**
     * Must match the table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "CATEGORY_INPUT_FIELD_CUSTOMIZATION";

    /**
     * Properties of entity CategoryInputFieldCustomization.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals match column positions: label, ordinal 3, is read at offset + 3 in readEntity
         * and bound at position 4 in bindValues.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property customizationId = new Property(1, Long.class, "customizationId", false, "CUSTOMIZATION_ID");
        public final static Property inputFieldId = new Property(2, Long.class, "inputFieldId", false, "INPUT_FIELD_ID");
        public final static Property label = new Property(3, String.class, "label", false, "LABEL");
        public final static Property value = new Property(4, String.class, "value", false, "VALUE");
    };

    /**
     * Left null by the one-argument constructor, in which case attachEntity passes null to each
     * entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryInputField_Customizations and reused after that; it is
     * created under this DAO's monitor.
     */
    private Query<CategoryInputFieldCustomization> inputFieldIdQuery;

    public CategoryInputFieldCustomizationDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryInputFieldCustomizationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted without an id is
        // given a new one.
        db.execSQL("CREATE TABLE " + constraint + "'CATEGORY_INPUT_FIELD_CUSTOMIZATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CUSTOMIZATION_ID' INTEGER," + // 1: customizationId
                "'INPUT_FIELD_ID' INTEGER," + // 2: inputFieldId
                "'LABEL' TEXT," + // 3: label
                "'VALUE' TEXT);"); // 4: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATEGORY_INPUT_FIELD_CUSTOMIZATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CategoryInputFieldCustomization entity) {
        // Statements are reused by the base class and unbound parameters act as NULL, so clearing
        // prevents values from the previous entity from leaking into null fields.
        stmt.clearBindings();
 
        // Leaving position 1 unbound for a null id lets SQLite choose the new row's key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long customizationId = entity.getCustomizationId();
        if (customizationId != null) {
            stmt.bindLong(2, customizationId);
        }
 
        Long inputFieldId = entity.getInputFieldId();
        if (inputFieldId != null) {
            stmt.bindLong(3, inputFieldId);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(5, value);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(CategoryInputFieldCustomization entity) {
        // Registers the entity with the base class, then stores the session on it.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 relative to offset holds the key, so entities can be read from columns that
        // start later in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CategoryInputFieldCustomization readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL columns as null in the new entity rather than letting them
        // turn into whatever the getters return.
        CategoryInputFieldCustomization entity = new CategoryInputFieldCustomization( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // customizationId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // inputFieldId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CategoryInputFieldCustomization entity, int offset) {
        // Same column order and null handling as the constructor path, applied to an existing
        // object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomizationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setInputFieldId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CategoryInputFieldCustomization entity, long rowId) {
        // SQLite's returned rowId equals the _id of the inserted row and becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CategoryInputFieldCustomization entity) {
        // Returns null for a null entity instead of throwing.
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

    /** Returns the customizations of the given input field. */
    public List<CategoryInputFieldCustomization> _queryInputField_Customizations(Long inputFieldId) {
        synchronized (this) {
            // Only the first caller builds the query; the check and the assignment sit inside the
            // synchronized block, so two threads cannot both build it.
            if (inputFieldIdQuery == null) {
                QueryBuilder<CategoryInputFieldCustomization> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real value is supplied through
                // setParameter on every call.
                queryBuilder.where(Properties.inputFieldId.eq(null));
                inputFieldIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy tied to the calling thread, so setting its parameter here
        // does not change the value another thread is using with the shared query.
        Query<CategoryInputFieldCustomization> query = inputFieldIdQuery.forCurrentThread();
        query.setParameter(0, inputFieldId);
        // Runs the query immediately and returns every matching row, or an empty list when none
        // match.
        return query.list();
    }

}
