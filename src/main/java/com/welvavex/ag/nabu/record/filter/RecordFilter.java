/*
 * Screen where the user picks which templates filter the record list; the choice is kept as
 * comma-separated ids under filter_flags in the default SharedPreferences. On resume it registers
 * with the inherited recordManager and queries records for orgId. Templates come back through
 * onItems and are shown with an "All" item (value "0") first, then one item per template. Row taps
 * and checkbox taps keep "All" in step with the rest, and Done saves the checked values and
 * finishes with RESULT_OK. The static helpers let other code read or reset the saved filter; a
 * missing preference reads as "0".
 */
package com.welvavex.ag.nabu.record.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.record.RecordDataListener;
import com.welvavex.ag.nabu.record.RecordListener;
import com.welvavex.ag.nabu.record.view.Record;
import com.welvavex.ag.nabu.record.view.TemplateHolder;

import java.util.ArrayList;
import java.util.List;

public class RecordFilter extends NabuBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RecordDataListener{
	
	public final static String ALL_VALUE = "0";
	
	private final static String SEPARATOR = ",";
	private final static String FILTER_PREF_KEY = "filter_flags";
	
	private StringBuilder selection = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_filter);
        
        TextView title = (TextView) findViewById(R.id.titletext);
        title.setText(R.string.Filter_by_type);
        
        Button done = (Button) findViewById(R.id.done);
        done.setOnClickListener(this);
    }
	
	@Override
    protected void onResume() {
	    recordManager.addListener((RecordListener)RecordFilter.this);
        recordManager.queryRecords(orgId, RecordFilter.this);
        super.onResume();
    }
	
	@Override
	protected void onPause() {
	    // Pairs with addListener in onResume.
	    recordManager.removeListener(RecordFilter.this);
	    super.onPause();
	}

	/**
	 * 
	 * @param templates
	 */
	private void populateList(List<Template> templates){
		ListView listview1 = (ListView) findViewById(R.id.filterlist1);
    	final ArrayList<FilterItem> items = buildItems(templates);
		final FilterAdapter adapter = new FilterAdapter(this, items, listview1);
    	listview1.setAdapter(adapter);
    	listview1.setOnItemClickListener(this);
	}
	
	/**
	 * 
	 * @param templates
	 * @return the "All" item followed by one item per template, or null if there are no templates
	 */
	private ArrayList<FilterItem> buildItems(List<Template> templates){
		if(templates == null || templates.size() == 0)
			return null;
		final ArrayList<FilterItem> items = new ArrayList<FilterItem>(6);
		final String value = getString(R.string.All);
		// A blank saved string starts every item unchecked here, even though isAllSelected treats
		// blank as all; otherwise "All" follows isAllSelected.
		boolean isAll = false;
		if(!RecordFilter.isFilterEmpty(this)){
			isAll = RecordFilter.isAllSelected(this);
		}
		items.add(new FilterItem(value, isAll, 0, ALL_VALUE, false, true));
		final String savedFlags = RecordFilter.loadFilterFlags(this);
		final String[] flagsParts = savedFlags.split(SEPARATOR);
		int position = 1;
		boolean ischecked;
		String label;
		for(Template template : templates){
			ischecked = RecordFilter.containsId(template.getId().longValue(), flagsParts);
			// With "12,15" saved, "All" is unchecked and templates 12 and 15 are checked; with "0"
			// saved, "All" forces every template checked.
			if(isAll) {
				ischecked = isAll;
			}
			label = getDisplayText(template.getDisplayName());
			// Each template's value is its id as text, which saveSelection writes back.
			items.add(new FilterItem(label, ischecked, position, String.valueOf(template.getId()), false, true));
			position++;
		}
		return items;
	}
	
	/**
	 * 
	 * @param key
	 * @param parts
	 * @return whether one of the non-blank parts equals the key
	 */
	private static boolean containsId(long key, final String[] parts){
		// Blank parts are skipped; any other part that is not a whole number makes Long.parseLong
		// throw NumberFormatException.
		for(final String id : parts){
			if(id.trim().length() == 0)
				continue;
			final long itemId = Long.parseLong(id);
			if(itemId == key)
				return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param context
	 * @return whether the filter is empty or contains the "All" value
	 */
	public static boolean isAllSelected(Context context){
		// A blank string counts as all; otherwise the string must contain "0": "0" gives true,
		// "12,15" gives false.
		if(isFilterEmpty(context)){
			return true;
		}else{
			final String savedFlags = RecordFilter.loadFilterFlags(context);
			final String[] flagsParts = savedFlags.split(SEPARATOR);
			return containsId(Long.parseLong(ALL_VALUE), flagsParts);
		}
	}
	
	/**
	 * 
	 * @param context
	 * @return the ids saved in the filter
	 */
	public static List<Long> getSelectedIds(Context context){
		final String savedFlags = RecordFilter.loadFilterFlags(context);
		final String[] flagsParts = savedFlags.split(SEPARATOR);
		// Blank parts are dropped, so a blank string gives an empty list, while the default "0"
		// gives a list holding 0.
		final List<Long> ids = new ArrayList<Long>(flagsParts.length);
		for(final String id : flagsParts){
			if(id == null || id.trim().length() == 0)
				continue;
			ids.add(Long.parseLong(id));
		}
		return ids;
	}
	
	private static boolean isFilterEmpty(Context context){
		final String flags = RecordFilter.loadFilterFlags(context);
		// Only a blank stored string counts as empty; a missing key reads as "0", so it does not.
		if(flags.trim().length() == 0)
			return true;
		return false;
	}
	
	private static String loadFilterFlags(Context context){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(FILTER_PREF_KEY, ALL_VALUE);
	}
	
	/**
	 * Saves the checked values; once "All" is reached nothing after it is saved.
	 */
	private void saveSelection(){
		// Since "All" sits at index 0, a checked "All" saves just "0"; with "All" unchecked and
		// templates 12 and 15 checked, the result is "12,15"; with nothing checked, a blank string
		// is saved.
		selection = new StringBuilder();
		ListView listview1 = (ListView) findViewById(R.id.filterlist1);
		FilterItem item;
		for(int i = 0; i < listview1.getAdapter().getCount(); i++){
			item = (FilterItem) listview1.getAdapter().getItem(i);
			if(item == null || !item.isChecked())
				continue;
			if(selection.length() > 0){
				selection.append(SEPARATOR);
			}
			selection.append(item.getValue());
			if(ALL_VALUE.equals(item.getValue())){
				break;
			}
		}
		RecordFilter.saveFilterFlags(selection.toString(), this);
	}
	
	/**
	 * 
	 * @param element
	 * @param context
	 */
	private static void saveFilterFlags(String element, Context context){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(FILTER_PREF_KEY, element);
		// commit writes synchronously, so the new value is stored before onClick finishes the
		// screen.
		prefsEditor.commit();
	}
	
	public static void resetFilter(Context context){
		RecordFilter.saveFilterFlags(ALL_VALUE, context);
	}
	
	@Override
	public void onItems(final List<Template> templates){
		// Views may only be changed on the UI thread, and this callback is not assumed to arrive
		// there.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				RecordFilter.this.populateList(templates);
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listview1;
		FilterAdapter adapter;
		FilterItem item ;
		FilterViewHolder holder;
		switch (parent.getId()) {
		case R.id.filterlist1:
			listview1 = (ListView) findViewById(R.id.filterlist1);
			adapter = (FilterAdapter) listview1.getAdapter();
			item= adapter.getItemAt(position);
			// The row tag is the FilterViewHolder set by FilterAdapter.getView.
			holder = (FilterViewHolder) view.getTag();
			if (item.isLocked() && item.isChecked()) {
			    /* a locked item stays checked */
			    break;
			}
			// Disabled items ignore taps. Tapping "All" at position 0 copies its new state to
			// every other item; unchecking any other item clears "All".
			if(item.isEnabled()){
				item.toggle();
				holder.getCheckBox().setChecked(item.isChecked());
				if (position == 0) {
					adapter.setOthersChecked(item.isChecked(), listview1, position);
				} else if(!item.isChecked()) {
					adapter.setAllChecked(item.isChecked(), listview1);
				}
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.done :
				saveSelection();
				setResult(RESULT_OK);
				finish();
			break;
		}
	}
	
	/**
	 * Only onItems is used here; the other listener callbacks do nothing.
	 */
	@Override
	public void onOptions(List<TemplateHolder> options) {}
    @Override
    public void onViews(List<Record> doneViews, List<Record> remViews) {}
    @Override
    public void onRecordItem(int message, Record2 continueTask) {}
    @Override
    public void onRecord(Record2 record) {}
    
}
