/*
 * Settings screen for the app, built on a shared settings base activity, plus static helpers that
 * convert and label field values between stored numbers and the user's metric or US display units.
 * The instance side gets the session, storage, sync and task singletons in onCreate. It also
 * handles the navigation drawer, the template chooser and the record-name-style dialog, and reacts
 * to results from the unit, server and clear-data screens. Session teardown, cache clearing and
 * app close follow one order: interrupt background threads, stop services, clear caches and the
 * session, then release the encoder and uploader stores. Every unit helper branches on isUsUnits,
 * which reads a flag from the NabuApplication instance. Most parse helpers have a matching format
 * helper that applies the inverse factor.
 */
package com.welvavex.ag.nabu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.boundary2.BoundaryManager;
import com.welvavex.ag.nabu.entity.Currency2;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.Organization;
import com.welvavex.ag.nabu.entity.Units;
import com.welvavex.ag.nabu.util.measure.UnitFormatter;
import com.welvavex.ag.nabu.fragment.NabuHomeMenuFragment;
import com.welvavex.ag.nabu.record.encode.Encoder;
import com.welvavex.ag.nabu.record.upload.Uploader;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.session.SyncController;
import com.welvavex.ag.nabu.core.task.LoginTask;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;
import com.welvavex.ag.nabu.view.NabuChangeOrgId;
import com.welvavex.ag.nabu.view.NabuChangeServer;
import com.welvavex.ag.nabu.view.NameListAdapter;
import com.welvavex.ag.nabu.view.StringListAdapter;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.nabu.wrapper.DataStoreHelper;
import com.welvavex.ag.settings.SettingsActivity;
import com.welvavex.geo.CacheCleaner;
import com.welvavex.dealer.DealerCallback;
import com.welvavex.mobile.android.NabuApplication;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.log.LogManager;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.math.MathUtil;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class NabuSettingsActivity extends SettingsActivity implements DealerCallback {

    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    public static final int MODE_TRIPLE = 3;
    /**
     * Equals the highest field type that formatUnitLabel handles; its types run from 1 to 13, with
     * 8 giving an empty label.
     */
    public static final int FIELD_TYPE_COUNT = 13;
    /** id of name style preference dialog */
    public static final int DIALOG_NAME_STYLE = 14;
    public static final double KG_TO_LB = 2.20462;
    public static final double LB_TO_KG = 0.453592;
    public static final double LITER_TO_GAL = 0.264172;
    public static final double ACRE_TO_HECTARE = 0.40468564;
    public static final double HECTARE_TO_ACRE = 2.47105381;
    public static final double THOUSAND = 1000;
    /**
     * In US units, yieldConversionFactor multiplies this by a product's density constant.
     */
    public static final double SQ_METERS_PER_ACRE_FACTOR = 35.239072;
    public static final int DEFAULT_MODE = MODE_SINGLE;
    public static final String SEPARATOR = ", ";
    /**
     * Key for the chosen record-name style index in the default shared preferences.
     * DEFAULT_NAME_STYLE, index 1, is returned when nothing is stored, and resetTemplateNameStyle
     * writes it back.
     */
    private static final String PREF_TEMPLATE_NAME_STYLE = "templateNameStyle";
    private static final int DEFAULT_NAME_STYLE = 1;

    /**
     * getAreaUnitFactor returns one of these two; area and amount conversions divide or multiply
     * by it.
     */
    public static final double SQ_M_PER_ACRE = 4046.856;
    public static final double SQ_M_PER_HECTARE = 10000.0;

    /**
     * Message code that the clear-data worker thread sends to messageHandler.
     */
    public static final int ZERO = 0;

    private static final String TAG = NabuSettingsActivity.class.getSimpleName();
    /**
     * Process-wide singletons looked up in onCreate and used by the instance methods below.
     */
    private transient Session sessionManager = null;
    private transient DataManager storageManager = null;

    private transient SyncController syncController = null;
    private transient BoundaryManager taskManager = null;
    /**
     * Server URL captured in loadSettings. Case 9 of onActivityResult compares against it to
     * detect that the change-server screen switched servers.
     */
    private transient String lastServer = null;

    private NameListAdapter homeMenuView = null;
    private Organization selectedTemplate = null;
    private List<Organization> templateList = null;

    private String pendingValue = null;


    /**
     * Index of the selected name style (unset at first).
     */
    private int nameStyleIndex = -1;

    /**
     * Registered with the session in onResume; the session's listeners are removed in onDestroy.
     */
    private transient LoginTask sessionListener = null;

    /**
     * Set once by setupNavigationDrawer and stays null when the layout has no drawer, so onPause
     * and onKeyDown check for null first.
     */
    private NabuHomeMenuFragment navigationFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        // These lookups happen before super.onCreate, so overrides below that the base class may
        // call while it is created, such as loadSettings, can already use them.
        sessionManager = Session.getInstance(getApplicationContext());

        taskManager = BoundaryManager.getInstance(getApplicationContext());

        syncController = SyncController.getInstance(getApplication());

        logger = LogManager.getInstance(getApplicationContext());

        storageManager = DataManager.getInstance(getApplicationContext());

        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because it finds name_style_val_tv with findViewById.
        updateNameStyleLabel();

        // inits
        sessionListener = new LoginTask(this);

        // always enabled for Nabu
        Button clear=(Button) findViewById(R.id.clear_app);
        clear.setEnabled(true);

        setSettingsEnabled(true);

        // When the base class marks the template as locked, the chooser row and its label are
        // disabled and greyed, so taps no longer reach openTemplateCustomization.
        if(templateLocked){
            LinearLayout layout=(LinearLayout) findViewById(R.id.category_chooser_ll);
            layout.setEnabled(false);
            layout.setBackgroundColor(getResources().getColor(R.color.grey_thick));
            TextView tv=(TextView) findViewById(R.id.category_chooser);
            tv.setEnabled(false);
        }
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        PreferenceManager.getDefaultSharedPreferences(this);
        // Read after the base settings load, so later server changes can be compared with this
        // value.
        lastServer = sessionManager.getServerUrl();
    }

    @Override
    public void onClick(View v) {
        // The chooser row and its label both open template customization. The three name-style
        // views fall through to the same showDialog call. Every other id goes to the base handler.
        switch (v.getId()) {
            case R.id.category_chooser_ll:
            case R.id.category_chooser:
                openTemplateCustomization();
                break;
            case R.id.template_name_style_rl:
                // show name style dialog
            case R.id.name_style_tv:
            case R.id.name_style_val_tv:
                // show name style dialog
                showDialog(DIALOG_NAME_STYLE);
                break;
            default:
                super.onClick(v);
                break;
        }// end switch

    }

    @Override
    public void openNavigationDrawer(){
        navigationFragment.openDrawer();
    }

    private void setupNavigationDrawer(){

        // Builds the drawer at most once. Without a drawer_layout in the current view it returns
        // early and navigationFragment stays null.
        if(navigationFragment == null){
            // Set up the drawer.
            DrawerLayout drawerLayout=(DrawerLayout) findViewById(R.id.drawer_layout);
            if(drawerLayout == null){
                return;
            }
            navigationFragment = (NabuHomeMenuFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_navigation_drawer);
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            navigationFragment.onCreateDrawer(drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        }
    }

    public void openTemplateCustomization() {
        Intent i = new Intent(this, TemplateCustomizationActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing TemplateCustomizationActivity in the task
        // rather than stacking a second copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    /**
     * Clears the session data and optionally redirects to the login screen.
     */
    public static void clearSessionData(final Context context, final boolean showLogin) {

        // A null context does nothing. The teardown runs only for a foreground session; for a
        // background session the stored session is left as is, and only the login redirect can
        // happen.
        if (context != null) {
            RecordListActivity.setDialogShown(false, context.getApplicationContext());

            Session sessionManager = Session.getInstance(context.getApplicationContext());
            String uniqueSessionId = sessionManager.getSessionId();
            if(!sessionManager.isBackgroundSession()){
                // Threads are interrupted and joined first, so none of them is still running when
                // caches and the session entry are removed below.
                interruptBackgroundThreads();
                BackgroundServiceScheduler.getInstance(context).stopSyncThreads();
                DataManager dm = DataManager.getInstance(context.getApplicationContext());
                dm.clearAllCache();
                if(uniqueSessionId != null){
                    dm.removeSession(uniqueSessionId);
                }
                // The logout reason is recorded only for a logged-in session and before
                // invalidate. Without a network, the fixed code 4 is stored instead of a resolved
                // reason.
                if (sessionManager.isLoggedIn()) {
                    sessionManager.setLogoutReason(
                            WelvavexBaseActivity.isNetworkAvailable(context.getApplicationContext())
                                    ? sessionManager.resolveLogoutReason(true) : 4);
                }
                sessionManager.invalidate();

                // Record stores are released after invalidate and before reset.
                releaseRecordStores(context.getApplicationContext());

                sessionManager.reset();
            }
            // When showLogin is true the context must be an Activity, because it is cast to call
            // finish. CLEAR_TOP removes activities above an existing login screen.
            if (showLogin) {
                Intent i = new Intent(context, NabuLoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                ((Activity)context).finish();
            }
        }
    }

    /**
     * Stops the background services and releases the Encoder and Uploader record stores.
     */
    public static void releaseRecordStores(Context context) {
        // Stops every scheduled service first, then the encoder, then the uploader. Shared by
        // session teardown and closeApp.
        BackgroundServiceScheduler.getInstance(context.getApplicationContext()).stopAllServices();
        Encoder.getInstance(context.getApplicationContext()).stop();
        Uploader.getInstance(context.getApplicationContext()).stop();
    }

    @Override
    protected void clearSessionData(boolean showLogin) {
        clearSessionData(this, showLogin);
    }

    @Override
    protected void initCustomSettings() {

    }

    @Override
    protected String getAccountName(){

        return sessionManager.getAccountName();
    }

    @Override
    protected String getInternalAppName(){

        return getString(R.string.App_Name_Internal);
    }

    @Override
    protected int getRootViewId(){

        return R.id.rootview;
    }

    public static void interruptAndJoinThread(String threadName){
        // A missing thread means nothing happens. join has no timeout, so the caller blocks until
        // the named thread ends. If the caller itself is interrupted while waiting, the exception
        // is logged and the method returns.
        Thread thread = AndroidUtils.findThread(threadName);
        if(thread != null){
            thread.interrupt();
            Log.i(TAG, threadName + " interrupted");
            try{
                thread.join();
                Log.i(TAG, threadName + " joined");
            }
            catch(InterruptedException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Used by session teardown and the clear-data worker. Each named thread is interrupted and
     * fully joined before the next one.
     */
    public static void interruptBackgroundThreads(){
        Log.i(TAG, "interruptBackgroundThreads");
        interruptAndJoinThread("task_background");
        interruptAndJoinThread("encode_Thread");
        interruptAndJoinThread("upload_Thread");
    }

    /**
     * Close-time variant that only interrupts the task and download threads, without joining, so
     * closeApp does not wait for them.
     */
    public static void interruptThreadsOnClose(){
        Log.i(TAG, "interruptTaskBackgroundThreadsOnCloseApp");
        interruptThread("task_background");
        interruptThread("TaskDownload sync thread");
    }

    public static void interruptThread(String threadName){
        Thread t = AndroidUtils.findThread(threadName);
        if(t != null){
            t.interrupt();
            Log.i(TAG, threadName + " interrupted");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        View tv;
        // For every request, the view that launched the pending request is re-enabled and the base
        // class's pending markers are reset before dispatch.
        tv=findViewById(pendingViewId);
        if(tv!=null){
            tv.setEnabled(true);
            pendingViewId=-1;
        }
        resultPending=false;
        switch (requestCode) {
            // Request 8, the unit picker, returns its choice under "index". Analytics fire only
            // when a valid index (not -1) differs from unitSystem. Message 2 is broadcast and the
            // base handler runs only when a result bundle is present.
            case 8:
                if (null != data && RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    if (null != bundle) {
                        int units = bundle.getInt("index", -1);
                        if (-1 != units && unitSystem != units) {
                            trackEvent(R.string.Analytics_Category_Settings, R.string.Analytics_Action_Change_Units);
                        }
                        ((WelvavexBaseApplication)getApplicationContext()).broadcastMessage(2, getApplicationContext());
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            // Request 9: after the change-server screen closes, the server view is refreshed. A
            // URL different from lastServer updates lastServer and then clears the session,
            // opening the login screen.
            case 9:
                NabuChangeServer cs=(NabuChangeServer) findViewById(R.id.change_server);
                cs.refresh();
                if(!lastServer.equals(sessionManager.getServerUrl())){
                    lastServer = sessionManager.getServerUrl();
                    clearSessionData(this, true);
                }
                break;
            case 10:
                // Request 10: result code 2 confirms the clear. The work runs on a new thread
                // because interruptBackgroundThreads blocks on joins and clearCache deletes all
                // stored data.
                if(resultCode == 2) {
                    if(storageManager != null){
                        showProgressDialog(R.string.Clearing_App_Data);
                        Thread t = new Thread() {
                            public void run() {
                                interruptBackgroundThreads();
                                BackgroundServiceScheduler.getInstance(getApplicationContext()).stopSyncThreads();
                                clearCache();
                                lastRequest = 10;
                                // The handler is bound to the activity's thread, so dismissing the
                                // progress dialog and logging out happen there, not on this
                                // worker.
                                messageHandler.sendEmptyMessage(ZERO);
                            }
                        };
                        t.start();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }


    /**
     * Removes all cached and stored data.
     */
    @Override
    protected void clearCache(){

        // In the clear-data flow this runs on the worker thread. It removes storage cache and
        // database rows, local cache entries and metadata, unit preferences and the geo cache, in
        // that order.
        Log.i("log","clear cache started...");
        storageManager.clearAllCache();
        storageManager.clearAllDbData();

        localCache.clearEntries();

        localCache.clearMetadata();

        // clear all unit preferences
        clearUnitPreferences(this);

        CacheCleaner.getInstance(this).clear();

        Log.i("log","clear cache finised...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on every resume. Only onDestroy removes listeners, so it stays registered while
        // the screen is paused.
        sessionManager.addListener(sessionListener);
        setupNavigationDrawer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The drawer is closed on pause, so the screen never comes back with it still open.
        stopPendingWork();
        if(navigationFragment != null) {
            navigationFragment.closeDrawer();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean bHandled;
        // While the drawer is open, any key, not only Back, just closes it and is reported as
        // handled.
        if (navigationFragment != null && navigationFragment.isDrawerOpen()) {
            // close the navigation draw first
            navigationFragment.closeDrawer();
            bHandled = true;
        } else {
            // default close on back button press
            bHandled = super.onKeyDown(keyCode, event);
        }
        return bHandled;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        sessionManager.removeListeners();
    }

    @Override
    public void closeApp(String caller) {

        // Teardown order: a logged-in session is cleared without the login screen; sync and
        // close-time threads are stopped; the dialog flag is reset; task and storage caches are
        // cleared; record stores are released; the session is shut down last, before the base
        // class closes.
        if (sessionManager.isLoggedIn()) {
            clearSessionData(this, false);
        }

        if (syncController != null) {
            syncController.stop();
        }
        interruptThreadsOnClose();

        RecordListActivity.setDialogShown(false,
                NabuSettingsActivity.this);

        taskManager.clear();
        storageManager.clearAllCache();

        // close encoder and uploader record stores
        releaseRecordStores(getApplicationContext());

        sessionManager.shutdown();

        Log.i(caller, "close app");
        super.closeApp(caller);
    }

    @Override
    public void onOrgIdChanged(){
        NabuChangeOrgId co=(NabuChangeOrgId) findViewById(R.id.change_orgid);
        co.refresh();
    }

    private void updateNameStyleLabel() {

        // A stored index outside 0 to 3 makes get throw IndexOutOfBoundsException. With nothing
        // stored, the default 1 shows the field name, record type and creation date option.
        nameStyleIndex = getTemplateNameStyle(this);

        List<String> nameStyleOptions = buildNameStyleOptions();
        TextView nameStyle = (TextView) findViewById(R.id.name_style_val_tv);
        nameStyle.setText(nameStyleOptions.get(nameStyleIndex));
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {

            // showDialog keeps the dialog it creates for each id, so this runs once per id. The
            // stored style index is shown as checked in the list.
            case DIALOG_NAME_STYLE: {
                List<String> nameStyleOptions = buildNameStyleOptions();

                // Now configure the list.
                StringListAdapter sla = new StringListAdapter(nameStyleOptions, this);
                // dialog is a field of the base class, and the click listener dismisses whatever
                // it refers to at click time.
                dialog = new Dialog(this, R.style.DefaultDialogTheme);
                LayoutInflater li=getLayoutInflater();

            View WidgetLayout=li.inflate(R.layout.single_selection_dialog, null);
            TextView title=(TextView)WidgetLayout.findViewById(R.id.toolbar_title);
            title.setText(R.string.Template_Name_Style);
            ListView listv=(ListView)WidgetLayout.findViewById(R.id.listView);
            listv.setAdapter(sla);
            listv.setItemChecked(getTemplateNameStyle(this), true);
            listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position is the new style index, because list order here matches
                    // buildNameStyleOptions. It is stored, the label is refreshed and the dialog
                    // closes.
                    nameStyleIndex = position;
                    trackEvent(R.string.Analytics_Category_Settings, R.string.Analytics_Action_Change_RecordName_Format);
                    setTemplateNameStyle(NabuSettingsActivity.this, nameStyleIndex);
                    updateNameStyleLabel();
                    dialog.dismiss();
                }
            });

                // requestWindowFeature must come before setContentView, or the platform throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(WidgetLayout);
                dialog.setCancelable(true);

            }
            break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * List order defines the stored style index: 0 is field name and record type; 1 adds creation
     * date; 2 is record type and creation date; 3 is field name and creation date. For resource
     * texts A and B, index 0 reads "A, B".
     */
    public List<String> buildNameStyleOptions() {

        // Build the style templates based on string resources.
        List<String> nameStyleOptions = new ArrayList<String>(4);

        StringBuilder sb = new StringBuilder();
        String sep = SEPARATOR;

        sb.append(getString(R.string.Field_Name)).append(sep);
        sb.append(getString(R.string.Record_Type));
        String opt = sb.toString();
        nameStyleOptions.add(opt);

        // setLength(0) empties the shared builder before the next option.
        sb.setLength(0);
        sb.append(getString(R.string.Field_Name)).append(sep);
        sb.append(getString(R.string.Record_Type)).append(sep);
        sb.append(getString(R.string.Creation_Date));
        opt = sb.toString();
        nameStyleOptions.add(opt);

        sb.setLength(0);
        sb.append(getString(R.string.Record_Type)).append(sep);
        sb.append(getString(R.string.Creation_Date));
        opt = sb.toString();
        nameStyleOptions.add(opt);

        sb.setLength(0);
        sb.append(getString(R.string.Field_Name)).append(sep);
        sb.append(getString(R.string.Creation_Date));
        opt = sb.toString();
        nameStyleOptions.add(opt);

        return nameStyleOptions;
    }

    @Override
    protected boolean isSessionActive() {

        return sessionManager.isLoggedIn();
    }

    @Override
    public Class<?> getAboutActivity(){

        return NabuAboutActivity.class;
    }

    @Override
    public Class<?> getHelpActivity(){

        return NabuHelpActivity.class;
    }

    @Override
    public Class<?> getDealerActivity(){

        return NabuDealerActivity.class;
    }

    @Override
    public Class<?> getFeedbackActivity(){

        return NabuFeedbackActivity.class;
    }


    /**
     * @param context - Application context
     * @param areaValue   - non-null value expected
     * @param desired - denotes the decimal precision
     */
    public static double convertAreaForDisplay(Context context, double areaValue, int desired) {
        // Used by parseConvertedValue for field type 12. For US units the value is divided by
        // HECTARE_TO_ACRE, and formatAreaValue undoes this by dividing by ACRE_TO_HECTARE.
        // Example: 10 gives about 4.047, which formats back to about 10. Metric values pass
        // through unchanged.
        if(isUsUnits(context)){
            areaValue = areaValue / HECTARE_TO_ACRE;
        }
        return areaValue;
    }

    public static double roundArea(Context context, double dAreaValue, int desired){
        // Divides by getAreaUnitFactor, then rounds to desired decimals through AndroidUtils. If
        // rounding or parsing throws, the unrounded quotient is returned. Example in metric: 25000
        // becomes 2.5.
        dAreaValue = dAreaValue / getAreaUnitFactor(context);
        try{
            dAreaValue = Double.parseDouble(AndroidUtils.toPlainNumber(AndroidUtils.round(desired, dAreaValue)));
        }
        catch(Exception ex){
            Log.e(TAG, ex.getMessage(), ex);
        }
        return dAreaValue;
    }

    /**
     * Amount fields, type 7, are multiplied by this factor in parseConvertedValue and divided by
     * it in formatConvertedValue.
     */
    public static double getAreaUnitFactor(Context context){
        double dAreaUnit = 1;

        if(isUsUnits(context)){
            dAreaUnit = SQ_M_PER_ACRE;
        }else{
            dAreaUnit = SQ_M_PER_HECTARE;
        }
        return dAreaUnit;
    }

    /**
     * @param context - Application context
     * @param amountPerAreaDisplay - amount per area in display units
     * @param densityConstant  - if set, it is specific to one product. Else (dDensityConstant == -1).
     */
    public static double convertAmountPerArea(Context context, double amountPerAreaDisplay, double densityConstant) {
        // Divides by yieldConversionFactor, and formatYieldPerArea multiplies by it, so each
        // undoes the other. Example in US units without a density constant: 10 / 0.453592 is about
        // 22.05, and 22.05 × 0.453592 gives back about 10.
        double densityDisplayUnit = yieldConversionFactor(densityConstant, context);
        double densityInternalUnit = amountPerAreaDisplay;
        return densityInternalUnit/densityDisplayUnit;
    }

    public static double convertAmountPerAreaInverse(Context context, double amountPerAreaDisplay, double densityConstant) {
        double densityDisplayUnit = yieldConversionFactor(densityConstant, context);
        double densityInternalUnit = amountPerAreaDisplay;
        // For US units the factor is also scaled by HECTARE_TO_ACRE. Example without density:
        // 0.453592 × 2.47105381 ≈ 1.1209, so 10 becomes about 8.92. convertYieldToDisplay applies
        // the reverse.
        if(isUsUnits(context)){
            densityDisplayUnit = densityDisplayUnit * HECTARE_TO_ACRE;
        }
        return densityInternalUnit/densityDisplayUnit;
    }

    /**
     * @param context - Application context
     * @param type type of units
     * @param units  - amount per area units if set - e.g. kg/ha instead of "ha".
     * @param dAmountPerArea - scaled yield value
     */
    public static String formatUnitLabel(Context context, int type, String units, double dAmountPerArea) {
        String strAmountLabel = "";
        // Types 7, 9 and 13 use the caller's units string; for type 7 a null units gives null
        // rather than an empty string. Type 4 passes "english" or "metric" to UnitFormatter. Type
        // 8 and any unknown type give an empty string. Example: type 12 in US units gives the
        // currency symbol, "/", then the US area label.
        switch(type){
            case 1:
                strAmountLabel = getAreaUnitLabel(context);
                break;
            case 2:
                strAmountLabel = context.getString(R.string.Hours);
                break;
            case 3:
                strAmountLabel = getSpeedUnitLabel(context);
                break;
            case 4:
                String type1;
                if(isUsUnits(context)){
                    type1 = "english";
                }else{
                    type1 = "metric";
                }
                strAmountLabel=UnitFormatter.getTemperatureUnit(type1);
                break;
            case 5:
                strAmountLabel = " %";
                break;
            case 6:
                strAmountLabel = getVolumeOrWeightUnit(context, dAmountPerArea);
                break;
            case 7:
                strAmountLabel = units;
                if(units != null){
                    strAmountLabel += "/" + getAreaUnitLabel(context);
                }
                break;

            case 9:
                strAmountLabel = units;
                break;
            case 10:
                strAmountLabel = getCurrencySymbolForProduct(context) + "/" + context.getString(R.string.Hours_Abbrev);
                break;

            case 11:
                strAmountLabel = getVolumeOrWeightUnit(context, dAmountPerArea) + "/" + getAreaUnitLabel(context);
                break;

            case 12:
                strAmountLabel = getCurrencySymbolForProduct(context) + "/" + getAreaUnitLabel(context);
                break;

            case 13:
                strAmountLabel = getCurrencySymbolForProduct(context) + "/"+ units;
                break;

            case 8:
            default:
                strAmountLabel = "";
                break;
        }
        return strAmountLabel;
    }

    public static String getCurrencySymbolForProduct(Context context) {
        // Looks up the currency recorded for the session's organisation and treats its name as an
        // ISO code. No recorded currency gives an empty string, so labels built from it still
        // render.
        Currency2 c = DataManager.getInstance(context.getApplicationContext())
                .getCurrencyCode(Session.getInstance(context.getApplicationContext()).getOrgId());
        if(c == null){
            return "";
        }
        String symbol = currencySymbolFor(c.getName());
        return symbol;
    }

    public static String currencySymbolFor(String currencyCode){
        // Currency.getInstance throws IllegalArgumentException for a code it does not recognise
        // and NullPointerException for null, and this method catches neither. getSymbol uses the
        // default locale.
        Currency currency = Currency.getInstance(currencyCode);
        if(currency == null){
            return "";
        }
        return currency.getSymbol();
    }

    public static double parseConvertedValue(Context context, int fieldType, String strValue, int desired, double densityConstant){
        double val = -1;
        // Null or blank input returns -1 before any parsing. Otherwise the text is normalized so
        // that a comma decimal parses. Types without a case, such as 2 or 5, return the parsed
        // number unchanged. Text that is still not a number makes parseDouble throw
        // NumberFormatException to the caller.
        if(strValue == null || strValue.trim().length() == 0){
            return val;
        }

        strValue = NabuSettingsActivity.normalizeDecimal(strValue);
        val = Double.parseDouble(strValue);

        switch(fieldType){
            case 1: // area
                val = roundArea(context, val, desired);
                break;
            case 3: // speed
                val = NabuSettingsActivity.convertUnitValue(val, desired, context);
                break;
            case 4: // temperature
                val = roundToDisplayPrecision(val, desired, context);
                break;
            case 6: // amount per area
                val = convertAmountPerArea(context, val, densityConstant);
                break;
            case 7: // amount
                // Example in metric: 3 becomes 30000.0, and formatConvertedValue's case 7 turns it
                // back into "3.0".
                val = val * getAreaUnitFactor(context);
                break;
            case 11:// yield
                val = convertAmountPerAreaInverse(context, val, densityConstant);
                break;
            case 12: // yield value
                val = convertAreaForDisplay(context,val,desired);
                break;
            default:
                break;
        }
        return val;
    }

    public static double convertUnitValue(double kphThousanths, int desired, Context context) {
        UnitFormatter uf = new UnitFormatter(context);
        return uf.convertSpeed(kphThousanths,desired);
    }

    public static double roundToDisplayPrecision(double value, int desired, Context context) {
        double dKelvinValue = -999.90;
        if(isUsUnits(context)){
            try{
                dKelvinValue = UnitFormatter.convertTemperature("metric", "english", (double)value);
                dKelvinValue = Double.parseDouble(AndroidUtils.toPlainNumber(AndroidUtils.round(desired, dKelvinValue)));
                String temp=String.format("%.0f",dKelvinValue);
            }catch(IllegalArgumentException ignored){
            }

        }else{
            dKelvinValue =
                    Double.parseDouble(AndroidUtils.toPlainNumber(AndroidUtils.round(desired, value)));
            String temp=String.format("%.1f",dKelvinValue);

        }
        return dKelvinValue;
    }

    /**
     * Scaled value in display units.
     *
     * @param context - Application context
     * @param fieldType    - The field type of the product
     * @param strValue  - non-null value expected
     * @param desired - precision
     * @param densityConstant - non-null if specifically set for a a product, else it is -1.
     */
    public static String formatConvertedValue(Context context, int fieldType, String strValue, int desired, double densityConstant){
        // Null or blank returns null here, not -1 as in parseConvertedValue. Unhandled types
        // return the original text, not the normalized one. Cases 1, 6, 7, 11 and 12 apply the
        // inverse of the matching parseConvertedValue case.
        if(strValue == null || strValue.trim().length() == 0){
            return null;
        }

        String strFormatValue = strValue;
        double val = Double.parseDouble(normalizeDecimal(strValue));

        switch(fieldType){
            case 12:
                strFormatValue = formatAreaValue(val,desired,context);
                break;
            case 1: // area
                strFormatValue = formatAreaDisplay(context, val, desired);
                break;
            case 3: // speed
                strFormatValue = formatWithPrecision(val, desired, context);
                break;
            case 4: // temperature
                strFormatValue = formatImperialValue(val, desired, context);
                break;
            case 6: // amount per area
                strFormatValue = formatYieldPerArea(val, desired, densityConstant, context);
                break;
            case 7: // amount
                strFormatValue = String.valueOf(val/NabuSettingsActivity.getAreaUnitFactor(context));
                break;
            case 11:// yield
                strFormatValue = convertYieldToDisplay(val, desired, densityConstant, context);
                break;
            default:
                break;
        }
        return strFormatValue;
    }

    /**
     * Allow value to be entered in US format 0.0 or non-US: 0,0 format
     * for decimals.
     *
     * @param strValue
     */
    public static String normalizeDecimal(String strValue){
        // strValue must not be null, since the StringBuilder constructor throws on null. Every
        // comma becomes a dot, so "1,5" becomes "1.5". A lone "-" becomes "-0", and a lone "." or
        // "," becomes "0", so partial input still parses.
        StringBuilder sb = new StringBuilder(strValue);
        if(strValue.contains(",")){
            strValue = strValue.replace(",", ".");
            sb.setLength(0);
            sb.append(strValue);
        }else if(strValue.startsWith("-") && strValue.length() == 1){
            sb.append("0");
        }

        if(strValue.startsWith(".") && strValue.length() == 1){
            sb.setCharAt(0, '0');
        }

        return sb.toString();
    }

    /**
     * @param strValue  - value in display units
     * @param desired - precision
     * @param context - Application context
     */
    public static String formatImperialValue(double strValue, int desired, Context context){
        // convert to imperial unit if needed
        double sval = strValue;
        // For US units the value is converted from "english" to "metric", the reverse of the
        // direction roundToDisplayPrecision uses when parsing. If that throws
        // IllegalArgumentException, the sentinel -999.9 is returned as text. Metric values pass
        // through unrounded.
        if(isUsUnits(context)){
            try{
                sval = UnitFormatter.convertTemperature("english", "metric", (double)strValue);
            }catch(IllegalArgumentException ex){
                sval=-999.9;
            }
        }

        return String.valueOf(sval);
    }

    public static String formatWithPrecision(double strValue, int desired, Context context){
        // convert to imperial unit if needed
        double sval = strValue;
        // For US units this converts from MathUtil's speed display unit to its base unit. On
        // IllegalArgumentException the input is returned unchanged, and no rounding is applied.
        if(isUsUnits(context)){
            try{
                sval = MathUtil.convert(sval,MathUtil.SPEED_DISPLAY_UNIT,MathUtil.SPEED_BASE_UNIT);
            }catch(IllegalArgumentException ignored){
            }

        }
        return String.valueOf(sval);
    }

    /**
     * Conversion for metric or US units.
     *
     * @param densityConstant if passed in it is specific to one product.
     * Else (dDensityConstant == -1).
     * @param context - Application context
     */
    public static double yieldConversionFactor(double densityConstant, Context context){
        double dYieldFactor = 1;
        // -1 means the product has no density. Metric units always give 1. US units give LB_TO_KG
        // without a density, or SQ_METERS_PER_ACRE_FACTOR times the density with one; for example,
        // density 2 gives 70.478144.
        if(densityConstant != -1){
            if(isUsUnits(context)){
                dYieldFactor = 1 * (SQ_METERS_PER_ACRE_FACTOR * densityConstant);
            }
        }else{
            if(isUsUnits(context)){
                dYieldFactor = 1 * LB_TO_KG;
            }
        }
        return dYieldFactor;
    }

    /**
     * @param avgYield  - yield value
     * @param desired - desired decimal precision
     * @param densityConstant - if set, it is specific to one product
     * @param context - Application context
     */
    public static String formatYieldPerArea(double avgYield, int desired, double densityConstant, Context context){
        double dConversion = yieldConversionFactor(densityConstant, context);
        // Multiplies by the same factor that convertAmountPerArea divides by, and returns the raw
        // double as text.
        double dAvgYield = avgYield * dConversion;
        String strVal = String.valueOf(dAvgYield);
        return strVal;
    }

    public static String convertYieldToDisplay(double dAvgYield, int desired, double dDensityConstant, Context context){
        Log.i("test", "dAvgYield = " + dAvgYield + " dDensityConstant = " + dDensityConstant);
        double dConversion = yieldConversionFactor(dDensityConstant, context);
        Log.i("test", "dConversion = " + dConversion);
        // For US units the factor is divided by ACRE_TO_HECTARE, which multiplies it by about
        // 2.471. This matches the HECTARE_TO_ACRE scaling in convertAmountPerAreaInverse. The
        // intermediate values are logged.
        if(isUsUnits(context)){
            dConversion = dConversion / ACRE_TO_HECTARE;
        }
        dAvgYield = dAvgYield * dConversion;
        Log.i("test", "dConversion = " + dConversion + " dAvgYield = " + dAvgYield);
        return String.valueOf(dAvgYield);
    }

    public static String formatAreaValue(double areaValue, int desired, Context context){
        // Display path for type 12. A US value of 4.0469 gives about 10.0.
        if(isUsUnits(context)){
            areaValue = areaValue / ACRE_TO_HECTARE;
        }
        String strValue = String.valueOf(areaValue);
        return strValue;
    }

    public static String formatAreaDisplay(Context context, double dAreaValue, int desired) {
        // Multiplies by the area factor, the reverse of roundArea's division. Example in metric:
        // 2.5 becomes "25000.0".
        if(isUsUnits(context)){
            dAreaValue = (double)(dAreaValue * SQ_M_PER_ACRE);
        }else{
            dAreaValue = (double)(dAreaValue * SQ_M_PER_HECTARE);
        }
        return String.valueOf(dAreaValue);
    }

    public static String getSpeedUnitLabel(Context context) {
        String sBaseLabel = context.getString(R.string.speed_unit_metric);
        if(isUsUnits(context)){
            sBaseLabel = context.getString(R.string.speed_unit_us);
        }
        return sBaseLabel;
    }

    public static String getVolumeOrWeightUnit(Context context, double dWetMass) {
        String units = context.getString(R.string.weight_unit_metric);
        // As in yieldConversionFactor, -1 marks "no density". US units with a density get the
        // volume label and without one the weight label. Metric always gets the metric weight
        // label.
        if(isUsUnits(context)){
            if(dWetMass != -1){
                units = context.getString(R.string.volume_unit_us);
            }else{
                units = context.getString(R.string.weight_unit_us);
            }
        }
        return units;
    }

    /**
     * @return index of the stored template name style.
     */
    public static final int getTemplateNameStyle(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        return settings.getInt(PREF_TEMPLATE_NAME_STYLE, DEFAULT_NAME_STYLE);
    }

    public static final void setTemplateNameStyle(Context context, int style) {

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_TEMPLATE_NAME_STYLE, style);
        // commit writes to disk before returning, unlike the apply used in clearUnitPreferences.
        editor.commit();
    }

    public static final void resetTemplateNameStyle(Context context) {

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_TEMPLATE_NAME_STYLE, DEFAULT_NAME_STYLE);
        editor.commit();
    }

    @Override
    protected ArrayList<Uri> getShareAttachments() {
        // Only the data-store database file is shared, at the location set by DataStoreHelper's
        // path settings.
        Uri uri=getDatabaseUri(DataStoreHelper.useExternalPath, "nabuDataStore.db", DataStoreHelper.databasePath);
        ArrayList<Uri> list=new ArrayList<Uri>(3);
        list.add(uri);
        return list;
    }

    @Override
    protected String getAnalyticsScreenName(){
        return getString(R.string.Analytics_Screen_Settings);
    }

    @Override
    protected String getClearCacheMessage(){
        return (getString(R.string.Clear_Cache_Message)
                + " " + getString(R.string.Data_loss_warning));
    }

    public static boolean isValidYieldPair(Units inputYieldUnits,
                                           Units outputYieldUnits){
        // Both units must exist and have the same unit type other than -1, and both exponent
        // values must be non-zero. computeYieldDelta divides by the input's exponent value, which
        // this rules out as zero.
        return ((null != inputYieldUnits) && (null != outputYieldUnits)
                && (null != inputYieldUnits.getUnitType())
                && (null != outputYieldUnits.getUnitType())
                && (inputYieldUnits.getUnitType() != -1)
                && (outputYieldUnits.getUnitType() != -1)
                && (inputYieldUnits.getExpValue() != 0.0)
                && (outputYieldUnits.getExpValue() != 0.0)
                && (inputYieldUnits.getUnitType().intValue() == outputYieldUnits.getUnitType().intValue()
                ));
    }

    public static double computeYieldDelta(Units inputYieldUnits,
                                           Units outputYieldUnits){
        double dYieldDelta = 0;
        if( isValidYieldPair(inputYieldUnits, outputYieldUnits)){
            // Example: output value 2 with offset 0.5, input offset 0.5 and input value 4 give (2
            // + 0.5 − 0.5) / 4 = 0.5. An invalid pair leaves the result at 0.
            dYieldDelta = (outputYieldUnits.getExpValue()+outputYieldUnits.getExpOffset() - inputYieldUnits.getExpOffset()) / inputYieldUnits.getExpValue();
        }
        return dYieldDelta;
    }

    public static double getDensityFactor(Context context){
        double conversionFactor;

        // US units return a fixed factor; metric returns 1.
        if(isUsUnits(context)){
            conversionFactor = 8.345396181275834;
        }else{
            conversionFactor = 1.0;
        }
        return conversionFactor;
    }

    public static boolean isUsUnits(Context context){
        // The application object must be a NabuApplication, or the cast throws ClassCastException.
        // Every unit helper in this class relies on this check.
        return ((NabuApplication)context.getApplicationContext()).isEnglishUnits();
    }
    public static String getAreaUnitLabel(Context context){
        String sBaseLabel = context.getString(R.string.area_unit_metric);
        if(isUsUnits(context)){
            sBaseLabel = context.getString(R.string.area_unit_us);
        }
        return sBaseLabel;
    }
    public static String getAreaUnitName(Context context){
        return getAreaUnitLabel(context);
    }

    /**
     * A temperature reported in degrees Celsius, in the unit of the field (unit "F" or "C"; without
     * one, in the user's unit system), rounded to one decimal.
     */
    public static double convertTemperature(double celsius, String unit, Context context){
        // A non-null unit decides alone: any "F", in either case, selects Fahrenheit even when the
        // user's system is metric. Rounding: 21.46 × 10 = 214.6, which rounds to 215, giving 21.5.
        boolean fahrenheit = unit != null ? unit.toUpperCase().contains("F") : isUsUnits(context);
        double value = fahrenheit ? UnitFormatter.convertTemperature("metric", "english", celsius) : celsius;
        return Math.round(value * 10) / 10.0;
    }

    /**
     * A wind speed reported in km/h, in the unit of the field (unit containing "mph", or without
     * one the user's unit system), rounded to one decimal.
     */
    public static double convertWindSpeed(double kph, String unit, Context context){
        // Lowercasing lets "MPH" match too; any other unit leaves km/h. Rounding works as in
        // convertTemperature, so 12.34 gives 12.3.
        boolean mph = unit != null ? unit.toLowerCase().contains("mph") : isUsUnits(context);
        double value = mph ? MathUtil.convert(kph, MathUtil.SPEED_BASE_UNIT, MathUtil.SPEED_DISPLAY_UNIT) : kph;
        return Math.round(value * 10) / 10.0;
    }

    public static String getDensityUnitLabel(Context context){
        String mLbsPerCuBel = context.getString(R.string.Density_Metric);
        if(isUsUnits(context)){
            mLbsPerCuBel = context.getString(R.string.Density_US);
        }
        return mLbsPerCuBel;
    }

    /**
     * @param product - input product
     */
    public static double computeYieldValue(final Material product,
                                           final Units inputYieldUnits,
                                           final Units outputYieldUnits){
        // A null product returns 0. A bulk density of 0 is replaced by computeYieldDelta with the
        // output units as its first argument; an invalid pair makes that 0 as well.
        // outputYieldUnits must be non-null with a unit type here. Example: density 0.8, exponent
        // 1000, with density unit and unit type both 1, gives 800 / 1000 = 0.8.
        double dYieldValue = 0.0;
        if( null != product ){
            final long product_bulk_density = product.getBulkDensityUnit();
            double bulkDensity = product.getBulkDensity();
            if(bulkDensity == 0){
                bulkDensity = computeYieldDelta(outputYieldUnits, inputYieldUnits);
            }
            dYieldValue = bulkDensity * outputYieldUnits.getExpValue();
            if(product_bulk_density == 1 && outputYieldUnits.getUnitType() == 1){
                dYieldValue = dYieldValue / THOUSAND;
            }
        }
        return dYieldValue;
    }

    public static double computeInverseYield(final Material product,
                                             final Units inputYieldUnits,
                                             final Units outputYieldUnits){
        // Computes the same product as computeYieldValue, then takes its reciprocal. It multiplies
        // by 1000 whenever the bulk density unit is 1, with no unit-type check. Example: density
        // 0.8, exponent 1000, unit 1 give 1/800 × 1000 = 1.25. A product of zero gives positive
        // infinity under double division.
        double dYieldValue = 0.0;
        if( null != product ){
            final long product_bulk_density = product.getBulkDensityUnit();
            double bulkDensity = product.getBulkDensity();
            if(bulkDensity == 0){
                bulkDensity = computeYieldDelta(outputYieldUnits, inputYieldUnits); // use yield
            }
            dYieldValue = bulkDensity * outputYieldUnits.getExpValue();
            dYieldValue = 1 / dYieldValue;
            if(product_bulk_density == 1){
                dYieldValue = dYieldValue * THOUSAND;
            }
        }
        return dYieldValue;
    }

    /**
     * Total weight per hectare for the given output yield units.
     *
     * @param product - input product, may be null
     * @param outputYieldUnits - output yield units
     */
    public static double computeTotalWeight(final Material product, Units outputYieldUnits){

        // outputYieldUnits must not be null. Example: exponent 0.5 gives 5000. With a product
        // whose bulk density unit is 1 and output unit type 1, that becomes 5.0.
        double totalWt = outputYieldUnits.getExpValue() * SQ_M_PER_HECTARE;

        if(product != null && product.getBulkDensityUnit() == 1 && outputYieldUnits.getUnitType() == 1){
            totalWt = totalWt / THOUSAND;
        }
        return totalWt;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer. Closing it consumes the event; opening it also
        // passes the event to the base class.
        switch(item.getItemId()){
            case android.R.id.home:
                if(isNavigationDrawerOpen()){
                    navigationFragment.closeDrawer();
                }else{
                    openNavigationDrawer();
                    return super.onOptionsItemSelected(item);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public static void clearUnitPreferences(final Context context){
        // Resets both the local and server unit-system entries to 0. apply writes to disk in the
        // background.
        final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putInt("unitsys", 0);
        editor.putInt("unitsys_server", 0);
        editor.apply();
    }

    /**
     * Created without a Looper as the activity is built, so it is bound to that constructing
     * thread. The clear-data worker posts here to dismiss the progress dialog, refresh the menu
     * and log out to the login screen. Any IllegalArgumentException from these steps is logged and
     * ignored.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            try {
                dismissProgressDialog();
                refreshMenu();
                clearSessionData(NabuSettingsActivity.this, true);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    };

}
