/*
 * Reads asset makes, types or icons of an organization from DataManager on a separate thread and
 * passes the result on. One LocalStore per process holds the application context, the two listener
 * lists and the last icon list, and the inner AssetFetchThread uses all three. A caller registers
 * its listener, then creates an AssetFetchThread with a mode and starts it. Makes and types go to
 * every listener of that kind, called on the worker thread, while icons are only kept for
 * getIcons.
 */
package com.welvavex.ag.nabu.store;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.entity.AssetIcon;
import com.welvavex.ag.nabu.entity.AssetMake;
import com.welvavex.ag.nabu.entity.AssetType;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.List;
import java.util.Vector;

/**
 * Reads the asset lists kept in the local store on worker threads and hands them to the
 * registered listeners.
 */
public class LocalStore {

    private static final String TAG = "LocalStore";

    /** AssetFetchThread modes. */
    public static final int FETCH_MAKES = 1;
    public static final int FETCH_TYPES = 2;
    public static final int FETCH_ICONS = 3;

    /**
     * Built once with the application context; the context passed to any later call is not used.
     */
    private static LocalStore instance = null;

    private final Context context;
    /**
     * Vector methods are synchronized, and the contains check keeps each listener in the list
     * once, so each registered listener is called once per fetch.
     */
    private final Vector<AssetMakeListener> makeListeners = new Vector<AssetMakeListener>();
    private final Vector<AssetTypeListener> typeListeners = new Vector<AssetTypeListener>();

    /**
     * Replaced by every FETCH_ICONS run, with null when that run had no make; null before the
     * first such run.
     */
    private List<AssetIcon> icons = null;

    private LocalStore(Context context) {
        this.context = context;
    }

    public static synchronized LocalStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStore(context.getApplicationContext());
        }
        return instance;
    }

    public void registerMakeListener(AssetMakeListener listener) {
        if (!makeListeners.contains(listener)) {
            makeListeners.add(listener);
        }
    }

    public void unregisterMakeListener(AssetMakeListener listener) {
        makeListeners.remove(listener);
    }

    public void registerTypeListener(AssetTypeListener listener) {
        if (!typeListeners.contains(listener)) {
            typeListeners.add(listener);
        }
    }

    public void unregisterTypeListener(AssetTypeListener listener) {
        typeListeners.remove(listener);
    }

    /**
     * The icons of the make last read with FETCH_ICONS, or null.
     */
    public List<AssetIcon> getIcons() {
        return icons;
    }

    /**
     * Reads the makes (mode 1) or types (mode 2) of an organization, or the icons of a make
     * (mode 3), and notifies the listeners of that kind.
     */
    public class AssetFetchThread extends Thread {

        private final int mode;
        private final String orgId;
        private final AssetMake make;

        public AssetFetchThread(int mode, String orgId) {
            this.mode = mode;
            this.orgId = orgId;
            this.make = null;
        }

        public AssetFetchThread(int mode, AssetMake make) {
            this.mode = mode;
            // The icon query is scoped to the make's own organization; with a null make, run
            // stores null icons without querying.
            this.orgId = make == null ? null : make.getOrgId();
            this.make = make;
        }

        @Override
        public void run() {
            DataManager dataManager = DataManager.getInstance(context);
            switch (mode) {
            case FETCH_MAKES: {
                List<AssetMake> makes = dataManager.getAssetMakes(orgId);
                // The loop walks a copy, so a listener may register or unregister during its
                // callback without disturbing this pass.
                for (AssetMakeListener listener : new Vector<AssetMakeListener>(makeListeners)) {
                    listener.onGetAssetMakesUpdate(makes);
                }
                break;
            }
            case FETCH_TYPES: {
                List<AssetType> types = dataManager.getAssetTypes(orgId);
                for (AssetTypeListener listener : new Vector<AssetTypeListener>(typeListeners)) {
                    listener.onGetAssetTypeUpdate(types);
                }
                break;
            }
            case FETCH_ICONS:
                // No listener is told; the result is only readable through getIcons once this
                // thread has finished.
                icons = make == null ? null : dataManager.getAssetIconsForMake(orgId, make.getCode());
                break;
            default:
                Log.e(TAG, "unknown fetch mode " + mode);
                break;
            }
        }
    }
}
