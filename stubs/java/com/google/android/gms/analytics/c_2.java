// Stand-in for Google Analytics under its obfuscated name c_2 (GoogleAnalytics, not served):
// a(Context) = getInstance, a(boolean) = setDryRun, on the GoogleAnalytics stand-in.
package com.google.android.gms.analytics;

import android.content.Context;

public class c_2 {

    private final GoogleAnalytics analytics;

    private c_2(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public static c_2 a(Context context) {
        return new c_2(GoogleAnalytics.getInstance(context));
    }

    public void a(boolean dryRun) {
        analytics.setDryRun(dryRun);
    }
}
