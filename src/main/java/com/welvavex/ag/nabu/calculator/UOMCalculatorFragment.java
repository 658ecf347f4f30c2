/*
 * Drives a keypad-based unit converter screen. Three spinners pick a unit type, a from unit and a
 * to unit, and two text fields hold the value and its conversion. The host activity loads unit
 * data on a background thread and hands it to onUnitTypesLoaded, which fills the spinners on the
 * UI thread. The fill then cascades through onUnitTypeChosen and onFromUnitChosen, so each
 * dependent spinner is rebuilt from its parent's children. Keypad clicks edit the focused field
 * and schedule a delayed recalculation. Selections are stored in default shared preferences on
 * pause and read back at setup.
 */
package com.welvavex.ag.nabu.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.fragment.NabuBaseFragment;
import com.welvavex.mobile.android.util.AndroidUtils;

import math.expression.parser.ExpressionException;
import math.expression.parser.ExpressionParser;

import java.util.List;
import java.util.Locale;

public class UOMCalculatorFragment extends NabuBaseFragment implements View.OnClickListener, 
		Spinner.OnItemSelectedListener, UOMCalculatorActivity.UnitListener {
	
	/**
	 * Doubles as the tag of the from-unit spinner, which onItemSelected dispatches on, and as the
	 * bundle key for the from field's text.
	 */
	private static final String KEY_FROM_VALUE = "from_value";
	
	/** Preference key for the selected unit type. */
	private static final String KEY_SELECTED_UNIT_TYPE = "selected_unitType_id";
	
	/** Preference key for the selected from unit. */
	private static final String KEY_SELECTED_FROM_UNIT = "selected_from_unitConversion_id";
	
	/** Preference key for the selected to unit. */
	private static final String KEY_SELECTED_TO_UNIT = "selected_to_unitConversion_id";
	
	/** Zero. */
	private static final String ZERO = "0";
	
    /** max digits allowed for entering in to the fields on the screen. */
	private static final int MAX_DIGITS = 19;
	
	/** One. */
	private static final String ONE = "1";

	/** Unit type sort order for which the plus/minus sign is enabled. */
	private static final int SPECIAL_UNIT_TYPE_ID = 4;
	
    /**
     * Used as a placeholder when the dot key is pressed on an empty field; appendDigit turns it
     * into a leading zero.
     */
    private static final String DECIMAL_POINT = ".";
    
    private static final String COMMA = ",";
	
	/**
	 * Create a new instance of UOMCalculatorFragment.
	 * 
	 * @return the new fragment
	 */
	public static UOMCalculatorFragment newInstance() {
		UOMCalculatorFragment f = new UOMCalculatorFragment();
		return f;
	}

	/**
	 * Only a leading sign is ever inspected or toggled.
	 */
	private static final char MINUS_SIGN = '-';
	private static final char PLUS_SIGN = '+';
	
	/**
	 * Doubles as the tag of the to-unit spinner and as the bundle key for the to field's text.
	 */
	private static final String KEY_TO_VALUE = "to_value";
	
	/**
	 * Tag of the unit type spinner, used only for dispatch in onItemSelected.
	 */
	private static final String KEY_UNIT_TYPE = "unit_type";
	
	/** log tag. */
	private static final String LOG_TAG = UOMCalculatorFragment.class.getSimpleName();

	private transient Spinner unitTypeSpinner = null;
	
	private transient Spinner fromUnitSpinner = null;
	
	private transient Spinner toUnitSpinner = null;
	
	private transient EditText fromValueField = null;
	
	private transient EditText toValueField = null;
	
	/**
	 * Id of the selected from unit, or -1 for none. It is seeded from preferences and passed to
	 * populateSpinner, so the same unit code stays selected when the list is rebuilt.
	 */
	private long fromUnitId = -1;
	
	/**
	 * Id of the selected to unit, or -1 for none. updateConvertedValue uses it to find the
	 * formula, and populateSpinner uses it to keep the selection across rebuilds.
	 */
	private long toUnitId = -1;
	
	/**
	 * Created lazily together with the handler. Reusing one instance lets removeCallbacks cancel a
	 * pending run.
	 */
	private transient ConversionUpdater conversionUpdater = null;
	
	/**
	 * Created on first use in scheduleRecalc, on the thread that calls it, which is the UI thread
	 * for every caller shown here.
	 */
	private Handler handler = null;
	
	private transient boolean adapterCreated = false;
	
	/**
	 * Set when a bundle is restored, so the first unit-type selection event keeps the restored
	 * values instead of resetting the from field to 1. That event then clears the flag.
	 */
	private transient boolean restoringState = false;
	
	/** Flag for if the to field is active. Used when updating the converted values. */
	private transient boolean toFieldActive = false;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_calculator, container, false);	
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle temp) {
		super.onSaveInstanceState(temp);
		// The fields' own state saving is switched off in onActivityCreated, so their text is kept
		// here and reformatted on restore.
		temp.putString(KEY_FROM_VALUE, fromValueField.getText().toString());
		temp.putString(KEY_TO_VALUE, toValueField.getText().toString());
	}
	
	/**
	 * Replaces every input filter on both fields with one length filter. It is called with 19
	 * digits normally and with 20 for the special unit type.
	 */
	private void setInputLengthLimit(int limit) {
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(limit);   
		fromValueField.setFilters(FilterArray); 
		toValueField.setFilters(FilterArray);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// set up fields
		fromUnitId = getSavedFromUnitId();
		toUnitId = getSavedToUnitId();
		
		unitTypeSpinner = (Spinner)getView().findViewById(R.id.spinner_unittype);		
		// The tags set here are what onItemSelected uses to tell the three spinners apart.
		unitTypeSpinner.setTag(KEY_UNIT_TYPE);
		unitTypeSpinner.setOnItemSelectedListener(this);
		
		fromUnitSpinner = (Spinner)getView().findViewById(R.id.spinner_unit);		
		fromUnitSpinner.setTag(KEY_FROM_VALUE);
		fromUnitSpinner.setOnItemSelectedListener(this);
		
		// The to row comes from a stub and uses the same view ids as the from row. Its views are
		// therefore looked up through the inflated stub and then given distinct ids.
		ViewStub stub = (ViewStub) getView().findViewById(R.id.unit_to_layout);
		View inflatedStub = stub.inflate();
		
		toUnitSpinner = (Spinner)inflatedStub.findViewById(R.id.spinner_unit);
		toUnitSpinner.setId(1);
		toUnitSpinner.setTag(KEY_TO_VALUE);
		toUnitSpinner.setOnItemSelectedListener(this);
		
		fromValueField = (EditText)getView().findViewById(R.id.ed_value);		
		toValueField = (EditText)inflatedStub.findViewById(R.id.ed_value);
		toValueField.setId(2);
		
		// TYPE_NULL keeps the soft keyboard from handling input, so text changes come only from
		// the keypad buttons. On Honeycomb and later the fields are also made selectable, so they
		// keep a cursor.
		fromValueField.setInputType(InputType.TYPE_NULL);
		toValueField.setInputType(InputType.TYPE_NULL);
		
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	fromValueField.setRawInputType(InputType.TYPE_CLASS_TEXT);
	        fromValueField.setTextIsSelectable(true);
	        
	    	toValueField.setRawInputType(InputType.TYPE_CLASS_TEXT);
	        toValueField.setTextIsSelectable(true);
	    }
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
	    }
	    setInputLengthLimit(MAX_DIGITS);
	    
	    // turn off saving fields. we do it manually
	    fromValueField.setSaveEnabled(false);
	    toValueField.setSaveEnabled(false);
	    
		// With no saved bundle the from field starts as "1" and the to field starts empty.
		String savedFromValue = ONE;
		String savedToValue = null;
		fromValueField.requestFocus();
		
		// Restore from the saved instance.
		if (savedInstanceState != null) {
			// try and restore the old values
			savedFromValue = savedInstanceState.getString(KEY_FROM_VALUE);
			savedToValue = savedInstanceState.getString(KEY_TO_VALUE);
			
			restoringState = true;
		}

		// start with 1 typed
		if (savedFromValue != null && savedFromValue.trim().length() != 0) {
			// The cursor lands after position + 1. With shown "12.5", position is 3 and the
			// selection is 4.
			String clean = AndroidUtils.toStandardNumber(savedFromValue);
			String shown = savedFromValue;
			try {
				double value = Double.parseDouble(clean);
				shown = AndroidUtils.formatNumber(value, false);
			} catch (NumberFormatException ex) {
				// Partial entries such as a lone minus are restored as typed.
			}
			// Passing length - 1 lands the cursor after the last character, because
			// setTextAndCursor adds one.
			setTextAndCursor(fromValueField, shown, shown.length() - 1);
		}
		
		// The to value is restored the same way, so a number saved under one locale's separator is
		// reformatted on the way back.
		if (savedToValue != null && savedToValue.trim().length() != 0) {
			String clean = AndroidUtils.toStandardNumber(savedToValue);
			String shown = savedToValue;
			try {
				double value = Double.parseDouble(clean);
				shown = AndroidUtils.formatNumber(value, false);
			} catch (NumberFormatException ex) {
				// Partial entries such as a lone minus are restored as typed.
			}
			setTextAndCursor(toValueField, shown, shown.length() - 1);
		}
		
		// Only a fresh start schedules a conversion. On restore both fields already come back from
		// the bundle.
		if(savedInstanceState == null) {
			scheduleRecalc();
		}
		
		// Keypad buttons carry the tags "1" to "14", and each one found gets this fragment as its
		// click listener. Tags with no matching view are skipped.
		for (int ii = 1; ii <= 14; ++ii) {
			View v = getView().findViewWithTag(String.valueOf(ii));
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
		
		Button dotBtn = (Button)getView().findViewById(R.id.btn_dot);
		// The dot key shows the locale's separator, which is also the character the dot case
		// checks for.
		dotBtn.setText(AndroidUtils.getDecimalSeparator());
				
		// Load the unit conversions, using the Activity.
		if (getActivity() instanceof UOMCalculatorActivity) {
			UOMCalculatorActivity activity = (UOMCalculatorActivity) getActivity();
			
			// Set the unit loading listener.
			activity.setUnitListener((UOMCalculatorActivity.UnitListener)this);
			
			// Load data.
			activity.loadUnitData();
		}
	}
	
	/**
	 * The button stays visible in both states. Only its enabled state and text color (black or
	 * gray) change.
	 */
	private void setPlusMinusEnabled(boolean setFlag) {
		Button pluMinusBtn = (Button)getView().findViewById(R.id.btn_plusorminus);		
		pluMinusBtn.setVisibility(View.VISIBLE);
		pluMinusBtn.setEnabled(setFlag);
		if(setFlag) {
			pluMinusBtn.setTextColor(Color.BLACK);
		} else {
			pluMinusBtn.setTextColor(getResources().getColor(R.color.welvavex_gray4));
		}
	}
	
	/**
	 * Returns the focused field and records in toFieldActive which direction the next conversion
	 * runs. If neither field is focused it returns null and leaves the flag as it was.
	 */
	private EditText getFocusedField() {
		EditText field = null;
		if (fromValueField.isFocused()) {
			toFieldActive = false;
			field = fromValueField;
		} else if (toValueField.isFocused()) {
			toFieldActive = true;
			field = toValueField;
		}
		return field;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		// Sanity check
		EditText activeField = getFocusedField();
		// Presses arriving while neither field is focused are ignored.
		if (activeField == null) {
			return;
		}
		
		String prevStr = activeField.getText().toString();	
		int cursorPos = activeField.getSelectionStart();
		switch (v.getId()) {
		case R.id.btn_del:

			// Deletes the character before the cursor. For example, "12.5" with the cursor at 4
			// becomes "12." with the cursor at 3. With the cursor at 0 nothing changes.
			if (prevStr != null && prevStr.trim().length() != 0 && cursorPos != 0) {
				StringBuilder sb = new StringBuilder(prevStr);
				sb.deleteCharAt(cursorPos - 1);
			
				String newStr = sb.toString();
				activeField.setText(newStr);
				activeField.setSelection(cursorPos - 1);
				scheduleRecalc();
				
				// Emptying one field by deleting also clears the other, so no stale conversion is
				// left.
				if (sb.length() == 0) {
					fromValueField.setText(null);
					toValueField.setText(null);
				}
			}
			break;
		// Clears both fields without scheduling a recalculation.
		case R.id.btn_cancel:
			fromValueField.setText(null);
			toValueField.setText(null);
			break;
		case R.id.btn_plusorminus:
			// Toggles a leading minus: "-5" becomes "5", "+5" becomes "-5", and "5" becomes "-5".
			// The cursor is then moved to the end.
			if (prevStr != null && prevStr.trim().length() != 0) {
				StringBuilder sb = new StringBuilder(prevStr);
				char ch = prevStr.charAt(0);

				if (ch == MINUS_SIGN) {
					sb.deleteCharAt(0);
				}
				else {
					if (ch == PLUS_SIGN) {
						sb.deleteCharAt(0);
					}
					sb.insert(0, MINUS_SIGN);
				}
				
				activeField.setText(sb.toString());
				activeField.setSelection(sb.length());
				scheduleRecalc();
			}
			break;
		case R.id.btn_number6:
		case R.id.btn_number9:
		case R.id.btn_number3:
		case R.id.btn_number5:
		case R.id.btn_number2:
		case R.id.btn_number7:
		case R.id.btn_number4:
		case R.id.btn_number1:
		case R.id.btn_number8:
		case R.id.btn_number0:
			appendDigit(activeField, prevStr, (Button)v);
			break;
		case R.id.btn_dot:
			// On an empty field the dot key passes "." as the previous text. appendDigit turns it
			// into "0" and inserts the separator at index 1, giving "0." with the cursor after it.
			if (prevStr == null || prevStr.trim().length() == 0) {
				appendDigit(activeField, DECIMAL_POINT, (Button)v);
			}
			else {
				// A second separator is ignored, so a value holds at most one.
				if (!prevStr.contains(AndroidUtils.getDecimalSeparator())) {
					appendDigit(activeField, prevStr, (Button)v);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Strips a leading minus from the focused field and reports whether one was removed.
	 */
	private boolean removeMinusSign() {
		boolean removedMinus = false;
		EditText activeField = getFocusedField();
		
		String prevStr = activeField.getText().toString();	
		if (prevStr != null && prevStr.trim().length() != 0) {
			StringBuilder sb = new StringBuilder(prevStr);
			if (prevStr.charAt(0) == MINUS_SIGN) {
				removedMinus = true;
				sb.deleteCharAt(0);
				activeField.setText(sb.toString());
			}
		}
		
		
		return removedMinus;
	}
	
	/**
	 * Puts the focus back on the from field, forces forward conversion and writes "1" with the
	 * cursor after it (position 0 becomes selection 1).
	 */
	private void resetFromField() {
		fromValueField.requestFocus();
		toFieldActive = false;
		setTextAndCursor(fromValueField, "1", 0);
	}

	/**
	 * Debounces recalculation. Each call cancels any pending run and posts a new one 500 ms later,
	 * so a burst of key presses produces one conversion 500 ms after the last press.
	 */
	private void scheduleRecalc() {
		if (handler == null) {
			handler = new Handler();
			conversionUpdater = new ConversionUpdater();
		}
		handler.removeCallbacks(conversionUpdater);
		handler.postDelayed(conversionUpdater, 500);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUnitTypesLoaded(final List<UnitItem> items) {
		// Switch to the UI thread, start populating the spinners there.
		getActivity().runOnUiThread(new Runnable() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void run() {
				
				// check if the spinner already has an adapter
				if (unitTypeSpinner.getAdapter() == null) {
					// The first load creates the adapter, and later loads swap the items into the
					// existing adapter.
					UnitSpinnerAdapter2 adapter = 
							new UnitSpinnerAdapter2((NabuBaseActivity) getActivity(), android.R.layout.simple_spinner_dropdown_item, items);
					unitTypeSpinner.setAdapter(adapter);
					adapterCreated = true;
				} else if (unitTypeSpinner.getAdapter() instanceof UnitSpinnerAdapter2) {
					// if the existing adapter is the correct adapter type, just switch the items
					UnitSpinnerAdapter2 adapter = (UnitSpinnerAdapter2)unitTypeSpinner.getAdapter();
					adapter.setItems(items);
				}
								
				// Finds the index of the saved unit type id. With ids [3, 7, 9], a saved id of 7
				// gives 1. A saved id of -1 runs to 3, which equals the size and falls back to 0.
				int selectedPos = 0;
				long tempId = getSavedUnitTypeId();
				
				for(UnitItem item : items) {
					// get the currently selected/saved item 
					if(item.getId() == tempId) {
						break;
					}
					selectedPos++;
				}
				// mark the selected position
				if(selectedPos == items.size()) {
					unitTypeSpinner.setSelection(0);
					selectedPos = 0;
				} else {
					unitTypeSpinner.setSelection(selectedPos);
				}
				
				if (items.size() != 0) {
					// Manually trigger the item listener to populate the correct Spinner.
					// If there was a previously chosen from unit, default to it.
					UnitItem item = items.get(selectedPos == items.size() ? 0 : selectedPos);

					onUnitTypeChosen(item);
					
				}
			}
		});
	}
	
	/**
	 * Selects the row whose code equals selectedCode and returns its id. A null or unmatched code
	 * selects row 0. The list must not be empty, because row 0's id is read first.
	 */
	private long selectByName(Spinner control, List<UnitConversion> list, String selectedCode) {
		long selectedId = list.get(0).getId();
		int pos = 0;
		if (selectedCode != null) {
			pos = 0;
			for(UnitConversion unit : list) {
				if(unit.getCode().equals(selectedCode)) {
					selectedId = unit.getId();
					break;
				}
				pos ++;
			}

			if(pos == list.size()) {
				pos = 0;
				selectedId = list.get(0).getId();
			}
		}
		// mark the position
		control.setSelection(pos);
		
		return selectedId;
	}

	private void onUnitTypeChosen(UnitItem item) {
		// Fills the from spinner while keeping the previous unit by code. It then finds the index
		// of the resulting id, so the to spinner is built from that unit's children.
		List<UnitConversion> items = item.getUnits();
		fromUnitId = populateSpinner(fromUnitSpinner, items, fromUnitId);
		
		// populate the To List
		int pos = 0;
		for(UnitConversion unit :items) {
			if(fromUnitId == unit.getId()) {
				break;
			}
			pos++;
		}
		onFromUnitChosen(items.get(pos));
	}
		
	/**
	 * toId is looked up in the adapter's previous list to recover its code, and selectByName then
	 * picks that code in the new list. Matching is by code, not id. If several old rows share the
	 * id, the last match wins. On first creation the old and new lists are the same.
	 */
	private long populateSpinner(Spinner control, List<UnitConversion> items, long toId) {
		String unitCode = null;
		List<UnitConversion> oldItems = null;
		
		SpinnerAdapter adapter = control.getAdapter();
		if (adapter == null) {
			UnitSpinnerAdapter adapter2 = new UnitSpinnerAdapter((NabuBaseActivity) getActivity(), android.R.layout.simple_spinner_dropdown_item, items, true);
			control.setAdapter(adapter2);
			adapterCreated = true;
			oldItems = items;
		} else if (adapter instanceof UnitSpinnerAdapter) {
			UnitSpinnerAdapter adapter2 = (UnitSpinnerAdapter) adapter;
			oldItems = adapter2.getItems();
			adapter2.setItems(items);
			adapter2.notifyDataSetChanged();
		}
		
		if(toId != -1) {
			// Look for the selected unit in the old list.
			for (UnitConversion UnitConversion : oldItems) {
				if (UnitConversion.getId() == toId) {
					unitCode = UnitConversion.getCode();
				}
			}
		}
		long newToId = selectByName(control, items, unitCode);
		return newToId;
	}
	
	private void onFromUnitChosen(UnitConversion item) {
		
		// The to list is the chosen from unit's children, which the activity loaded for that
		// unit's code. The value is recomputed once the to selection is settled.
		if(item != null ) {
			List<UnitConversion> items = item.getChildren();
			toUnitId = populateSpinner(toUnitSpinner,  items, toUnitId);
			
			this.updateConvertedValue((int) this.toUnitId);

		}
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Returns the id of the spinner's selected conversion, or -1 for a null spinner or no
	 * selection.
	 */
	private long getSelectedId(Spinner control) {
		long id = -1;
		
		if (control != null) {
			UnitConversion unitConversion = (UnitConversion) control.getSelectedItem();
			if (unitConversion != null) {
				id = unitConversion.getId();
			}
		}
		
		return id;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		// Save the selections
		UnitItem item = (UnitItem)unitTypeSpinner.getSelectedItem();
		if(item != null) {
			saveUnitTypeId(item.getId());
		}
		
		// Save the selections
		saveFromUnitId(this.getSelectedId(fromUnitSpinner));
		saveToUnitId(this.getSelectedId(toUnitSpinner));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUnitConversionsLoaded(List<UnitConversion> units) {
		

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		
		// Dispatches on the tag set in onActivityCreated. Spinners with any other tag are ignored.
		String fieldTag = (String)parent.getTag();
		
		if(fieldTag.equals(KEY_FROM_VALUE)) {
			// 'From Unit' changed
			
			this.toFieldActive = false;
			// A new from unit rebuilds the to list, and the value is recomputed forward from the
			// from field.
			UnitSpinnerAdapter adapter = (UnitSpinnerAdapter)fromUnitSpinner.getAdapter();
			UnitConversion fromItem = adapter.getUnitConversion(pos);
			
			onFromUnitChosen(fromItem);
						
			fromUnitId = fromItem.getId();
			// Recomputed again after fromUnitId is updated, still in the forward direction.
			updateConvertedValue((int)toUnitId);
		} else if (fieldTag.equals(KEY_TO_VALUE)) {
			// 'To Unit' changed
			
			this.toFieldActive = false;			
			// A new to unit only changes the formula. The conversion runs forward.
			UnitSpinnerAdapter adapter = (UnitSpinnerAdapter)toUnitSpinner.getAdapter();
			UnitConversion item = adapter.getUnitConversion(pos);
			toUnitId = item.getId();
			
			updateConvertedValue((int)toUnitId);
		} else if(fieldTag.equals(KEY_UNIT_TYPE)) {
			SpinnerAdapter adapter = unitTypeSpinner.getAdapter();
			boolean enableFlag = false;
			// Only the unit type with sort order 4 enables the sign key and allows 20 characters.
			// All other types disable it and allow 19.
			int maxDigits = MAX_DIGITS;
			if(adapter instanceof UnitSpinnerAdapter2) {
				UnitSpinnerAdapter2 adapter2 = (UnitSpinnerAdapter2)adapter;
				UnitItem item = adapter2.getItemAt(pos);
				long sortOrder = item.getSortOrder();
				
				if(sortOrder == SPECIAL_UNIT_TYPE_ID) {
					enableFlag = true;
					maxDigits = 20;
				}
				
				this.setPlusMinusEnabled(enableFlag);
				this.setInputLengthLimit(maxDigits);
				
				// A user-chosen unit type resets the from field to "1". The first event after a
				// restore keeps the restored text instead.
				if(restoringState == false) {
					resetFromField();
				} else {
					restoringState = false;
				}
				
				onUnitTypeChosen(item);
			}
			
		}
	}
	/**
	 * Recalculate the converted value. 
	 */
	private void updateConvertedValue(int toUnitId) {
		String result = null;
		String fieldText = null;	
		//find the formula
		EditText fromField = fromValueField;
		EditText toField = toValueField;
		UnitConversion item = null;
		UnitSpinnerAdapter adapter = (UnitSpinnerAdapter)toUnitSpinner.getAdapter();
		if(adapter != null && toUnitId >= 0) {
			
			for(UnitConversion unitItem : adapter.getItems()) {
				if(unitItem.getId() == toUnitId) {
					item = unitItem;
					break;
				}
			}
			
			if (item != null) {
				
				String formula = item.getForwardFormat();
				// Do the reverse value conversion if the to field is active. 
				if (toFieldActive) {
					// Swap and compute the inverse.
					fromField = toValueField;
					toField = fromValueField;
					formula = item.getReverseFormat();
				}

				// Do the conversion.
				if (fromField != null && toField != null) {
					fieldText = fromField.getText().toString();
					if(fieldText.trim().length() != 0) {
						// A lone minus cannot be parsed, so the target is cleared instead of
						// converted.
						if (fieldText.equals("-")) {
							result = "";
						}
						else {
							ExpressionParser helper = new ExpressionParser();
							fieldText = AndroidUtils.toStandardNumber(fieldText);
							try {
								formula = String.format(Locale.US, formula, Double.parseDouble(fieldText));
								double value = Double.parseDouble(helper.evaluate(formula));
								result = AndroidUtils.formatNumber(value, false);
							} catch (ExpressionException ex) {
								Log.e(LOG_TAG, ex.getMessage(), ex);
							} catch (NumberFormatException ex) {
								result = "";
							}
						}
					}

					// position the cursor at the end
					setTextAndCursor(toField, result, result != null ? result.length() - 1 : 0);
				}
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {		
	}
	
	/**
	 * Each save commits its change synchronously. -1 is the "nothing saved" default that the
	 * getters return.
	 */
	private void saveUnitTypeId(long id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(KEY_SELECTED_UNIT_TYPE, id);
		editor.commit();
	}
	
	private long getSavedUnitTypeId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return prefs.getLong(KEY_SELECTED_UNIT_TYPE, -1);
	}
	
	private void saveFromUnitId(long id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(KEY_SELECTED_FROM_UNIT, id);
		editor.commit();
	}
	
	private long getSavedFromUnitId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return prefs.getLong(KEY_SELECTED_FROM_UNIT, -1);
	}
	
	private void saveToUnitId(long id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(KEY_SELECTED_TO_UNIT, id);
		editor.commit();
	}
	
	private long getSavedToUnitId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return prefs.getLong(KEY_SELECTED_TO_UNIT, -1);
	}
	
	private void appendDigit(EditText view, String previousStr, Button keyPadBtn) {
		String val = keyPadBtn.getText().toString();	
		int cursorPos = view.getSelectionStart();
		if (previousStr.equals(DECIMAL_POINT)) {
			cursorPos++;
			previousStr = ZERO;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(previousStr);
		sb.insert(cursorPos, val);
		
		String newStr = sb.toString();
		setTextAndCursor(view, newStr, cursorPos);
		scheduleRecalc();

		// The calculation will happen when the updater wakes up.
	}

	
	/**
	 * Set the string and tell the view where the cursor should go.
	 * 
	 * @param view The view that will be updated.
	 * @param text The text to place in the view.
	 * @param position The position for the cursor.
	 */
	private void setTextAndCursor(EditText view, String text, int position) {
        // Writes only when text is non-null, position is below its length, and the text fits in 19
        // characters. The cursor lands at position + 1, so callers pass length - 1 to end up after
        // the last character.
        int length = MAX_DIGITS;
		if (text != null && position < text.length() && text.length() <= length) {
			view.setText(text);
			view.setSelection(position + 1);
		}
	}

	/**
	 * Posted by scheduleRecalc. It reads toUnitId and the focus direction when it runs, not when
	 * it was posted.
	 */
	private class ConversionUpdater implements Runnable {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			updateConvertedValue((int)toUnitId);
		}
	}
	/**
	 * Clear the saved selections from sharedPreferences.
	 * 
	 * @param context the context used to get the preferences
	 */
	public final static void clearSavedSelections(Context context) {
		// Writing -1 matches the getters' default, so the next screen setup falls back to the
		// first entries of each list.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putLong(KEY_SELECTED_UNIT_TYPE, -1);
		editor.putLong(KEY_SELECTED_FROM_UNIT, -1);
		editor.putLong(KEY_SELECTED_TO_UNIT, -1);
		editor.commit();
	}	
}
