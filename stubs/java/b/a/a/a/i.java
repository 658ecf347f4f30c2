// Stand-in for the crash-reporting SDK's Kit (Fabric, obfuscated as b.a.a.a.i): a plugin that
// Fabric starts. Not served by any repository; does nothing.
package b.a.a.a;

import android.content.Context;

public abstract class i {

    private Context context;

    /** Called by d_2 when the kit is started. */
    void start(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
