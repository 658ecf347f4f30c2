/*
 * Supplies minute numbers to a wheel and greys out a minute when the picker's selected calendar,
 * with that minute set and its AM/PM period kept, falls after the end-of-day instant. That instant
 * is captured in the five-argument constructor. Only that constructor sets the picker state; the
 * others leave it null, so their items keep the base styling.
 */
package com.welvavex.ag.nabu.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.DatePickerActivity;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Adapter for numeric wheel. Greys out values later than the end of day.
 */
public class MinuteWheelAdapter extends NumericWheelAdapter {
	private final static int DEFAULT_COLOR = 0xFF111111;
	private final static int DISABLED_COLOR = 0xFF777777;
	private DatePickerActivity.DayWheelAdapter pickerState = null;
	private Date selectedDate = null;

	//make adapter aware of end of day date for greying out future values
	public MinuteWheelAdapter(Context context, int minValue, int maxValue, String format, DatePickerActivity.DayWheelAdapter state) {
		super(context, minValue, maxValue, format);
		this.pickerState = state;

		if(pickerState != null){
			Calendar selectedDate = pickerState.getEndOfDay();
			if(selectedDate != null){
				this.selectedDate = selectedDate.getTime();
			}
		}
	}

	/**
	 * Constructor
	 */
	public MinuteWheelAdapter(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 */
	public MinuteWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, minValue, maxValue);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = super.getItem(index, convertView, parent);
		
		if(pickerState != null && pickerState.isHighlightFuture()){
			TextView textCell = (TextView)view.findViewById(R.id.text);
			Calendar selectedCalendar = pickerState.getSelectedCalendar();
			
			String value = textCell.getText().toString();
			// The minute is parsed from the shown text, so the format must yield digits only or
			// parseInt throws.
			int hour = Integer.parseInt(value);
			
			int currentPeriod = selectedCalendar.get(Calendar.AM_PM);	//save PM/AM

			// Only MINUTE changes and the other fields come from the selected calendar; for
			// example, 11 PM with item 30 gives 11:30 PM.
			selectedCalendar.set(Calendar.MINUTE, hour);
			selectedCalendar.set(Calendar.AM_PM, currentPeriod);	//restore PM/AM since this will overwrite it

			Date currenDate = (Date) selectedCalendar.getTime();

			// Only a strictly later time is greyed; a time equal to the end of day keeps the
			// default colour.
			if(currenDate.after(selectedDate)){
				textCell.setTextColor(DISABLED_COLOR);
			}
			else{
				textCell.setTextColor(DEFAULT_COLOR);
			}
		}
		
		return view;
	}
}
