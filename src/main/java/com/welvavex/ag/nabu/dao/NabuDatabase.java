/*
 * Builds and migrates the app's SQLite schema. createTables chooses the table set for a version.
 * Version 1 is the base set, made through each Dao's createTable plus a hand-written RECORD table.
 * Version 2 adds five more tables and three RECORD columns on top of that. SchemaOpenHelper
 * connects this to Android's SQLiteOpenHelper: a new database file is built straight at version 2,
 * while a file at version 1 gets the new tables plus added columns in RECORD, RECORD_ATTRIBUTE and
 * ORG_CROP.
 */
package com.welvavex.ag.nabu.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NabuDatabase extends DatabaseSchema {

    /**
     * CURRENT_VERSION is handed to SQLiteOpenHelper, which compares it with the version stored in
     * the file to decide between onCreate and onUpgrade.
     */
    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
    public static final int CURRENT_VERSION = VERSION_2;

    /**
     * Type suffixes that addColumn appends right after a column name, so each carries its own
     * leading space and the closing semicolon; SQL_INTEGER gives "... ADD COLUMN NAME INTEGER;".
     * Under SQLite's type-affinity rules DATE and BOOLEAN get NUMERIC affinity, not a type of
     * their own.
     */
    private static final String SQL_VARCHAR = " VARCHAR;";
    private static final String SQL_LONG = " LONG;";
    private static final String SQL_DOUBLE = " DOUBLE;";
    private static final String SQL_BOOLEAN = " BOOLEAN;";
    private static final String SQL_INTEGER = " INTEGER;";
    private static final String SQL_DATE = " DATE;";
    
    public NabuDatabase(SQLiteDatabase db) {
		super(db);
	}
    
    /** Creates underlying database table using DAOs. */
    public static void createTables(SQLiteDatabase db, boolean varargifNotExists, int newVersion) {

        // Version 2 builds the version 1 tables first because addRecordColumns alters RECORD,
        // which createRecordTable makes there, and ALTER TABLE on a missing table makes execSQL
        // throw. Any other version creates nothing.
        switch (newVersion) {
        case VERSION_1:
            createVersion1Tables(db, varargifNotExists);
            break;
        case VERSION_2:
            createVersion1Tables(db, varargifNotExists);
            createVersion2Tables(db, varargifNotExists);
            NabuDatabase.SchemaOpenHelper.addRecordColumns(db);
            break;
        default:
            break;
        }
    }

    /**
     * Creates the base tables in a fixed order and passes varargifNotExists to every creator,
     * including createRecordTable, where true adds IF NOT EXISTS. RECORD alone is not made through
     * a Dao.
     */
    public static void createVersion1Tables(SQLiteDatabase db, boolean varargifNotExists) {
    	OrganizationDao.createTable(db, varargifNotExists);
    	UserDao.createTable(db, varargifNotExists);
    	User_OrganizationDao.createTable(db, varargifNotExists);
    	ClientDao.createTable(db, varargifNotExists);
    	FarmDao.createTable(db, varargifNotExists);
    	FieldDao.createTable(db, varargifNotExists);
    	BoundaryDao.createTable(db, varargifNotExists);
        StringsDao.createTable(db, varargifNotExists);
        ResourceDao.createTable(db, varargifNotExists);
        PicklistDao.createTable(db, varargifNotExists);
        PicklistAttributeInfoDao.createTable(db, varargifNotExists);
        PicklistAttributeDao.createTable(db, varargifNotExists);
        DependencyMappingDao.createTable(db, varargifNotExists);
        TemplateDao.createTable(db, varargifNotExists);
        CategoryDao.createTable(db, varargifNotExists);
        InputFieldDao.createTable(db, varargifNotExists);
        TemplateCategoryDao.createTable(db, varargifNotExists);
        CategoryInputFieldDao.createTable(db, varargifNotExists);
        createRecordTable(db, varargifNotExists);
        RecordAttributeDao.createTable(db, varargifNotExists);
        RecordTimingsDao.createTable(db, varargifNotExists);
        RecordTransactionDao.createTable(db, varargifNotExists);
        TemplateCategoryCustomizationDao.createTable(db, varargifNotExists);
        CategoryInputFieldCustomizationDao.createTable(db, varargifNotExists);
        CropDao.createTable(db, varargifNotExists);
        OrgCropDao.createTable(db, varargifNotExists);
        CropSeasonsDao.createTable(db, varargifNotExists);
        GrownCropDao.createTable(db, varargifNotExists);
        GrownCrop_FieldMapDao.createTable(db, varargifNotExists);
        CommodityDao.createTable(db, varargifNotExists);
        OrgCommodityDao.createTable(db, varargifNotExists);
        AssetTypeDao.createTable(db, varargifNotExists);
        AssetGroupDao.createTable(db, varargifNotExists);
        AssetGroupAssetMapDao.createTable(db, varargifNotExists);
        AssetMakeDao.createTable(db, varargifNotExists);
        AssetModelDao.createTable(db, varargifNotExists);
        AssetIconDao.createTable(db, varargifNotExists);
        AssetDao.createTable(db, varargifNotExists);
        DeviceDao.createTable(db, varargifNotExists);
        AssetStatusDao.createTable(db, varargifNotExists);
        ImplementDao.createTable(db, varargifNotExists);
        UnitTypeDao.createTable(db, varargifNotExists);
        UnitConversionDao.createTable(db, varargifNotExists);
        JobTitlesDao.createTable(db, varargifNotExists);
        OperatorDao.createTable(db, varargifNotExists);
        MaterialFormDao.createTable(db, varargifNotExists);
        MaterialTypeDao.createTable(db, varargifNotExists);
        MaterialDao.createTable(db, varargifNotExists);
        LimeDao.createTable(db, varargifNotExists);
        SeedDao.createTable(db, varargifNotExists);
        FertilizerDao.createTable(db, varargifNotExists);
        Nutrient_FertilizerDao.createTable(db, varargifNotExists);
        ChemicalDao.createTable(db, varargifNotExists);
        UnitsDao.createTable(db, varargifNotExists);
        MaterialForm_UnitDao.createTable(db, varargifNotExists);
        MaterialType_FormDao.createTable(db, varargifNotExists);
        DefaultValueDao.createTable(db, varargifNotExists);
        SensorDao.createTable(db, varargifNotExists);
    }

    /** Version 2 tables are always created without "IF NOT EXISTS". */
    public static void createVersion2Tables(SQLiteDatabase db, boolean ifNotExists) {
        LastModifiedDao.createTable(db, false);
        OrganizationSettingsDao.createTable(db, false);
        TankMixDao.createTable(db, false);
        IngredientDao.createTable(db, false);
        Nutrient_TankMixDao.createTable(db, false);
    }

    /**
     * RECORD holds only its version 1 columns here; InsertUtc, IsLicensed and UpdateUtc reach it
     * later through addRecordColumns. AUTOINCREMENT keeps SQLite from handing out a deleted row's
     * id again.
     */
    private static void createRecordTable(SQLiteDatabase db, boolean ifNotExists) {

        // With ifNotExists false, an existing RECORD table makes this statement throw.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'RECORD' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SERVER_ID' INTEGER," + // 1: server Id
                "'LAST_UPDATED_TIME' INTEGER," + // 2: last_updated_time
                "'CREATED_TIME' INTEGER," + // 3: created_time
                "'COMPLETION_TIME' INTEGER," + // 4: completion_time
                "'WORKING_HOURS' REAL," + // 5: working_hours
                "'STATUS' INTEGER," + // 6: status
                "'NAME' TEXT," + // 7: name
                "'TASK_ID' TEXT," + // 8: task_id
                "'IS_FROM_SERVER' INTEGER," + // 9: is_from_server
                "'IS_EDITABLE' INTEGER," + // 10: is_editable
                "'FLAGS' INTEGER," + // 11: flags
                "'FILE_PATH' TEXT," + // 12: file_path
                "'ORG_ID' TEXT,"+
                "'FIELD_ID' INTEGER,"+
                "'TEMPLATE_ID' INTEGER"+
                ");");

    }
    
    /**
     * addRecordColumns is static so the outer createTables can reuse it when a database is built
     * from scratch.
     */
    public static class SchemaOpenHelper extends SQLiteOpenHelper {

    	private transient boolean initialized = false;
    	
    	public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {

			// A file stored at version 1 therefore gets onUpgrade(db, 1, 2) the first time the
			// helper opens it.
			super(context, name, factory, CURRENT_VERSION);
		}
    	
        @Override
        public void onCreate(SQLiteDatabase db) {
            
        	Log.i("greenDAO", "Creating tables for schema version " + 2);
            // ifNotExists is false because onCreate only runs on an empty file, where no table can
            // exist yet.
            NabuDatabase.createTables(db, false, 2);
        }

        private static void addColumn(String tableName, String columnName,
                String columnType, SQLiteDatabase db) {

            // SQLite rejects adding a column that already exists, so running the same addColumn
            // twice makes execSQL throw.
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName
                    + columnType);

        }
        
        /**
         * Reads only the column list of an empty result: LIMIT 0 returns no rows, but the cursor
         * still knows its columns, and getColumnIndex gives -1 for an absent name. Any exception,
         * such as a missing table, is logged and read as false. The cursor is closed in every
         * case.
         */
        private boolean columnExists(SQLiteDatabase moDb, String tableName, String columnName) {
              Cursor moCursor = null;
              boolean moExists = false;
              int moTestIndex = -1;
              try {
                   moCursor = moDb.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
                   moTestIndex = moCursor.getColumnIndex(columnName);
                   if(moTestIndex!=-1) {
                        moExists = true;
                   }
              }
              catch (Exception e) {
                   Log.d("existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
              }
              finally {
	              if(moCursor != null) moCursor.close();
              }
              return moExists;
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            Log.d("test", "old version is :" + oldVersion + " , new version is :" + newVersion);
            // Tables are kept and extended here. Only the step from version 1 to version 2 does
            // any work; every other pair of versions leaves the schema unchanged.
            switch (oldVersion) {
            case 1:
                switch (newVersion) {
                case 2:
                    Log.d("test", "on upgrade called");
                    upgradeToVersion2(db);
                    break;
                default:
                    break;
                }
                break;
            }
        }

        /**
         * New tables come first, then the added columns. SQLiteOpenHelper runs onUpgrade inside a
         * transaction, so if any step throws, the partial changes roll back and the stored version
         * stays 1.
         */
        private void upgradeToVersion2(SQLiteDatabase db) {
            NabuDatabase.createVersion2Tables(db, false);
            addRecordColumns(db);
            addRecordAttributeColumn(db);
            addOrgCropColumns(db);
        }

        private static void addRecordAttributeColumn(SQLiteDatabase db) {
            // Only the upgrade path adds this INTEGER column; createTables does not call this
            // method.
            addColumn("RECORD_ATTRIBUTE", RecordAttributeDao.Properties.ServerParentId.columnName,
                    SQL_INTEGER, db);
        }

        private static void addOrgCropColumns(SQLiteDatabase db) {
            // Adds two INTEGER columns to ORG_CROP, named by the Dao properties; as with
            // RECORD_ATTRIBUTE, only the upgrade runs this.
            addColumn("ORG_CROP", OrgCropDao.Properties.upgradeIntegerColumn.columnName, SQL_INTEGER, db );
            addColumn("ORG_CROP", OrgCropDao.Properties.secondUpgradeIntegerColumn.columnName, SQL_INTEGER, db );
        }
        
        private static void addRecordColumns(SQLiteDatabase db)
        {
            // Both createTables and upgradeToVersion2 call this, so new and upgraded databases end
            // with the same RECORD columns.
            addColumn("RECORD",RecordDao.Properties.InsertUtc.columnName, SQL_DATE,db);
            addColumn("RECORD",RecordDao.Properties.IsLicensed.columnName, SQL_BOOLEAN,db);
            addColumn("RECORD",RecordDao.Properties.UpdateUtc.columnName, SQL_DATE,db);        
        }
        
        public boolean isInitialized() {
        	return initialized;
        }

    }

}
