/*
 * Home screen that lists in-progress and completed records in RecordListFragment, or hides that
 * list behind a map when opened from the main page's map entry. While resumed it listens to
 * recordManager and queries all records. Results arrive in onViews and are posted to the UI
 * thread. Creating a record is driven by activity results and recordManager callbacks: a template
 * choice, then a previous-task dialog that leads either to CategoryListActivity or to a copied
 * record. onFinished launches login once when the session needs it, and otherwise may start a
 * sync.
 */
package com.welvavex.ag.nabu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.fragment.NabuMapFragment;
import com.welvavex.ag.nabu.fragment.RecordListFragment;
import com.welvavex.ag.nabu.fragment.ResultListener;
import com.welvavex.ag.nabu.session.SyncController;
import com.welvavex.ag.nabu.record.RecordDataListener;
import com.welvavex.ag.nabu.record.RecordListener;
import com.welvavex.ag.nabu.record.view.Record;
import com.welvavex.ag.nabu.record.view.TemplateHolder;
import com.welvavex.ag.nabu.sync.receiver.DataUpdateListener;

import java.util.List;

public class RecordListActivity extends NabuBaseActivity implements ResultListener, RecordDataListener, DataUpdateListener {

	/**
	 * Request codes matched in onActivityResult. REQUEST_PREVIOUS_TASK (400) is the request code
	 * of the previous-task alert, and 5 is the login screen's request code.
	 */
	public static final int REQUEST_SELECT_TEMPLATE = 1001;
	public static final int REQUEST_CATEGORY_LIST = 1002;
	public static final int REQUEST_RECORD_PREVIEW = 1003;
	public static final int REQUEST_DATE_RANGE = 1004;
	public static final int REQUEST_RECORD_EDIT = 1005;
	private static final int REQUEST_PREVIOUS_TASK = 400;
	private static final String DIALOG_SHOWN_KEY = "isDialogShown";
	/**
	 * -1 means no template has been chosen yet. It is set from the template selection result and
	 * passed on when copying records or opening a copied one.
	 */
	public long selectedTemplateId = -1;
	private transient RecordListFragment recordListFragment = null;
	/**
	 * Holds whatever the latest result carried, including null. onRecordItem with action 0 reads
	 * the template id from it.
	 */
	private Intent lastResultIntent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the flag is already in place while the base class's
		// onCreate runs.
		setHomeActivity(true);
		super.onCreate(savedInstanceState);
		setMenuEnabled(true);
		setReceiverEnabled(true);
		setContentView(R.layout.activity_record_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		android.widget.TextView tv_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		tv_title.setText(R.string.Records);
		toolbar.setNavigationIcon(createIconDrawable(R.string.f_menu_btn, (int) getResources().getDimension(R.dimen.action_bar_action_item_text_size)));
		// organizationId is a base-class field. It is filled from the session only when not
		// already set.
		if (organizationId == null) {
			Log.i("test", "getOrganizationID is null");
			organizationId = session.getOrganizationId();
		}
		// Found by tag, so the layout must supply a fragment tagged "recordlistFragment". Later
		// callbacks use it without a null check.
		recordListFragment = (RecordListFragment) getSupportFragmentManager().findFragmentByTag("recordlistFragment");
		// Opened from the main page's map entry: the map takes the record list's place.
		if (savedInstanceState == null && getIntent().getIntExtra(MAP_DISPLAY_KEY, -1) == MainPageActivity.REQUEST_MAP) {
			// Only on a fresh create. After a restore the fragment manager brings back the hidden
			// list and the added map, so adding again would create a second map.
			getSupportFragmentManager().beginTransaction().hide(recordListFragment)
					.add(R.id.rootview, NabuMapFragment.newInstance(), NabuMapFragment.TAG).commit();
		}
	}

	/**
	 * Persisted in default shared preferences so the flag outlives the activity. onFinished reads
	 * it to launch login only once until it is set back to false.
	 */
	public static void setDialogShown(boolean isShown, Context context) {
		SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
		preferences.putBoolean(DIALOG_SHOWN_KEY, isShown);
		preferences.commit();
	}

	public void showHomeButton() {
		setHomeButtonVisible(true);
	}

