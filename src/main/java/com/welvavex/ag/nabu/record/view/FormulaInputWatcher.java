/*
 * Waits for a pause in typing in a field, then stores the typed text into its FieldView,
 * converting it to a unit where one is set, and recomputes every formula the field drives. Each
 * text change records the trimmed text and reschedules run() one second later on the Handler, so
 * only the last edit before a one-second pause is applied. applyPendingInput writes the value,
 * marks the field changed, then calls recalculateFormulas. That method replaces each letter in an
 * "X=expression" formula with the value of the matching field, evaluates the result and writes it
 * back to the target field and its edit text. The context is cast to CategoryListActivity for the
 * toolbar title and, when no container is set, for the root view lookup.
 */
package com.welvavex.ag.nabu.record.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.record.RecordManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import math.expression.parser.ExpressionException;
import math.expression.parser.ExpressionParser;

import java.util.HashMap;

public class FormulaInputWatcher implements TextWatcher, Runnable {
	
	private static final String TAG = FormulaInputWatcher.class.getSimpleName();
	private FieldView form = null;
	private Context context = null;
	private transient String pendingText = null;
	/** Group holding the views of the linked fields; the whole screen when not set. */
	private ViewGroup container = null;
	/**
	 * new Handler() binds to the constructing thread's Looper, so the watcher must be built on a
	 * thread with a Looper, and run() executes on that same thread.
	 */
	private final Handler handler;
	
	public FormulaInputWatcher(FieldView form, Context context) {
		this.form = form;
		this.context = context;
		this.handler = new Handler();
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Removing the pending callback before posting restarts the delay: typing "1", "12", "123"
		// within a second applies only "123".
		pendingText = s.toString().trim();
        handler.removeCallbacks(this);
        handler.postDelayed(this, 1000); // no immediate callback
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}	
	
	
	
	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	private void applyPendingInput(){

		// Nothing happens before the first text change has recorded some text.
		if (pendingText != null) {

			long type = form.getFieldTypeId();
			// For input type 2, the selection is cleared before the new value is stored.
			if (2 == form.getInputType()) {
				form.setSelection(null);
			}

			form.setValue(pendingText);

			if (type == 2L) {
				((CategoryListActivity) context).setToolbarTitle(pendingText);
			}

			markChanged();

			int unitType = form.getUnitType();
			// A unit type of -1 skips conversion; the stored value then stays the raw text set
			// above.
			if (unitType != -1) {
				try {
					int precision = form.getPrecision();
					// For field types 26, 59, 53, 56 and 70, the conversion uses precision 10
					// instead of the field's own precision.
					if (type == 26L
							|| type == 59L
							|| type == 53L
							|| type == 56L
							|| type == 70L) {
						precision = 10;
					}
					// A null conversion keeps the raw value stored above. The shown text is reset
					// to the typed text either way, and a NumberFormatException clears both.
					String convertedValue = NabuSettingsActivity
							.formatConvertedValue(context, unitType,
									pendingText, precision,
									form.getAmount());
					// the value is kept in the app's unit, the text as typed
					if (convertedValue != null)
						form.setValue(convertedValue);
					form.setText(pendingText);
				} catch (NumberFormatException e) {
					form.setValue("");
					form.setText("");
				}
			}
		
			// Formulas are recomputed against the given container when one was set, else against
			// the activity's rootview.
			recalculateFormulas(container != null ? container
					: ((CategoryListActivity) context).findViewById(R.id.rootview));
			
			if(type == 13L){
				((NabuBaseActivity)context).showAlert(R.string.Alert_Working_Area_Updated);
			}
		}
	}
	
	/**
	 * Looks up the field id that letterMap holds for the letter, then loads that field of the
	 * record through RecordManager. A null map yields null.
	 */
	private FieldView findFieldByLetter(HashMap<String, Integer> letterMap, char letter, RecordManager recordMgr, long recordId){
		if(letterMap == null){
			return null;
		}
		int fieldId = letterMap.get(String.valueOf(letter)).intValue();
		return recordMgr.getFieldByKey(recordId, true, fieldId);	
	}
	
