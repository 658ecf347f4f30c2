/*
 * Lets the user pick a record template from a spinner and returns the chosen id to the caller. The
 * starting choice is the id saved in default SharedPreferences, or the saved-instance value after
 * recreation. On resume the activity registers with recordManager and queries records for the
 * current org. onItems stores the template list and posts to a Handler that fills the spinner on
 * the thread that built the activity. Pressing done saves the id, clears DatePickerActivity's
 * saved times, logs an analytics action and finishes with RESULT_OK.
 */
package com.welvavex.ag.nabu.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.DatePickerActivity;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.record.RecordDataListener;
import com.welvavex.ag.nabu.record.RecordListener;
import com.welvavex.ag.nabu.record.view.Record;
import com.welvavex.ag.nabu.record.view.TemplateHolder;
import com.welvavex.ag.nabu.record.view.TemplateSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TemplateSelector extends NabuBaseActivity implements
        AdapterView.OnItemSelectedListener, RecordDataListener {
    public static final String SELECTED_TEMPLATE_ID_KEY = "selected_template_id";

    private static final String TAG = TemplateSelector.class.getSimpleName();
    private transient Spinner templateSpinner = null;
    private transient List<Template> templates = null;

    private transient boolean initialSelectionPending = false;

    /**
     * Replaced in onCreate by the saved preference, which is 0 when nothing was stored.
     */
    private transient long selectedTemplateId = -1;
    /**
     * Keeps its previous value when no template id matches selectedTemplateId.
     */
    private transient int selectedPosition = 0; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationEnabled(false);
        setContentView(R.layout.templater_selector);
        // Set up the toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            TextView tv = (TextView)toolbar.findViewById(R.id.toolbar_title);
            tv.setText(R.string.Select_Record_Type);
        templateSpinner = (Spinner) findViewById(R.id.spinner);
        selectedTemplateId = getSavedTemplateId(this);
        // A saved-instance value takes precedence over the preference.
        if (savedInstanceState != null)
            selectedTemplateId = savedInstanceState.getLong(SELECTED_TEMPLATE_ID_KEY);
    }

    @Override
    protected void onResume() {
        // Registered here and removed in onPause, so record callbacks reach this activity only
        // while it is resumed; this activity is also passed as the data listener for the org's
        // query.
        recordManager.addListener((RecordListener) this);
        recordManager.queryRecords(getOrgId(), this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        recordManager.removeListener(this);
        super.onPause();
    }

    @Override
    public void onItems(List<Template> t) {
        // A null list is only logged; the spinner keeps whatever it showed before.
        if (t == null)
            Log.e(TAG, "onTemplateDataUpdate template list null");
        else {
            templates = t;
            // No message is posted once the activity is finishing, so the handler does not fill a
            // spinner on a closing screen.
            if (!isFinishing())
                updateHandler.sendEmptyMessage(1);
        }
    }

    private Handler updateHandler = new Handler() {

        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            // Finds the row whose id matches selectedTemplateId, e.g. saved id 7 among ids [3, 7,
            // 9] gives position 1.
            List<String> values = new ArrayList<String>(templates.size());
            for (int index = 0; index < templates.size(); index++) {
            	values.add(translate(templates.get(index).getDisplayName()));
                if (selectedTemplateId == templates.get(index).getId().longValue()) 
                selectedPosition = index;
            }
            
            TemplateSpinnerAdapter adapter = new TemplateSpinnerAdapter(
                    TemplateSelector.this, android.R.layout.simple_spinner_item,templates,getResources().getColor(android.R.color.black)); 
            adapter.setDropDownViewResource(R.layout.template_spinner_item);
            templateSpinner.setAdapter(adapter);
            // The matching row is selected before the listener is attached, and
            // initialSelectionPending marks that the next onItemSelected comes from this setup.
            templateSpinner.setSelection(selectedPosition);
            templateSpinner.setOnItemSelectedListener(TemplateSelector.this);
            initialSelectionPending = true;
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // The position indexes templates directly, which holds because the adapter was built from
        // that same list.
        Template template = templates.get(position);
        selectedPosition = position;
        selectedTemplateId = template.getId();
        if (initialSelectionPending) {
            initialSelectionPending = false;
        } 
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Losing the selection cancels the whole picker.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.done_btn:
            // The id is written to preferences and the saved times are cleared even when the
            // checks below then leave the switch.
            saveSelectedTemplate(selectedTemplateId);
            DatePickerActivity.clearSavedTimes(this);
            Intent data = new Intent();
            StringBuilder sb = new StringBuilder();
        	String jobAction = getString(R.string.Analytics_Action_Record_Created);
			// Every '@' becomes 's' before the text is used as a String.format pattern, so a
			// placeholder written as %@ becomes %s.
			if (jobAction.contains("@")) {
				jobAction=jobAction.replace("@", "s");
			}
			// With no templates or an out-of-range position, the switch exits without setting a
			// result or finishing, leaving the picker open.
			if (null == templates || (templates).size() == 0) {
				break;
			}
			if (selectedPosition >= (templates).size()) {
				break;
			}
		if (null != templates) {
            Template t = (templates).get(selectedPosition);
            if (t != null) {
            	// The analytics label uses the English display name, so logged actions do not
            	// depend on the device language.
            	String template = translateForLocale(Locale.ENGLISH,t.getDisplayName());
            	sb.append(String.format(jobAction, template));
            }}
			trackAction(getString(R.string.Analytics_Category_Record),sb.toString());
            data.putExtra(SELECTED_TEMPLATE_ID_KEY, selectedTemplateId);
            setResult(RESULT_OK, data);
            finish();
            default:
            	break;
        }
    }

    private void saveSelectedTemplate(long templateId) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(SELECTED_TEMPLATE_ID_KEY, templateId);
        editor.commit();
    }

    public static long getSavedTemplateId(Context context) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Returns 0 when no id has been stored.
        return sharedPref.getLong(SELECTED_TEMPLATE_ID_KEY, 0);
    }

    public static void clearSavedTemplate(Context context) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Writes 0 instead of removing the key, so callers of getSavedTemplateId see the same
        // value as when nothing was ever stored.
        editor.putLong(SELECTED_TEMPLATE_ID_KEY, 0);
        editor.commit();
    }

    @Override
	protected String getAnalyticsScreenName() {
    	return getString(R.string.Analytics_Screen_TemplateList);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate, where it overrides the preference value.
		outState.putLong(SELECTED_TEMPLATE_ID_KEY, selectedTemplateId);
	}

	@Override
	public void onViews(List<Record> views, List<Record> otherViews) {
		
	}

	@Override
	public void onRecordItem(int index, Record2 r) {
		
	}

	@Override
	public void onRecord(Record2 record) {
		
	}

	@Override
	public void onOptions(
			List<TemplateHolder> optionsToTemplateIdsMap) {
		
	}
}
