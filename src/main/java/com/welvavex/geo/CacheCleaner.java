/*
 * Keeps one process-wide session key and auth token in memory, mirrored in the app's default
 * SharedPreferences so both survive a restart. The single instance loads both values from
 * preferences when getInstance first creates it, and each setter updates the field and then
 * commits it to preferences. The session key is read as a start time in milliseconds: isExpired
 * checks it against the current time plus a 19-hour lifetime, and -1 means no session.
 */
package com.welvavex.geo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class CacheCleaner {

    private static final String PREF_SESSION_KEY = "SessionKey";
    private static final String PREF_AUTH_TOKEN="authToken";

    private static CacheCleaner instance = null;
    private long sessionKey = -1;

    /**
     * 19 * 1000 * 3600 = 68,400,000 ms, which is computed in int arithmetic and stays inside the
     * int range.
     */
    private static final long SESSION_TTL_MS = 19 * 1000 * 3600; // 19 hours
    private String authToken = null;
    private Context appContext = null;

    private CacheCleaner(Context context) {
        // After the singleton exists, any further construction, such as through reflection, fails
        // here.
        if (instance != null) {
            throw new IllegalAccessError("Dont use reflection");
        }

        // Only the application context is kept, so this static singleton does not hold on to
        // whichever context the caller passed.
        appContext = context.getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives -1, which isExpired treats as no session.
        sessionKey = pref.getLong(PREF_SESSION_KEY, -1);
        authToken = pref.getString(PREF_AUTH_TOKEN, null);
    }

    /**
     * Synchronized, so concurrent first calls still create one instance; the context passed on
     * later calls is ignored.
     */
    public synchronized static CacheCleaner getInstance(Context context) {
        if (instance == null) {
            instance = new CacheCleaner(context);
        }
        return instance;
    }

    public void setSessionKey(long key) {
        sessionKey = key;
        // save to pref file for persistence
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(appContext)
                .edit();
        edit.putLong(PREF_SESSION_KEY, sessionKey);
        // commit writes synchronously, so the value is stored before this method returns.
        edit.commit();
    }

    public long getSessionKey() {
        return sessionKey;
    }

    public void setAuthToken(String token) {
        authToken = token;

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        edit.putString(PREF_AUTH_TOKEN, authToken);
        edit.commit();
    }

    public String getAuthToken() {
        return authToken;
    }

    public void clear() {
        sessionKey = -1;
        authToken = null;
        // The reset values go through the setters so that they are also written to preferences and
        // not only cleared in memory.
        this.setAuthToken(authToken);
        this.setSessionKey(sessionKey);
    }

    /**
     * Example: with a key of 1,000,000, any time after 69,400,000 counts as expired. Once it
     * expires, the in-memory key becomes -1, so later calls return true without checking the
     * clock; the stored preference keeps the old value.
     */
    public boolean isExpired() {
        boolean expired = true;
        if (sessionKey != -1) {
            long current = System.currentTimeMillis();
            if (current > sessionKey + SESSION_TTL_MS) {
                sessionKey = -1;
            } else {
                expired = false;
            }
        }
        return expired;
    }
}
