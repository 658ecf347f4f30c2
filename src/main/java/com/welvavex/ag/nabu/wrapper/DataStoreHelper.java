/*
 * Opens the app's SQLite schema through NabuDatabase.SchemaOpenHelper and chooses where the
 * database file lives. A debuggable build on API level 8 or later gets a full path in the external
 * cache directory, or in the internal cache when that is unavailable. Otherwise the plain name is
 * used. The choice is kept in static fields so that removeDatabase deletes the same file.
 */
package com.welvavex.ag.nabu.wrapper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.welvavex.ag.nabu.dao.NabuDatabase;

import java.io.File;

public class DataStoreHelper extends NabuDatabase.SchemaOpenHelper {
	
	public DataStoreHelper(Context context) {
		// The && short-circuits, so useExternalPath is assigned only when SDK_INT > 7; below that
		// it keeps its earlier value.
		super(context, Build.VERSION.SDK_INT > 7 && (useExternalPath = isDebuggable(context)) ? getDatabasePath(context) : DATABASE_NAME , null);
	}

	public static final String DATABASE_NAME = "nabuDataStore.db";
	
    public static boolean useExternalPath = false;
    public static String databasePath = null;

    /**
     * Database path in the external cache directory, falling back to the internal cache directory.
     */
    public static String getDatabasePath(Context c) {
        File dir = c.getApplicationContext().getExternalCacheDir();
        if (dir == null) {
            File cacheDir = c.getCacheDir();
            databasePath = cacheDir.getAbsolutePath() + File.separator + DATABASE_NAME;
        } else {
            databasePath = dir.getAbsolutePath() + File.separator + DATABASE_NAME;
        }
        return databasePath;
    }
    
    private static boolean isDebuggable(Context context)
    {
       return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }
    
    public void removeDatabase(Context context) {
        context.deleteDatabase(useExternalPath ? databasePath : DATABASE_NAME);
    }
    
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
	}
}
