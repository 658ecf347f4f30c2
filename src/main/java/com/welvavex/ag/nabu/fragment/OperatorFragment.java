/*
 * Builds the add-operator form and saves a new operator through the sync manager. Each onResume
 * starts a named background thread (run) that loads job titles for the activity's organisation
 * into jobTitles and then messages titleHandler. The handler fills the spinner with a leading "no
 * title" entry and restores selectedTitlePosition. Done validates the form and starts a SyncTask
 * with this fragment registered as listener; the sync callbacks unregister it, hide progress, show
 * a message and, on progress, finish the activity. Cancel finishes with RESULT_CANCELED, and the
 * manager link opens the pick list.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.activity.PickListActivity;
import com.welvavex.ag.nabu.cloud.operator.model.OperatorRecord;
import com.welvavex.ag.nabu.entity.JobTitle;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.record.view.KeyboardDetectorEditText;
import com.welvavex.ag.nabu.sync.SyncListener;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for adding operator.
 */
public class OperatorFragment extends NabuBaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SyncListener, Runnable {
    /**
     * This is to identify the PickList activity in onActivityResult.
     */
    public static final int PICK_LIST_REQUEST_CODE = 1000;

    /**
     * Constant for job title thread.
     */
    private static final String JOB_TITLE_THREAD_NAME = "jobtitlefetchthread";

    /**
     * Job title selector.
     */
    private transient Spinner titleSpinner = null;
    
    /**
     * Job title list.
     */
    private List<JobTitle> jobTitles = null;

    /**
     * Selected title.
     */
    int selectedTitlePosition = 0;
    
    /**
     * Handler to call after fetching job titles.
     */
    private Handler titleHandler = new Handler() {
        // Runs on the thread whose Looper was current when the fragment was constructed, after
        // run() has filled jobTitles. The adapter list holds one more entry than jobTitles because
        // index 0 is the "no title" placeholder, so spinner position p shows jobTitles[p - 1].
        @Override
        public void handleMessage(Message msg) {
            NabuBaseActivity nba = (NabuBaseActivity) getActivity();
            nba.hideProgress();
            List<String> details = new ArrayList<String>(jobTitles.size()+1);
            details.add(getString(R.string.No_title));
            for (int i = 0; i < jobTitles.size(); i++) {
                details.add(jobTitles.get(i).getTitle());
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_item, details);

            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            titleSpinner.setAdapter(dataAdapter);
            // Re-applies the stored position, so a title chosen before a re-fetch in onResume
            // stays selected.
            titleSpinner.setSelection(selectedTitlePosition);
            titleSpinner
                    .setOnItemSelectedListener(OperatorFragment.this);

        }
    };

    @Override
    public void onAttach(Activity actv) {
        super.onAttach(actv);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_operator, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar actionBar = (Toolbar) getView().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(actionBar);
        // Only the top padding is set, taken from a dimension resource; the other three sides are
        // zeroed.
        actionBar.setPadding(0,
                getResources().getDimensionPixelSize(R.dimen.app_bar_top_padding), 0, 0);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView costUnit = (TextView) getView().findViewById(R.id.cost_unit);
        costUnit.setText(NabuSettingsActivity.formatUnitLabel(getActivity(),
                10, null, -1.0));
        this.titleSpinner = (Spinner) getView().findViewById(R.id.edTitle);
        KeyboardDetectorEditText costText = (KeyboardDetectorEditText) getView().findViewById(R.id.ed_operator_cost);
        costText.setMaxAllowedCharacter("19.2", 4);
        TextView tv = (TextView) getView().findViewById(R.id.managerjob);
        // Wraps the label's current text in an UnderlineSpan that covers it from 0 to its full
        // length.
        SpannableString ss = new SpannableString(tv.getText().toString());
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);          
        tv.setText(ss);           
        findAndSetText(R.id.tv_titletext, R.string.Title_Add_Operator);
        setTextClickListener(R.id.btn_right, R.string.f_done_btn, this);
        setTextClickListener(R.id.btn_left, R.string.f_cancel_btn, this);
        // Clicks on this label are routed to onClick, which opens the pick list.
        getView().findViewById(R.id.managerjob).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        NabuBaseActivity activity = (NabuBaseActivity) getActivity();

