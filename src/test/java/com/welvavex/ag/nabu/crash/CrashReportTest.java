/*
 * Checks the crash-report path end to end: NabuApplication.reportCrash, or an exception left
 * uncaught on a worker thread, produces a report that either reaches the StubCloud server's
 * ApplicationLogReport collection or stays in CrashLogStore. Each test reads the server's received
 * items and the store's pending flag. The result depends on whether signIn ran before the crash,
 * because a report made without a sign-in is expected to go out at the next signIn. The last test
 * checks that exitApplication stops LogReaderService and finishes the activity.
 */
package com.welvavex.ag.nabu.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.cloud.api.crash.CrashLogStore;
import com.welvavex.mobile.android.NabuApplication;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.log.LogReaderService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Crash reports raised through NabuApplication, also by an uncaught exception, reach the stand-in's ApplicationLogReport; the log service stops at exit. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * Collection path passed to cloud.server.getItems; every report the app posts is expected to
     * be listed under it.
     */
    private static final String REPORTS = "/DataCollection/v1/ApplicationLogReport";
    /**
     * Trace text handed to reportCrash; the assertions only look for the word boom inside the
     * posted or stored LogData.
     */
    private static final String TRACE = "java.lang.IllegalStateException: boom\n\tat com.example.Field.plant(Field.java:12)";

    /**
     * JUnit runs each test on a new instance of the class, so every test method gets its own
     * StubCloud.
     */
    @Rule
    public StubCloud cloud = new StubCloud();

    private static NabuApplication app() {
        return (NabuApplication) RuntimeEnvironment.getApplication();
    }

    private static CrashLogStore store() {
        // Looked up through getInstance on the application each time, the same way the test reads
        // it before and after sign-in.
        return CrashLogStore.getInstance(app());
    }

    @Test
    public void crashReportReachesTheServerWithUserAndOrganisation() throws Exception {
        // Signing in first gives reportCrash a ticket, so the report is posted at once rather than
        // only kept.
        cloud.signIn();
        app().reportCrash(TRACE);

        List<Map<String, Object>> reports = cloud.server.getItems(REPORTS);
        // Exactly one item shows the crash was posted once and not also replayed from the store.
        assertEquals(1, reports.size());
        assertEquals("UpdateLog", reports.get(0).get("LogType"));
        String data = (String) reports.get(0).get("LogData");
        assertTrue(data, data.contains("boom"));
        // The LogData carries header lines for the signed-in user and for organisation 5001, the
        // one signIn selects.
        assertTrue(data, data.contains("Username: " + StubCloud.USER));
        assertTrue(data, data.contains("OrgId: 5001"));
        assertTrue(data, data.contains("Application: MobileField"));
        // 204: the stored copy is dropped
        assertFalse(store().hasPendingLog());
    }

    @Test
    public void withoutTicketTheReportIsStoredAndSentAtTheNextSignIn() throws Exception {
        // No signIn has run yet, so nothing may reach the server while the store holds the trace.
        app().reportCrash(TRACE);
        assertTrue(cloud.server.getItems(REPORTS).isEmpty());
        assertTrue(store().hasPendingLog());
        assertTrue(store().load().contains("boom"));

        // Signing in is expected to flush the pending log: one posted item with the stored trace,
        // and the store is then empty.
        cloud.signIn();
        List<Map<String, Object>> reports = cloud.server.getItems(REPORTS);
        assertEquals(1, reports.size());
        assertTrue(((String) reports.get(0).get("LogData")).contains("boom"));
        assertFalse(store().hasPendingLog());
    }

    @Test
    public void anUncaughtExceptionInAnAppThreadIsSentAtTheNextSignIn() throws Exception {
        // The exception is never caught by the test, so it reaches the thread's uncaught-exception
        // handler, which is expected to store the message.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("planter stalled");
        });
        worker.start();
        // join waits up to 60000 ms, so the handler has finished before the store is checked.
        worker.join(60000);
        assertTrue(store().hasPendingLog());

        cloud.signIn();
        List<Map<String, Object>> reports = cloud.server.getItems(REPORTS);
        assertEquals(1, reports.size());
        assertTrue(((String) reports.get(0).get("LogData")).contains("planter stalled"));
    }

    @Test
    public void aRefusedSendKeepsTheStoredReport() throws Exception {
        cloud.signIn();
        // Stopping the server after signIn leaves a ticket but no endpoint, so the send fails and
        // the trace must stay stored.
        cloud.server.stop();
        app().reportCrash(TRACE);
        assertTrue(store().hasPendingLog());
        assertTrue(store().load().contains("boom"));
    }

    @Test
    public void exitStopsTheLogReader() throws Exception {
        // AppDriver signs in and returns the top activity, which exitApplication takes as a
        // WelvavexBaseActivity.
        Activity home = new AppDriver().startSignedIn();
        app().exitApplication((WelvavexBaseActivity) home);
        // Robolectric's shadow of the application records stopped services; the next one must name
        // LogReaderService.
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(LogReaderService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
