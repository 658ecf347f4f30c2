// Stand-in for the crash-reporting SDK's entry point (Fabric, obfuscated as b.a.a.a.d_2, with its
// Builder as inner a_2). Not served by any repository; it only remembers the kits it was given.
package b.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class d_2 {

    private static d_2 instance = null;

    private final Context context;
    private final List<i> kits;
    private final boolean debuggable;

    d_2(Context context, List<i> kits, boolean debuggable) {
        this.context = context;
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /** Fabric.with(context, kits): starts the kits once per process. */
    public static synchronized d_2 a(Context context, i... kits) {
        if (instance == null) {
            instance = new a_2(context).a(kits).a();
        }
        return instance;
    }

    public List<i> getKits() {
        return Collections.unmodifiableList(kits);
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public Context getContext() {
        return context;
    }

    /** Fabric.Builder. */
    public static class a_2 {

        private final Context context;
        private final List<i> kits = new ArrayList<i>();
        private boolean debuggable = false;

        public a_2(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** kits(...) */
        public a_2 a(i[] kits) {
            if (kits != null) {
                this.kits.addAll(Arrays.asList(kits));
            }
            return this;
        }

        /** debuggable(boolean) */
        public a_2 a(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        /** build(): the kits are started. */
        public d_2 a() {
            for (i kit : kits) {
                kit.start(context);
            }
            return new d_2(context, kits, debuggable);
        }
    }
}
