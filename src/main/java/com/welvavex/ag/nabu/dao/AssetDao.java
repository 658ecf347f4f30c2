/*
 * Maps Asset objects to rows of the ASSET table through greenDAO's AbstractDao, keyed by the Long
 * in the _id column. The Properties ordinals, the column order in createTable, the 1-based bind
 * positions in bindValues and the cursor offsets in both readEntity overloads follow one sequence,
 * so a column added or moved has to change in all four places together. After an insert the new
 * rowid is written back into the entity, and entities pass through attachEntity to receive the
 * DaoSession. Two lazily built, cached queries select assets by TYPE_ID or by GROUP_ID.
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

import com.welvavex.ag.nabu.entity.Asset;

import java.util.List;

/** 
 * DAO for table "ASSET".
*/
public class AssetDao extends AbstractDao<Asset, Long> {

    /**
     * The SQL in createTable and dropTable spells the table name as a literal instead of reading
     * this constant, so a rename has to change all three.
     */
    public static final String TABLENAME = "ASSET";

    /**
     * Properties of entity Asset.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag); each ordinal equals its cursor offset and
         * is one less than its bind position, e.g. unitCost is ordinal 4, read at offset + 4 and
         * bound at index 5.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property makeCode = new Property(2, String.class, "makeCode", false, "MAKE_CODE");
        public final static Property iconId = new Property(3, Long.class, "iconId", false, "ICON_ID");
        public final static Property unitCost = new Property(4, Double.class, "unitCost", false, "UNIT_COST");
        /**
         * Boolean on the Java side, stored in an INTEGER column as 1 or 0.
         */
        public final static Property isRetired = new Property(5, Boolean.class, "isRetired", false, "IS_RETIRED");
        public final static Property flags = new Property(6, Integer.class, "flags", false, "FLAGS");
        public final static Property typeId = new Property(7, Long.class, "typeId", false, "TYPE_ID");
        public final static Property makeId = new Property(8, Long.class, "makeId", false, "MAKE_ID");
        public final static Property groupId = new Property(9, Long.class, "groupId", false, "GROUP_ID");
        public final static Property note = new Property(10, String.class, "note", false, "NOTE");
        public final static Property syncId = new Property(11, Long.class, "syncId", false, "SYNC_ID");
        public final static Property serialNumber = new Property(12, String.class, "serialNumber", false, "SERIAL_NUMBER");
        public final static Property serverId = new Property(13, Long.class, "serverId", false, "SERVER_ID");
        public final static Property orgId = new Property(14, String.class, "orgId", false, "ORG_ID");
    };

    /**
     * Handed to each entity in attachEntity; it stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and then reused for the life of this DAO instance.
     */
    private Query<Asset> typeIdQuery;
    private Query<Asset> groupIdQuery;

    public AssetDao(DaoConfig config) {
        super(config);
    }
    
    public AssetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix makes CREATE fail when the table already exists; IF NOT EXISTS turns
        // that case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite treats an INTEGER PRIMARY KEY column as the rowid, so an insert with no id bound
        // gets a fresh key, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'ASSET' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'MAKE_CODE' TEXT," + // 2: makeCode
                "'ICON_ID' INTEGER," + // 3: iconId
                "'UNIT_COST' REAL," + // 4: unitCost
                "'IS_RETIRED' INTEGER," + // 5: isRetired
                "'FLAGS' INTEGER," + // 6: flags
                "'TYPE_ID' INTEGER," + // 7: typeId
                "'MAKE_ID' INTEGER," + // 8: makeId
                "'GROUP_ID' INTEGER," + // 9: groupId
                "'NOTE' TEXT," + // 10: note
                "'SYNC_ID' INTEGER," + // 11: syncId
                "'SERIAL_NUMBER' TEXT," + // 12: serialNumber
                "'SERVER_ID' INTEGER," + // 13: serverId
                "'ORG_ID' TEXT);"); // 14: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSET'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Asset entity) {
        // The statement is reused across inserts, and a null field skips its bind, so clearing
        // first leaves that column as SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getAssetId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each column pairs a getter here with a setter at the same offset in readEntity(Cursor,
        // Asset, int): NAME is written from getLabel and read back through setLabel, and every
        // other column follows the same pairing.
        String name = entity.getLabel();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String makeCode = entity.getCode();
        if (makeCode != null) {
            stmt.bindString(3, makeCode);
        }
 
        Long iconId = entity.getPlantId();
        if (iconId != null) {
            stmt.bindLong(4, iconId);
        }
 
        Double unitCost = entity.getWeight();
        if (unitCost != null) {
            stmt.bindDouble(5, unitCost);
        }
 
        Boolean isRetired = entity.getActive();
        if (isRetired != null) {
            // true is stored as 1 and false as 0; readEntity reads any nonzero value back as true.
            stmt.bindLong(6, isRetired ? 1L: 0L);
        }
 
        Integer flags = entity.getSortOrder();
        if (flags != null) {
            stmt.bindLong(7, flags);
        }
 
        Long typeId = entity.getIngredientId();
        if (typeId != null) {
            stmt.bindLong(8, typeId);
        }
 
        Long makeId = entity.getMaterialId();
        if (makeId != null) {
            stmt.bindLong(9, makeId);
        }
 
        Long groupId = entity.getCategoryId();
        if (groupId != null) {
            stmt.bindLong(10, groupId);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(11, note);
        }
 
        Long syncId = entity.getCreatedBy();
        if (syncId != null) {
            stmt.bindLong(12, syncId);
        }
 
        String serialNumber = entity.getUnit();
        if (serialNumber != null) {
            stmt.bindString(13, serialNumber);
        }
 
        Long serverId = entity.getOwnerId();
        if (serverId != null) {
            stmt.bindLong(14, serverId);
        }
 
        String orgId = entity.getStatus();
        if (orgId != null) {
            stmt.bindString(15, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Asset entity) {
        super.attachEntity(entity);
        // Runs after the base class's own bookkeeping and hands the entity this DAO's session.
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the row's start offset, giving null for a NULL _id instead
        // of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Asset readEntity(Cursor cursor, int offset) {
        // Builds a new Asset from offsets 0 to 14 in constructor order; each column is tested with
        // isNull first so SQL NULL becomes a Java null rather than 0 or false.
        Asset entity = new Asset( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // makeCode
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // iconId
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // unitCost
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isRetired
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // flags
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // typeId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // makeId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // groupId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // note
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // syncId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // serialNumber
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // serverId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Asset entity, int offset) {
        // Refills an existing Asset in place, with the same offsets and null handling as the
        // constructing overload.
        entity.setAssetId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlantId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setWeight(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setActive(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setSortOrder(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIngredientId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setMaterialId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCategoryId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setNote(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreatedBy(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setUnit(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOwnerId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Asset entity, long rowId) {
        // Copies the rowid from the insert into the entity, e.g. an Asset inserted with a null id
        // that received rowid 42 then returns 42 from getAssetId().
        entity.setAssetId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Asset entity) {
        if(entity != null) {
            return entity.getAssetId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Returns the assets of the given asset type. */
    public List<Asset> queryAssetTypeItems(Long typeId) {
        // Guarding only the build means threads racing on the first call cannot both create and
        // store a query.
        synchronized (this) {
            if (typeIdQuery == null) {
                QueryBuilder<Asset> queryBuilder = queryBuilder();
                // eq(null) reserves parameter slot 0 as a placeholder; setParameter fills in the
                // real value on each call.
                queryBuilder.where(Properties.typeId.eq(null));
                typeIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so the parameter set next does not leak
        // into a call on another thread.
        Query<Asset> query = typeIdQuery.forCurrentThread();
        // A null typeId yields TYPE_ID = NULL, which SQL never counts as true, so the result is an
        // empty list rather than assets with no type.
        query.setParameter(0, typeId);
        return query.list();
    }

    /** Returns the assets of the given asset group. */
    public List<Asset> queryByAssetGroupId(Long assetGroupId) {
        // Same lazy build, placeholder and per-thread copy as queryAssetTypeItems, filtering on
        // GROUP_ID; a null id likewise matches no rows.
        synchronized (this) {
            if (groupIdQuery == null) {
                QueryBuilder<Asset> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.groupId.eq(null));
                groupIdQuery = queryBuilder.build();
            }
        }
        Query<Asset> query = groupIdQuery.forCurrentThread();
        query.setParameter(0, assetGroupId);
        return query.list();
    }

}
