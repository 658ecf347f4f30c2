/*
 * Exercises the background refresh under Robolectric by faking each link of the chain: firing the
 * scheduled alarm or sending the receiver's broadcast, idling the main looper so the receiver
 * runs, popping the service start it recorded, running SyncBackgroundService for that intent, then
 * polling for the data-update broadcast that carries the same service type. Tests sign in through
 * the StubCloud rule and then read what DataManager stored for organisation 5001. One test deletes
 * an operator on the server to show that a second run within the hour stores nothing until the
 * service is rescheduled. The others check the connectivity broadcast and the signed-out case.
 */
package com.welvavex.ag.nabu.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.sync.receiver.BackgroundUpdateAlarmReceiver;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;
import com.welvavex.ag.nabu.sync.service.SyncBackgroundService;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The background refresh: the scheduler's alarms -> BackgroundUpdateAlarmReceiver -> SyncBackgroundService -> the
 * sync thread of the service id -> the ACTION_DATA_UPDATE broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    /**
     * The organisation every lookup in these tests is made for.
     */
    private static final String ORG = "5001";

    @Rule
    public StubCloud cloud = new StubCloud();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers the pending broadcasts and returns the service start the alarm receiver asked for. */
    private static Intent nextServiceStart() {
        // Idling the main looper delivers pending broadcasts, so the alarm receiver has run before
        // its service start is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the start it returns, so each call yields the next one.
        Intent start = shadowOf(app()).getNextStartedService();
        assertNotNull("the alarm receiver starts the sync service", start);
        assertEquals(SyncBackgroundService.class.getName(), start.getComponent().getClassName());
        return start;
    }

    /** Runs the service for the intent and waits for the data-update broadcast of the id (null after the timeout). */
    private static Intent runService(Intent start, int serviceType, long timeoutMs) throws Exception {
        // Broadcasts already sent are skipped by starting from this count, so a result left by an
        // earlier run in the same test cannot match.
        int seen = shadowOf(app()).getBroadcastIntents().size();
        // Flags 0 and start id 1; the sync itself runs on another thread, so the broadcast is
        // polled for below.
        Robolectric.buildService(SyncBackgroundService.class, start).create().startCommand(0, 1);
        // A wall-clock deadline: callers expecting a result pass 20000 ms, while callers expecting
        // none pass 1500 ms, so a slow run could pass a no-run check.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            for (int i = seen; i < sent.size(); i++) {
                Intent intent = sent.get(i);
                if (DataBackgroundReceiever.ACTION_DATA_UPDATE.equals(intent.getAction())
                        && intent.getIntExtra(BackgroundServiceScheduler.SERVICE_TYPE_KEY, 0) == serviceType) {
                    return intent;
                }
            }
            // Polls every 50 ms until the deadline; each pass rescans only the broadcasts sent
            // since the snapshot.
            Thread.sleep(50);
        }
        // Null when no matching broadcast arrived in time, which the skip and signed-out tests
        // rely on.
        return null;
    }

    /** The broadcast the scheduler sends to start a service at once (triggerService). */
    private static void trigger(int serviceType) {
        Intent intent = new Intent(app(), BackgroundUpdateAlarmReceiver.class);
        intent.putExtra(BackgroundServiceScheduler.SERVICE_TYPE_KEY, serviceType);
        // Both the action and the service type extra must be set, as runService later matches the
        // broadcast on that same type.
        intent.setAction(BackgroundUpdateAlarmReceiver.ACTION_BACKGROUND_UPDATE);
        app().sendBroadcast(intent);
    }

    @Test
    public void alarmRunsTheOperatorSyncAndBroadcastsTheResult() throws Exception {
        cloud.signIn();
        BackgroundServiceScheduler scheduler = BackgroundServiceScheduler.getInstance(app());
        // Rescheduling the operator service type schedules an alarm, which the next lines fetch
        // and fire.
        scheduler.rescheduleService(BackgroundServiceScheduler.OPERATOR_SERVICE_TYPE, true);

        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // Sending the alarm's PendingIntent stands for the alarm going off.
        alarm.operation.send();

        // The operator service type is expected to broadcast under id 1000.
        Intent update = runService(nextServiceStart(), 1000, 20000);
        assertNotNull("operator sync broadcast", update);
        assertEquals(DataBackgroundReceiever.STATUS_SUCCESS, update.getIntExtra(DataBackgroundReceiever.EXTRA_SUCCESS_STATUS, 0));
        assertNotNull(DataManager.getInstance(app()).getOperatorByServerId(1201, ORG));
    }

    @Test
    public void eachServiceIdRunsItsOwnSync() throws Exception {
        cloud.signIn();
        // Id 1005 is not in this list; each listed id gets its own trigger, service run and
        // broadcast in turn.
        int[] ids = { 1000, 1001, 1002, 1003, 1004, 1006, 1007, 1008 };
        for (int id : ids) {
            trigger(id);
            Intent update = runService(nextServiceStart(), id, 20000);
            assertNotNull("broadcast of service " + id, update);
        }
        DataManager dm = DataManager.getInstance(app());
        // Each row checked here comes from one of the runs above, for the same organisation.
        assertNotNull(dm.getAssetByServerId(1401, ORG));
        assertNotNull(dm.getMaterialByServerId(701, ORG));
        assertNotNull(dm.getCropSeasonByServerId(401, ORG));
        assertNotNull(dm.getFieldByServerId(301, ORG));
        assertNotNull(dm.findImplement(801, ORG));
        assertEquals("USD", dm.getCurrencyCode(ORG).getName());
    }

    @Test
    public void aServiceThatRanWithinTheHourIsSkippedUntilRescheduled() throws Exception {
        Session session = cloud.signIn();
        // A first run records its time, which is what makes the next trigger within the hour do
        // nothing.
        trigger(1000);
        assertNotNull(runService(nextServiceStart(), 1000, 20000));

        // Deleting operator 1202 directly on the server with the session's bearer token gives a
        // visible change for the next sync to pick up; 204 confirms it.
        HttpURLConnection delete = (HttpURLConnection) new URL(cloud.server.getBaseUrl()
                + "/OperatorManagement/v1/Operators/1202").openConnection();
        delete.setRequestMethod("DELETE");
        delete.setRequestProperty("Authorization", "Bearer " + session.getAccessToken());
        assertEquals(204, delete.getResponseCode());

        trigger(1000);
        // A short timeout is enough because no broadcast is expected at all.
        assertNull("no second run within the hour", runService(nextServiceStart(), 1000, 1500));
        // The operator is still stored locally, which shows that no sync ran.
        assertNotNull(DataManager.getInstance(app()).getOperatorByServerId(1202, ORG));

        // Rescheduling with false lifts the skip, so the next trigger syncs again and removes
        // 1202.
        BackgroundServiceScheduler.getInstance(app()).rescheduleService(1000, false);
        trigger(1000);
        assertNotNull(runService(nextServiceStart(), 1000, 20000));
        assertNull(DataManager.getInstance(app()).getOperatorByServerId(1202, ORG));
    }

    @Test
    public void networkComingBackStartsTheServices() throws Exception {
        new AppDriver().startSignedIn();
        // Clearing the record means only starts caused by the connectivity broadcast are counted.
        shadowOf(app()).clearStartedServices();

        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // EXTRA_NO_CONNECTIVITY false marks the broadcast as connectivity being available.
        connected.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        app().sendBroadcast(connected);
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> started = new ArrayList<Integer>();
        Intent start;
        while ((start = shadowOf(app()).getNextStartedService()) != null) {
            if (SyncBackgroundService.class.getName().equals(start.getComponent().getClassName())) {
                started.add(start.getIntExtra(BackgroundServiceScheduler.SERVICE_TYPE_KEY, 0));
            }
        }
        // containsAll allows extra or repeated starts as long as every listed service type was
        // started.
        assertTrue(started.toString(), started.containsAll(java.util.Arrays.asList(1000, 1001, 1002, 1003, 1004, 1006, 1007, 1008)));
    }

    @Test
    public void nothingRunsWhenSignedOut() throws Exception {
        // No sign-in here: the service is still started, but no broadcast may arrive in 1500 ms.
        trigger(1000);
        assertNull(runService(nextServiceStart(), 1000, 1500));
        // Job titles stay empty, so nothing was stored for the organisation.
        assertTrue(DataManager.getInstance(app()).getJobTitles(ORG).isEmpty());
        assertFalse(Session.getInstance(app()).isLoggedIn());
    }
}
