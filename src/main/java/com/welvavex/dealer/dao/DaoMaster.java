/*
 * Registers the greenDAO DAO for dealer data and builds DAO sessions over one SQLiteDatabase. It
 * also supplies SQLiteOpenHelper subclasses that create the table on first open. createAllTables
 * and dropAllTables delegate to DealerDao, the only DAO handled here. The constructor registers
 * DealerDao so that createSession can hand the filled daoConfigMap to each new DaoSession.
 * DevOpenHelper handles any upgrade by dropping and recreating the table, so stored dealer rows do
 * not survive an upgrade.
 */
package com.welvavex.dealer.dao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 
 * Master of all greenDAO objects: knows all available DAOs for creating and dropping tables. 
 * 
 */
public class DaoMaster extends AbstractDaoMaster 
{
	public static final int SCHEMA_VERSION = 1;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) 
	{
		DealerDao.createTable(db, ifNotExists);
	}
	
	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) 
	{
		DealerDao.dropTable(db, ifExists);
	}	

	/** Drops all tables on upgrade and creates them again. */
	public static class DevOpenHelper extends OpenHelper 
	{
		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// Passing true lets the drop succeed even when the table is absent; onCreate then
			// rebuilds it empty.
			dropAllTables(db, true);
			onCreate(db);
		}
	}
	
	public static abstract class OpenHelper extends SQLiteOpenHelper 
	{
		public OpenHelper(Context context, String name, CursorFactory factory) {
			// Version 2 is what SQLiteOpenHelper compares against the stored version; a lower
			// stored version triggers onUpgrade, which this abstract helper leaves to subclasses
			// such as DevOpenHelper.
			super(context, name, factory, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// onCreate is reached for a database without tables, or from DevOpenHelper right after
			// every table was dropped, so the table does not already exist here.
			createAllTables(db, false);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		// Registering DealerDao fills daoConfigMap, which every session created below is built
		// from.
		super(db, 2);
		registerDaoClass(DealerDao.class);
	}
	
	@Override
	public AbstractDaoSession newSession() {
		return createSession();
	}
	
	@Override
	public AbstractDaoSession newSession(IdentityScopeType type) {
		return createSession(type);
	}
	
	public DaoSession createSession() {
		// The default session uses Session identity scope, so within one session entities loaded
		// with the same key resolve to the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}
	
	public DaoSession createSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
