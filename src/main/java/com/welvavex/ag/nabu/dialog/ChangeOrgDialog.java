/*
 * Lets the user pick an organization from a single-choice list and switch the session to it.
 * onCreate reads the cached organization list from the application. If there is none, hideStopTime
 * starts a named background download that stores the list on the application and then runs
 * hideStopTime again on the UI thread, so on a cold start the list is built once empty and once
 * filled. The row whose id matches the session's selected org is checked. Tapping a different org
 * hands a LoginTask built on this activity to the Session and asks it to change organization. A
 * successful onOrganizationChanged records the new org and opens RecordListActivity.
 */
package com.welvavex.ag.nabu.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.ag.BackgroundTaskManager;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.core.task.LoginTask;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.entity.Organization;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.fragment.NabuHomeMenuFragment;
import com.welvavex.ag.nabu.sync.receiver.DataUpdateListener;
import com.welvavex.ag.nabu.view.NameListAdapter;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.NabuApplication;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.List;

public class ChangeOrgDialog extends NabuBaseActivity implements DataUpdateListener {

	public static final String SELECTED_ORG_ID_KEY = "selected_org_id";

	/**
	 * Used both to check whether a download is already running and to register the download with
	 * BackgroundTaskManager, so a call made while one is running does nothing.
	 */
	public static final String ORG_LIST_TASK_NAME = "GetOrganizationList";

	/**
	 * Set to this activity in showStartStopTitles and used as the Context of the intent launched
	 * after a successful org change.
	 */
	private WelvavexBaseActivity host;