	public void recalculateFormulas(View rootView) {
		String[] formulaValues = form.getFormulas();
		if (null == formulaValues || formulaValues.length == 0) {
			return;
		}
		final RecordManager recordMgr = RecordManager
				.getInstance(context);
		final long recordId = form.getOwnerKey();
		FieldView field = null;
		final HashMap<String, Integer> letterMap = form.getLetterMap();
		// The first character before '=' names the target field: "A=B*2" writes into A.
		for (String formula : formulaValues) {
			String fields[] = formula.split("=");
			field = findFieldByLetter(letterMap, fields[0].charAt(0), recordMgr, recordId);
			if (field == null) {
				continue; // the template lacks the target field
			}
			
			// find the character fields
			String formulaString = fields[1];
			int i = 0;
			StringBuilder modified = new StringBuilder();
			// Letters are replaced one character at a time, so a name like "AB" becomes two
			// separate substitutions. Every other character is copied unchanged.
			for (; i < formulaString.length(); i++) {
				char[] chars = new char[1];
				formulaString.getChars(i, i + 1, chars, 0);
				if (Character.isLetter(chars[0])) {
					String value = null;
					FieldView destinationField = null;
					// 'C' is not looked up as a field. It stands for the target field's amount,
					// formatted to 10 places.
					if (chars[0] == 'C') {
						double sideLen = field.getAmount();
						value = AndroidUtils.formatDouble(10, sideLen);
						value = AndroidUtils.toPlainDecimal(value);
					} else {
						destinationField = findFieldByLetter(letterMap, chars[0], recordMgr, recordId);
						if (null != destinationField) {
							value = destinationField.getValue();
							double parsedValue = NabuSettingsActivity.parseConvertedValue(context, destinationField.getUnitType(), value, destinationField.getPrecision(), form.getAmount());
							// A parse result of -1 is counted as 0. The parsed double is then
							// turned back into text, so a field parsed as 4 contributes "4.0"
							// before toPlainDecimal, and "B*2" starts out as "4.0*2".
							if (parsedValue == -1) {
								parsedValue = 0;
							}
							value = String.valueOf(parsedValue);
							
							if (null != value && value.trim().length() != 0) {
								value = AndroidUtils.toPlainDecimal(value);
							}
						}
					}
					// A letter with no matching field or no value becomes "0", so the expression
					// still has an operand there.
					if (null == value || value.trim().length() == 0) {
						value = "0";
					}
					modified.append(value);

				} else {
					modified.append(chars[0]);
				}
			}

			ExpressionParser exp4j = new ExpressionParser();

			String newValue = null;
			try {
				newValue = exp4j.evaluate(modified.toString());
				// A non-empty result is reformatted to the target field's precision. On an
				// ExpressionException the error is logged and newValue stays null.
				if ( null != newValue && newValue.trim().length() != 0) {
					int precision = field.getPrecision();
					double aD = Double.parseDouble(newValue);
					newValue = AndroidUtils.formatDouble(precision, aD);

				}
				Log.i(TAG, " formula = "+ modified.toString() +" new value = "+newValue);
			} catch (ExpressionException ex) {
				 Log.e(TAG, ex.getMessage(), ex);
			}

			if ( null != newValue && newValue.trim().length() != 0) {
				// A result of the infinity sign or NaN is stored as "0".
				if (newValue.equals(Character.toString((char) 0x221E))) {
					Log.i(TAG, "Result is infinity");
					newValue = "0";
				} else if (Double.isNaN(Double.parseDouble(AndroidUtils
						.toPlainDecimal(newValue)))) {
					Log.i(TAG, "Result is NaN");
					newValue = "0";
				}
			}

			String newDisplayValue = null;
			int unitType = field.getUnitType();
			// With a unit, the stored value is converted using the target's precision and the
			// source field's amount; with none, or when conversion returns null, the raw result is
			// stored.
			if (unitType != -1) {
				newDisplayValue = NabuSettingsActivity.formatConvertedValue(
						context, unitType, newValue, field.getPrecision(), form.getAmount());
			}
			if (newDisplayValue == null) {
				newDisplayValue = newValue;
			}
			field.setValue(newDisplayValue);
			field.setText(newValue);
			// refresh the edit text without triggering its own watcher
			if (context instanceof CategoryListActivity) {
				// The target's edit text is found by a tag equal to the field id. Only a
				// KeyboardDetectorEditText is refreshed; any other view found there is left as it
				// is.
				EditText view = (EditText) rootView.findViewWithTag(field
						.getId());
				if (view instanceof KeyboardDetectorEditText) {
					KeyboardDetectorEditText keyboardEditText = (KeyboardDetectorEditText) view;
					TextWatcher watcher = keyboardEditText.getTextWatcher();
					keyboardEditText.removeTextChangedListener(watcher);
					// The edit text gets the value as shown; the field's value holds it in the
					// app's unit.
					keyboardEditText.setText(newValue);
					keyboardEditText.addTextChangedListener(watcher);
				}
			}
		}

	}
	
	/**
	 * Sets the changed flag only when the text differs from the previous value, and never clears
	 * it, so typing the original text back leaves the field marked changed.
	 */
	private void markChanged(){
		
		if(!form.isChanged() && !pendingText.equals(form.getPreviousValue())){
			form.setChanged(true);
		}
	}

	/**
	 * Runs on the handler's thread once the one-second delay has passed without new input.
	 */
	@Override
	public void run() {

		applyPendingInput();
		
	}

	
}
