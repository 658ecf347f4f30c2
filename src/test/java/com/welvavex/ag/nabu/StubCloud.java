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

    @Override
    protected void before() throws Throwable {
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
        if (!session.login(USER, PASSWORD)) {
            throw new AssertionError("sign-in against the stand-in failed");
        }
        return session;
    }
}
