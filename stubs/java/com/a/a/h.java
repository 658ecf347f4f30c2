// Stand-in for the crash-reporting kit (Crashlytics, obfuscated as com.a.a.h). Not served by any
// repository; it reports nothing.
package com.a.a;

import b.a.a.a.i;

public class h extends i {

    private static h instance = null;

    private boolean debugMode = false;

    public h() {
        synchronized (h.class) {
            instance = this;
        }
    }

    /** getInstance(): the kit made last (a new one when none was made). */
    public static synchronized h f() {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    /** setDebugMode(boolean) */
    public void a(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
