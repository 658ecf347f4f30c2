// Stand-in for Google Analytics' GoogleAnalytics (Play services, not served). Keeps its switches;
// sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance = null;

    private boolean dryRun = false;
    private boolean appOptOut = false;

    private GoogleAnalytics() {
    }

    /**
     * Ignores the context, which the Play services class uses to build its instance.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public boolean isDryRunEnabled() {
        return dryRun;
    }

    public void setAppOptOut(boolean optOut) {
        this.appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }
}
