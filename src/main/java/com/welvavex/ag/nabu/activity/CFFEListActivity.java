/*
 * Shows a selectable list of client, farm or field records (entry modes 6, 7 and 8) and hands the
 * chosen picklist back to the calling activity. onResume registers this activity with
 * resourceManager and asks it to load entries. The loaded values arrive in onValuesLoaded, which
 * fills the list on the UI thread and restores the selection from the stored client, farm or field
 * id. An empty list opens the entry form once. The left toolbar button requests a picklist that
 * onPicklistResult returns as this activity's result, and pull-to-refresh reschedules background
 * service 1004, whose update callback reloads the list.
 */
package com.welvavex.ag.nabu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.dialog.CffeEntryActivity;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.record.RecordListener;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.resource.RecordField;
import com.welvavex.ag.nabu.resource.ResourceListener;
import com.welvavex.ag.nabu.sync.receiver.DataUpdateListener;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.view.GeneralFontTextView;

import java.util.Vector;

/**
 * Provides functionality to list the CFFE records. If there are no CFFE
 * records, it proceeds to CFFE entry form. To access this activity, following
 * intent extras should be provided. EXTRA_CFFE_MODE and EXTRA_FIELD_ID.
 *
 */
public class CFFEListActivity extends NabuBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ResourceListener, DataUpdateListener {
	private static final String TAG = CFFEListActivity.class.getSimpleName();

	/**
	 * Selects client (6), farm (7) or field (8) handling throughout. Any other value sets no
	 * title, uses no parent id and gives a mode id of -1.
	 */
	private int entryMode = 0;
	private TextView titleView = null;
	/**
	 * The three ids start at -1, but when extras exist Bundle.getLong returns 0 for an absent key,
	 * so they become 0 rather than -1.
	 */
	private Long clientId = -1L;
	private Long farmId = -1L;
	private Long fieldId = -1L;
	/**
	 * Decides whether the client and farm context applies: it sets the parent id for the field
	 * list and which ids the entry form receives.
	 */
	private boolean cfOnOff = false;
	/**
	 * Makes the jump from an empty list to the entry form happen at most once per activity
	 * instance.
	 */
	private boolean autoNavigated = false;
	/**
	 * Not used here except to be copied unchanged into the picklist result.
	 */
	private transient long inputFieldId = -1;
	private SwipeRefreshLayout swipeContainer = null;
	private transient ViewStub noResultStub = null;
	private SwipeRefreshLayout noResultSwipeContainer = null;
	/**
	 * Position in items of the checked row, or -1 when nothing is selected; it must stay below
	 * items.size() before items is indexed with it.
	 */
	private transient int selectedIndex = -1;
	private ListView listView = null;
	/**
	 * Latest list from resourceManager; the same Vector is handed to the adapter, so both see one
	 * list.
	 */
	private Vector<RecordField> items = null;
	public final static String EXTRA_CFFE_MODE = "cffemode";
	public final static String EXTRA_FIELD_ID = "fieldId";
	public final static String EXTRA_FARM_ID = "farmId";
	public static final String EXTRA_CLIENT_ID_KEY = "clientId";



	/**
	 * Should I enable debugging for this class.
	 */
	public static final boolean SHOW_DEBUG = false;

	/**
	 * Activity request code for navigating to entry form.
	 */
	private static final int REQUEST_ENTRY = 1;

	/**
	 * Activity request code for deleting a CFFE record.
	 */
	private static final int REQUEST_DELETE = 2;

	public static final String EXTRA_CFF_PICKLIST = "cff_picklist";
	public static final String EXTRA_ENTRY_MODE = "entry_mode";
	public static final String EXTRA_CLIENT_FARM_VISIBLE = "clientfarmvisiable";
	public static final String EXTRA_CF_ON_OFF = "cfOnOff";




