/*
 * Handles taps on the rows of a record's attribute list and turns each tap into an action chosen
 * by the row's field type id. Depending on the tapped view it opens picklist, client/farm/field or
 * date picker activities, focuses an inline text editor, or starts background work: field
 * detection near the current location, a weather fetch, or record insert and delete threads.
 * Before starting a detection or record thread it registers itself with BoundaryManager or
 * RecordManager and shows a progress dialog. The matching callback posts to the UI thread,
 * unregisters, dismisses the dialog and refreshes the category list. Both callbacks and the
 * weather update cast the host to CategoryListActivity.
 */
package com.welvavex.ag.nabu.record.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.CFFEListActivity;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.DatePickerActivity;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.activity.PickListActivity;
import com.welvavex.ag.nabu.boundary2.BoundaryManager;
import com.welvavex.ag.nabu.entity.Picklist;
import com.welvavex.ag.nabu.entity.PicklistAttribute;
import com.welvavex.ag.nabu.entity.PicklistAttributeInfo;
import com.welvavex.ag.nabu.record.PicklistListener;
import com.welvavex.ag.nabu.record.RecordDeleteThread;
import com.welvavex.ag.nabu.record.RecordInsertThread;
import com.welvavex.ag.nabu.record.RecordManager;
import com.welvavex.ag.nabu.record.RecordResultListener;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.geo.CacheCleaner;
import com.welvavex.geo.WeatherClient;
import com.welvavex.geo.WeatherReport;
import com.welvavex.mobile.android.location.AndroidGpsService;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.geo.GeoLocation;
import com.welvavex.mobile.gps.GpsService;

import java.util.Date;
import java.util.List;

/**
 * Listener bound to one attribute row (startAttribute), optionally paired with a second row
 * (stopAttribute) for start/stop time ranges; one instance serves every clickable child view of
 * that row.
 */
