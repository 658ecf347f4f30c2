package com.welvavex.ag.nabu.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.dao.NabuDatabase;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.nabu.wrapper.DataStoreHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/** The store's file: what a fresh install creates, and what the 1 -> 2 upgrade makes of a version 1 file. */
@RunWith(RobolectricTestRunner.class)
public class SchemaTest {

    /**
     * A new StubCloud for each test method.
     */
    @Rule
    public StubCloud cloud = new StubCloud();

    /** Tables the version 2 schema adds to a version 1 file. */
    private static final String[] V2_TABLES = { "LAST_MODIFIED", "ORGANIZATION_SETTINGS", "TANK_MIX", "INGREDIENT",
            "NUTRIENT__TANK_MIX" };

    @Test
    public void freshInstallCreatesVersion2Schema() throws Exception {
        // getInstance opens the store file, here the first open in this test's fresh application.
        DataManager store = DataManager.getInstance(context());
        assertTrue(store.isDbOpen());
        SQLiteDatabase db = store.getDaoSession().getDatabase();
        assertEquals(NabuDatabase.CURRENT_VERSION, db.getVersion());
        Map<String, String> schema = schema(db);
        for (String table : V2_TABLES) {
            assertTrue(table, schema.containsKey(table));
        }
        // RECORD must carry the three added columns with exactly these declared types.
        assertTrue(schema.get("RECORD").contains("INSERT_UTC DATE") && schema.get("RECORD").contains("IS_LICENSED BOOLEAN")
                && schema.get("RECORD").contains("UPDATE_UTC DATE"));
        assertTrue(schema.get("RECORD_ATTRIBUTE").contains("SERVER_PARENT_ID INTEGER"));
        assertTrue(schema.get("ORG_CROP").contains("UPGRADE_INTEGER_COLUMN INTEGER"));
        assertTrue(schema.get("ORG_CROP").contains("SECOND_UPGRADE_INTEGER_COLUMN INTEGER"));
    }

    @Test
    public void upgradeFromVersion1MatchesFreshInstall() throws Exception {
        Context context = context();
        // The fresh schema, from a file the app's helper creates.
        Map<String, String> fresh = schema(DataManager.getInstance(context).getDaoSession().getDatabase());
        // The connection is closed before its file is deleted, so nothing still points at the
        // removed file.
        DataManager.getInstance(context).getDaoSession().getDatabase().close();
        File file = storeFile(context);
        SQLiteDatabase.deleteDatabase(file);
        // Without clearing the cached instance, getInstance would return the closed DataManager
        // and never open the version 1 file.
        clearDataManager();

        // A genuine version 1 file: the version 1 tables without the columns the upgrade adds.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The tables createTables builds for VERSION_1 still hold the three columns removed next;
        // dropColumns fails if one is absent.
        NabuDatabase.createTables(v1, false, NabuDatabase.VERSION_1);
        dropColumns(v1, "RECORD_ATTRIBUTE", "SERVER_PARENT_ID");
        dropColumns(v1, "ORG_CROP", "UPGRADE_INTEGER_COLUMN", "SECOND_UPGRADE_INTEGER_COLUMN");
        // A version 1 row whose survival across the upgrade is checked at the end.
        v1.execSQL("INSERT INTO RECORD (NAME, TASK_ID, ORG_ID) VALUES (?, ?, ?)", new Object[] { "Spraying", "T-1", "5001" });
        // Stamping the file as VERSION_1 makes the next open see an older version than
        // CURRENT_VERSION.
        v1.setVersion(NabuDatabase.VERSION_1);
        Map<String, String> old = schema(v1);
        v1.close();
        for (String table : V2_TABLES) {
            assertTrue(table, !old.containsKey(table));
        }
        assertTrue(!old.get("RECORD").contains("INSERT_UTC"));
        // Confirms the hand-built file really differs, so the final equality shows the upgrade
        // changed it.
        assertNotEquals(fresh, old);

        DataManager store = DataManager.getInstance(context);
        assertEquals(NabuDatabase.CURRENT_VERSION, store.getDaoSession().getDatabase().getVersion());
        assertEquals(fresh, schema(store.getDaoSession().getDatabase()));
        // The version 1 row is still there and reads through the app's RECORD entity.
        assertEquals("Spraying", store.getRecordByTaskId("T-1").getName());
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Where DataStoreHelper puts nabuDataStore.db. */
    private static File storeFile(Context context) {
        new DataStoreHelper(context);
        // The helper is constructed first, and only then are its static path fields read to choose
        // between the external path and the app's database directory.
        return DataStoreHelper.useExternalPath ? new File(DataStoreHelper.databasePath)
                : context.getDatabasePath(DataStoreHelper.DATABASE_NAME);
    }

    private static void clearDataManager() throws Exception {
        // Sets DataManager's private static instance to null, so the next getInstance builds a new
        // one.
        java.lang.reflect.Field field = DataManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Rebuilds a table from its own CREATE statement without the given columns. */
    private static void dropColumns(SQLiteDatabase db, String table, String... columns) {
        // Reads the table's CREATE statement as SQLite stored it.
        Cursor cursor = db.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
        cursor.moveToFirst();
        String sql = cursor.getString(0);
        cursor.close();
        for (String column : columns) {
            // The pattern removes a comma, optional whitespace, the single-quoted column name, a
            // space and an upper-case type; for example ", 'SERVER_PARENT_ID' INTEGER" is cut out.
            // A first column or an unquoted name does not match.
            String without = sql.replaceAll(",\\s*'" + column + "' [A-Z]+", "");
            // An unchanged statement means the column was not found in that form, which fails the
            // test.
            assertNotEquals(column, sql, without);
            sql = without;
        }
        // Rows are not copied across the drop, so this runs before any insert into the table.
        db.execSQL("DROP TABLE '" + table + "'");
        db.execSQL(sql);
    }

    /** Every table with its columns as PRAGMA table_info lists them: name, type, primary key. */
    private static Map<String, String> schema(SQLiteDatabase db) {
        Map<String, String> tables = new TreeMap<String, String>();
        // SQLite's own tables and android_metadata are left out, so only the app's tables are
        // compared.
        Cursor names = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'"
                + " AND name <> 'android_metadata'", null);
        while (names.moveToNext()) {
            String table = names.getString(0);
            StringBuilder columns = new StringBuilder();
            Cursor info = db.rawQuery("PRAGMA table_info('" + table + "')", null);
            while (info.moveToNext()) {
                // Each column adds name, type and pk flag, e.g. "ID INTEGER 1;" for an integer
                // primary key and "NAME TEXT 0;" for a plain column.
                columns.append(info.getString(info.getColumnIndex("name"))).append(' ')
                        .append(info.getString(info.getColumnIndex("type"))).append(' ')
                        .append(info.getInt(info.getColumnIndex("pk"))).append(';');
            }
            info.close();
            // TreeMap orders tables by name, which keeps failure messages readable; Map.equals
            // itself ignores order.
            tables.put(table, columns.toString());
        }
        names.close();
        return tables;
    }
}
