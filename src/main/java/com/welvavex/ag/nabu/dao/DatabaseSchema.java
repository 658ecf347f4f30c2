/*
 * Registers the app's DAO classes with the greenDAO master, holds the schema version, and offers
 * static routines that create or drop tables by calling each DAO's table statement in turn. The
 * constructor fills the base class's config map. Both newSession overloads pass that map and the
 * open database to DaoSession, so a session can only reach DAOs registered here. The nested open
 * helpers tie the schema to Android's SQLite lifecycle. A new database file gets all its tables
 * created, and in UpgradeOpenHelper a stored version below SCHEMA_VERSION drops and recreates the
 * tables, losing every stored row.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Extends AbstractDaoMaster, whose protected db and daoConfigMap fields are filled by the
 * constructor and read by newSession.
 */
public class DatabaseSchema extends AbstractDaoMaster {

	/**
	 * Passes SCHEMA_VERSION to the base class, then registers the DAO classes. registerDaoClass
	 * builds a DaoConfig for each class's table and stores it in daoConfigMap, so a DAO left out
	 * here cannot be obtained from a session. A new table needs a line here, one in
	 * createAllTables and one in dropAllTables.
	 */
	public DatabaseSchema(SQLiteDatabase database) {
		super(database, SCHEMA_VERSION);
		registerDaoClass(OrganizationDao.class);
		registerDaoClass(UserDao.class);
		registerDaoClass(User_OrganizationDao.class);
		registerDaoClass(ClientDao.class);
		registerDaoClass(FarmDao.class);
		registerDaoClass(FieldDao.class);
		registerDaoClass(BoundaryDao.class);
		registerDaoClass(StringsDao.class);
		registerDaoClass(ResourceDao.class);
		registerDaoClass(PicklistDao.class);
		registerDaoClass(PicklistAttributeInfoDao.class);
		registerDaoClass(PicklistAttributeDao.class);
		registerDaoClass(DependencyMappingDao.class);
		registerDaoClass(TemplateDao.class);
		registerDaoClass(CategoryDao.class);
		registerDaoClass(InputFieldDao.class);
		registerDaoClass(TemplateCategoryDao.class);
		registerDaoClass(CategoryInputFieldDao.class);
		registerDaoClass(RecordDao.class);
		registerDaoClass(RecordAttributeDao.class);
		registerDaoClass(RecordTimingsDao.class);
		registerDaoClass(RecordTransactionDao.class);
		registerDaoClass(TemplateCategoryCustomizationDao.class);
		registerDaoClass(CategoryInputFieldCustomizationDao.class);
		registerDaoClass(CropDao.class);
		registerDaoClass(OrgCropDao.class);
		registerDaoClass(CropSeasonsDao.class);
		registerDaoClass(GrownCropDao.class);
		registerDaoClass(GrownCrop_FieldMapDao.class);
		registerDaoClass(CommodityDao.class);
		registerDaoClass(OrgCommodityDao.class);
		registerDaoClass(AssetTypeDao.class);
		registerDaoClass(AssetGroupDao.class);
		registerDaoClass(AssetGroupAssetMapDao.class);
		registerDaoClass(AssetMakeDao.class);
		registerDaoClass(AssetModelDao.class);
		registerDaoClass(AssetIconDao.class);
		registerDaoClass(AssetDao.class);
		registerDaoClass(DeviceDao.class);
		registerDaoClass(AssetStatusDao.class);
		registerDaoClass(ImplementDao.class);
		registerDaoClass(UnitTypeDao.class);
		registerDaoClass(UnitConversionDao.class);
		registerDaoClass(JobTitlesDao.class);
		registerDaoClass(OperatorDao.class);
		registerDaoClass(MaterialFormDao.class);
		registerDaoClass(MaterialTypeDao.class);
		registerDaoClass(MaterialDao.class);
		registerDaoClass(LimeDao.class);
		registerDaoClass(SeedDao.class);
		registerDaoClass(FertilizerDao.class);
		registerDaoClass(Nutrient_FertilizerDao.class);
		registerDaoClass(ChemicalDao.class);
		registerDaoClass(UnitsDao.class);
		registerDaoClass(MaterialForm_UnitDao.class);
		registerDaoClass(MaterialType_FormDao.class);
		registerDaoClass(DefaultValueDao.class);
		registerDaoClass(SensorDao.class);
		registerDaoClass(TankMixDao.class);
		registerDaoClass(IngredientDao.class);
		registerDaoClass(Nutrient_TankMixDao.class);
		registerDaoClass(LastModifiedDao.class);
		registerDaoClass(OrganizationSettingsDao.class);
	}

	/**
	 * Shared by the DAO master and by SQLiteOpenHelper. Raising it, for example from 2 to 3, makes
	 * Android call onUpgrade on the next open of an existing database, and with UpgradeOpenHelper
	 * that erases all data.
	 */
	public static final int SCHEMA_VERSION = 2;

