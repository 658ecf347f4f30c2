/*
 * Maps CategoryInputField objects to rows of the CATEGORY_INPUT_FIELD table through greenDAO's
 * AbstractDao, binding entity fields in column order on write and rebuilding entities from cursor
 * columns on read. INPUT_FIELD_ID is the one NOT NULL column, so it is always bound and read
 * without a null test. Two cached queries look up rows by TEM_CATE_ORG_MAPPING_ID or by
 * INPUT_FIELD_ID, each built once and then shared across threads through per-thread copies.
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

import com.welvavex.ag.nabu.entity.CategoryInputField;

import java.util.List;

/** 
 * DAO for table "CATEGORY_INPUT_FIELD".
*/
public class CategoryInputFieldDao extends AbstractDao<CategoryInputField, Long> {

    /**
     * Must match the literal table name in createTable and dropTable.
     */
    public static final String TABLENAME = "CATEGORY_INPUT_FIELD";

    /**
     * Properties of entity CategoryInputField.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is the column read at offset + n and bound at position n + 1; inputFieldId
         * uses the primitive long.class to match its NOT NULL column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property temCateOrgMappingId = new Property(1, Long.class, "temCateOrgMappingId", false, "TEM_CATE_ORG_MAPPING_ID");
        public final static Property inputFieldId = new Property(2, long.class, "inputFieldId", false, "INPUT_FIELD_ID");
    };

    /**
     * Null when the one-argument constructor is used, which attachEntity then passes on to
     * entities.
     */
    private DaoSession daoSession;

    /**
     * Both queries are built lazily under the same monitor and reused for every later call.
     */
    private Query<CategoryInputField> temCateOrgMappingIdQuery;
    private Query<CategoryInputField> inputFieldIdQuery;

    public CategoryInputFieldDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryInputFieldDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because INPUT_FIELD_ID is NOT NULL, bindValues binds it without a check and readEntity
        // reads it without isNull.
        db.execSQL("CREATE TABLE " + constraint + "'CATEGORY_INPUT_FIELD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TEM_CATE_ORG_MAPPING_ID' INTEGER," + // 1: temCateOrgMappingId
                "'INPUT_FIELD_ID' INTEGER NOT NULL);"); // 2: inputFieldId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATEGORY_INPUT_FIELD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CategoryInputField entity) {
        // Clearing first matters because the base class reuses statements and an unbound parameter
        // acts as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The TEM_CATE_ORG_MAPPING_ID column is written from getCategoryId and read back through
        // setCategoryId.
        Long temCateOrgMappingId = entity.getCategoryId();
        if (temCateOrgMappingId != null) {
            stmt.bindLong(2, temCateOrgMappingId);
        }
        // Always bound, which matches the NOT NULL column.
        stmt.bindLong(3, entity.getInputFieldId());
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(CategoryInputField entity) {
        // Base registration first, then the session is stored on the entity.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CategoryInputField readEntity(Cursor cursor, int offset) {
        // Column 2 is read directly with getLong, since the schema does not allow NULL there.
        CategoryInputField entity = new CategoryInputField( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // temCateOrgMappingId
            cursor.getLong(offset + 2) // inputFieldId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CategoryInputField entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setInputFieldId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CategoryInputField entity, long rowId) {
        // rowId from the insert is the new _id, because _id aliases SQLite's rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CategoryInputField entity) {
        // A null entity gives a null key.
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

    /** Returns the input field links of the given template category. */
    public List<CategoryInputField> queryByTemplateCategoryId(Long templateCategoryId) {
        synchronized (this) {
            // The null check and the build share one synchronized block, so the query is built at
            // most once.
            if (temCateOrgMappingIdQuery == null) {
                QueryBuilder<CategoryInputField> queryBuilder = queryBuilder();
                // The null here only reserves parameter 0, which setParameter fills on each call.
                queryBuilder.where(Properties.temCateOrgMappingId.eq(null));
                temCateOrgMappingIdQuery = queryBuilder.build();
            }
        }
        // The per-thread copy lets concurrent callers set different template category ids without
        // overwriting each other's.
        Query<CategoryInputField> query = temCateOrgMappingIdQuery.forCurrentThread();
        query.setParameter(0, templateCategoryId);
        return query.list();
    }

    /** Returns the category links of the given input field. */
    public List<CategoryInputField> _queryInputField_CategoryInputFields(Long inputFieldId) {
        synchronized (this) {
            // Built once on the first call, under the same monitor as the query above.
            if (inputFieldIdQuery == null) {
                QueryBuilder<CategoryInputField> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.inputFieldId.eq(null));
                inputFieldIdQuery = queryBuilder.build();
            }
        }
        // The thread-local copy keeps this call's inputFieldId separate from other threads using
        // the same query.
        Query<CategoryInputField> query = inputFieldIdQuery.forCurrentThread();
        query.setParameter(0, inputFieldId);
        return query.list();
    }

}