        switch (view.getId()) {
        case R.id.btn_right:
            saveOperator();
            break;
        case R.id.managerjob:
            final Intent intent = new Intent(activity, PickListActivity.class);
            intent.putExtra("org_id", activity.getOrgId());
            // A read-only profile gets neither extra. Otherwise additions are allowed, and
            // deletions are allowed only when canDeleteItems also agrees.
            if (!activity.userProfile.isReadOnly()) {
                intent.putExtra(
                        "picklist_addition", true);
                if (NabuBaseActivity.canDeleteItems(activity)) {
                    intent.putExtra(
                            "deleted", true);
                }
            }
            intent.putExtra("picklist_type",
                    PICK_LIST_REQUEST_CODE);
            // Started through the activity rather than the fragment, so the result is delivered to
            // the activity's onActivityResult first.
            activity.startActivityForResult(intent, PICK_LIST_REQUEST_CODE);
            break;
        case R.id.btn_left:
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            break;
        default:
            break;
        }
    }

    /**
     * Save the Operator. Validates all the user inputs. 
     * If successful, Insert a new Operator to backend through Sync Manager. 
     */
    private void saveOperator() {

        TextView firstName = (TextView) getView().findViewById(R.id.edFirstName);
        TextView lastName = (TextView) getView().findViewById(R.id.edLastName);
        TextView loginName = (TextView) getView().findViewById(R.id.edLoginName);
        TextView epaNum = (TextView) getView().findViewById(R.id.edepaNum);
        CheckBox checkBox = (CheckBox) getView().findViewById(R.id.check_operating);

        // Maps the spinner position back to a title, skipping the placeholder. For example,
        // position 0 keeps the "no title" string, and position 2 reads jobTitles.get(1).
        String title = getString(R.string.No_title);
        if (selectedTitlePosition > 0) {
            title = jobTitles.get(selectedTitlePosition-1).getTitle();
        }
        String fName = firstName.getText().toString();
        String lName = lastName.getText().toString();
        String lgName = loginName.getText().toString();
        String epaNumber = epaNum.getText().toString();
        boolean checkOperatinga = checkBox.isChecked();
        final NabuBaseActivity activity = (NabuBaseActivity) getActivity();
        // Login, last and first name must each contain something other than whitespace; the EPA
        // number and the checkbox are not validated.
        if (isBlank(lgName) || isBlank(lName) || isBlank(fName)) {
            activity.showMessage(R.string.Enter_Valid_Data);
        } else {
            String costText = ((TextView)getView().findViewById(R.id.ed_operator_cost)).getText().toString();
            double cost = 0.0d;
            // A blank cost is saved as 0.0. A non-blank cost that fails to parse shows the error
            // and returns before anything is tracked or synced.
            if (costText.trim().length()!=0) {
                try {
                    cost = parseCost(costText);
                } catch (NumberFormatException e) {
                    activity.showMessage(R.string.Enter_Valid_Data);
                    return;
                }
            }
            activity.trackEvent(
                    R.string.Analytics_Category_New_Entry,
                    R.string.Analytics_Action_New_Operator);
            // create new operator
            OperatorRecord opr = new OperatorRecord(null, lgName, fName, lName, checkOperatinga, epaNumber, title, -1L, 1, cost);
            // The listener is registered before the task starts so no callback is missed. If start
            // throws, the listener is removed and progress hidden so the screen returns to its
            // editable state.
            syncManager.addListener(this);
            SyncTask task = new SyncTask(
                    syncManager, opr, activity.getOrgId());
            activity.showProgress(R.string.Processing);
            try {
                task.start(true);
            } catch (Exception e) {
                e.printStackTrace();
                syncManager.removeListener(this);
                activity.hideProgress();
                activity.showMessage(R.string.error_getting_response);
            }
        }
    }

    /**
     * parse the cost user enters.
     * @param costText
     * @return the parsed cost.
     */
    private double parseCost(String costText) {
        // Normalises the decimal text before parsing. A NumberFormatException from parseDouble
        // reaches saveOperator, which reports invalid data.
        return Double.parseDouble(AndroidUtils.normalizeDecimal(costText));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Job titles are fetched again on every onResume() call.
        fetchJobTitles();
    }
    
    /**
     * Checks if the given string is empty or not.
     * 
     * @param checkString
     *            : String to check.
     * @return true, if string does not contain any information, else false.
     */
    private boolean isBlank(String checkString) {
        // Whitespace-only input counts as blank; a null argument would throw NullPointerException.
        return (checkString.trim().length() == 0);
    }

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for the pick-list request code are consumed here without action; every other
        // code goes to the superclass.
        if (requestCode != PICK_LIST_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Dismiss the dialog.
     */
    private void dismissProgress() {
        // Wraps hideProgress in runOnUiThread so the sync callbacks can call it from any thread.
        final NabuBaseActivity activity = (NabuBaseActivity) getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                activity.hideProgress();
            }
        });
    }
    
    /**
     * Sync start call back.
     */
    @Override
    public void onSyncStart() {
        // This callback unregisters, hides progress and shows the operator "already exists"
        // message, but it does not finish the activity, so the form stays open.
        syncManager.removeListener(this);
        dismissProgress();
        showMessage(joinResourceStrings(R.string.InputField_Operator, R.string.resource_already_exists));
    }

    /**
     * Sync complete call back.
     */
    @Override
    public void onSyncComplete(boolean success, int errorType) {
        // nothing to be done here.
    }

    /**
     * Sync progress call back.
     */
    @Override
    public void onSyncProgress(Object obj, int stage) {
        // Unregisters first, so later sync events do not reach a finishing fragment. Stage 0 with
        // a non-null object reports success, stage 2 reports a response error, and stage 1 reports
        // a local update. Any other stage shows no message, but the activity still finishes.
        syncManager.removeListener(this);
        dismissProgress();
        if (obj != null && stage == 0) {
            showMessage(joinResourceStrings(R.string.InputField_Operator, R.string.resource_sucessfully_added));
        } else if (stage == 2) {
            showMessage(R.string.error_getting_response);
        } else if (stage == 1) {
            showMessage(joinResourceStrings(R.string.InputField_Operator, R.string.resource_locally_updated));
        }
        // The object is cast to Operator for its id. When it is null, -1 is returned; for example,
        // stage 2 with a null object shows the error and returns id -1 with RESULT_OK.
        long objectId = obj != null ? ((Operator) obj).getId(): -1;
        
        NabuBaseActivity activity = (NabuBaseActivity) getActivity();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("new_created_object_id", objectId);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }
    
    /**
     * Fetch the job titles on a background thread unless one is already running.
     */
    private void fetchJobTitles() {
        // Skips starting a second fetch while a thread with the same name is still alive, for
        // example when onResume() runs again quickly.
        if (!AndroidUtils.isThreadRunning(JOB_TITLE_THREAD_NAME)) {
            Thread jobFetchThread = new Thread(this);
            jobFetchThread.setName(JOB_TITLE_THREAD_NAME);
            jobFetchThread.start();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
            long id) {
        // Also stores 0 when the placeholder is picked, which saveOperator treats as "no title".
        selectedTitlePosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        
    }
    @Override
    public void run() {
        NabuBaseActivity activity = (NabuBaseActivity) getActivity();
        // Runs on the background thread started by fetchJobTitles. The list replaces jobTitles,
        // which both the handler and saveOperator index with the placeholder offset; the message
        // value 1 is not read by handleMessage.
        jobTitles = database.getJobTitles(activity.getOrgId());
        this.titleHandler.sendEmptyMessage(1);
    }
}
