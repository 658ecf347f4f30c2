package com.welvavex.ag.nabu.calculator;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.entity.UnitType;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the calculator screen. It builds the unit tree on a background thread and hands it to the
 * listener set last.
 */
public class UOMCalculatorActivity extends NabuBaseActivity {
	/** Name of the unit loading thread. */
	public static final String UNIT_SELECTOR_KEY = "unit_selector"; 
	/**
	 * Only one listener is kept, so setting another replaces it. While this is null, finished
	 * loads are dropped.
	 */
	private volatile UnitListener unitListener = null;
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uom_calculator);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv = (TextView)toolbar.findViewById(R.id.toolbar_title); 
        tv.setText(R.string.UoM_Calculator);
        Drawable buttonDrawable = getIconDrawable(R.string.f_menu_btn, (int)getResources().getDimension(R.dimen.action_bar_action_item_text_size));
        toolbar.setNavigationIcon(buttonDrawable);
        setNavigationMenuEnabled(true);	
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.menu_btn:
			toggleNavigationMenu();
			break;
		}
	}

	public void setUnitListener(UnitListener unitListener) {
		this.unitListener = unitListener;
	}
	
	public void loadUnitData() {
		// If the thread to load units does not already exist, create it and start it.
		if (!AndroidUtils.isThreadRunning(UNIT_SELECTOR_KEY)) {
			final Thread unitSelector = new Thread() {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public void run() {
					// This and the listener callback run on the worker thread, so a listener must
					// switch to the UI thread before touching views.
					final List<UnitType> unitTypeList = dataManager.getUnitTypes();
					// loop through all top level units
					List<UnitItem> unitItemList = new ArrayList<UnitItem>(unitTypeList.size());
					for(UnitType unitType : unitTypeList) {
						List<com.welvavex.ag.nabu.entity.UnitConversion> fromConversionList = dataManager.getUnitConversions(unitType);
						List<UnitConversion> subConverList = new ArrayList<UnitConversion>(fromConversionList.size());
						//loop through units going from units
						for(com.welvavex.ag.nabu.entity.UnitConversion convert : fromConversionList) {
							// Each node is keyed by the conversion's from-unit code. Its children
							// are the conversions starting at that unit, keyed by to-unit code,
							// giving unit type, then from unit, then to units.
							String convertToUnitId = convert.getFromUnitCode();
							List<UnitConversion> fromSubConverList = loadConversions(convertToUnitId);
							UnitConversion u = new UnitConversion(convertToUnitId, convert.getId(),
									convert.getForwardFormat(), convert.getReverseFormat(),
									fromSubConverList);
							subConverList.add(u);
						}
						UnitItem unitItem = new UnitItem(unitType.getId(), unitType.getName(),
								subConverList, unitType.getSortOrder());
						unitItemList.add(unitItem);
					}
					
					// The listener is read when loading ends, so one set after the call still
					// receives the result.
					final UnitListener listener = unitListener;
					if (listener != null) {
						listener.onUnitTypesLoaded(unitItemList);
					}
				}
			};
			
			// Name the thread, then start it.
			unitSelector.setName(UNIT_SELECTOR_KEY);
			unitSelector.start();
		}
	}
	
	/**
	 * Load the unit conversions for a specific unit. 
	 * 
	 * @param unitTypeName Code of the unit to convert from.
	 * @return a list of unit conversions that can be used in the spinner.
	 */	
	private List<UnitConversion> loadConversions(String unitTypeName) {
		// Fetch the conversions for this unit.
		List<com.welvavex.ag.nabu.entity.UnitConversion> conversionList = dataManager.getUnitConversions(unitTypeName, this);
		
		// Copy from the fetched list into the spinner list.
		List<UnitConversion> unitList = new ArrayList<UnitConversion>(conversionList.size());
		// Leaves get null children, so the tree is two levels deep below each unit type.
		for(com.welvavex.ag.nabu.entity.UnitConversion convert : conversionList) {
			String uCode = convert.getToUnitCode();
			UnitConversion u = new UnitConversion(uCode, convert.getId(),
					convert.getForwardFormat(), convert.getReverseFormat(),
					null);
			unitList.add(u);
		}
		return unitList;
	}
	
	/**
	 * Delegate to get notification about loaded units.
	 */
	public interface UnitListener {
		/**
		 * Call when the list of unit types is loaded.
		 * 
		 * @param items the list of unit type items. 
		 */
		public void onUnitTypesLoaded(List<UnitItem> items);
		
		/**
		 * Call when the list of unit conversions is loaded.
		 * 
		 * @param units the list of unit conversions.
		 */
		public void onUnitConversionsLoaded(List<UnitConversion> units);
	}

}
