package com.welvavex.ag.nabu.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Signing in from the app's start downloads the organisation's reference data. */
@RunWith(RobolectricTestRunner.class)
public class SignInSyncTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    @Test
    public void firstSignInFromTheStartDownloadsTheReferenceData() throws Exception {
        AppDriver driver = new AppDriver();
        driver.startSignedIn();
        AppDriver.runStartedServices();
        DataManager dm = DataManager.getInstance(AppDriver.app());
        assertFalse(dm.getClients("5001").isEmpty());
        assertTrue(dm.getDaoSession().getOperatorDao().count() > 0);
    }

    /** The service types whose data-update broadcast has been sent so far. */
    private static Set<Integer> broadcastTypes() {
        Set<Integer> types = new HashSet<>();
        for (Intent intent : shadowOf(AppDriver.app()).getBroadcastIntents()) {
            if (DataBackgroundReceiever.ACTION_DATA_UPDATE.equals(intent.getAction())) {
                types.add(intent.getIntExtra(BackgroundServiceScheduler.SERVICE_TYPE_KEY, 0));
            }
        }
        return types;
    }

    /** Rows of a table that share their server id and organisation with another row. */
    private static int duplicates(String table) {
        try (Cursor c = DataManager.getInstance(AppDriver.app()).getDaoSession().getDatabase().rawQuery(
                "SELECT COUNT(*) FROM (SELECT 1 FROM " + table + " GROUP BY SERVER_ID, ORG_ID HAVING COUNT(*) > 1)", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * The syncs that sign-in starts store reference data at the same time (one service instance hands each start to
     * its own sync thread): each thread lives to broadcast its result, and each row is stored once.
     */
    @Test
    public void syncsStoringAtOnceEachFinishAndStoreEachRowOnce() throws Exception {
        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            new AppDriver().startSignedIn();
            List<Integer> started = new ArrayList<>();
            Intent start;
            while ((start = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
                if (start.getIntExtra(BackgroundServiceScheduler.SERVICE_TYPE_KEY, 0) != 1005) { // 1005: no sync
                    started.add(start.getIntExtra(BackgroundServiceScheduler.SERVICE_TYPE_KEY, 0));
                }
                AppDriver.startService(start); // all at once, as the system delivers them
            }
            assertTrue(started.toString(), started.size() > 3);
            for (int i = 0; i < 200 && died.isEmpty() && !broadcastTypes().containsAll(started); i++) {
                AppDriver.settle();
            }
            assertTrue(died.toString(), died.isEmpty());
            assertTrue(started + " " + broadcastTypes(), broadcastTypes().containsAll(started));
            for (String table : new String[] { "CLIENT", "FARM", "FIELD", "OPERATOR", "ASSET" }) {
                assertEquals(table, 0, duplicates(table));
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
