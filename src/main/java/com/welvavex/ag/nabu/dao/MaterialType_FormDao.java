/*
 * Maps MATERIAL_TYPE__FORM rows, each pairing a material form ID with a material type ID plus an
 * optional ORG_ID text, to MaterialTypeForm entities via greenDAO's AbstractDao. AbstractDao calls
 * bindValues for writes, readEntity and readKey for reads, and updateKeyAfterInsert after inserts.
 * The two queryBy methods each build one parameterised query lazily and reuse it per thread. The
 * WithRelated methods run a SELECT that left-joins MATERIAL_FORM and MATERIAL_TYPE and read each
 * row as three column blocks, so the column order in getSelectSql and the offsets in loadCurrent
 * must stay in step.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.MaterialForm;
import com.welvavex.ag.nabu.entity.MaterialType;
import com.welvavex.ag.nabu.entity.MaterialTypeForm;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "MATERIAL_TYPE__FORM".
*/
public class MaterialType_FormDao extends AbstractDao<MaterialTypeForm, Long> {

    public static final String TABLENAME = "MATERIAL_TYPE__FORM";

    /**
     * Properties of entity MaterialTypeForm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals are column positions: readEntity reads offset plus ordinal, and bindValues
         * binds at ordinal plus one.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property orgId = new Property(1, String.class, "orgId", false, "ORG_ID");
        public final static Property materialFormId = new Property(2, long.class, "materialFormID", false, "MATERIAL_FORM_ID");
        public final static Property materialTypeId = new Property(3, long.class, "materialTypeID", false, "MATERIAL_TYPE_ID");
    };

    /**
     * Null until the matching queryBy method first runs; it is built under the DAO's monitor.
     */
    private Query<MaterialTypeForm> materialTypeQuery;
    private Query<MaterialTypeForm> materialFormQuery;

    /**
     * Only the two-argument constructor sets this; getSelectSql and loadCurrent call methods on
     * it, so they need a DAO built with a session.
     */
    private DaoSession daoSession;


    public MaterialType_FormDao(DaoConfig config) {
        super(config);
    }
    
