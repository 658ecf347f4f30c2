/*
 * Checks Settings → Clear app data through its Yes/No dialog. The first test seeds database rows,
 * a cache file and a "unitsys" value, answers Yes, and expects the sign-in screen. It then expects
 * an empty database, the file gone, "unitsys" at 0, no session and no open dialog. Signing in
 * again must bring reference data back. The second test answers No and expects the row count and
 * the session unchanged. storedRows sums the rows of every app table by opening the database file
 * read-only.
 */
package com.welvavex.ag.nabu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.NabuLoginActivity;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.nabu.wrapper.DataStoreHelper;
import com.welvavex.mobile.android.dialog.AlertDialogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Settings -> Clear app data -> Yes: the database and caches are emptied and sign-in opens. */
@RunWith(RobolectricTestRunner.class)
public class ClearAppDataTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    @Test
    public void clearAppDataEmptiesDatabaseAndCachesThenOpensSignIn() throws Exception {
        AppDriver driver = new AppDriver();
        driver.startSignedIn();
        // Runs the services the sign-in started before the count, because the assertion below
        // needs rows to be present.
        AppDriver.runStartedServices();
        assertTrue("the sign-in stored the user and organisations", storedRows() > 0);
        File cached = new File(AppDriver.app().getCacheDir(), "tile.png");
        // An empty file is enough; only its existence is checked afterwards.
        new FileOutputStream(cached).close();
        // Set to 1 so a reset is visible: the check later reads with default -1, so it passes only
        // if the clear writes 0 rather than removing the key.
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putInt("unitsys", 1).commit();

        Menu.open(driver, "Settings");
        driver.stepTo(NabuSettingsActivity.class);
        driver.tapText("Clear app data");
        driver.stepTo(AlertDialogActivity.class);
        // The dialog's buttons show up in the screen text in brackets.
        assertTrue(driver.screenText(), driver.screenText().contains("[Yes]"));
        driver.tapText("Yes");
        driver.stepTo(NabuLoginActivity.class);

        assertEquals(0, storedRows());
        assertFalse(cached.exists());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getInt("unitsys", -1));
        assertFalse(Session.getInstance(AppDriver.app()).isLoggedIn());
        // getLatestDialog is null when no dialog was ever shown, hence the null check before
        // isShowing.
        assertFalse("no dialog left open", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        driver.signInToHome();
        AppDriver.runStartedServices();
        DataManager dm = DataManager.getInstance(AppDriver.app());
        // After the wipe, the second sign-in and its services must fill the clients and operators
        // again.
        assertFalse("signing in again brings the reference data", dm.getClients("5001").isEmpty());
        assertTrue(dm.getDaoSession().getOperatorDao().count() > 0);
    }

    @Test
    public void answeringNoKeepsTheDataAndTheSettings() throws Exception {
        AppDriver driver = new AppDriver();
        driver.startSignedIn();
        // The count taken before the dialog must match the count after answering No.
        int rows = storedRows();
        Menu.open(driver, "Settings");
        driver.stepTo(NabuSettingsActivity.class);
        driver.tapText("Clear app data");
        driver.stepTo(AlertDialogActivity.class);
        driver.tapText("No");
        driver.stepTo(NabuSettingsActivity.class);
        assertEquals(rows, storedRows());
        assertTrue(Session.getInstance(AppDriver.app()).isLoggedIn());
    }

    /** Rows in the app's tables, read from its database file. */
    private static int storedRows() {
        // The same choice of path between the external database path and the app's database
        // directory decides which file is counted.
        String path = DataStoreHelper.useExternalPath ? DataStoreHelper.databasePath
                : AppDriver.app().getDatabasePath(DataStoreHelper.DATABASE_NAME).getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        int rows = 0;
        // SQLite's own sqlite_ tables and android_metadata are left out, so only app tables count;
        // with none of them the result is 0.
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
            while (tables.moveToNext()) {
                // One count(*) query runs for each table name read from sqlite_master, and the
                // counts are summed.
                try (Cursor count = db.rawQuery("SELECT count(*) FROM '" + tables.getString(0) + "'", null)) {
                    count.moveToNext();
                    rows += count.getInt(0);
                }
            }
        } finally {
            // The database closes in finally, even when a query throws.
            db.close();
        }
        return rows;
    }
}
