/*
 * Screen for showing or hiding categories per template. onCreate attaches
 * TemplateCustomizationFragment, registers with recordManager and queries records for editing. The
 * template and category list that arrive in onOptions are handed to the fragment. Filter callbacks
 * are forwarded to the fragment, and saving a template queries its category items through
 * recordManager. The listener stays registered from onCreate until onDestroy, so callbacks can
 * arrive while the screen is stopped.
 */
package com.welvavex.ag.nabu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.entity.Category;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.fragment.TemplateCustomizationFragment;
import com.welvavex.ag.nabu.record.FilterListener;
import com.welvavex.ag.nabu.record.RecordDataListener;
import com.welvavex.ag.nabu.record.RecordListener;
import com.welvavex.ag.nabu.record.filter.FilterItem;
import com.welvavex.ag.nabu.record.view.Record;
import com.welvavex.ag.nabu.record.view.TemplateHolder;

import java.util.LinkedHashMap;
import java.util.List;

public class TemplateCustomizationActivity extends NabuBaseActivity implements FilterListener, RecordDataListener {

	public static final String TAG = TemplateCustomizationActivity.class.getSimpleName();
	public static final String EXTRA_FRAGMENT_TAG = "templateCustomizationFragment";

	/**
	 * Reused from the fragment manager after recreation, so callbacks reach the live fragment
	 * instead of a detached one.
	 */
	private transient TemplateCustomizationFragment customizationFragment = null;

	/**
	 * called when the activity is first created. this is where you should do all of your normal static set up: create
	 * views, bind data to lists, and so on. this method is passed a bundle object containing the activity's previous
	 * state, if that state was captured. always followed by onstart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_customization);
		organizationId = session.getOrganizationId();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		android.widget.TextView tv_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		tv_title.setText(R.string.Category_Show_Hide_Title);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A fragment restored under the tag is reused. A new one is created and added only on a
		// first create.
		customizationFragment = (TemplateCustomizationFragment) fragmentManager.findFragmentByTag(EXTRA_FRAGMENT_TAG);
		if (customizationFragment == null) {
			customizationFragment = TemplateCustomizationFragment.newInstance();
			transaction.add(R.id.template_customization, customizationFragment, EXTRA_FRAGMENT_TAG);
			transaction.commit();
		}

		// The listener is registered before the query, so the reply is not missed.
		recordManager.addListener((RecordListener) this);
		recordManager.queryRecordsForEdit(getOrganizationId(), this);
	}

	@Override
	public void onItems(List<Template> templates) {
	}

	@Override
	public void onViews(List<Record> inProgress, List<Record> completed) {
	}

	@Override
	public void onOptions(List<TemplateHolder> templateCategoryList) {
		// A null list is logged and dropped. An empty list is passed on to the fragment.
		if (templateCategoryList == null) {
			Log.e(TAG, "onTemplateCategoriesUpdate list null");
		} else {
			if (customizationFragment != null) {
				customizationFragment.setTemplateEntries(templateCategoryList);
			}
		}
	}

	@Override
	protected void onDestroy() {
		recordManager.removeListener(this);

		super.onDestroy();
	}

	/**
	 * Asks the fragment for the template's Long-keyed category map; LinkedHashMap keeps its
	 * insertion order for the query. A null map skips the query.
	 */
	public void saveTemplateCategories(Template template) {
		LinkedHashMap<Long, Category> categories = customizationFragment.getCategoryMapForTemplate(template);
		if (categories != null) {
			recordManager.queryCategoryItems(getOrganizationId(), this, categories);
		}
	}

	@Override
	public void onFiltersChanged(List<FilterItem> filterItems) {
		// Dropped if the fragment has not been set; the same guard applies to onFilterItemChanged.
		if (customizationFragment != null) {
			customizationFragment.postCategoryList(filterItems);
		}
	}

	public void onFilterItemChanged(FilterItem filterItem) {
		if (customizationFragment != null) {
			customizationFragment.recordFilter(filterItem);
		}
	}


	@Override
	public void onRecordItem(int action, Record2 record) {}

	@Override
	public void onRecord(Record2 record) {}

}
