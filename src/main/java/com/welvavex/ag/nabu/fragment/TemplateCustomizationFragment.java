/*
 * Lets the user pick a template in a spinner, check or uncheck that template's categories, and
 * save the results as per-category flag values. setTemplateEntries fills the template list and
 * posts MSG_TEMPLATES, and the handler then builds the spinner. postCategoryList posts
 * MSG_CATEGORIES, and the handler shows those rows after reapplying the check states kept in
 * selectedFilters. Row clicks toggle items and record them in that map, which survives recreation
 * through the bundle together with selectedTemplateId. Save runs on a named background thread that
 * sets or clears flag bit 8 for each category and writes the records in one call.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.TemplateCustomizationActivity;
import com.welvavex.ag.nabu.dao.CategoryDao;
import com.welvavex.ag.nabu.dialog.TemplateSelector;
import com.welvavex.ag.nabu.entity.Category;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.entity.TemplateCategoryCustomization;
import com.welvavex.ag.nabu.record.filter.FilterAdapter;
import com.welvavex.ag.nabu.record.filter.FilterItem;
import com.welvavex.ag.nabu.record.filter.FilterViewHolder;
import com.welvavex.ag.nabu.record.view.TemplateHolder;
import com.welvavex.ag.nabu.record.view.TemplateSpinnerAdapter;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

public class TemplateCustomizationFragment extends NabuBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = TemplateCustomizationFragment.class.getSimpleName();

    /**
     * Column name of the CategoryDao flags property, used as the property key when customization
     * records are looked up and created.
     */
    public static final String categoryProperty = CategoryDao.Properties.flagsProperty.columnName;

    private transient Spinner spinner = null;

    /**
     * Spinner positions index this list, since the spinner adapter is built from it and
     * onItemSelected reads it by position.
     */
    private transient List<Template> templates = null;
    private transient List<TemplateHolder> templateEntries = null;
    private transient Template selectedTemplate = null;
    private transient boolean spinnerReady = false;

    private transient ListView categoryList = null;
    private FilterAdapter categoryAdapter = null;

    /**
     * -1 means no template has been chosen yet, and the handler then falls back to the id saved by
     * TemplateSelector.
     */
    private transient long selectedTemplateId = -1;
    /**
     * Maps a category id string (FilterItem.getValue()) to its checked state, in key order; null
     * until the first click or restore.
     */
    private transient TreeMap<String, Boolean> selectedFilters = null;

    private static final String SAVE_THREAD_NAME = "save_customization_thread";

    private static final String KEY_CATEGORY_FILTERS = "category_FilterItems";
    private static final String KEY_SELECTED_TEMPLATE = "selected_template";

    private static final int MSG_TEMPLATES = 1, MSG_CATEGORIES = 2;

    /**
     * A Handler made with the no-argument constructor runs handleMessage on the looper of the
     * thread that created it, so posted spinner and list updates run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while isAdded() is false are dropped and never replayed.
            if (!isAdded()) {
                return;
            }

            // Stays 0 when no template id matches, so the spinner then shows the first template.
            int spinnerSelection = 0;

            if (msg.what == MSG_TEMPLATES) {
                ArrayList<String> spinnerItems = new ArrayList<>(templates.size());
                // After recreation this holds the restored id; on first display it is -1, so the
                // stored selector id is used instead.
                long t = selectedTemplateId;
                if (t == -1) {
                    t = TemplateSelector.getSavedTemplateId(getActivity());
                }
                for (int i = 0; i < templates.size(); i++) {
                    Template temp = templates.get(i);
                    spinnerItems.add(temp.getDisplayName());
                    if (t == temp.getId()) {
                        spinnerSelection = i;
                    }
                }

                TemplateSpinnerAdapter templateAdapter = new TemplateSpinnerAdapter((NabuBaseActivity) getActivity(),
                        android.R.layout.simple_spinner_item, templates, getResources().getColor(android.R.color.black));
                templateAdapter.setDropDownViewResource(R.layout.template_spinner_item);
                spinner.setAdapter(templateAdapter);
                spinner.setSelection(spinnerSelection);
                spinner.setOnItemSelectedListener(TemplateCustomizationFragment.this);
                spinnerReady = true;

            } else if (msg.what == MSG_CATEGORIES) {
                // The sender must pass an ArrayList, or this cast throws ClassCastException.
                ArrayList<FilterItem> items = (ArrayList<FilterItem>) msg.obj;
                showCategories(items);
            }
        }
    };

    public static TemplateCustomizationFragment newInstance() {
        return new TemplateCustomizationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_template_customization, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        spinner = (Spinner) (getView().findViewById(R.id.spinner));
        categoryList = (ListView) (getView().findViewById(R.id.categoryList));

        ((Button) getView().findViewById(R.id.saveBtn)).setOnClickListener(this);
        ((Button) getView().findViewById(R.id.cancelBtn)).setOnClickListener(this);

        // Restores the chosen template and the check states recorded before recreation.
        if (savedInstanceState != null) {
            selectedTemplateId = savedInstanceState.getLong(KEY_SELECTED_TEMPLATE, -1L);
            Serializable serializable = savedInstanceState.getSerializable(KEY_CATEGORY_FILTERS);
            if (serializable != null) {
                // The map can come back from the bundle as a HashMap or a TreeMap; a HashMap is
                // copied into a TreeMap so the field's type and key order hold.
                if (serializable instanceof HashMap) {
                    selectedFilters = new TreeMap<>((HashMap<String, Boolean>) serializable);
                } else if (serializable instanceof TreeMap) {
                    selectedFilters = (TreeMap<String, Boolean>) serializable;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared with the view so the next showCategories creates an adapter for the new ListView
        // rather than updating one bound to the destroyed list.
        categoryAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedTemplate = this.templates.get(position);

        // Saved check states belong to one template's categories, so they are cleared when the
        // template changes. Reselecting the same id, as on a restore, keeps them so they can be
        // reapplied.
        if (this.selectedTemplateId != selectedTemplate.getId()) {
            if (selectedFilters != null) {
                selectedFilters.clear();
            }
        }
        this.selectedTemplateId = selectedTemplate.getId();

        // The host must be a TemplateCustomizationActivity, or this cast throws.
        TemplateCustomizationActivity activity = (TemplateCustomizationActivity) getActivity();
        activity.saveTemplateCategories(this.selectedTemplate);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void setTemplateEntries(List<TemplateHolder> templateEntries) {
        // Null or empty input leaves the current lists unchanged and posts no message.
        if (templateEntries == null || templateEntries.size() == 0) {
            return;
        }

        this.templateEntries = templateEntries;

        if (this.templates == null) {
            this.templates = new ArrayList<>(this.templateEntries.size());
        }

        // Templates are added in entry order, which the spinner's position mapping relies on.
        for (TemplateHolder templateEntry : this.templateEntries) {
            this.templates.add(templateEntry.getTemplate());
        }

        handler.sendEmptyMessage(MSG_TEMPLATES);
    }

    private void showCategories(ArrayList<FilterItem> listItems) {
        // Null or empty input leaves any rows already shown unchanged.
        if (listItems == null || listItems.size() == 0) {
            Log.i(TAG, "showCategoryList - listItems null or empty ");
            return;
        }

        // Reapplies recorded choices before the rows are shown. For example, with {"12"=false},
        // the item whose value is "12" is unchecked; keys matching no item are ignored.
        if (this.selectedFilters != null) {
            // the search starts from the top of the list for each saved filter
            for (String selectedFilterId : this.selectedFilters.keySet()) {
                for (int i = 0; i < listItems.size(); i++) {
                    FilterItem filterItem = listItems.get(i);
                    String itemCategoryId = filterItem.getValue();
                    String selectedFilterItem = selectedFilterId;
                    if (selectedFilterItem.equals(itemCategoryId)) {
                        filterItem.setChecked(selectedFilters.get(selectedFilterId));
                        break;
                    }
                }
            }
        }
        // The first call creates the adapter and the click listener; later calls only swap the
        // rows.
        if (this.categoryAdapter == null) {
            this.categoryAdapter = new FilterAdapter(getActivity(), listItems, categoryList);
            categoryList.setAdapter(this.categoryAdapter);
            categoryList.setOnItemClickListener(this);
        } else {
            this.categoryAdapter.setItems(listItems);
        }
    }

    /**
     * Scans the entries for one whose id equals the template's id; the last match wins. Returns
     * null for a null template or when no entry matches.
     */
    public LinkedHashMap<Long, Category> getCategoryMapForTemplate(Template template) {
        if (template == null) {
            Log.i(TAG, "getCategoryMapForTemplate - template is null");
            return null;
        }

        LinkedHashMap<Long, Category> catMap = null;

        for (TemplateHolder templateEntry : this.templateEntries) {
            long templateId = templateEntry.getId();
            long selectedTemplateId = template.getId();
            if (templateId == selectedTemplateId) {
                catMap = templateEntry.getEntries();
            }
        }
        return catMap;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
        FilterAdapter adapter = (FilterAdapter) adapterView.getAdapter();
        // The item is looked up by the row id cast to int, not by pos.
        FilterItem item = adapter.getItemAt((int) id);

        // A locked item that is checked cannot be unchecked, but a locked item that is unchecked
        // can still be checked.
        if (item.isLocked() && item.isChecked()) {
            return; // can't uncheck unconditionally selected items
        }

        if (!item.isEnabled()) {
            return;
        }

        item.toggle();
        FilterViewHolder holder = (FilterViewHolder) v.getTag();
        // The visible checkbox is set at once, and the adapter is then told to refresh all rows.
        holder.getCheckBox().setChecked(item.isChecked());
        adapter.notifyDataSetChanged();
        // Recording the click keeps the choice across recreation and across a later category
        // reload.
        recordFilter(item);
    }

    /**
     * Creates the map on first use; a later click on the same value overwrites the earlier state,
     * and null items are ignored.
     */
    public void recordFilter(FilterItem item) {
        if (item != null) {
            if (this.selectedFilters == null) {
                selectedFilters = new TreeMap<>();
            }
            selectedFilters.put(item.getValue(), item.isChecked());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                getActivity().finish();
                break;

            case R.id.saveBtn:
                final NabuBaseActivity activity = (NabuBaseActivity) getActivity();
                // The progress indicator shown here is hidden in the finally block of
                // saveCustomizationInBackground.
                activity.showProgress(R.string.Processing);

                activity.trackEvent(R.string.Analytics_Category_Settings, R.string.Analytics_Action_Change_Category);
                saveCustomization();
                break;

            default:
                break;
        }
    }

    /***********
     * Save configuration
     **********/
    private void saveCustomization() {

        // When a thread with this name is already running, no second save starts; that running
        // thread's finally block hides the progress.
        if (!AndroidUtils.isThreadRunning(SAVE_THREAD_NAME)) {
            Thread save_CustomizationThread = new Thread() {
                @Override
                public void run() {
                    saveCustomizationInBackground();
                }
            };
            save_CustomizationThread.setName(SAVE_THREAD_NAME);
            save_CustomizationThread.start();
        }
    }

    /**
     * Builds one TemplateCategoryCustomization per category row with its updated flags and saves
     * them together. saved turns true only once the write returns, so any exception or early
     * return shows no saved message.
     */
    private void saveCustomizationInBackground() {
        boolean saved = false;
        try {
            //update category flags
            List<TemplateCategoryCustomization> catList = null;
            LinkedHashMap<Long, Category> templateCategories = getCategoryMapForTemplate(selectedTemplate);
            // With no adapter nothing is written, but the finally block still hides the progress.
            if (this.categoryList.getAdapter() == null) {
                return;
            }
            for (int position = 0; position < this.categoryList.getAdapter().getCount(); position++) {
                FilterItem holder = (FilterItem) categoryList.getAdapter().getItem(position);
                if (holder == null) {
                    continue;
                }

                // A non-numeric item value throws NumberFormatException here, which ends the save
                // with saved still false.
                long categoryId = Long.parseLong(holder.getValue());
                TemplateCategoryCustomization templateCategory = database.findCategoryCustomization(categoryId,
                        categoryProperty);

                // Used as the default flags for a category that has no stored record yet.
                Category catData = templateCategories.get(categoryId);
                int catFlags = catData.getSortOrder();

                boolean checked = holder.isChecked();
                // Three cases: an unchecked category with no record gets a new record starting
                // from the default flags; an existing record starts from its stored value; a
                // checked category with no record gets none and is not saved.
                if (templateCategory == null && !checked) {
                    //record doesn't yet exist for this unchecked category. create by default settings
                    templateCategory = new TemplateCategoryCustomization();
                    templateCategory.setCategoryId(categoryId);
                    templateCategory.setProperty(categoryProperty);
                } else if (templateCategory != null) {
                    catFlags = Integer.parseInt(templateCategory.getValue());
                }
                //update catFlags: flag bit 8 follows the checked state
                if (checked) {
                    catFlags = catFlags | 8;
                } else if ((catFlags & 8) != 0) {
                    catFlags = catFlags ^ 8;
                }

                if (catList == null) {
                    catList = new ArrayList<>();
                }

                // Skips checked categories that had no stored record.
                if (templateCategory != null) {
                    templateCategory.setValue(String.valueOf(catFlags));
                    catList.add(templateCategory);
                }
            }

            database.saveCategoryCustomizations(catList);
            saved = true;
        } finally {
            // Runs on every exit, including the early return and exceptions, so the progress shown
            // by the save button is hidden on the UI thread while an activity is attached.
            final NabuBaseActivity activity = (NabuBaseActivity) getActivity();
            final boolean done = saved;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress();
                        if (done) {
                            activity.showMessage(R.string.Customization_Saved);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so onActivityCreated can restore the template and the check states.
        outState.putLong(KEY_SELECTED_TEMPLATE, selectedTemplateId);
        outState.putSerializable(KEY_CATEGORY_FILTERS, selectedFilters);
    }

    /**
     * Hands the rows to the handler, which shows them through showCategories; listItems must be an
     * ArrayList because of the cast there.
     */
    public void postCategoryList(List<FilterItem> listItems) {
        Message msg = new Message();
        msg.obj = listItems;
        msg.what = MSG_CATEGORIES;
        handler.sendMessage(msg);
    }

}
