/*
 * Lets the user add a new client, farm or field by name, with the kind chosen by the "cffemode"
 * extra (6, 7 or 8). In farm and field modes it first asks recordManager for the parent client and
 * farm and shows their names. On OK the text becomes a request started as a SyncTask while the
 * activity listens on syncManager. The progress callback stores the new entity's ids and hands
 * them back to the caller with RESULT_OK. Each listener is removed on its first callback.
 */
package com.welvavex.ag.nabu.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.CFFEListActivity;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.field.sync.ClientRequest;
import com.welvavex.ag.nabu.field.sync.FarmRequest;
import com.welvavex.ag.nabu.field.sync.FieldRecord;
import com.welvavex.ag.nabu.record.RecordListener;
import com.welvavex.ag.nabu.record.view.KeyboardDetectorEditText;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.resource.RecordField;
import com.welvavex.ag.nabu.resource.ResourceListener;
import com.welvavex.ag.nabu.sync.SyncListener;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.Vector;

public class CffeEntryActivity extends NabuBaseActivity implements
ResourceListener, SyncListener{
	public static final String KEY_RETURN_ACTIVITY = "returnactivity";
	public static final String KEY_DATA_MODE = "datamode";
	/**
	 * Longest name the text box accepts, enforced by a LengthFilter in setupViews.
	 */
	private static final int MAX_LENGTH = 40;
	/**
	 * Keys of the ids returned in the result intent built by applyResult.
	 */
	public static final String EXTRA_CLIENT_ID = "entry_client";
	public static final String EXTRA_FARM_ID = "entry_farm";
	public static final String EXTRA_FIELD_ID = "entry_field";

	private EditText valueEditText = null;
	// 6 = client, 7 = farm, 8 = field
	private int mode = 0;
	/**
	 * onCreate overwrites these from the extras. Bundle.getLong yields 0 for a missing key, so an
	 * absent id arrives as 0, not -1.
	 */
	private long clientId = -1, farmId = -1, fieldId = -1;

	private transient TextView clientValueView = null;
	private transient TextView farmValueView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cffe_data_entry);
		Bundle extras = getIntent().getExtras();
		// Mode, ids, views and listeners are set up only when extras are present.
		if (extras != null) {
			mode = extras.getInt("cffemode");
			fieldId = extras.getLong("fieldId");
			farmId = extras.getLong("farmId");
			clientId = extras.getLong("clientId");
			setupViews();
		}
	}

	public void onClick(View view) {
		// Cancel returns RESULT_CANCELED with no data. OK only submits; the activity closes later,
		// when a sync result arrives.
		switch (view.getId()) {

		case R.id.cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.ok:
			submitEntry();
			break;
		}
	}

	/**
	 * Only an instance of the mode's own type changes the ids. A farm also sets clientId from its
	 * owner; a field sets farmId from its farm and keeps clientId. Example: mode 7 with a Farm of
	 * id 12 and owner 3 returns entry_client 3, entry_farm 12 and the incoming field id. A null
	 * result returns early and leaves the activity open.
	 */
	private void applyResult(Object result) {
		if (result == null) {
			return;
		}
		switch (mode) {
		case 6:
			if (result instanceof Client) {
				clientId = ((Client) result).getId();
			}
			break;
		case 7:
			if (result instanceof Farm) {
				Farm farm = ((Farm) result);
				farmId = farm.getId();
				clientId = farm.getOwnerId();
			}
			break;
		case 8:
			if (result instanceof Field) {
				Field field = ((Field) result);
				fieldId = field.getId();
				farmId = field.getFarmId();
			}
			break;
		}
		Intent intent = new Intent(this, CFFEListActivity.class);
		intent.putExtra(EXTRA_CLIENT_ID, clientId);
		intent.putExtra(EXTRA_FARM_ID, farmId);
		intent.putExtra(EXTRA_FIELD_ID, fieldId);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void setupViews() {
		// valueEditText must be found before setupToolbar, which sets its hint. The area row
		// appears only in mode 8, labelled with the unit name from settings.
		valueEditText = (EditText) findViewById(R.id.et_value);
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH);
		valueEditText.setFilters(FilterArray);
		setupToolbar();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
		.showSoftInput(valueEditText, InputMethodManager.SHOW_IMPLICIT);
		if (mode == 8) {
			((LinearLayout) findViewById(R.id.area_layout))
			.setVisibility(View.VISIBLE);
			KeyboardDetectorEditText areaEditText = (KeyboardDetectorEditText) findViewById(R.id.et_field_area);
			areaEditText.setMaxAllowedCharacter("19.2", 4);
			TextView unitTextView = (TextView) findViewById(R.id.field_area_unit);
			unitTextView.setText(NabuSettingsActivity.getAreaUnitName(this));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard that setupViews asked to show.
		imm.hideSoftInputFromWindow(valueEditText.getWindowToken(), 0);
	}

	private void setupToolbar()
	{
		int titleId = 0, hint = 0;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView toolBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		// mode must be 6, 7 or 8; otherwise titleId and hint stay 0 and getString(0) throws
		// Resources.NotFoundException.
		switch (mode) {
		case 6:
			titleId = R.string.Add_new_client;
			hint = R.string.Type_new_client_name;
			break;

		case 7:
			// The rows are inflated before the load is requested, so clientValueView and
			// farmValueView exist when onRecordLoadedWithStatus fills them.
			inflateClientRow();
			registerSyncListener();
			titleId = R.string.Add_new_farm;
			hint = R.string.Type_new_farm_name;
			break;

		case 8:
			inflateClientRow();
			inflateFarmRow();
			registerSyncListener();
			titleId = R.string.Add_new_field;
			hint = R.string.Type_new_field_name;
			break;
		}

		toolBarTitle.setText(getString(titleId));
		valueEditText.setHint(getString(hint));
	}

	/**
	 * Registers on recordManager and asks it to load by the current ids, passing 8 in both modes
	 * that call this. The answer arrives in onRecordLoadedWithStatus, which removes the listener.
	 */
	private void registerSyncListener() {
		recordManager.addListener((RecordListener) this);
		recordManager.loadRecord(8, clientId, farmId, fieldId);
	}

	private void inflateClientRow() {
		// A ViewStub can be inflated only once because it replaces itself in the layout;
		// setupToolbar calls each of these at most once.
		ViewStub stub = (ViewStub) findViewById(R.id.client_name_stub);
		View inflatedView = stub.inflate();
		clientValueView = ((TextView) inflatedView.findViewById(R.id.tv_value));
		TextView labelTextView = ((TextView) inflatedView
				.findViewById(R.id.tv_label));
		labelTextView.setText(getString(R.string.InputField_Client));
	}

	private void inflateFarmRow() {
		ViewStub stub = (ViewStub) findViewById(R.id.farm_name_stub);
		View inflatedView = stub.inflate();
		farmValueView = ((TextView) inflatedView.findViewById(R.id.tv_value));
		TextView labelTextView = ((TextView) inflatedView
				.findViewById(R.id.tv_label));
		labelTextView.setText(getString(R.string.InputField_Farm));
	}

	protected int getLayoutResource() {
		return R.layout.cffe_data_entry;
	}
	private boolean isBlank(String text) {
		// Whitespace-only text and "Not Assigned" in any letter case both count as blank, so "  "
		// and "not assigned" are rejected.
		if (text.trim().length() == 0 || text.equalsIgnoreCase("Not Assigned")) {
			return true;
		}
		return false;
	}
	private void submitEntry() {
		String value = ((TextView) findViewById(R.id.et_value)).getText()
		.toString();
		if (isBlank(value)) {
			showError(R.string.Cffe_Enter_Valid);
		} else {
			// Registered before saveEntry starts the task so that a callback fired during start
			// still reaches this activity.
			syncManager.addListener((SyncListener) this);
			showProgress(R.string.Processing);
			// Exceptions from saveEntry, including a failed area parse, are printed, the listener is
			// removed, progress is hidden and an error is shown.
			try {
				saveEntry(value);
			} catch (Exception ex) {
				ex.printStackTrace();
				syncManager.removeListener(this);
				hideProgress();
				showError(R.string.Enter_Valid_Data);
			}
		}
	}
	private void saveEntry(String value) throws Exception {
		// The outcome reaches the activity only through its syncManager callbacks, not through a
		// return value.
		trackEvent(R.string.Analytics_Category_New_Entry, R.string.Analytics_Action_CFFentries);
		switch (mode) {

		case 6:
			ClientRequest clientRequest = new ClientRequest(null, value, -1L, 1);
			SyncTask task = new SyncTask(syncManager, clientRequest, getOrgId());
			task.start(true);
			break;
		case 7:
			FarmRequest farmRequest = new FarmRequest(null, value, clientId,
					-1L, 1);
			SyncTask task2 = new SyncTask(syncManager, farmRequest, getOrgId());
			task2.start(true);
			break;

		case 8:
			String areaText = ((TextView) findViewById(R.id.et_field_area))
			.getText().toString();
			// Area stays 0 when its box is blank. Otherwise the text is parsed, turned into a
			// display string with 3 as the digit argument, and parsed again, so the stored area is
			// the number in that string, not the raw entry. A parse failure throws
			// NumberFormatException, which submitEntry catches.
			double areaDouble=0;
			if(!isBlank(areaText))
			{
				String areaForDisplay = NabuSettingsActivity.formatAreaDisplay(this,
						parseArea(areaText), 3);
				areaDouble = parseArea(areaForDisplay);
			}
			FieldRecord fieldRequest = new FieldRecord(null, value, farmId,
					clientId, -1L, 1);
			fieldRequest.setArea(areaDouble);
			SyncTask task3 = new SyncTask(syncManager, fieldRequest, getOrgId());
			task3.start(true);
			break;
		}
	}

	private double parseArea(String areaText) {
		// Text is normalized by toPlainNumber first; unparsable text throws NumberFormatException
		// to the caller.
		return Double.parseDouble(AndroidUtils.toPlainNumber(areaText));
	}
	private void refreshUi() {
		// runOnUiThread runs the hide at once on the UI thread or posts it there otherwise, so
		// callbacks may call this from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
			}
		});
	}
	@Override
	public void onSyncStart() {
		// Handled as the resource already existing: the listener goes, progress is hidden and an
		// already-exists message is shown, but the activity stays open.
		syncManager.removeListener(this);
		refreshUi();
		showMessage(formatMessage(getResourceNameRes(), R.string.resource_already_exists));	

	}

	@Override
	public void onSyncComplete(boolean success, int resultCode) {
		// Do nothing
	}

	@Override
	public void onSyncProgress(Object object, int result) {
		// Code 0 with an object shows success, 1 a local-update message, 2 an error. applyResult
		// runs first and calls finish for a non-null object; finish does not end this method, so
		// the message still shows. A null object with code 0 shows nothing and leaves the screen
		// open.
		syncManager.removeListener(this);
		refreshUi();
		applyResult(object);
		if (object != null && result == 0) {
			showMessage(formatMessage(getResourceNameRes(),
					R.string.resource_sucessfully_added));
		} else if (result == 2) {
			showError(R.string.error_getting_response);
		}
		else if(result == 1)
		{
			showMessage(formatMessage(getResourceNameRes(), R.string.resource_locally_updated));
		}

	}
	/**
	 * Any mode outside 6–8 gives -1, which is not a valid resource id.
	 */
	private int getResourceNameRes()
	{
		switch (mode) {

		case 6:
			return R.string.InputField_Client;

		case 7:
			return R.string.InputField_Farm;
		case 8:
			return R.string.InputField_Field;
		}
		return -1;
	}
	/**
	 * Gives the same text as formatMessage with resource_already_exists; outside modes 6–8 only
	 * the space and the message remain.
	 */
	private String buildAlreadyExistsMessage() {
		StringBuilder builder = new StringBuilder();
		switch (mode) {

		case 6:
			builder.append(getString(R.string.InputField_Client));
			break;
		case 7:
			builder.append(getString(R.string.InputField_Farm));
			break;
		case 8:
			builder.append(getString(R.string.InputField_Field));
			break;
		}
		builder.append(" ");
		builder.append(getString(R.string.resource_already_exists));
		return builder.toString();
	}
	protected String formatMessage(int entityResId, int messageResId) {
		return getString(entityResId) + " " + getString(messageResId);
	}
	@Override
	public void onPicklistResult(PicklistResult acreInchValues) {
		// Do nothing
	}

	@Override
	public void onRecordLoaded(Client client, Farm farm) {
		// Do nothing
	}

	@Override
	public void onValuesLoaded(Vector<RecordField> fields) {
		// Do nothing
	}
	@Override
	public void onRecordLoadedWithStatus(final Client client, final Farm farm,
			final Field field) {
		// Removed before updating, so later loads do not reach this activity. Mode 7 fills only
		// the client row, mode 8 both rows, and a null parent shows the Not_Assigned string.
		recordManager.removeListener(this);
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				switch (mode) {
				case 7:
					showClientName(client);
					break;
				case 8:
					showClientName(client);
					String farmText = getString(R.string.Not_Assigned);
					if (farm != null) {
						farmText = farm.getName();
					}
					setLabelValue(farmText, farmValueView);
					break;

				default:
					break;
				}			
			}
		});

	}
	private void showClientName(Client client) {
		String clientText = getString(R.string.Not_Assigned);
		if (client != null) {
			clientText = client.getName();
		}
		setLabelValue(clientText, clientValueView);
	}

	private void setLabelValue(String text, TextView view) {
		// The " : " prefix makes the value read after the row's label.
		view.setText(" : " + text);

	}
}
