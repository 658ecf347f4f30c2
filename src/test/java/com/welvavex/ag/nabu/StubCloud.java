/*
 * A JUnit rule that runs before each test. It clears the app's static singletons, starts a
 * StubServer on a free port with one known user and password, and writes that server's addresses
 * into the app's default shared preferences. After the test it resets the Session and stops the
 * server. Tests reach the server through the public field and can sign in straight through Session
 * with signIn, without any screen.
 */
package com.welvavex.ag.nabu;

import android.content.Context;
import android.preference.PreferenceManager;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.stub.server.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test rule: starts the stand-in cloud on 127.0.0.1 (a free port) and points the app's server settings at it,
 * as the server switch would.
 */
public class StubCloud extends ExternalResource {

    public static final String USER = "grower@example.com";
    public static final String PASSWORD = "harvest";

    public StubServer server;

    /** The app's per-process singletons: each test has a new application, so each starts without them. */
    private static final String[] SINGLETONS = {
        "com.welvavex.ag.nabu.wrapper.DataManager", "com.welvavex.ag.nabu.api.Session",
        "com.welvavex.ag.nabu.api.ResourceStore", "com.welvavex.ag.nabu.record.RecordManager",
        "com.welvavex.ag.nabu.record.upload.Uploader", "com.welvavex.ag.nabu.record.encode.Encoder",
        "com.welvavex.ag.nabu.sync.SyncManager", "com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler",
        "com.welvavex.ag.nabu.session.SyncController", "com.welvavex.ag.nabu.account.AccountManager",
        "com.welvavex.ag.nabu.resource.PicklistManager", "com.welvavex.ag.nabu.boundary2.BoundaryManager",
        "com.welvavex.ag.nabu.fragment.assetIcon.AssetIconManager", "com.welvavex.ag.nabu.store.LocalStore",
        "com.welvavex.ag.nabu.cloud.api.crash.CrashLogStore", "com.welvavex.ag.BackgroundTaskManager",
        "com.welvavex.ag.WorkerThread", "com.welvavex.geo.CacheCleaner", "com.welvavex.location.GpsManager",
        "com.welvavex.mobile.NetworkMonitor", "com.welvavex.mobile.gps.GpsService",
        "com.welvavex.mobile.android.log.LogManager", "com.welvavex.mobile.DaoSession",
        "com.welvavex.dealer.data.DealerStore", "com.welvavex.dealer.DealerManager",
    };

    /**
     * Sets the static field named instance of each listed class to null by reflection. If a class
     * or that field is missing, it throws, and the test fails before any server starts.
     */
    static void clearSingletons() throws Exception {
        for (String name : SINGLETONS) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Override
    protected void before() throws Throwable {
        // This runs before the preferences are written, so any singleton the app builds during the
        // test is built anew within it.
        clearSingletons();
        // Port 0 lets the server take any free port. The URLs below are read from the server only
        // after start(), once that port is known.
        server = new StubServer(0, USER, PASSWORD);
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_url", server.getBaseUrl())
                .putString("app_upgrade_url", server.getBaseUrl() + "/v1/mobile/upgrade/appUpgrade.json")
                .putString("version_info_url", server.getBaseUrl() + "/v1/mobile/versions/app/android/versionInfo.json")
                .putString("geoip_url", server.getBaseUrl() + "/api/GeoIp")
                .putString("icon_content_url", server.getContentUrl())
                .commit();
        // The reset comes after the commit, so no Session from before this point carries into the
        // test.
        Session.reset();
    }

    @Override
    protected void after() {
        Session.reset();
        server.stop();
    }

    /** Signs in through the app's own Session, as the sign-in screen does. */
    public Session signIn() throws Exception {
        Session session = Session.getInstance(RuntimeEnvironment.getApplication());
        // A false result from login fails the test here, rather than later on some screen.
        if (!session.login(USER, PASSWORD)) {
            throw new AssertionError("sign-in against the stand-in failed");
        }
        return session;
    }
}
