/*
 * Builds and submits a new crop season from a crop-and-harvest-year choice and a start/stop date
 * range. Each choice is made in a separate picker activity, and the results come back through
 * onActivityResult into the fragment's fields. Those fields are then read by the pickers (as
 * preselection), by refreshDateLabels and by save. Done validates the choices, wraps them in a
 * CropSeasonData and starts a SyncTask with this fragment registered as its listener. The first of
 * onSyncStart or onSyncProgress unregisters the listener and hides the progress indicator, and
 * onSyncProgress also hands the new id and label back to the calling activity.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.CropYearPickerActivity;
import com.welvavex.ag.nabu.activity.DatePickerActivity;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.PickListActivity;
import com.welvavex.ag.nabu.crops.request.CropSeasonData;
import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.resource.PicklistListener;
import com.welvavex.ag.nabu.sync.SyncListener;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CropSeasonFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        PicklistListener, SyncListener {

    /**
     * Request codes tell onActivityResult which launched activity is returning;
     * REQUEST_DATE_RANGE, REQUEST_CROP and REQUEST_ADD_CROPS each have their own branch there.
     */
    private static final int REQUEST_DATE_RANGE = 1;
    private static final int REQUEST_CROP = 2;
    private static final int REQUEST_ADD_CROPS = 3;
    /**
     * Passed to DatePickerActivity as the "year_count" extra.
     */
    private static final int YEAR_COUNT = 11;
    /**
     * -1 (and null for cropLabel) mean "not chosen yet": initDefaultDates fills only times still
     * at -1 and uses harvestYear only when it is not -1, and save rejects a null cropLabel.
     */
    private transient long cropId = -1;
    private transient String cropLabel = null;
    private transient long startTime = -1;
    private transient long stopTime = -1;
    private transient int harvestYear = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPicklistSelected(PicklistResult result) {
        // not applicable
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_crop_season, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        getRootView().findViewById(R.id.titlebar).setPadding(0,
                getResources().getDimensionPixelSize(R.dimen.app_bar_top_padding), 0, 0);

        setTextClickListener(R.id.btn_right, R.string.f_done_btn, this);
        setTextClickListener(R.id.btn_left, R.string.f_cancel_btn, this);

        findAndSetText(R.id.tv_titletext, R.string.Title_Add_Crop_Season);

        getRootView().findViewById(R.id.start_seasontime).setOnClickListener(this);
        getRootView().findViewById(R.id.stop_seasontime).setOnClickListener(this);
        getRootView().findViewById(R.id.crop_season_value).setOnClickListener(this);
        getRootView().findViewById(R.id.add_crops_label).setOnClickListener(this);
        getRootView().findViewById(R.id.add_crops_layout).setOnClickListener(this);
        getRootView().findViewById(R.id.btn_add_crop_indicator).setOnClickListener(this);

        // Defaults must be set before the labels are drawn, otherwise refreshDateLabels would
        // format the -1 sentinels as an instant just before the epoch.
        initDefaultDates();
        refreshDateLabels();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_DATE_RANGE: {

                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    // A missing key makes Bundle.getLong return 0, so an incomplete result would
                    // set the time to the epoch rather than leave it unchanged.
                    startTime = extras.getLong("start_time");
                    stopTime = extras.getLong("stop_time");
                    refreshDateLabels();
                }
            }
                break;

            case REQUEST_CROP: {

                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    cropId = extras.getLong("cropId");
                    harvestYear = extras.getInt("harvestYear");
                    String cropName = extras.getString("cropName");
                    // A harvest year Y and crop name N give the label "Y N"; this text is also
                    // what save checks for blankness.
                    cropLabel = String.valueOf(harvestYear) + " " + cropName;
                    ((TextView) getRootView().findViewById(R.id.crop_season_value)).setText(cropLabel);

                    // a new crop resets the season to that harvest year's defaults
                    startTime = -1;
                    stopTime = -1;
                    // Both times were reset to -1 just above because initDefaultDates only fills
                    // sentinel values; without the reset the previous crop's range would survive.
                    initDefaultDates();
                    refreshDateLabels();
                }
            }
                break;

            case REQUEST_ADD_CROPS: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    // Status 0 means added, the JSON error code shows a response error, and the
                    // network error code reports a local-only update; any other code shows
                    // nothing. A missing key reads as 0 and shows the success message.
                    int syncStatus = b.getInt("syncStatusCode");
                    if (syncStatus == 0) {
                        showMessage(R.string.resource_sucessfully_added);
                    } else if (syncStatus == SyncTask.RESULT_JSON_ERROR) {
                        showMessage(R.string.error_getting_response);

                    } else if (syncStatus == SyncTask.RESULT_NETWORK_ERROR) {
                        showMessage(R.string.resource_locally_updated);
                    }
                }
                break;
            }

            default: {
                // Request codes not launched here are passed to the base class.
                super.onActivityResult(requestCode, resultCode, data);
            }
                break;
        }
    }

    /**
     * Renders startTime and stopTime through AndroidUtils.formatDate; save later validates the
     * rendered label text, not the millisecond values.
     */
    private void refreshDateLabels() {
        ((TextView) getRootView().findViewById(R.id.start_seasontime)).setText(AndroidUtils.formatDate(
                new Date(startTime), getContext()));
        ((TextView) getRootView().findViewById(R.id.stop_seasontime)).setText(AndroidUtils.formatDate(
                new Date(stopTime), getContext()));
    }

    /**
     * Returns the position of the last entry whose trimmed text equals match, because the loop
     * keeps scanning after a hit; for example {"a"," b ","b"} with "b" gives 2. A null list, a
     * null or blank match, a match at position 0 and no match all give 0.
     */
    private int findIndex(final String[] list, final String match) {
        int index = 0;

        if (list == null || match == null || match.trim().length() == 0) {
            return index;
        }

        int i = 0;
        for (String item : list) {
            if (null != match && null != item.trim() && match.equals(item.trim())) {
                index = i;
            }

            i++;
        }

        return index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left: {
                // Cancel ends the hosting activity with RESULT_CANCELED, so the caller receives no
                // new object.
                final NabuBaseActivity activity = (NabuBaseActivity) getContext();
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            }

            case R.id.btn_right:
                // Exceptions thrown by save are only printed, and the form stays open.
                try {
                    save();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.crop_season_value: {
                Intent cropActivity = new Intent(getContext(), CropYearPickerActivity.class);
                cropActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The current selection is sent along, including -1 when nothing has been chosen
                // yet.
                cropActivity.putExtra("cropId", cropId);
                cropActivity.putExtra("harvestYear", harvestYear);
                cropActivity.putExtra("org_id", ((NabuBaseActivity) getActivity()).getOrgId());
                startActivityForResult(cropActivity, REQUEST_CROP);
            }
                break;

            case R.id.add_crops_label:
            case R.id.add_crops_layout:
            case R.id.btn_add_crop_indicator: {
                Intent i = new Intent(getContext(), PickListActivity.class);
                // Opens a multi-select picklist for the organisation; its result carries a sync
                // status that is handled in the REQUEST_ADD_CROPS branch.
                i.putExtra("picklist_type", 47);
                i.putExtra("picklist_muti_select", true);
                i.putExtra("org_id", ((NabuBaseActivity) getActivity()).getOrgId());
                startActivityForResult(i, REQUEST_ADD_CROPS);
                break;
            }

            case R.id.start_seasontime:
            case R.id.stop_seasontime: {
                // Both date labels open one range picker seeded with the current start and stop
                // times, so either tap can change both ends.
                openDatePicker();
            }
                break;

            default:
                break;

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // NA
    }

    /**
     * Works on a clone so the caller's Calendar keeps its state. The time of day is zeroed and
     * month (0-based), day and year are set, so the result is local midnight at the start of that
     * day; for example (31, 11, y) gives the start of December 31 of year y.
     */
    private long toMillis(int day, int month, int year, Calendar cal) {
        Calendar calendar = (Calendar) cal.clone();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.YEAR, year);
        return calendar.getTimeInMillis();
    }

    private void initDefaultDates() {

        // Uses the current year unless a harvest year was picked.
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);

        if (harvestYear != -1) {
            y = harvestYear;
        }

        if (startTime == -1) {
            // Month 0 is January, so the start defaults to January 1 of year y; the stop, month 11
            // day 31, is midnight at the start of December 31.
            startTime = toMillis(1, 0, y, calendar);
        }

        if (stopTime == -1) {
            stopTime = toMillis(31, 11, y, calendar);
        }

    }

    private void openDatePicker() {
        Intent i2 = new Intent(getContext(), DatePickerActivity.class);
        // The picker is asked to show a year field and hide the time fields.
        i2.putExtra("year_count", YEAR_COUNT);
        i2.putExtra("year_display", true);
        i2.putExtra("time_display", false);
        i2.putExtra("start_time", startTime);
        i2.putExtra("stop_time", stopTime);
        i2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i2, REQUEST_DATE_RANGE);
    }

    /**
     * Requires a crop label and non-blank date labels. It then registers the listener, shows
     * progress and starts the task; the sync callbacks, not this method, close the screen.
     */
    private void save() throws Exception {
        String startDate = ((TextView) getRootView().findViewById(R.id.start_seasontime)).getText().toString();
        String endDate = ((TextView) getRootView().findViewById(R.id.stop_seasontime)).getText().toString();

        NabuBaseActivity activity = (NabuBaseActivity) getContext();

        if (isBlank(cropLabel) || isBlank(startDate) || isBlank(endDate)) {
            activity.showMessage(R.string.Enter_Valid_Data);
            return;
        }

        CropSeasonData cropSeasonData = new CropSeasonData(cropId, startTime, stopTime, harvestYear, -1L, activity.getOrgId());

        // The listener is registered before the task starts so its callbacks reach this fragment;
        // each callback removes it again.
        syncManager.addListener(this);
        SyncTask task = new SyncTask(syncManager, cropSeasonData, activity.getOrgId());
        activity.showProgress(R.string.Processing);

        task.start(true);

        ((WelvavexBaseActivity)getActivity()).trackEvent(R.string.Analytics_Category_New_Entry, R.string.Analytics_Action_New_CropSeason);
    }

    /**
     * Null, empty and whitespace-only text count as blank.
     */
    private boolean isBlank(String text) {
        return (text == null || text.trim().length() == 0);
    }

    @Override
    public void onValueChanged(Object value, long customTag) {
        // not applicable
    }

    @Override
    public void onPicklistItems(PicklistResult result, List<RecordAttribute> attributes) {
        // not applicable
    }

    /**
     * Hides the progress indicator and shows the "already exists" message but leaves the form
     * open, so the user can change the input and press Done again.
     */
    @Override
    public void onSyncStart() {
        syncManager.removeListener(this);
        dismissProgress();
        showMessage(R.string.resource_already_exists);
    }

    /**
     * runOnUiThread runs the hide right away on the UI thread or posts it there otherwise, so sync
     * callbacks may call this from any thread.
     */
    private void dismissProgress() {
        final NabuBaseActivity activity = (NabuBaseActivity) getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideProgress();
            }
        });
    }

    @Override
    public void onSyncComplete(boolean success, int syncType) {
    }

    /**
     * Same status-to-message mapping as the REQUEST_ADD_CROPS branch of onActivityResult.
     */
    private void showSyncStatus(int syncStatus) {
        if (syncStatus == 0) {
            showMessage(R.string.resource_sucessfully_added);
        } else if (syncStatus == SyncTask.RESULT_JSON_ERROR) {
            showMessage(R.string.error_getting_response);

        } else if (syncStatus == SyncTask.RESULT_NETWORK_ERROR) {
            showMessage(R.string.resource_locally_updated);
        }
    }

    @Override
    public void onSyncProgress(Object resultObject, int resultStatus) {
        // The result intent carries the new id (-1 when no object came back) as
        // "new_created_object_id" and the label from the database as "picklist_item", then the
        // activity finishes with RESULT_OK.
        syncManager.removeListener(this);
        dismissProgress();
        showSyncStatus(resultStatus);
        long id = -1;
        if (resultObject != null) {
            id = ((CropSeason) resultObject).getId();
        }

        cropLabel = database.getCropSeasonLabel(((CropSeason) resultObject), ((NabuBaseActivity) getActivity()).getOrgId());
        final NabuBaseActivity activity = (NabuBaseActivity) getContext();
        Intent intent = new Intent();
        intent.putExtra("new_created_object_id", id);
        intent.putExtra("picklist_item", cropLabel);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

    }

}