	private static final int REQUEST_PICKLIST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cffe_entry);
		listView = (ListView)findViewById(R.id.cffelist);
		showBackButton(true);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Pushes toolbar content down by the app bar top padding dimension.
		toolbar.setPadding(0,getResources().getDimensionPixelSize(R.dimen.app_bar_top_padding),0,0);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		noResultStub = (ViewStub)findViewById(R.id.no_result_inflate);
		Bundle extras = getIntent().getExtras();
		GeneralFontTextView tvRight = (GeneralFontTextView) toolbar.findViewById(R.id.btn_right);
		GeneralFontTextView tvLeft = (GeneralFontTextView) toolbar.findViewById(R.id.btn_left);
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);

		// Without extras the mode stays 0, so no title is set and loadEntries requests mode 0 with
		// parent -1.
		if(extras != null) {
			//Get the CFFE Mode
			entryMode = extras.getInt(EXTRA_CFFE_MODE);
			//Get the field id
			fieldId = extras.getLong(EXTRA_FIELD_ID);
			//Get the farm id
			farmId = extras.getLong(EXTRA_FARM_ID);
			//Get the client id
			clientId = extras.getLong(EXTRA_CLIENT_ID_KEY);
			cfOnOff = extras.getBoolean(EXTRA_CF_ON_OFF);

			// Echoed back by returnPicklistResult so the caller can tell which of its input fields
			// the picklist belongs to.
			inputFieldId = extras.getLong("input_field_id");
			titleView = (TextView) toolbar.findViewById(R.id.tv_titletext);
			switch(entryMode) {
				case 6: // clients
					titleView.setText(getString(R.string.Clients)); break;

				case 7: // farms
					titleView.setText(getString(R.string.Farms)); break;

				case 8: // fields
					titleView.setText(getString(R.string.Fields)); break;
			}
		}
		setupSwipeContainer();
	}

	private void setupSwipeContainer() {
		swipeContainer = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		styleRefreshLayout(swipeContainer);
	}

	private void styleRefreshLayout(SwipeRefreshLayout refreshLayout) {
		// Shared by the main and the no-result refresh layouts so that both look alike and both
		// call onRefresh.
		refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_dark,
				R.color.holo_orange_dark, R.color.holo_red_dark);

		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is added before the load request, and the load runs on every resume, so the
		// list is refreshed after returning from the entry or delete screens.
		resourceManager.addListener((RecordListener) this);
		loadEntries();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the listener while paused stops loaded values and picklist callbacks from
		// reaching a background activity.
		resourceManager.removeListener(this);
	}

	private void loadEntries() {
		// Farms always use the client as parent. Fields use the farm only when cfOnOff is true;
		// for example, mode 8 with cfOnOff false still passes -1. Clients pass -1.
		long parentId = -1;
		switch(entryMode) {
			case 8: // fields
				//Set the farm id as parent
				if(true == cfOnOff) {
					parentId = farmId;
				}
				break;
			case 7: // farms
				//Set the client id as parent
				parentId = clientId;
				break;
		}
		//Get the list
		resourceManager.loadEntries(entryMode, orgId, parentId,cfOnOff);
	}

	private void openEntryForSelection() {
		long entryClientId = -1;
		long entryFarmId = -1;
		// With cfOnOff false both ids sent to the form are -1. With it true, the current client
		// and farm ids are passed.
		entryClientId = clientId;
		if(!cfOnOff) {
			entryClientId = -1;
		} else {
			entryFarmId = farmId;
		}
		startEntry(entryClientId, entryFarmId);
	}

	private void startEntry(long entryClientId, long entryFarmId) {
		// The current field id and mode are always sent; the form's result comes back in
		// onActivityResult under REQUEST_ENTRY.
		Intent intent = new Intent(this, CffeEntryActivity.class);
		intent.putExtra(EXTRA_CLIENT_ID_KEY, entryClientId);
		intent.putExtra(EXTRA_FARM_ID, entryFarmId);
		intent.putExtra(EXTRA_FIELD_ID, fieldId);
		intent.putExtra(EXTRA_CFFE_MODE, entryMode);
		intent.putExtra("org_id", orgId);
		startActivityForResult(intent, REQUEST_ENTRY);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_left:
				// The progress dialog opened here stays up until onPicklistResult dismisses it.
				openEntryWithProcessing();
				break;
			case R.id.btn_right:
				// In demo mode adding a record is refused with a warning dialog instead of opening
				// the form.
				if (accountManager.isDemoMode()) {
					showMessageDialog(1, R.string.warning, R.string.warning_demo_addition, R.string.Ok);
				} else {
					openEntryForSelection();
				}
				break;
		}
	}

	private void openEntryWithProcessing() {
		//Show progress dialog
		showProgressDialog(R.string.Processing);
		resourceManager.loadPicklist(entryMode, orgId, this.clientId, this.farmId, this.fieldId, true);
	}

	private void returnPicklistResult(PicklistResult picklist) {
		// The intent serves only as a result carrier for setResult; finish then returns it to the
		// caller without starting CategoryListActivity.
		Intent intent = new Intent(this, CategoryListActivity.class);
		intent.putExtra(EXTRA_ENTRY_MODE, entryMode);
		intent.putExtra("input_field_id", inputFieldId);
		intent.putExtra(EXTRA_CFF_PICKLIST, picklist);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, so the ids copied here are already in place when
		// onResume reloads, and findSelectedIndex then checks the new record. Each absent key
		// keeps the current id.
		if (requestCode == REQUEST_ENTRY) {
			if(resultCode == RESULT_OK) {
				if (null != data) {
					Bundle extras = data.getExtras();
					clientId = extras.getLong("entry_client", clientId);
					farmId = extras.getLong("entry_farm", farmId);
					fieldId = extras.getLong("entry_field", fieldId);
				}
			}
		} else if (requestCode == REQUEST_DELETE) {
			if (resultCode == RESULT_OK) {
				loadEntries();
			}
		}
	}
	private void showNoResults(boolean show) {
		// The first VISIBLE call inflates the stub, which is why the label and the second refresh
		// layout are looked up only when show is true.
		noResultStub.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			TextView textView = (TextView)findViewById(R.id.no_results_label);
			textView.setVisibility(View.VISIBLE);
	 	noResultSwipeContainer = (SwipeRefreshLayout)findViewById(R.id.swipe_container_noresult);
	 	styleRefreshLayout(noResultSwipeContainer);
		}
	}

	/**
	 * Finds the checked radio button by its tag, which getView sets to the row position. A row
	 * scrolled out of view has no view and is only logged; bindRow unchecks it when it is bound
	 * again.
	 */
	private void clearRadioSelection() {
		//Clear the last selection
		if(selectedIndex != -1) {
			View view = listView.findViewWithTag(selectedIndex);
			if (null == view) {
				Log.i(TAG, "last selected radio button null");
			} else {
				RadioButton radioBtn = (RadioButton) view;
				radioBtn.setChecked(false);
			}
		}
	}
	 /**
	  * Returns the stored id for the current mode: client id in mode 6, farm id in 7, field id in
	  * 8, otherwise -1.
	  */
	 private long getModeId() {
		long modeId = -1;
		switch (entryMode) {
		case 6: // clients
			modeId = clientId;
			break;
		case 7: // farms
			modeId = farmId;
			break;
		case 8: // fields
			modeId = fieldId;
			break;
		}
		return modeId;
	}

	/**
	 * If the record at selectedIndex does not carry the mode id, the selection moves back one row
	 * (for example from 3 to 2), and index 0 stays. The id of the row finally chosen is then
	 * written back to the mode's field.
	 */
	private void ensureSelectionValid() {
		//Check the selection is valid or not
		if (null != items && 0 != items.size()) {
			//An index out of bound is left untouched
			if(selectedIndex != -1 && selectedIndex < items.size()) {
				// id of selected record
				long id = items.get(selectedIndex).number;
				if(id != getModeId()) {
					// difference in selected id and data (in current mode) id, step back the selection
					if(selectedIndex != 0) {
						selectedIndex--;
					}
				}
				//Store the selected id
				storeSelectedId();
			}
		}
	}

	/**
	 * Reads items at selectedIndex without checking bounds, so callers must ensure the index is
	 * valid first.
	 */
	private void storeSelectedId() {
		if (null != items && 0 != items.size()) {
			long selectedId = items.get(selectedIndex).number;
			switch (entryMode) {
				case 6: // clients
					clientId = selectedId;
					break;
				case 7: // farms
					farmId = selectedId;
					break;
				case 8: // fields
					fieldId = selectedId;
					break;
			}
		}
	}

	/**
	 * Scans every record, so the last record with a matching id wins. With no match, selectedIndex
	 * keeps its previous value.
	 */
	private void findSelectedIndex() {
		long id = getModeId();
		
		if (null != items && 0 != items.size()) {
		int index = 0;
		for (RecordField record : items) {
			if (record.number == id) {
				selectedIndex = index;
			}
			index++;
		}
		}
	}

	/**
	 * An empty or null list hides the main refresh layout, shows the no-result view, leaves the
	 * adapter null (which empties the list) and, if the activity is visible, opens the entry form
	 * once.
	 */
	private void populateList(Vector<RecordField> values) {
		if(null != this.items) {
			this.items.clear();
		}
		this.items = values;
		EntryAdapter adapter = null;
		if (null == this.items || 0 == this.items.size()) {
			swipeContainer.setVisibility(View.GONE);
			showNoResults(true);
			if(isVisible && !autoNavigated) {
				autoNavigated = true;
				openEntryForSelection();
			}
		}
		if(null != this.items && 0 != this.items.size()) {
			adapter = new EntryAdapter(this, this.items);
			showNoResults(false);
			swipeContainer.setVisibility(View.VISIBLE);
		}
		// The selection is worked out before the adapter is set, so bindRow checks the correct row
		// on the first draw.
		if(null != listView) {
			findSelectedIndex();
			ensureSelectionValid();
			listView.setAdapter(adapter);
			if (NabuBaseActivity.hasEditPermission(this)) {
				registerForContextMenu(listView);
			}
			// Set list view item click listener
			listView.setOnItemClickListener(new ListView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView,
						View itemView, int position, long rowId) {
					clearRadioSelection();
					if (isSelected(position)) {
						position = -1;
					} else {
						RadioButton radioButton = (RadioButton) itemView
								.findViewById(R.id.radioBtn);
						radioButton.setChecked(true);
					}
					setSelectedIndex(position);
				}

			});
		}
	}

	private boolean isSelected(int position) {
		boolean ret = position == selectedIndex ? true : false;
		return ret;
	}

	/**
	 * Index -1 stores -1 as the id for the current mode, so a cleared selection also clears that
	 * id.
	 */
	private void setSelectedIndex(int index) {
		selectedIndex = index;
		long selectedItem = -1;
		if (index != -1) {
			selectedItem = items.get(index).number;
		}
		// Store the selection on basis of mode
		switch (entryMode) {
			case 6: // clients
				clientId = selectedItem;
				Log.i("CFFEListActivity", "selected item" + clientId);
				break;
			case 7: // farms
				farmId = selectedItem;
				Log.i("CFFEListActivity", "selected item" + farmId);
				break;
			case 8: // fields
				fieldId = selectedItem;
				Log.i("CFFEListActivity", "selected item" + fieldId);
				break;
		}
	}

	/**
	 * Caches the row's views in the view tag, so recycled rows are not searched with findViewById
	 * again.
	 */
	private class RowHolder {
		private TextView nameView = null;
		private TextView areaView = null;
		private RadioButton radioButton = null;
	}

	private class EntryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Vector<RecordField> items = null;

		public EntryAdapter(Context context, Vector<RecordField> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return (null != items ? items.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return (null == items ? null : items.get(position));
		}

		@Override
		public long getItemId(int position) {
			// Always 0, so the rowId in the item click listener carries no meaning; positions
			// index items instead.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// The click listener is attached only when a row is first inflated. Recycled rows just
			// get a new position tag, which the listener reads when clicked.
			if (null == view) {
				view = inflater.inflate(R.layout.cffelistitem, null);
				RowHolder holder = new RowHolder();
				holder.nameView = (TextView)view.findViewById(R.id.tv_cffe_list_entry);
				holder.areaView = (TextView)view.findViewById(R.id.tv_cffe_list_areaentry);
				holder.radioButton = (RadioButton) view.findViewById(R.id.radioBtn);
				holder.radioButton.setTag(position);
				view.setTag(holder);
				holder.radioButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles like a row tap: clicking the checked radio clears the selection,
						// and any other sets it.
						int pos = (Integer) v.getTag();
						clearRadioSelection();
						int selectPos = -1;
						if (!isSelected(pos)) {
							selectPos = pos;
						}
						setSelectedIndex(selectPos);
					}
				});
				bindRow(holder, position);
			} else {
				RowHolder holder = (RowHolder) view.getTag();
				holder.radioButton.setTag(position);
				bindRow(holder, position);
			}

			return view;
		}

		private void bindRow(RowHolder holder, int position) {
			// Guards against a position beyond the list, for example while the list is shrinking.
			if (items != null && items.size() > position) {
				RecordField record = items.get(position);
				if (record != null) {
		             String label = record.label;
		             // The literal "Not Assigned" label is replaced by the localized string and
		             // drawn in italics; other labels are reset to normal because views are
		             // recycled.
		             if (isNotAssigned(label)) {
		            	 label = getString(R.string.Not_Assigned);
		            	 holder.nameView.setTypeface(null, Typeface.ITALIC);
		             } else {
		            	 holder.nameView.setTypeface(null, Typeface.NORMAL);
		             }
		             holder.nameView.setText(label);
		             holder.areaView.setText(record.text);
		             if (position == selectedIndex) {
		            	 holder.radioButton.setChecked(true);
		            	 selectedIndex = position;
		             } else {
		            	 holder.radioButton.setChecked(false);
		             }
				}
			}
		}

		private boolean isNotAssigned(String label) {
			return label != null && label.equals("Not Assigned");
		}
	}

	@Override
	protected int getRootViewId() {
		return R.id.rootview;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The delete menu is inflated only with edit permission, matching the registration in
		// populateList.
		if (NabuBaseActivity.hasEditPermission(this)) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.delete: {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				int pos = info.position;
				// The position is checked against items because the list may have been replaced
				// since the menu opened.
				if (null != items && pos < items.size()) {
					long deleteId = items.get(pos).number;
					// Start delete data activity
					Intent intent = new Intent(this, DeleteDataActivity.class);
					// Reuses an existing DeleteDataActivity at the top of the stack instead of
					// stacking a second one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("org_id", orgId);
					intent.putExtra("delete_id", deleteId);
					intent.putExtra("delete_mode", entryMode);
					startActivityForResult(intent, REQUEST_DELETE);
				}
				break;
			}
			default:
				ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRecordLoadedWithStatus(Client client, Farm farm, Field field) {
		/* Not required for this Activity */
	}


	@Override
	public void onValuesLoaded(final Vector<RecordField> values) {
		// Values may arrive off the UI thread, so the dialog dismissal and the list update are
		// posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		dismissProgressDialog();
		populateList(values);
			}
		});
	}

	@Override
	public void onPicklistResult(PicklistResult picklist) {
		// Only the dismissal is posted to the UI thread; returnPicklistResult runs right away on
		// the calling thread and finishes the activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		});
		returnPicklistResult(picklist);
	}
	/**
	 * The no-result layout stays null until the stub is first shown, so stopRefreshing checks for
	 * null.
	 */
	private void resetRefreshing() {
		stopRefreshing(swipeContainer);
		stopRefreshing(noResultSwipeContainer);
	}
	private void stopRefreshing(SwipeRefreshLayout swipeContainer) {
		if (null != swipeContainer) {
			swipeContainer.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		// When offline the spinner stops at once. Otherwise it keeps spinning until
		// onBackgroundUpdate reports on service 1004.
		if (!AndroidUtils.isDeviceConnected(getApplicationContext())) {
			showToast(R.string.no_network_available);
			resetRefreshing();
		} else {
			// Reschedule the picklist service (id 1004) when the user pulls to refresh
			BackgroundServiceScheduler.getInstance(getApplicationContext()).rescheduleService(1004, true);
		}
	}

	@Override
	public void onDataRefresh() {
	}

	@Override
	public void onBackgroundUpdate(final int result, int serviceId) {
		// Only service 1004 in modes 6 to 8 is handled. Any result stops both spinners, and only
		// result 1 reloads the list.
		switch (serviceId) {
			case 1004: // picklist service
				if ((entryMode == 6) ||
					(entryMode == 7) ||
					(entryMode == 8)) {
					Log.i(TAG, "background service id:" + serviceId + " ,EntryMode:" + entryMode);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							resetRefreshing();
							if (result == 1) {
								loadEntries();
							}
						}
					});
				}
				break;
			default:
				Log.d(TAG, "Picklist receive not supported background service id:" + serviceId);
		}
	}

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.Analytics_Screen_CFF);
	}

	@Override
	public void onRecordLoaded(Client client, Farm farm) {
		// Opens the entry form with the loaded client and farm ids only when both records are
		// present; otherwise both ids are -1.
		long entryClientId = -1;
		long entryFarmId = -1;
		if (null != client && null != farm) {
				entryClientId = client.getId();
				entryFarmId = farm.getId();
		}
		startEntry(entryClientId, entryFarmId);
	}
}
