/*
 * Supplies string items to a wheel and, when the picker state asks for highlighting, greys out
 * each item whose time falls after the picker's end of day. That time is the picker's selected
 * calendar with AM_PM set to the item's index. The end-of-day instant is captured once in the
 * constructor, so later changes to it are not seen here.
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

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Adapter for string based wheel. Greys out values later than the end of day.
 */
public class DateStringWheelAdapter extends ArrayWheelAdapter<String> {

	private final static int DEFAULT_COLOR = 0xFF111111;
	private final static int DISABLED_COLOR = 0xFF777777;
	private DatePickerActivity.DayWheelAdapter pickerState = null;
	private Date selectedDate = null;

	//make adapter aware of end of day date for greying out future values
	public DateStringWheelAdapter(Context context, String[] items, DatePickerActivity.DayWheelAdapter state) {
		super(context, items);
		this.pickerState = state;

		if(pickerState != null){
			Calendar selectedDate = pickerState.getEndOfDay();
			if(selectedDate != null){
				this.selectedDate = selectedDate.getTime();
			}
		}
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {

		View view = super.getItem(index, convertView, parent);

		if(pickerState != null && pickerState.isHighlightFuture()){
			TextView textCell = (TextView) view.findViewById(R.id.text);
			Calendar currentCalendar = (Calendar) pickerState.getSelectedCalendar();
			// Index 0 sets Calendar.AM and index 1 sets Calendar.PM, so the item's position
			// decides which period is compared.
			currentCalendar.set(Calendar.AM_PM, index);
			Date currenDate = currentCalendar.getTime();

			// Only a strictly later time is greyed; a time equal to the end of day keeps the
			// default colour.
			if(currenDate.after(selectedDate)){
				textCell.setTextColor(DISABLED_COLOR);
			}
			else{
				// Setting the default colour explicitly stops a reused view from keeping an
				// earlier grey.
				textCell.setTextColor(DEFAULT_COLOR);
			}
		}

		return view;
	}
}