	private NameListAdapter orgAdapter = null;
	private ListView orgListView = null;
	private List<Organization> organizations = null;
	private transient Session appDataManager = null;
	public transient boolean fromMainPage = false;
	private transient LoginTask orgChangeListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If extras exist but lack the key, getInt yields 0; with no extras at all, menuSelection
		// keeps its prior value.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			menuSelection = extras.getInt("Menu_Selection");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_org);
		appDataManager = Session.getInstance(getApplicationContext());
		// Null when the list was never downloaded in this process; hideStopTime then starts the
		// fetch.
		organizations = ((NabuApplication) getApplicationContext())
				.getOrganizations();
		hideStopTime();
	}

	private void hideStopTime() {
		// The screen is still built at once with the null list; the fetch callback calls this
		// method again after the list has been stored.
		if (null == organizations) {
			fetchOrganizations(this);
		}
		showStartStopTitles();
	}

	private void showStartStopTitles() {
		orgAdapter = new NameListAdapter(organizations, this);
		String orgId = appDataManager.getSelectedOrgId();
		// Stays 0 (first row) when there is no selected id, no list or no matching id; if ids
		// repeat, the last match wins. E.g. selected id "B" in [A, B, C] gives index 1.
		int index = 0;
		if (orgId != null && organizations != null
				&& organizations.size() != 0) {
			for (int i = 0; i < organizations.size(); i++) {
				Organization org = organizations.get(i);
				if (org.getId().equals(orgId)) {
					index = i;
				}
			}
		}
		setNavigationEnabled(true);
		host = this;
		orgChangeListener = new LoginTask(this);
		fromMainPage = getIntent().getBooleanExtra("from_main_page",
				false);

		// Set up the toolbar
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView tv = (TextView)toolbar.findViewById(R.id.toolbar_title);
		tv.setText(R.string.Change_Org_Title);
				
		float actionbar_actionitem_text_size = 0;
		// The action item text size in pixels, truncated to int, sets the size of the menu icon
		// shown as the navigation icon.
		actionbar_actionitem_text_size = getResources().getDimension(R.dimen.action_bar_action_item_text_size);
		toolbar.setNavigationIcon(getIconDrawable(R.string.f_menu_btn,(int)actionbar_actionitem_text_size));
		orgListView = (ListView) findViewById(R.id.listView);
		orgListView.setAdapter(orgAdapter);
		// Single choice lets exactly the current org stay checked, and the next calls scroll it
		// into view.
		orgListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		orgListView.setItemChecked(index, true);
		orgListView.setSelection(index);
		orgListView.smoothScrollToPosition(index);
		orgListView.setOnItemClickListener(new OrgSelectionListener());
	}

	/**
	 * Casts each tapped item to Organization, so the adapter must hold Organization objects; a tap
	 * on the org that is already selected is ignored.
	 */
	private class OrgSelectionListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Object sel = parent.getAdapter().getItem(position);
			Organization org = (Organization) sel;
			String orgid = org.getId();
			Session appDataManager = Session
					.getInstance(getApplicationContext());
			if (!orgid.equals(appDataManager.getSelectedOrgId()))
				switchOrganization(orgid);
		}

		private void switchOrganization(String orgId) {
			// The LoginTask is handed to the session before changeOrganization is called with this
			// activity.
			appDataManager.setLoginTask(orgChangeListener);
			appDataManager.changeOrganization(ChangeOrgDialog.this, orgId);
		}

	}

	/**
	 * Shows progress on the given activity, then in the background reads the user and auth token
	 * from Session and downloads the list through DataManager. It assigns the list both to this
	 * field and to the application cache. It returns 0 after posting hideProgress and a rebuild of
	 * the list to the UI thread.
	 */
	public void fetchOrganizations(WelvavexBaseActivity activity) {


		if (!AndroidUtils.isTaskRunning(ORG_LIST_TASK_NAME)) {
			activity.showProgress(R.string.Loading);
			BackgroundTaskManager.getInstance().execute(ORG_LIST_TASK_NAME,
					new BackgroundTaskManager.TaskCallback() {
						@Override
						public int doInBackground() {
							Session dm = Session
									.getInstance(getApplicationContext());
							User user = dm.getUser();
							DataManager dataManager = DataManager
									.getInstance(getApplicationContext());
							organizations = dataManager
									.getOrganizations(user, dm.getAuthToken());
							((NabuApplication) getApplicationContext())
									.setOrganizations(organizations);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									hideProgress();
									hideStopTime();
								}
							});
							return 0;
						}

						@Override
						public void onCancelled() {
						}
					});
		}
	}

	/**
	 * Runs only while homeMenuFragment is unset and the layout has drawer_layout; otherwise the
	 * existing fragment, or null, is left as it is.
	 */
	private void setupNavigationDrawer() {
		if (null == homeMenuFragment) {
			DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			if (drawerLayout != null) {
				homeMenuFragment = (NabuHomeMenuFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fragment_navigation_drawer);
				// Set up the drawer.
				drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
						Gravity.START);
				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
				homeMenuFragment
						.onCreateDrawer(drawerLayout, toolbar, R.string.navigation_drawer_open,
								R.string.navigation_drawer_close);

			}
		}
	}

	@Override
	public void openNavigationDrawer() {
		setupNavigationDrawer();
		homeMenuFragment.openDrawer();
	}

	/**
	 * Home toggles the drawer: when it is open, it is closed and the event is consumed; when it is
	 * closed, it is opened and the event still goes to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (isNavigationDrawerOpen()) {
					homeMenuFragment.closeDrawer();
					return true;
				} else {
					openNavigationDrawer();
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return super.onOptionsItemSelected(item);
	}

	private void setupDrawerToggle() {
		initNavigationDrawer(R.id.fragment_navigation_drawer,
				R.drawable.drawer_shadow,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the base class wires the drawer fragment, shadow and open/close
		// strings again each time.
		setupDrawerToggle();
	}

	public void setupPickers() {
		homeMenuFragment.loadSsoId();
	}

	@Override
	public void onDataRefresh() {

	}

	@Override
	public void onBackgroundUpdate(int updateType, int value) {

	}

	@Override
	public void onOrganizationChanged(boolean success,long org) {
		if (success) {
			// the side menu hands the new organisation to the screens it opens
			((NabuApplication) getApplicationContext()).setOrgId(String.valueOf(org));
			((NabuApplication) getApplicationContext()).setOrgName(null);
			Intent intent = new Intent(host, RecordListActivity.class);
			// With CLEAR_TOP, an existing RecordListActivity in the task comes forward and the
			// activities above it are closed; finish then removes this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("org_id", String.valueOf(org));
			intent.putExtra("Menu_Selection", 19);
			startActivity(intent);
			finish();
		}
	}
}