	/**
	 * Gives false when the flag was never written.
	 */
	public static boolean isDialogShown(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(DIALOG_SHOWN_KEY, false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			toggleMenu();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Saved for every request code before dispatch, so it may be null when the child returned
		// no data.
		lastResultIntent = data;
		switch (requestCode) {

		// Result of the previous-task alert. The chosen template id is added to the returned
		// intent so that startCategoryList can read it.
		case REQUEST_PREVIOUS_TASK:
			if (data != null) {
				data.putExtra("selected_template_id", getSelectedTemplateId());
				switch (resultCode) {
				// Result code 2 (Yes) copies the previous task of the template; onRecord then opens
				// the copy. Any other result opens the category list.
				case 2:
					recordManager.queryCopyRecords(organizationId, this, selectedTemplateId);
					break;
				default:
					startCategoryList(data, 0);
					break;
				}
			}
			break;

		case REQUEST_SELECT_TEMPLATE:
			// Any result except cancel counts as a selection, and data must then be non-null. The
			// id falls back to -1 if the extra is missing.
			if (!(resultCode == Activity.RESULT_CANCELED)) {
				selectedTemplateId = data.getLongExtra("selected_template_id", -1);
				recordManager.saveFieldsFromActivity(organizationId, this, selectedTemplateId);
			}
			break;

		case REQUEST_CATEGORY_LIST:
			// The date range is refreshed from the times DatePickerActivity saved, whatever the
			// category list's result code was.
			long startTime = DatePickerActivity.loadSavedTime(true, "start_time", this);
			long stopTime = DatePickerActivity.loadSavedTime(false, "stop_time", this);
			recordListFragment.updateDateSelection(startTime, stopTime);
			break;

		case REQUEST_DATE_RANGE:
			// Only RESULT_OK applies the returned range and forces a sync. A missing extra gives
			// -1.
			if (resultCode == RESULT_OK) {
				startTime = data.getLongExtra("start_time", -1);
				stopTime = data.getLongExtra("stop_time", -1);
				recordListFragment.updateDateSelection(startTime, stopTime);
				recordListFragment.syncRecords(true);
			}
			break;

		case REQUEST_RECORD_EDIT:
			break;

		case 5:
			// Login result: OK with data switches to the returned organisation. Cancel closes this
			// screen, and any other code does nothing.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					organizationId = data.getStringExtra("org_id");
					onOrganizationChanged();
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				this.finish();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	/**
	 * Reads the template id from the given intent (-1 if absent) and takes the organisation from
	 * the session, not from the field. SINGLE_TOP with CLEAR_TOP brings an existing
	 * CategoryListActivity in the task to the front instead of stacking a new one.
	 */
	private void startCategoryList(Intent data, int recordStatus) {
		long templateId = data.getLongExtra("selected_template_id", -1);
		String organizationId = session.getOrganizationId();
		Intent categoryListIntent = new Intent(this, CategoryListActivity.class);
		categoryListIntent.putExtra("template_id", templateId);
		categoryListIntent.putExtra("org_id", organizationId);
		categoryListIntent.putExtra("recordStatus", recordStatus);
		categoryListIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		categoryListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(categoryListIntent, REQUEST_CATEGORY_LIST);
	}

	/**
	 * Opens the same CategoryListActivity as startCategoryList, but for an existing record, adding
	 * the record id, preview flag and isSavedRecord string. Its result uses
	 * REQUEST_RECORD_PREVIEW, which onActivityResult has no case for and so passes to super.
	 */
	public void openRecordPreview(long recordId, boolean preView, String isSavedRecord, long templateId, int recordStatus) {

		String organizationId = session.getOrganizationId();
		Intent categoryListIntent = new Intent(this, CategoryListActivity.class);
		categoryListIntent.putExtra("record_id", recordId);
		categoryListIntent.putExtra("template_id", templateId);
		categoryListIntent.putExtra("org_id", organizationId);
		categoryListIntent.putExtra("isPreview", preView);
		categoryListIntent.putExtra("isSavedRecord", isSavedRecord);
		categoryListIntent.putExtra("recordStatus", recordStatus);
		categoryListIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		categoryListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(categoryListIntent, REQUEST_RECORD_PREVIEW);

	}

	@Override
	protected int getRootViewId() {
		return R.id.rootview;
	}

	@Override
	public void onFinished(boolean changed) {
		// The prompted flag is stored before login starts, so repeated onFinished calls do not
		// stack login screens. The result returns under request 5.
		if (session.isLoginRequired() && !isDialogShown(this)) {
			setDialogShown(true, this);
			Intent i = new Intent(this, NabuLoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(i, 5);
		} else {
			// Sync runs only when logged in, online, and pendingSync is set. prepare is called
			// before startSync.
			if (!session.isLoginRequired() && !session.isOfflineMode() && pendingSync) {
				SyncController syncController = SyncController.getInstance(getApplicationContext());
				syncController.prepare();
				syncController.startSync();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshRecords();
	}

	/**
	 * Registers before querying so the results reach this activity. onPause removes the listener,
	 * so results are only taken while resumed.
	 */
	private void refreshRecords() {
		recordManager.addListener((RecordListener) this);
		String organizationId = session.getOrganizationId();
		recordManager.queryAllRecords(organizationId, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		recordManager.removeListener(this);
	}

	@Override
	public void onItems(List<Template> templates) {
	}

	@Override
	public void onViews(final List<Record> inProgress, final List<Record> completed) {
		// The callback may arrive off the main thread, so both fragment updates are posted to the
		// UI thread together.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				recordListFragment.setInProgressRecords(inProgress);
				recordListFragment.setCompletedRecords(completed);
			}
		});
	}

	@Override
	public void onOptions(List<TemplateHolder> templateCategoryList) {
	}

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.Analytics_Screen_Home);
	}

	@Override
	public void onDataRefresh() {
	}

	@Override
	public void onBackgroundUpdate(final int updateType, int updateCode) {
		// Only update code 1007 is handled. The refresh indicator stops, and update type 1 also
		// reloads the records.
		if (updateCode == 1007) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recordListFragment.stopRefreshing();
					if (updateType == 1) {
						refreshRecords();
					}
				}
			});
		}
	}

	@Override
	public void onRecordItem(int action, Record2 record) {
		// Action 1 shows the reuse-previous-task alert, whose answer returns under
		// REQUEST_PREVIOUS_TASK. Action 0 opens the category list using lastResultIntent. Any
		// other value saves the template's fields again.
		if (action == 1) {
			showAlertDialog(REQUEST_PREVIOUS_TASK, R.string.warning, R.string.AlertMessage_Use_Resources_PreviousTask, R.string.Yes, R.string.No);
		} else
			if (action == 0) {
				startCategoryList(lastResultIntent, 0);
			} else {
				recordManager.saveFieldsFromActivity(organizationId, this, selectedTemplateId);
			}

	}

	public long getSelectedTemplateId() {
		return selectedTemplateId;
	}

	@Override
	public void onRecord(Record2 record) {
		Log.d("test", "record id is :" + record.getKey());
		// Opens the delivered record as a non-preview with status 3. Its notes go into the
		// isSavedRecord extra, together with the current template id.
		openRecordPreview(record.getKey(), false, record.getNotes(), selectedTemplateId, 3);
	}

}