	/**
	 * Runs each DAO's CREATE TABLE statement in turn on the given database. With ifNotExists
	 * false, a table that already exists makes execSQL throw, and the tables after it in the list
	 * are not created. Passing true makes the call repeatable on a partly built database.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		OrganizationDao.createTable(db, ifNotExists);
		UserDao.createTable(db, ifNotExists);
		User_OrganizationDao.createTable(db, ifNotExists);
		ClientDao.createTable(db, ifNotExists);
		FarmDao.createTable(db, ifNotExists);
		FieldDao.createTable(db, ifNotExists);
		BoundaryDao.createTable(db, ifNotExists);
		StringsDao.createTable(db, ifNotExists);
		ResourceDao.createTable(db, ifNotExists);
		PicklistDao.createTable(db, ifNotExists);
		PicklistAttributeInfoDao.createTable(db, ifNotExists);
		PicklistAttributeDao.createTable(db, ifNotExists);
		DependencyMappingDao.createTable(db, ifNotExists);
		TemplateDao.createTable(db, ifNotExists);
		CategoryDao.createTable(db, ifNotExists);
		InputFieldDao.createTable(db, ifNotExists);
		TemplateCategoryDao.createTable(db, ifNotExists);
		CategoryInputFieldDao.createTable(db, ifNotExists);
		RecordDao.createTable(db, ifNotExists);
		RecordAttributeDao.createTable(db, ifNotExists);
		RecordTimingsDao.createTable(db, ifNotExists);
		RecordTransactionDao.createTable(db, ifNotExists);
		TemplateCategoryCustomizationDao.createTable(db, ifNotExists);
		CategoryInputFieldCustomizationDao.createTable(db, ifNotExists);
		CropDao.createTable(db, ifNotExists);
		OrgCropDao.createTable(db, ifNotExists);
		CropSeasonsDao.createTable(db, ifNotExists);
		GrownCropDao.createTable(db, ifNotExists);
		GrownCrop_FieldMapDao.createTable(db, ifNotExists);
		CommodityDao.createTable(db, ifNotExists);
		OrgCommodityDao.createTable(db, ifNotExists);
		AssetTypeDao.createTable(db, ifNotExists);
		AssetGroupDao.createTable(db, ifNotExists);
		AssetGroupAssetMapDao.createTable(db, ifNotExists);
		AssetMakeDao.createTable(db, ifNotExists);
		AssetModelDao.createTable(db, ifNotExists);
		AssetIconDao.createTable(db, ifNotExists);
		AssetDao.createTable(db, ifNotExists);
		DeviceDao.createTable(db, ifNotExists);
		AssetStatusDao.createTable(db, ifNotExists);
		ImplementDao.createTable(db, ifNotExists);
		UnitTypeDao.createTable(db, ifNotExists);
		UnitConversionDao.createTable(db, ifNotExists);
		JobTitlesDao.createTable(db, ifNotExists);
		OperatorDao.createTable(db, ifNotExists);
		MaterialFormDao.createTable(db, ifNotExists);
		MaterialTypeDao.createTable(db, ifNotExists);
		MaterialDao.createTable(db, ifNotExists);
		LimeDao.createTable(db, ifNotExists);
		SeedDao.createTable(db, ifNotExists);
		FertilizerDao.createTable(db, ifNotExists);
		Nutrient_FertilizerDao.createTable(db, ifNotExists);
		ChemicalDao.createTable(db, ifNotExists);
		UnitsDao.createTable(db, ifNotExists);
		MaterialForm_UnitDao.createTable(db, ifNotExists);
		MaterialType_FormDao.createTable(db, ifNotExists);
		DefaultValueDao.createTable(db, ifNotExists);
		SensorDao.createTable(db, ifNotExists);
		TankMixDao.createTable(db, ifNotExists);
		IngredientDao.createTable(db, ifNotExists);
		Nutrient_TankMixDao.createTable(db, ifNotExists);
		LastModifiedDao.createTable(db, ifNotExists);
		OrganizationSettingsDao.createTable(db, ifNotExists);
	}

	/**
	 * Drops the tables in the same sequence used for creation. With ifExists false, a missing
	 * table throws and stops the run partway. onUpgrade passes true so that tables an older schema
	 * never had are skipped instead of failing.
	 */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		OrganizationDao.dropTable(db, ifExists);
		UserDao.dropTable(db, ifExists);
		User_OrganizationDao.dropTable(db, ifExists);
		ClientDao.dropTable(db, ifExists);
		FarmDao.dropTable(db, ifExists);
		FieldDao.dropTable(db, ifExists);
		BoundaryDao.dropTable(db, ifExists);
		StringsDao.dropTable(db, ifExists);
		ResourceDao.dropTable(db, ifExists);
		PicklistDao.dropTable(db, ifExists);
		PicklistAttributeInfoDao.dropTable(db, ifExists);
		PicklistAttributeDao.dropTable(db, ifExists);
		DependencyMappingDao.dropTable(db, ifExists);
		TemplateDao.dropTable(db, ifExists);
		CategoryDao.dropTable(db, ifExists);
		InputFieldDao.dropTable(db, ifExists);
		TemplateCategoryDao.dropTable(db, ifExists);
		CategoryInputFieldDao.dropTable(db, ifExists);
		RecordDao.dropTable(db, ifExists);
		RecordAttributeDao.dropTable(db, ifExists);
		RecordTimingsDao.dropTable(db, ifExists);
		RecordTransactionDao.dropTable(db, ifExists);
		TemplateCategoryCustomizationDao.dropTable(db, ifExists);
		CategoryInputFieldCustomizationDao.dropTable(db, ifExists);
		CropDao.dropTable(db, ifExists);
		OrgCropDao.dropTable(db, ifExists);
		CropSeasonsDao.dropTable(db, ifExists);
		GrownCropDao.dropTable(db, ifExists);
		GrownCrop_FieldMapDao.dropTable(db, ifExists);
		CommodityDao.dropTable(db, ifExists);
		OrgCommodityDao.dropTable(db, ifExists);
		AssetTypeDao.dropTable(db, ifExists);
		AssetGroupDao.dropTable(db, ifExists);
		AssetGroupAssetMapDao.dropTable(db, ifExists);
		AssetMakeDao.dropTable(db, ifExists);
		AssetModelDao.dropTable(db, ifExists);
		AssetIconDao.dropTable(db, ifExists);
		AssetDao.dropTable(db, ifExists);
		DeviceDao.dropTable(db, ifExists);
		AssetStatusDao.dropTable(db, ifExists);
		ImplementDao.dropTable(db, ifExists);
		UnitTypeDao.dropTable(db, ifExists);
		UnitConversionDao.dropTable(db, ifExists);
		JobTitlesDao.dropTable(db, ifExists);
		OperatorDao.dropTable(db, ifExists);
		MaterialFormDao.dropTable(db, ifExists);
		MaterialTypeDao.dropTable(db, ifExists);
		MaterialDao.dropTable(db, ifExists);
		LimeDao.dropTable(db, ifExists);
		SeedDao.dropTable(db, ifExists);
		FertilizerDao.dropTable(db, ifExists);
		Nutrient_FertilizerDao.dropTable(db, ifExists);
		ChemicalDao.dropTable(db, ifExists);
		UnitsDao.dropTable(db, ifExists);
		MaterialForm_UnitDao.dropTable(db, ifExists);
		MaterialType_FormDao.dropTable(db, ifExists);
		DefaultValueDao.dropTable(db, ifExists);
		SensorDao.dropTable(db, ifExists);
		TankMixDao.dropTable(db, ifExists);
		IngredientDao.dropTable(db, ifExists);
		Nutrient_TankMixDao.dropTable(db, ifExists);
		LastModifiedDao.dropTable(db, ifExists);
		OrganizationSettingsDao.dropTable(db, ifExists);
	}

	/**
	 * Base helper that opens the database at SCHEMA_VERSION and builds the tables when SQLite
	 * reports a new file. It leaves onUpgrade unimplemented, so a concrete subclass must decide
	 * how older versions are handled.
	 */
	public static abstract class SchemaOpenHelper extends SQLiteOpenHelper {

		public SchemaOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version "
					+ SCHEMA_VERSION);
			// Passing false works because this runs on a new database, or in UpgradeOpenHelper
			// right after dropAllTables. A table that still existed here would make the call
			// throw.
			createAllTables(db, false);
		}
	}

	/**
	 * Concrete helper whose upgrade discards the old schema and all stored rows instead of
	 * migrating them.
	 */
	public static class UpgradeOpenHelper extends SchemaOpenHelper {

		public UpgradeOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		/**
		 * Android calls this when the stored version is lower than SCHEMA_VERSION, for example 1
		 * against 2. Both numbers are only logged and never used to choose steps, so every upgrade
		 * path does the same thing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO",
					"Upgrading schema from version " + oldVersion + " to "
							+ newVersion + " by dropping all tables");
			// The drop must come first because onCreate uses plain CREATE TABLE, which fails on a
			// table that still exists. Passing true lets the drop skip tables the old version
			// never had.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	/**
	 * Uses a session-wide identity scope, so loading the same key twice in one session yields the
	 * same cached object. Each call builds a new DaoSession with its own cache.
	 */
	@Override
	public DaoSession newSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	/**
	 * Lets the caller pick the identity scope, for example IdentityScopeType.None to skip caching.
	 */
	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
