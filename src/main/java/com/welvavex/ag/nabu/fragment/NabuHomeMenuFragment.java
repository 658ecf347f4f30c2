/*
 * Builds the home screen's navigation-drawer menu and fills the drawer header with the selected
 * organization's name. Org and user IDs are read from the application object first, then from the
 * Session, and cached back into the application. Slow work runs on the shared WorkerThread under
 * string keys: the organization-name lookup, the organization-list fetch and sign-out. Each shows
 * the host activity's progress dialog before it starts and dismisses it when done, either on the
 * UI thread or through the handler. The menu reads the cached organization list, so the Change Org
 * entry appears only when that list is already loaded and holds more than one organization.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welvavex.ag.WorkerThread;
import com.welvavex.ag.fragment.HomeMenuFragment;
import com.welvavex.ag.menu.HomeMenuAdapter;
import com.welvavex.ag.menu.HomeMenuItem;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.MainPageActivity;
import com.welvavex.ag.nabu.activity.NabuAboutActivity;
import com.welvavex.ag.nabu.activity.NabuDealerActivity;
import com.welvavex.ag.nabu.activity.NabuFeedbackActivity;
import com.welvavex.ag.nabu.activity.NabuMoreAppsActivity;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.calculator.UOMCalculatorActivity;
import com.welvavex.ag.nabu.dialog.ChangeOrgDialog;
import com.welvavex.ag.nabu.entity.Organization;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.NabuApplication;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.view.TypefaceLoader;

import java.util.ArrayList;
import java.util.List;

public class NabuHomeMenuFragment extends HomeMenuFragment implements DrawerLayout.DrawerListener {
    /**
     * Task key checked with AndroidUtils.isTaskRunning before WorkerThread.execute, so calling
     * loadSsoId again while a lookup is still running does not queue a second one.
     */
    private static final String SET_ORG_INFO_KEY = "SetOrgInfo";
    public static final int ORG_CHANGE_REQUEST_CODE = 101;
    /**
     * Menu item IDs handed to HomeMenuItem; other entries in createMenuAdapter use the literals
     * 14, 15 and 10, and Change Org uses 102.
     */
    public static final int SIGN_OUT_ITEM_ID = 16;
    public static final int MORE_APPS_ITEM_ID = 17;
    public static final int ABOUT_ITEM_ID = 18;
    public static final int RECORDS_ITEM_ID = 19;
    public static final int CALCULATOR_ITEM_ID = 20;
    private transient String tag = NabuHomeMenuFragment.class.getSimpleName();
    /**
     * Set in onAttach and null before then; the handler checks it, but loadSsoId, getUserName and
     * getAppName use it directly and need the fragment attached.
     */
    private WelvavexBaseActivity activity = null;
    /**
     * Handler built with no Looper argument, so it binds to the thread that constructs the
     * fragment; signOut's worker posts an empty message here to get the dialog dismissed on that
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            try {
                // The catch only logs a failed dismiss, so an IllegalArgumentException does not
                // escape handleMessage.
                if (NabuHomeMenuFragment.this.activity != null)
                    NabuHomeMenuFragment.this.activity.dismissProgressDialog();
            } catch (IllegalArgumentException ex) {
                Log.e(tag, ex.getMessage(), ex);
            }
        }
    };

    public NabuHomeMenuFragment() {
        super();
    }

    /**
     * Works the same as the no-arg constructor; neither argument is stored.
     */
    public NabuHomeMenuFragment(final Context context, final Activity activity) {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a WelvavexBaseActivity. The progress dialog
        // calls below depend on this field.
        this.activity = (WelvavexBaseActivity) activity;
    }

    @Override
    protected String getOrgId() {
        String orgId = ((NabuApplication) this.getActivity().getApplicationContext()).getOrgId();
        // A null or whitespace-only cached ID falls back to the Session. The result is cached even
        // if it is null, so a null comes back to this branch on the next call.
        if (orgId == null || orgId.trim().length() == 0) {
            orgId = Session.getInstance(this.getActivity().getApplicationContext()).getOrgId();
            ((NabuApplication) this.getActivity().getApplicationContext()).setOrgId(orgId);
        }
        return orgId;
    }

    @Override
    protected String getUserId() {
        String userId = ((NabuApplication) this.getActivity().getApplicationContext()).getCurrentUserId();
        // Only null triggers the fallback here, unlike getOrgId; an empty cached ID is returned
        // unchanged, and a null Session value is not cached.
        if (userId == null) {
            userId = Session.getInstance(this.getActivity().getApplicationContext()).getUserId();
            if (userId != null) {
                ((NabuApplication) this.getActivity().getApplicationContext()).setUserId(userId);
            }
        }
        return userId;
    }

    @Override
    public void onCreateDrawer(DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super.onCreateDrawer(drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        // Makes this fragment the drawer's listener so the onDrawer* callbacks below receive
        // events; setDrawerListener replaces any listener set earlier.
        drawerLayout.setDrawerListener(this);
    }

    @Override
    protected Drawable getLogoDrawable() {

        Drawable drawable;
        // getDrawable(int, Theme) exists only from API 21; older devices use the one-argument
        // form, and passing null as the theme keeps the result unthemed.
        if (Build.VERSION.SDK_INT < 21)
            drawable = this.getResources().getDrawable(R.drawable.logo_vertical);
        else
            drawable = this.getResources().getDrawable(R.drawable.logo_vertical, null);

        return drawable;
    }

    @Override
    public void loadSsoId() {
        if (isAdded()) {
            Activity context = this.getActivity();
            if (context != null) {
                String userName = ((NabuApplication) context.getApplicationContext()).getOrgName();
                // A blank cached org name means the name has not been resolved yet, so it is
                // fetched off the UI thread. Otherwise the header is filled at once.
                if (userName == null || userName.trim().length() == 0) {
                    // make sure we haven't started the thread
                    if (!AndroidUtils.isTaskRunning(SET_ORG_INFO_KEY)) {
                        activity.showProgressDialog(R.string.Loading);
                        WorkerThread workerThread = WorkerThread.getInstance();
                        workerThread.execute(SET_ORG_INFO_KEY, new WorkerThread.Task() {
                            @Override
                            public int run() {
                                // Runs on the worker thread. getUserName stores a non-blank name
                                // through setOrgName, so a later loadSsoId takes the else branch
                                // without a worker.
                                final String userName = getUserName();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragment may have detached while the worker ran;
                                        // setSsoIdText needs getView(), which is only available
                                        // while the fragment is added.
                                        if (NabuHomeMenuFragment.this.isAdded()) {
                                            setSsoIdText(userName);
                                            activity.dismissProgressDialog();
                                        }
                                    }
                                });
                                return 0;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                } else {
                    setSsoIdText(userName);
                }
            }
        }
    }

    /**
     * Expects a non-null view; both callers reach this only after isAdded() was true.
     */
    private void setSsoIdText(String userName) {
        ((TextView) getView().findViewById(R.id.ssoid)).setText(userName);
    }

    @Override
    protected void checkOrganizations() {
        // retrieve the list of organizations if it is not set
        if (((NabuApplication) this.getActivity().getApplicationContext()).getOrganizations() == null) {
            loadOrganizations();
        }
    }

    private HomeMenuItem createChangeOrgItem() {
        Typeface faFreeEarth = TypefaceLoader.getTypeface(WelvavexBaseApplication.FONT_AWESOME, this.getActivity());
        // Opens ChangeOrgDialog with item ID 102 and draws its glyph from the FONT_AWESOME
        // typeface rather than ICON_FONT.
        HomeMenuItem orgItem = new HomeMenuItem(R.string.fa_org_change,
                getActivity().getString(R.string.Change_Org_Title), ChangeOrgDialog.class, 102, faFreeEarth);
        return orgItem;
    }

    @Override
    protected String getUserName() {
        // Resolves the selected organization's display name, not a person's. It returns the
        // No_Name string when no org is selected or the org's name is blank, and null when the
        // Session is null or DataManager has no such organization.
        String userName = null;
        Session session = Session.getInstance(activity.getApplicationContext());
        DataManager dataManager = DataManager.getInstance(activity.getApplicationContext());
        if (session != null) {
            String orgId = session.getSelectedOrgId();
            if (orgId != null) {
                Organization organization = dataManager.getOrganization(orgId);
                if (organization != null) {
                    userName = organization.getName();
                    if (userName == null || userName.trim().length() == 0) {
                        userName = activity.getString(R.string.No_Name);
                    } else {
                        ((NabuApplication) activity.getApplicationContext()).setOrgName(userName);
                    }
                }
            } else {
                userName = activity.getString(R.string.No_Name);
            }
        }

        return userName;
    }

    @Override
    protected void signOut() {
        // Does nothing if the Session already reports a signed-out state, so there is no dialog
        // and no worker task.
        if (!Session.getInstance(getActivity()).isSignedOut()) {
            ((WelvavexBaseActivity) getActivity()).showProgressDialog(R.string.Processing);
            WorkerThread.getInstance().execute("signout", new WorkerThread.Task() {

                @Override
                public int run() {
                    NabuSettingsActivity.clearSessionData(getActivity(), true);
                    // The worker thread cannot touch the dialog directly; the handler dismisses it
                    // on the thread that owns the handler.
                    handler.sendEmptyMessage(0);
                    return 0;
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    @Override
    protected String getSubtitle() {
        return Session.getInstance(getActivity()).getSubtitle();
    }

    @Override
    protected String getAppName() {
        return activity.getString(R.string.app_name);
    }

    @Override
    protected HomeMenuAdapter createMenuAdapter() {
        // Insertion order here is the order shown in the drawer. Capacity 8 is only a starting
        // size; with Change Org there are 9 entries and the list grows.
        List<HomeMenuItem> adapterItems = new ArrayList<>(8);

        Typeface faFreeEarth = TypefaceLoader.getTypeface(WelvavexBaseApplication.FONT_AWESOME, this.getActivity());
        Typeface faProEarth = TypefaceLoader.getTypeface(WelvavexBaseApplication.ICON_FONT, this.getActivity());
        adapterItems.add(new HomeMenuItem(R.string.f_task, getActivity().getString(R.string.Records), RecordListActivity.class, RECORDS_ITEM_ID, faProEarth));
        adapterItems.add(new HomeMenuItem(R.string.f_unit_calculator, getActivity().getString(R.string.UoM_Calculator), UOMCalculatorActivity.class, CALCULATOR_ITEM_ID, faProEarth));
        adapterItems.add(new HomeMenuItem(R.string.f_settings_icon, getActivity().getString(R.string.Settings), NabuSettingsActivity.class, 14, faProEarth));
        adapterItems.add(new HomeMenuItem(R.string.f_send_feedback_icon, getActivity().getString(R.string.Send_Feedback), NabuFeedbackActivity.class, 15, faProEarth));
        // More Apps uses a drawable resource and 0 for the typeface, unlike the font-glyph entries
        // around it.
        adapterItems.add(new HomeMenuItem(R.drawable.icon, getActivity().getString(R.string.more_apps), NabuMoreAppsActivity.class, MORE_APPS_ITEM_ID, 0));
        adapterItems.add(new HomeMenuItem(R.string.f_marker_icon, getActivity().getString(R.string.Locate_Dealer), NabuDealerActivity.class, 10, faProEarth));
        adapterItems.add(new HomeMenuItem(R.string.f_about_icon, getActivity().getString(R.string.about), NabuAboutActivity.class, ABOUT_ITEM_ID, faProEarth));
        // only add change organization if there is more than 1
        if (!hasSingleOrganization()) {
            adapterItems.add(createChangeOrgItem());
        }
        adapterItems.add(new HomeMenuItem(R.string.fa_signout, getActivity().getString(R.string.Log_Out), MainPageActivity.class, SIGN_OUT_ITEM_ID, faFreeEarth));

        // The array and adapter are stored in the inherited fields as well as returned.
        menuItems = new HomeMenuItem[adapterItems.size()];
        adapterItems.toArray(menuItems);

        // Create the list adapter
        menuAdapter = new HomeMenuAdapter(getActivity(), R.layout.homemenuitem, menuItems);
        return menuAdapter;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Logs under the literal tag "test", not the class's tag field.
        Log.i("test", "onDrawerClosed");
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        Log.i("test", "onDrawerOpened");
    }

    @Override
    public void onDrawerSlide(View drawerView, float offset) {
    }

    @Override
    public void onDrawerStateChanged(int change) {
    }

    public void loadOrganizations() {
        String key = "GetOrganizationList";
        // Same guard as loadSsoId, so only one fetch of the organization list runs at a time under
        // this key.
        if (!AndroidUtils.isTaskRunning(key)) {
            ((WelvavexBaseActivity) getActivity()).showProgressDialog(R.string.Loading);
            WorkerThread workerThread = WorkerThread.getInstance();
            workerThread.execute(key, new WorkerThread.Task() {

                @Override
                public int run() {
                    // getActivity() is needed for the context below, so the fetch is skipped
                    // entirely if the fragment has detached before the task runs.
                    if (isAdded()) {
                        Session session = Session.getInstance(getActivity().getApplicationContext());
                        User user = session.getUser();
                        // The fetch uses the signed-in user and auth token, and the result is
                        // cached in the application unchanged, null included; checkOrganizations
                        // then retries only if it is null.
                        List<Organization> organizations = DataManager.getInstance(getActivity().getApplicationContext()).getOrganizations(user, session.getAuthToken());
                        ((NabuApplication) getActivity().getApplicationContext()).setOrganizations(organizations);

                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (isAdded()) {
                                    ((WelvavexBaseActivity) getActivity()).dismissProgressDialog();
                                }
                            }

                        });
                    }
                    return 0;
                }

                @Override
                public void onCancel() {
                }


            });
        }
    }

    /**
     * Returns true for a null, empty or one-element list. For example, two organizations give size
     * 2 > 1, so it returns false and Change Org is shown.
     */
    public boolean hasSingleOrganization() {
        boolean singleOrg = true;
        List<Organization> organizations = ((NabuApplication) this.getActivity().getApplicationContext()).getOrganizations();
        if (organizations != null && organizations.size() > 1) {
            singleOrg = false;
        }
        return singleOrg;
    }

}