    public MaterialType_FormDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is AUTOINCREMENT, so inserting with an unbound key lets SQLite assign it; the two ID
        // columns are NOT NULL while ORG_ID may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'MATERIAL_TYPE__FORM' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ORG_ID' TEXT," + // 1: orgId
                "'MATERIAL_FORM_ID' INTEGER NOT NULL ," + // 2: materialFormID
                "'MATERIAL_TYPE_ID' INTEGER NOT NULL );"); // 3: materialTypeID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MATERIAL_TYPE__FORM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MaterialTypeForm entity) {
        // The statement is reused across entities, so clearing first is what makes a skipped null
        // bind store NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getMaterialTypeFormId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }
        // Bound with no null check, matching the NOT NULL columns.
        stmt.bindLong(3, entity.getMaterialFormId());
        stmt.bindLong(4, entity.getMaterialTypeId());
    }

    @Override
    protected void attachEntity(MaterialTypeForm entity) {
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MaterialTypeForm readEntity(Cursor cursor, int offset) {
        // The two ID columns are read without isNull checks because the schema declares them NOT
        // NULL.
        MaterialTypeForm entity = new MaterialTypeForm(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orgId
            cursor.getLong(offset + 2), // materialFormID
            cursor.getLong(offset + 3) // materialTypeID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MaterialTypeForm entity, int offset) {
        entity.setMaterialTypeFormId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMaterialFormId(cursor.getLong(offset + 2));
        entity.setMaterialTypeId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MaterialTypeForm entity, long rowId) {
        // rowId equals _id here because _id is the INTEGER PRIMARY KEY, so the entity gets the key
        // SQLite assigned.
        entity.setMaterialTypeFormId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MaterialTypeForm entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getMaterialTypeFormId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the entries that refer to the given material type. */
    public List<MaterialTypeForm> queryByMaterialTypeId(long materialTypeId) {
        // Checked under the DAO's lock so that concurrent first calls build one query; eq(null)
        // only declares parameter 0, which every call overwrites.
        synchronized (this) {
            if (materialTypeQuery == null) {
                QueryBuilder<MaterialTypeForm> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.materialTypeId.eq((Object) null));
                materialTypeQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter does not
        // affect other threads. Example: materialTypeId 7 lists the rows whose MATERIAL_TYPE_ID is
        // 7.
        Query<MaterialTypeForm> query = materialTypeQuery.forCurrentThread();
        query.setParameter(0, materialTypeId);
        return query.list();
    }

    /** Returns the entries that refer to the given material form. */
    public List<MaterialTypeForm> queryByMaterialFormId(long materialFormId) {
        synchronized (this) {
            if (materialFormQuery == null) {
                QueryBuilder<MaterialTypeForm> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.materialFormId.eq((Object) null));
                materialFormQuery = queryBuilder.build();
            }
        }
        Query<MaterialTypeForm> query = materialFormQuery.forCurrentThread();
        query.setParameter(0, materialFormId);
        return query.list();
    }

    /**
     * Join SELECT without a WHERE clause, built on first use and then reused.
     */
    private String selectSql;

    protected String getSelectSql() {
        if(selectSql == null) {
            // Columns are selected as this table's, then MATERIAL_FORM's, then MATERIAL_TYPE's;
            // loadCurrent derives its offsets from this order.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getMaterialFormDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getMaterialTypeDao().getAllColumns());
            builder.append(" FROM MATERIAL_TYPE__FORM T");
            builder.append(" LEFT JOIN MATERIAL_FORM T0 ON T.'MATERIAL_FORM_ID'=T0.'_id'");
            builder.append(" LEFT JOIN MATERIAL_TYPE T1 ON T.'MATERIAL_TYPE_ID'=T1.'_id'");
            // The trailing space lets callers append WHERE or another clause directly.
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    /** Reads the entity at the cursor's position together with the joined material form and type. */
    protected MaterialTypeForm loadCurrent(Cursor cursor, boolean lock) {
        // Reads this table's columns from index 0. Example: with 4 columns here, the form block
        // starts at 4, and if MATERIAL_FORM has n columns, the type block starts at 4 + n.
        MaterialTypeForm entity = loadCurrent(cursor, 0, lock);
        
        int offset = getAllColumns().length;

        MaterialForm materialForm = loadCurrentOther(daoSession.getMaterialFormDao(), cursor, offset);
        // When no form row was joined, the null check leaves the relation unset instead of
        // assigning null.
        if(materialForm != null) {
            entity.setMaterialForm(materialForm);
        }
        offset += daoSession.getMaterialFormDao().getAllColumns().length;

        MaterialType materialType = loadCurrentOther(daoSession.getMaterialTypeDao(), cursor, offset);
        if(materialType != null) {
            entity.setMaterialType(materialType);
        }

        return entity;    
    } 
    
    /** Loads the entity with the given key together with its related entities. */
    public MaterialTypeForm loadWithRelated(Long materialTypeFormId) {
        // Throws unless the table has exactly one key column, since only one key value is bound.
        assertSinglePk();
        if(materialTypeFormId != null) {
            StringBuilder builder = new StringBuilder(getSelectSql());
            builder.append("WHERE ");
            // Adds T.'_id'=? so that the key, passed as a string, is the only argument.
            SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
            String sql = builder.toString();
            String[] keyArray = new String[]{ materialTypeFormId.toString() };
            Cursor cursor = db.rawQuery(sql, keyArray);
            try {
                boolean available = cursor.moveToFirst();
                if(available) {
                    // Two or more rows for one key throw rather than returning the first.
                    if (!cursor.isLast()) {
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }          
                    return loadCurrent(cursor, true);
                }
            } finally {
                // Runs on return and on the exception above, so the cursor is closed on every
                // path.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Starts from the first row wherever the cursor sits; an empty cursor yields an empty list,
     * and the caller still owns the cursor and must close it.
     */
    public List<MaterialTypeForm> loadAllWithRelatedFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<MaterialTypeForm> list = new ArrayList<MaterialTypeForm>(count);
        
        if (cursor.moveToFirst()) {
            // identityScope may be null. When it is set, lock() runs before the loop and unlock()
            // runs in finally, so unlock() still runs if a row fails to load.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // lock is false because the scope, if any, is already held for the whole loop.
                    list.add(loadCurrent(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }        
    
    /**
     * Closes the cursor after reading, also when reading throws.
     */
    protected List<MaterialTypeForm> loadAllWithRelatedAndCloseCursor(Cursor cursor) {
        try {
            return loadAllWithRelatedFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments; related entities are loaded too. */
    public List<MaterialTypeForm> queryWithRelated(String where, String... selectionArg) {
        // where is appended verbatim after the join, so it must carry its own WHERE keyword and
        // use the T, T0 or T1 aliases; values belong in selectionArg.
        Cursor cursor = db.rawQuery(getSelectSql() + where, selectionArg); 
        return loadAllWithRelatedAndCloseCursor(cursor);
    }
}