public class AttributeViewListener implements View.OnClickListener,
		RecordResultListener, PicklistListener {

	private transient NabuBaseActivity activity = null;
	private transient RecordManager recordManager = null;
	private transient DataManager database = null;
	/**
	 * The row whose field type id drives every branch in onClick and whose key text supplies the
	 * picklist item id.
	 */
	private transient FieldView startAttribute;
	/**
	 * Second half of a start/stop pair; stays null when the three-argument constructor is used, so
	 * only the date picker, clone and time delete paths read it.
	 */
	private FieldView stopAttribute = null;

	/**
	 * Thread names are checked with AndroidUtils.isThreadRunning so a second tap does not start
	 * another thread of the same kind while one is still running.
	 */
	private static final String DELETE_ATTRIBUTE_THREAD = "delete_attribute_thread";
	private static final String CLONE_IFVI_THREAD = "clone_ifvi_thread";
	public static final String DETECT_FIELD_THREAD = "detect field thread";
	private static final String WEATHER_THREAD = "weather thread";

	/**
	 * Keeps the host activity and the row, and fetches the RecordManager and DataManager
	 * singletons through the application context.
	 */
	public AttributeViewListener(NabuBaseActivity context,
			CategoryListAdapter adapter, FieldView startAttribute) {
		this.startAttribute = startAttribute;
		activity = context;

		recordManager = RecordManager.getInstance(activity
				.getApplicationContext());
		database = DataManager.getInstance(activity.getApplicationContext());

	}

	/**
	 * Same as the three-argument form, but it also keeps stopAttribute for rows that edit a
	 * start/stop pair.
	 */
	public AttributeViewListener(NabuBaseActivity context,
			CategoryListAdapter adapter, FieldView startAttribute,
			FieldView stopAttribute) {
		this.startAttribute = startAttribute;
		activity = context;

		recordManager = RecordManager.getInstance(activity
				.getApplicationContext());
		this.stopAttribute = stopAttribute;

	}

	@Override
	public void onClick(View v) {
		// The type is read from startAttribute on every click, so the handlers below branch on
		// what kind of field the row edits rather than only on the tapped view.
		long currentAttribute = startAttribute.getFieldTypeId();
		int viewId = v.getId();
		if (viewId == R.id.add_another_picklist) {
			addAnotherPicklist();
		} else if (viewId == R.id.delete_time_attribute) {
			deleteTimeAttribute();
		} else if (viewId == R.id.delete_attribute) {
			deleteAttribute();
		} else if (viewId == R.id.edit_input_root
				|| viewId == R.id.picklist
				|| viewId == R.id.picklist_value
				|| viewId == R.id.disclosure_indicator) {
			launchPickList(currentAttribute);
		}
		else if (viewId == R.id.start_date
				|| viewId == R.id.start_time
				|| viewId == R.id.end_date
				|| viewId == R.id.end_time
				|| viewId == R.id.date_inputs
				|| viewId == R.id.add_another
				|| viewId == R.id.hours_worked
				|| viewId == R.id.date_picker) {
			launchDatePicker(currentAttribute, v);
		} else if (viewId == R.id.btn_current) {
			handleCurrentLocation();
		} else if (viewId == R.id.field_value_layout
				|| viewId == R.id.edit_title) {
			// The tapped view's parent is the row layout that holds the edit_value field, so
			// tapping the label or value area moves focus into the editor.
			View fieldLayout = (View) v.getParent();
			KeyboardDetectorEditText editText = (KeyboardDetectorEditText) fieldLayout
					.findViewById(R.id.edit_value);
			editText.requestFocus();
			String value = editText.getText().toString();
			// Cursor placement: "0" is selected in full so typing replaces it; "12" puts the
			// cursor at 2, after the text; blank text such as "  " puts it at 0.
			if (value.equals("0")) {
				editText.setSelectAllOnFocus(true);
			} else {
				int cursorPos = 0;
				if (value.trim().length() != 0) {
					cursorPos = value.length();
				}
				editText.setSelection(cursorPos);
			}
			// SHOW_IMPLICIT asks for the soft keyboard without forcing it, after the editor
			// already has focus.
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else if (viewId == R.id.updated_date_value
				|| viewId == R.id.updated_time_date_picker
				|| viewId == R.id.updated_date) {
			launchStartDatePicker(currentAttribute, v);
		}

	}

	/**
	 * The "current" button does two jobs: on a type 4 row it detects the field at the device
	 * location, and on any other row it fetches the weather.
	 */
	private void handleCurrentLocation() {
		long currentAttr = startAttribute.getFieldTypeId();

		if (currentAttr == 4L) {
			detectField();
		} else {
			loadWeather(activity);
		}
	}

	private void detectField() {
		// The dialog is shown before the location and thread checks; it is dismissed again when
		// no location is known.
		activity.showProgressDialog(R.string.Detect_Dialog_Title);

		// Uses the last fix cached by the GPS service, so no new location request is made; null
		// means no fix is known yet.
		GeoLocation location = ((AndroidGpsService) GpsService.getInstance())
				.getLastLocation();
		if (location == null) {
			activity.dismissProgressDialog();
			activity.showMessage(R.string.No_User_Location);
		} else {

			if (!AndroidUtils
					.isThreadRunning(DETECT_FIELD_THREAD)) {

				// Registered before the loader starts so that onPicklistResult reaches this
				// instance; the callback removes it again.
				BoundaryManager.getInstance(activity).addUpdateListener(this);

				// detect the field near the current location, coordinates in microdegrees
				BoundaryManager manager = BoundaryManager
						.getInstance(activity);
				// Degrees become integer microdegrees, for example 47.123456 becomes 47123456; the
				// int cast truncates toward zero.
				BoundaryManager.PicklistLoader loader = manager.new PicklistLoader(
						(CategoryListActivity) activity,
						(int) (location.getLatitude() * 1E06),
						(int) (location.getLongitude() * 1E06));
				loader.setName(DETECT_FIELD_THREAD);
				loader.start();
			}
		}
	}

	/**
	 * Checks run in order: a known location, then network availability, then that no weather
	 * thread is running. Each failed check shows a message; a running thread ends the call
	 * silently. Otherwise a background thread asks the weather client for current conditions, and
	 * the callback fills the weather fields on the UI thread.
	 */
	protected void loadWeather(final NabuBaseActivity activity) {
		final WeatherClient weatherClient = activity.getServiceProvider().getWeatherClient();

		GeoLocation location = ((AndroidGpsService) GpsService.getInstance())
				.getLastLocation();
		if (location == null) {
			activity.showMessage(R.string.No_User_Location);
		} else if (!AndroidUtils.isNetworkAvailable(activity)) {
			activity.showMessage(R.string.No_Network);
		} else if (!AndroidUtils
				.isThreadRunning(WEATHER_THREAD)) {
			final WeatherClient.WeatherCallback callBack = new WeatherClient.WeatherCallback() {

				@Override
				public void onFailure(final int errorCode) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							int message = R.string.Weather_Internal_Sever_Error;
							if (errorCode == 1) {
								message = R.string.No_Network;
							} else if (errorCode == 2) {

								message = R.string.auth_failed;
								CacheCleaner.getInstance(activity)
										.clear();
							}
							activity.showMessage(message);
						}
					});
				}

				@Override
				public void onWeather(final WeatherReport report) {
					// A null report updates nothing and shows no message.
					if (report != null) {

						// The picklists are read on the callback's thread before switching to the
						// UI thread, so the database query does not run on the UI thread.
						final List<Picklist> picklists = database
								.getPicklists();

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								recordManager
										.getFieldById(35L);
								FieldView windDirection = recordManager
										.getFieldById(34L);
								String wdir = report
										.getWindDirection();
								// When the report has no wind direction, the whole block is
								// skipped: temperature, wind speed, condition and timestamp stay
								// unchanged and no message is shown.
								if (wdir != null) {
									// Lowercased because the abbreviation match below uses exact,
									// case-sensitive equals.
									wdir = wdir.toLowerCase();
									Log.i(AttributeViewListener.class
											.getSimpleName(),
											" getWindDirection  :" + wdir);
									Picklist matchingPicklist = null;
									// Looks up which picklist attribute of field type 34 holds the
									// abbreviation; if none exists, no match is tried and the raw
									// direction text is shown.
									PicklistAttributeInfo attrInfo = database
											.getPicklistAttributeInfo(
													34L,
													"abbreviation");
									if (attrInfo != null) {
										long abbAttrId = attrInfo.getId();
										// find the picklist whose abbreviation matches the wind direction
										for (Picklist pl : picklists) {
											if (pl != null) {
												for (PicklistAttribute sattr : pl
														.getAttributes()) {
													if (sattr.getAttributeId() == abbAttrId
															&& sattr.getValue()
															.equals(
																	wdir)) {
														matchingPicklist = pl;
														break;
													}
												}
											}
											if (matchingPicklist != null) {
												break; // break out of outer
											}
										}
									}
									String windDirectionValue = null;
									// On a match the row shows the localized label and stores the
									// picklist id as its value; otherwise it shows the report's
									// text in its original case and keeps its old value.
									if (matchingPicklist != null) {
										String labelID = matchingPicklist
												.getLabelId();

										windDirectionValue = activity
												.getLocalizedString
												(labelID);
										windDirection
												.setValue(String
														.valueOf(matchingPicklist
																.getId()));
									} else {
										windDirectionValue = report
												.getWindDirection();
									}
									windDirection
											.setText(windDirectionValue);

									FieldView temperature = recordManager
											.getFieldById(32L);

									double tempVal = report
											.getTemperature();

									// The raw reading is stored as the value, and the display text
									// is converted to the unit set on the field, so the stored
									// value does not depend on the display unit.
									temperature
											.setValue(String
													.valueOf(tempVal));

									String temperatureString = String
											.valueOf(NabuSettingsActivity
													.convertTemperature(
															tempVal,
															temperature
																	.getUnit(),
															activity));
									temperature
											.setText(temperatureString);

									FieldView windSpeed = recordManager
											.getFieldById(36L);
									double windSpeedVal = report
											.getWindSpeed();

									windSpeed
											.setValue(String
													.valueOf(windSpeedVal));

									String windSpeedString = String
											.valueOf(NabuSettingsActivity
													.convertWindSpeed(
															windSpeedVal,
															windSpeed
																	.getUnit(),
															activity));
									windSpeed
											.setText(windSpeedString);

									FieldView weatherCondition = recordManager
											.getFieldById(38L);
									// String.valueOf turns whatever the report returns into the
									// text used for both the stored value and the display.
									String wc = String
											.valueOf(report
													.getWeatherCondition());

									weatherCondition
											.setValue(wc);
									weatherCondition
											.setText(wc);

									recordManager
											.getFieldById(37L);

									FieldView lastUpdated = recordManager
											.getFieldById(30L);
									// The last-updated row gets the current time in epoch
									// milliseconds as both value and text; launchStartDatePicker
									// later parses this value as a long.
									lastUpdated
											.setValue(String.valueOf(new Date()
													.getTime()));
									lastUpdated.setText(String.valueOf(new Date()
											.getTime()));

									((CategoryListActivity) activity).refreshCategoryList();

									activity.showInfoMessage(activity
													.getString(R.string.Weather_Data_Updated));
								}
							}

						});
					}

				}
			};

			// The finally block dismisses the progress dialog on the UI thread whether
			// getCurrentWeather returns normally or throws.
			Thread weatherThread = new Thread() {

				@Override
				public void run() {
					try {
						Log.i(AttributeViewListener.class
								.getSimpleName(),
								"before getCurrentWeather  ");
						weatherClient.getCurrentWeather(callBack);
						Log.i(AttributeViewListener.class
								.getSimpleName(),
								"after getCurrentWeather  ");
					} finally {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								activity.dismissProgressDialog();
							}
						});
					}
				}
			};
			weatherThread
					.setName(WEATHER_THREAD);
			weatherThread.start();
			// The dialog is shown after start(); the dismissal is posted to the UI thread, so it
			// runs after this method returns.
			activity.showProgressDialog(R.string.Get_Weather_Dialog_Title);
		}
	}

	/* Launches picklist */
	private void launchPickList(long currentAttr) {
		Intent intent = null;
		int requestType = -1;
		long currentTemplateId = -1;
		// Template id stays -1 unless the host is a CategoryListActivity.
		if (activity instanceof CategoryListActivity) {
			currentTemplateId = ((CategoryListActivity) activity)
					.getTemplateId();
		}

		// Types 8, 7 and 6 all open the client/farm/field list with cffemode equal to the type.
		// The id for the tapped level is parsed from this row's key text, the other two are read
		// from fields 6, 7 and 8, and cfOnOff comes from field 49.
		if (currentAttr == 8L) {
			intent = new Intent(activity, CFFEListActivity.class);
			boolean isFarmSelected = isCfOnOff();
			intent.putExtra("cffemode", 8);
			intent.putExtra("cfOnOff",
					isFarmSelected);

			long fieldId = recordManager.parseRecordKey(startAttribute
					.getKeyText());
			intent.putExtra("fieldId", fieldId);

			FieldView clientEntity = recordManager
					.getFieldById(6L);
			long clientId = recordManager.parseRecordKey(clientEntity
					.getKeyText());
			intent.putExtra("clientId", clientId);

			FieldView farmEntity = recordManager
					.getFieldById(7L);
			long farmId = recordManager.parseRecordKey(farmEntity
					.getKeyText());
			intent.putExtra("farmId", farmId);
			requestType = 8;
		} else if (currentAttr == 7L) {
			intent = new Intent(activity, CFFEListActivity.class);
			boolean isFarmSelected = isCfOnOff();
			intent.putExtra("cffemode", 7);
			intent.putExtra("cfOnOff",
					isFarmSelected);
			FieldView clientEntity = recordManager
					.getFieldById(6L);
			long clientId = recordManager.parseRecordKey(clientEntity
					.getKeyText());
			intent.putExtra("clientId", clientId);

			long farmId = recordManager.parseRecordKey(startAttribute
					.getKeyText());
			intent.putExtra("farmId", farmId);

			FieldView fieldEntity = recordManager
					.getFieldById(8L);
			long fieldId = recordManager.parseRecordKey(fieldEntity
					.getKeyText());
			intent.putExtra("fieldId", fieldId);
			requestType = 7;
		} else if (currentAttr == 6L) {
			intent = new Intent(activity, CFFEListActivity.class);
			boolean isFarmSelected = isCfOnOff();
			intent.putExtra("cffemode", 6);
			intent.putExtra("cfOnOff",
					isFarmSelected);
			long clientId = recordManager.parseRecordKey(startAttribute
					.getKeyText());
			intent.putExtra("clientId", clientId);

			FieldView farmEntity = recordManager
					.getFieldById(7L);
			long farmId = recordManager.parseRecordKey(farmEntity
					.getKeyText());
			intent.putExtra("farmId", farmId);

			FieldView fieldEntity = recordManager
					.getFieldById(8L);
			long fieldId = recordManager.parseRecordKey(fieldEntity
					.getKeyText());
			intent.putExtra("fieldId", fieldId);
			requestType = 6;
		} else if (currentAttr == 47L) {
			intent = new Intent(activity, PickListActivity.class);
			intent.putExtra(
					"picklist_type",
					(int) currentAttr);
			intent.putExtra(
					"picklist_item_id",
					recordManager.parseRecordKey(startAttribute
							.getKeyText()));
			requestType = 47;
		} else if (currentAttr == 14L) {
			// Type 14 goes through the static helper, which adds its own org id but no template
			// id; resetting requestType keeps the shared tail from launching a second activity.
			startPickList(
					activity,
					recordManager
							.parseRecordKey(startAttribute
									.getKeyText()),
					startAttribute.getId(),
					currentAttr,
					14);
			requestType = -1;
			intent = null;
		} else if (currentAttr == 15L) {
			// Type 15 opens a multi-select picklist that allows adding items, passes the record
			// key and attribute id, and adds a deleted flag only when showing deleted items is on.
			intent = new Intent(activity, PickListActivity.class);
			intent.putExtra("picklist_addition",
					true);
			intent.putExtra(
					"picklist_muti_select", true);
			intent.putExtra(
					"picklist_type",
					(int) currentAttr);
			intent.putExtra("record_id",
					startAttribute.getRecordKey());

			if (NabuBaseActivity.isShowDeleted(activity))
				intent.putExtra("deleted", true);

			intent.putExtra("record_attribute_id",
					startAttribute.getId());
			intent.putExtra(
					"picklist_item_id",
					recordManager.parseRecordKey(startAttribute
							.getKeyText()));
			requestType = 15;

		} else if (DataManager.getInstance(activity)
				.isTranslatablePicklist(currentAttr)) {
			intent = new Intent(activity, PickListActivity.class);
			if (currentAttr == 39L) {
				// Type 39 also passes the row's own names and ids plus the index of the current
				// key, so the picker can show these items and preselect one.
				String[] trafficItemsArray = startAttribute
						.getNames();
				long[] trafficIdsArray = startAttribute
						.getIds();

				int selectedIndex = recordManager.indexOfKey(trafficIdsArray,
						startAttribute.getKeyText());

				intent.putExtra(
						"picklist_arr_items",
						trafficItemsArray);
				intent.putExtra(
						"picklist_arr_items_ids",
						trafficIdsArray);
				intent.putExtra(
						"selection_index",
						selectedIndex);
			}

			intent.putExtra("picklist_language_conv",
					true);
			intent.putExtra(
					"picklist_type",
					(int) currentAttr);
			intent.putExtra(
					"picklist_item_id",
					recordManager.parseRecordKey(startAttribute
							.getKeyText()));
			intent.putExtra("record_attribute_id",
					startAttribute.getId());
			requestType = 1002;

		} else if (currentAttr == 19L) {

			intent = new Intent(activity, PickListActivity.class);

			String currentValue = startAttribute
					.getKeyText();

			intent.putExtra("picklist_addition",
					true);
			intent.putExtra(
					"picklist_muti_select", true);
			if (NabuBaseActivity.isShowDeleted(activity)) {
				intent.putExtra("deleted", true);
			}

			intent.putExtra("picklist_item_id",
					recordManager
							.parseRecordKey(currentValue));

			intent.putExtra(
					"picklist_type",
					(int) currentAttr);
			intent.putExtra("record_id",
					startAttribute.getRecordKey());
			intent.putExtra("record_attribute_id",
					startAttribute.getId());

			requestType = 19;

		} else if (currentAttr == 25L
				|| currentAttr == 24L
				|| currentAttr == 23L
				|| currentAttr == 22L
				|| currentAttr == 69L) {
			intent = new Intent(activity, PickListActivity.class);
			intent.putExtra("picklist_addition",
					true);
			intent.putExtra(
					"picklist_muti_select", true);
			intent.putExtra(
					"picklist_type",
					(int) currentAttr);
			if (NabuBaseActivity.isShowDeleted(activity))
				intent.putExtra("deleted", true);

			intent.putExtra(
					"picklist_item_id",
					recordManager.parseRecordKey(startAttribute
							.getKeyText()));
			intent.putExtra("record_id",
					startAttribute.getRecordKey());
			intent.putExtra("record_attribute_id",
					startAttribute.getId());
			requestType = (int) currentAttr;

		} else if (currentAttr == 17L) {
			// Type 17 keeps the row's key text as the item id; apart from the extra order it
			// builds the same extras as type 19.
			intent = new Intent(activity, PickListActivity.class);

			String tags = startAttribute
					.getKeyText();
			intent.putExtra("picklist_addition",
					true);
			intent.putExtra(
					"picklist_muti_select", true);
			if (NabuBaseActivity.isShowDeleted(activity)) {
				intent.putExtra("deleted", true);
			}
			intent.putExtra("picklist_item_id",
					recordManager.parseRecordKey(tags));
			intent.putExtra(
					"picklist_type",
					(int) currentAttr);
			intent.putExtra("record_attribute_id",
					startAttribute.getId());
			intent.putExtra("record_id",
					startAttribute.getRecordKey());
			requestType = 17;

		}

		// Every intent that reaches this point also gets the org id and template id before it is
		// launched.
		if (requestType != -1) {
			intent.putExtra("org_id",
					activity.getOrgId());
			intent.putExtra("template_id",
					currentTemplateId);

			activity.startActivityForResult(intent, requestType);
		}

	}

	/**
	 * Static so other screens can open a single-select picklist that allows adding items; unlike
	 * launchPickList it adds no template id and no deleted flag.
	 */
	public static void startPickList(NabuBaseActivity activity,
			long item_id, long record_attribute_id, long currentAttr,
			int requestType) {

		Intent weatherIntent = new Intent(activity, PickListActivity.class);
		weatherIntent.putExtra("org_id",
				activity.getOrgId());
		weatherIntent.putExtra("picklist_addition",
				true);
		weatherIntent.putExtra(
				"picklist_type",
				(int) currentAttr);
		weatherIntent.putExtra(
				"picklist_item_id", item_id);
		weatherIntent.putExtra("record_attribute_id",
				record_attribute_id);
		activity.startActivityForResult(weatherIntent, requestType);
	}

	/**
	 * Acts only for types 9 and 10. The add_another view clones the start/stop pair, and any other
	 * view opens the date picker with request code 1000. This path needs stopAttribute to be set.
	 */
	private void launchDatePicker(long currentAttribute, View view) {

		if (currentAttribute == 9L
				|| currentAttribute == 10L) {

			if (view.getId() == R.id.add_another) {

				cloneAttributes(startAttribute, stopAttribute);
			} else {
				Intent intent = new Intent(activity, DatePickerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// Row text holds epoch milliseconds; blank or null text leaves the extra out, and
				// non-numeric text makes Long.parseLong throw NumberFormatException.
				String dateValue = startAttribute.getText();
				if (dateValue != null && dateValue.trim().length() != 0) {
					intent.putExtra("start_time",
							Long.parseLong(dateValue));
				}

				dateValue = stopAttribute.getText();
				if (dateValue != null && dateValue.trim().length() != 0) {
					intent.putExtra("stop_time",
							Long.parseLong(dateValue));
				}
				intent.putExtra("disable_feature", true);
				// The start and stop attribute ids travel with the intent, so the result can be
				// written back to the right pair of rows.
				intent.putExtra("record_start_date",
						startAttribute.getId());
				intent.putExtra("record_stop_date",
						stopAttribute.getId());

				activity.startActivityForResult(intent,
						1000);
			}

		}
	}

	/**
	 * Shows the processing dialog first, then starts a RecordInsertThread only when no thread with
	 * this name is running; onResult dismisses the dialog.
	 */
	private void startRecordThread(boolean isDeleteRecord, String threadName,
			FieldView... attributeView) {
		activity.showProgressDialog(R.string.Processing);
		if (!AndroidUtils.isThreadRunning(threadName)) {
			RecordInsertThread recordThread = new RecordInsertThread(activity,
					isDeleteRecord, recordManager, attributeView);
			recordThread.setName(threadName);
			recordThread.start();
		}
	}

	/**
	 * Each record action registers this listener before the thread starts so that onResult is
	 * delivered here; onResult removes it again.
	 */
	private void addAnotherPicklist() {
		recordManager.addListener(this);
		// Adding another picklist row inserts using this row alone and passes false to the thread;
		// cloning a time pair passes true with both rows.
		startRecordThread(false, CLONE_IFVI_THREAD, startAttribute);
	}

	private void cloneAttributes(FieldView startAttribute, FieldView stopAttribute) {
		recordManager.addListener(this);
		startRecordThread(true, CLONE_IFVI_THREAD, startAttribute, stopAttribute);
	}

	private void deleteAttribute() {
		recordManager.addListener(this);
		startDeleteThread(true, DELETE_ATTRIBUTE_THREAD, startAttribute);
	}

	/**
	 * Deleting a time range removes both rows with false; deleteAttribute removes this row alone
	 * with true.
	 */
	private void deleteTimeAttribute() {
		recordManager.addListener(this);
		startDeleteThread(false, DELETE_ATTRIBUTE_THREAD, startAttribute, stopAttribute);
	}

	/**
	 * Mirrors startRecordThread but starts a RecordDeleteThread; isFilterAttribtues is not passed
	 * to that thread.
	 */
	private void startDeleteThread(boolean isFilterAttribtues,
			String threadName, FieldView... attributeView) {
		activity.showProgressDialog(R.string.Processing);
		if (!AndroidUtils.isThreadRunning(threadName)) {
			RecordDeleteThread recordThread = new RecordDeleteThread(recordManager,
					attributeView);
			recordThread.setName(threadName);
			recordThread.start();
		}
	}


	/**
	 * Checks if cf is on/off
	 */
	private boolean isCfOnOff() {
		// Field 49's text is parsed with Boolean.parseBoolean, so only "true", in any letter case,
		// gives true; null or any other text gives false.
		String isFarmSelected = recordManager
				.getFieldById(49L)
				.getText();
		if (isFarmSelected != null)
			return Boolean.parseBoolean(isFarmSelected);
		else
			return false;
	}

	@Override
	public void onResult(final int size, final boolean shouldShowMessage) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				recordManager.removeListener(AttributeViewListener.this);
				activity.dismissProgressDialog();
				// The input type of this row, not of the rows in the thread, decides whether the
				// working-time update below runs.
				int mode = startAttribute
						.getInputType();
				// Mode 6 also clears the working time total (recomputed from the rows), and shows
				// the alert only when the thread asks for it. The cast below requires a
				// CategoryListActivity host.
				if (mode == 6) {
					recordManager.updateField(-1, null, -1L, true, 12);
					if (shouldShowMessage)
						activity.showMessage(R.string.Alert_Working_Time_Updated);
				}
				((CategoryListActivity) activity).refreshCategoryList();
			}
		});

	}

	@Override
	public void onPicklistResult(final PicklistResult result) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BoundaryManager.getInstance(activity)
						.removeUpdateListener(AttributeViewListener.this);
				activity.dismissProgressDialog();
				// A null result takes the same branch as a result without a field and shows the
				// no-field message.
				if (result != null
						&& result.hasThirdId()) {
					// If the result has a field but the host is not a CategoryListActivity,
					// nothing is applied and no message is shown.
					if (activity instanceof CategoryListActivity) {
						((CategoryListActivity) activity).applyPicklistResult(result, true);
						activity.showMessage(R.string.Field_Set);
					}
				} else {
					activity.showMessage(R.string.No_Field_Detected);
				}
			}
		});
	}

	/**
	 * Only type 30 (last updated) opens the date picker. It parses the stored value rather than
	 * the text, passes no stop time, turns the stop display off, and uses the type as the request
	 * code.
	 */
	private void launchStartDatePicker(long currentAttribute, View v) {
		if (currentAttribute == 30L) {

				Intent intent = new Intent(activity, DatePickerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				String dateValue = startAttribute.getValue();
				if (dateValue != null && dateValue.trim().length() != 0) {
					intent.putExtra("start_time",
							Long.parseLong(dateValue));
				}

				intent.putExtra("disable_feature", true);
				intent.putExtra("stop_date_time_display", false);

				activity.startActivityForResult(intent,
						(int) currentAttribute);
			}
		}

}
