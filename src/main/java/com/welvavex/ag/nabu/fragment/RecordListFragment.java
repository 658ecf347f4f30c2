/*
 * Shows records in two lists, in progress and completed, each with a counting header and a toggle
 * that hides its list. The hosting RecordListActivity pushes data through setInProgressRecords and
 * setCompletedRecords. Taps call openRecordPreview with false for in-progress rows and true for
 * completed rows. The add, date and filter buttons start activities through the host activity, and
 * onResume rewrites the date button from the saved range. Pull-to-refresh checks the network and
 * then asks BackgroundServiceScheduler to reschedule the service; stopRefreshing clears whichever
 * swipe indicators have been bound.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.DatePickerActivity;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.dialog.TemplateSelector;
import com.welvavex.ag.nabu.record.filter.RecordFilter;
import com.welvavex.ag.nabu.record.view.Record;
import com.welvavex.ag.nabu.record.view.RecordListAdapter;
import com.welvavex.ag.nabu.record.view.RecordTextAdapter;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.view.GeneralFontTextView;
import com.welvavex.mobile.view.TypefaceLoader;

import java.util.Date;
import java.util.List;

/**
 * Record list fragment, add/edit record button, two lists layout.
 */
public class RecordListFragment extends NabuBaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Fragment tag.
     */
    public static final String   FRAGMENT_TAG = "recordlistFragment";
    /**
     * Plus sign.
     */
    private static final String  ADD_PREFIX   = "+ ";

    /**
     * Swipe layout around the record lists.
     */
    private SwipeRefreshLayout   inProgressRefresh = null;
    /**
     * Swipe layout shown when the completed list is empty.
     */
    private SwipeRefreshLayout   completedRefresh = null;
    
    
    /**
     * View Stub for No Result.
     */
    private transient ViewStub   noResultStub = null;

    /**
     * Log tag used when a list update arrives while the fragment is not added.
     */
    private final static String TAG = RecordListFragment.class.getSimpleName();

    /**
     * Create a new instance of this fragment.
     * 
     * @return The new instance.
     */
    public static RecordListFragment newInstance() {
        return new RecordListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.record_list_fragment, container,
                false);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Only a RecordListActivity whose setup is not complete is told onFinished(true) at attach
        // time; any other host is left alone.
        if (activity instanceof RecordListActivity) {
            if (!((NabuBaseActivity) activity).isSetupComplete()) {
                ((RecordListActivity) activity).onFinished(true);
            }
        }
    }

    /**
     * Needs the inflated view, so it runs after onCreateView. The no-result stub is kept for
     * setCompletedRecords, and the main swipe container is bound last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Button addRecord = ((Button) getView()
                .findViewById(R.id.add_new_record));
        addRecord.setOnClickListener(this);
        addRecord.setText(ADD_PREFIX
                + getString(R.string.New_Record));
        ((Button) getView()
                .findViewById(R.id.date_selection)).setOnClickListener(this);
        ((GeneralFontTextView) getView().findViewById(R.id.record_filter)).setOnClickListener(this);
        // stub for no result
        noResultStub = (ViewStub) getView().findViewById(R.id.no_result_inflate);
        this.bindSwipeContainer();
    }

    /**
     * Setup swipe refresh layout (apply listener and style).
     * @param layout The layout.
     */
    private void setupSwipeLayout(final SwipeRefreshLayout layout) {
        // The refresh indicator cycles through these four colours.
        layout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_dark, R.color.holo_orange_dark,
                R.color.holo_red_dark);
        layout.setOnRefreshListener(this);
    }

    /**
     * Bind the main swipe layout.
     */
    private void bindSwipeContainer() {
        // This is the only layout bound here. The no-result layout is bound only when an empty
        // completed list is shown.
        inProgressRefresh = (SwipeRefreshLayout) getView()
                .findViewById(R.id.swipe_container);
        setupSwipeLayout(inProgressRefresh);
    }

    /**
     * Update the button text according to the filter information.
     * @param start Start time in milliseconds.
     * @param end End time in milliseconds.
     */
    public void updateDateSelection(long start, long end) {
        Button dateSelection = (Button) getView().findViewById(R.id.date_selection);
        StringBuilder sb = new StringBuilder();
        Date startDate = new Date(start);
        sb.append(AndroidUtils.formatDate(startDate, getActivity()));
        // 86400000 ms is one day, and the range is shown only when the gap is strictly longer. For
        // example, start and end two days apart give "start - end", while a gap of exactly one day
        // shows the start date alone.
        if ((end - start) > 86400000) {
            Date endDate = new Date(end);
            sb.append(" - ").append(
                    AndroidUtils.formatDate(endDate, getActivity()));
        }
        dateSelection.setText(sb.toString());
    }

    @Override
    public void onClick(final View view) {
        // Every button starts its activity through the host activity with CLEAR_TOP and
        // SINGLE_TOP, and the request codes tell the results apart there.
        final NabuBaseActivity activity = (NabuBaseActivity) getActivity();
        switch (view.getId()) {
        case R.id.add_new_record:
            final Intent intent = new Intent(activity, TemplateSelector.class);
            intent.putExtra("org_id", activity.getOrgId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(intent,
                    1001);
            break;
        case R.id.date_selection:
            final Intent pickerIntent = new Intent(activity,
                    DatePickerActivity.class);
            pickerIntent.putExtra("store_date", true);
            pickerIntent.putExtra("time_display", false);
            pickerIntent.putExtra("year_display", true);
            pickerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(pickerIntent,
                    1004);
            break;
        case R.id.record_filter:
            final Intent filterIntent = new Intent(activity, RecordFilter.class);
            filterIntent.putExtra("org_id", activity.getOrgId());
            filterIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(filterIntent,
                    1005);
        default:
            break;
        }
    }

    /**
     * Update Incomplete Record List.
     * @param records The new list.
     */
    public void setInProgressRecords(final List<Record> records) {
        // When the fragment is not added, nothing is updated and only an error is logged.
        if (this.isAdded()) {
            final RecordListActivity activity = (RecordListActivity) getActivity();
            TextView text = (TextView) getView()
                    .findViewById(R.id.no_result_inprogress);
            TextView header = (TextView) getView()
                    .findViewById(R.id.header_inprogress);
            ToggleButton toolButton = (ToggleButton) getView().findViewById(
                            R.id.hide_Inprogress);
            // The typeface and listener are reapplied on every update; setting the listener
            // replaces the previous one.
            toolButton.setTypeface(TypefaceLoader.getTypeface(
                            WelvavexBaseApplication.fontName, this.getActivity()));
            toolButton.setOnCheckedChangeListener(this);
            // Applies the toggle's current state before the data changes: checked hides the
            // in-progress list.
            updateListVisibility(toolButton, toolButton.isChecked());
            int size = 0;
            // A null or empty list shows the "no result" text and makes the toggle invisible while
            // it keeps its space. Size stays 0, so the header gets no count.
            if (records == null || records.size() == 0) {
                text.setVisibility(View.VISIBLE);
                toolButton.setVisibility(View.INVISIBLE);
            } else {
                text.setVisibility(View.GONE);
                toolButton.setVisibility(View.VISIBLE);
                size = records.size();
            }
            setHeaderText(header, activity.getString(R.string.Record_Header_Inprogress), size);
            ListView list = (ListView) this.getView()
                    .findViewById(R.id.record_progress_list);
            ListAdapter adapter = list.getAdapter();
            // An existing RecordTextAdapter is updated in place, and a missing adapter is created.
            // An adapter of any other type is left as it is.
            if (adapter instanceof RecordTextAdapter) {
                ((RecordTextAdapter) adapter).setRecords(records);
            } else if (adapter == null) {
                list.setAdapter(new RecordTextAdapter(activity, records));
            }
            list.setClickable(true);
            if (list.getOnItemSelectedListener() == null) {
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent,
                            final View view, final int position, final long id) {
                        final Adapter adapter = parent.getAdapter();
                        if (adapter instanceof RecordTextAdapter) {
                            Record recView = (Record) ((RecordTextAdapter) adapter)
                                    .getItem(position);
                            // Records a resume analytics event, then opens the preview with false,
                            // the flag passed for in-progress rows.
                            activity
                                    .trackEvent(
                                            R.string.Analytics_Category_Record,
                                            R.string.Analytics_Action_Resume);
                            ((RecordListActivity) RecordListFragment.this
                                    .getActivity())
                                    .openRecordPreview(
                                            recView.getId(),
                                            false, recView.getName(),
                                            recView.getRemoteId(),
                                            recView.getStatus());
                        }
                    }
                });
            }
        } else {
            Log.e(TAG, "fragment is not added while calling setInProgressRecordList");
        }
    }

    /**
     * Update Completed Record List if List Fragment is active.
     * @param records The new list.
     */
    public void setCompletedRecords(final List<Record> records) {
        // Returns early, logging only, unless isAdded() is true and getActivity() is non-null.
        if (!this.isAdded() || this.getActivity() == null) {
            Log.e(TAG, "fragment is not added while calling setCompleteRecordList");
            return;
        }
        final RecordListActivity activity = (RecordListActivity) getActivity();
        TextView header = (TextView) getView().findViewById(R.id.header_completed);
        ToggleButton toolButton = (ToggleButton) getView().findViewById(R.id.hide_CompleteRecord);
        toolButton.setTypeface(TypefaceLoader.getTypeface(
                WelvavexBaseApplication.fontName, this.getActivity()));
        toolButton.setOnCheckedChangeListener(this);
        // Binds the main swipe layout if it is not yet set, so the non-empty branch below can make
        // it visible.
        if (inProgressRefresh == null) {
            this.inProgressRefresh = (SwipeRefreshLayout) getView().findViewById(
                    R.id.swipe_container);
        }
        updateListVisibility(toolButton, toolButton.isChecked());
        int size = 0;
        if (records == null || records.size() == 0) {
            // record list empty
            noResultStub.setVisibility(View.VISIBLE);
            TextView label = (TextView) getView().findViewById(R.id.no_results_label);
            label.setText(getString(R.string.No_Records_Found));
            label.setVisibility(View.VISIBLE);
            // completedRefresh is assigned only in this branch, so it stays null until an empty
            // completed list has been shown. hideRefresh guards against that null.
            completedRefresh = (SwipeRefreshLayout) getView()
                    .findViewById(R.id.swipe_container_noresult);
            completedRefresh.setVisibility(View.VISIBLE);
            setupSwipeLayout(completedRefresh);
            toolButton.setVisibility(View.INVISIBLE);
        } else {
            // A non-empty list hides the no-result view and shows the main swipe layout with its
            // toggle.
            noResultStub.setVisibility(View.GONE);
            inProgressRefresh.setVisibility(View.VISIBLE);
            toolButton.setVisibility(View.VISIBLE);
            size = records.size();
        }
        setHeaderText(header, activity.getString(R.string.Record_Header_Complete), size);
        ListView list = (ListView) getView().findViewById(
                R.id.record_completed_list);
        ListAdapter adapter = list.getAdapter();
        // Uses the same reuse rule as the in-progress list, but with RecordListAdapter.
        if (adapter instanceof RecordListAdapter) {
            ((RecordListAdapter) adapter).setRecords(records);
        } else if (adapter == null) {
            list.setAdapter(new RecordListAdapter(activity,
                    records));
        }
        if (list.getOnItemSelectedListener() == null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent,
                        final View view, final int position, final long id) {
                    final Adapter adapter = parent.getAdapter();
                    if (adapter instanceof RecordListAdapter) {
                        Record recView = (Record) ((RecordListAdapter) adapter)
                                .getItem(position);
                        // Completed rows open the preview with true and, unlike in-progress rows,
                        // record no analytics event.
                        activity.openRecordPreview(recView.getId(),
                                true, recView.getName(),
                                recView.getRemoteId(),
                                recView.getStatus());
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saved start and stop times are reloaded on every onResume() call, so the button reflects the
        // latest picker choice.
        long start = DatePickerActivity.loadSavedTime(true,
                "start_time", getActivity());
        // Reloaded on each resume, so the button shows the range last stored by the date picker.
        long end = DatePickerActivity.loadSavedTime(false,
                "stop_time", getActivity());
        updateDateSelection(start, end);
    }
    
    /**
     * Update the list header.
     * @param view The header view.
     * @param text The header text.
     * @param size The size of list.
     */
    private void setHeaderText(TextView view, String text, int size) {
        // Appends the count only when it is non-zero. For example, size 3 gives "text (3)", and
        // size 0 gives just "text".
        StringBuilder sb = new StringBuilder();
        sb.append(text);
        if (size != 0) {
            sb.append(" (").append(size).append(")");
        }
        view.setText(sb.toString());
    }

    /**
     * Stop the refresh indicator of both swipe layouts.
     */
    public void stopRefreshing() {
        // Either layout may still be null, for example completedRefresh before any empty list has
        // been shown, so both calls go through hideRefresh.
        hideRefresh(this.inProgressRefresh);
        hideRefresh(this.completedRefresh);

    }

    /**
     * Hide the Progress view if visible.
     * @param layout The layout.
     */
    private void hideRefresh(final SwipeRefreshLayout layout) {
        if(layout != null) {
            layout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Without a network, the user is told and the indicator is stopped at once. Otherwise the
        // sync runs without the download message, and the indicator stays until stopRefreshing is
        // called.
        if (!AndroidUtils.isNetworkAvailable(this.getActivity()
                .getApplicationContext())) {
            showMessage(R.string.no_network_available);
            this.stopRefreshing();
            return;
        }
        this.syncRecords(false);
    }

    /**
     * Actually sync records.
     * @param interactive Whether to show a download message.
     */
    public void syncRecords(final boolean interactive) {
        // Does nothing, and shows no message, when no network is available.
        if (AndroidUtils.isNetworkAvailable(this.getActivity()
                .getApplicationContext())) {
            if (interactive) {
                showMessage(R.string.Task_Download);
            }
            BackgroundServiceScheduler.getInstance(
                    this.getActivity().getApplicationContext())
                    .rescheduleService(1007, true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton group, boolean arg1) {
        // Both toggles share this listener, and updateListVisibility picks the list from the
        // toggle's id.
        updateListVisibility(group, arg1);
    }
    
    /**
     * The hide_Inprogress toggle controls the in-progress list, and any other toggle controls the
     * completed list. Checked hides the list (GONE) and unchecked shows it.
     */
    private void updateListVisibility(CompoundButton group, boolean arg1) {
        int listId = R.id.record_completed_list;
        if (R.id.hide_Inprogress == group.getId()) {
            listId = R.id.record_progress_list;
        }
        ((ListView) getView().findViewById(listId)).setVisibility(arg1?View.GONE:View.VISIBLE);
    }
}
