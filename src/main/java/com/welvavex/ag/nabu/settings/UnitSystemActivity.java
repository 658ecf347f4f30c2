/*
 * A settings picker screen that shows a list of strings passed in by the caller, with the current
 * choice checked. A tap sends the tapped position back as the activity result and closes the
 * screen. The list data and the starting position come from the launching intent's extras, and the
 * selectedIndex field carries the choice from the tap handler to returnSelection.
 */
package com.welvavex.ag.nabu.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.settings.SettingsActivity;

public class UnitSystemActivity extends AgBaseActivity{

	/**
	 * Extra key for the string array that becomes the list rows.
	 */
	public static final String EXTRA_DATA = "data";
	/**
	 * Extra key used both ways: it holds the checked position coming in and the chosen position in
	 * the result intent.
	 */
	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_SETTING_TITLE = "setting_title";
	

	private ArrayAdapter<String> adapter = null;
	private ListView listView = null;
	private TextView titleView = null;
	
	/**
	 * Starts at 0 and is then read from the incoming extra. A tap overwrites it just before the
	 * result is built.
	 */
	private int selectedIndex = 0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is absent, so the first row is checked by default.
			selectedIndex = extras.getInt(EXTRA_INDEX);
			final String[] data = extras.getStringArray(EXTRA_DATA);			
			adapter = new ArrayAdapter<String>(this, R.layout.settingslvelem, data);
			setContentView(R.layout.activity_unit_system);
			
			titleView = (TextView)findViewById(R.id.titletext);
			titleView.setText(getString(R.string.Unit_System));
			
			listView = (ListView)findViewById(R.id.listView);
			listView.setAdapter(adapter);
			// Checks the caller's current choice so it is visible on entry.
			listView.setItemChecked(selectedIndex, true);
			listView.setOnItemClickListener(new UnitItemClickListener());
		}
		// Runs whether or not extras were present.
		showProgress(false);
	}
	
	private class UnitItemClickListener implements AdapterView.OnItemClickListener {
		
		/**
		 * {@inheritDoc}
		 */		
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
								final int position, final long id) {
			// Must be set before returnSelection, which reads the field to fill the result.
			selectedIndex = position;
			returnSelection();		
		}
	}
	
	private void returnSelection() {
		final Intent resultIntent = new Intent(this, SettingsActivity.class);
		resultIntent.putExtra(EXTRA_INDEX, selectedIndex);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
	
	/**
	 * Called to get the root's id layout.
	 * 
	 * @return ViewId
	 */
	@Override
	protected int getRootViewId() {
		return R.id.rootview;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
