/*
 * Supplies a range of hour numbers to a wheel, showing 0 as 12, and greys out an hour when the
 * picker's selected calendar, with that hour applied and its AM/PM period kept, falls after the
 * end-of-day instant captured in the constructor. minValue, maxValue and format are stored only by
 * the four-argument constructor, which the stateful constructor chains through. The shorter
 * constructors leave them at 0 and null, so getItemsCount returns 1 and getItemText yields "12".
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
public class HourWheelAdapter extends NumericWheelAdapter {
	private final static int DEFAULT_COLOR = 0xFF111111;
	private final static int DISABLED_COLOR = 0xFF777777;
	private DatePickerActivity.DayWheelAdapter pickerState = null;
	private Date selectedDate = null;
	/**
	 * These copies of the range are what the overridden getItemText and getItemsCount read.
	 */
	private int minValue;
	private int maxValue;
	private String format;

    /**
     * Constructor.
     */
    public HourWheelAdapter(Context context) {
        super(context);
    }

    /**
     * Constructor
     */
    public HourWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, minValue, maxValue);
    }

    /**
     * Constructor
     */
    public HourWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, minValue, maxValue, format);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

	//make adapter aware of end of day date for greying out future values
	public HourWheelAdapter(Context context, int minValue, int maxValue, String format, DatePickerActivity.DayWheelAdapter state) {
		this(context, minValue, maxValue, format);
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
			TextView textCell = (TextView)view.findViewById(R.id.text);
			Calendar selectedCalendar = pickerState.getSelectedCalendar();
			
			// The hour is parsed back from the rendered text rather than taken from index, so the
			// format must produce digits only or parseInt throws.
			String value = textCell.getText().toString();
			int hour = Integer.parseInt(value);
			if(hour == 12){	//12 o'clock is 0 in Calendar.HOUR
				hour = 0;
			}
			
			int currentPeriod = selectedCalendar.get(Calendar.AM_PM);	//save PM/AM
			
			// Calendar.HOUR is the 0–11 hour within the period; for example, text "12" in the PM
			// period becomes 0 here, which is noon.
			selectedCalendar.set(Calendar.HOUR, hour);
			selectedCalendar.set(Calendar.AM_PM, currentPeriod);	//restore PM/AM since this will overwrite it
			
			Date currenDate = (Date) selectedCalendar.getTime();

			// Only a strictly later time is greyed; an equal time keeps the default colour.
			if(currenDate.after(selectedDate)){
				textCell.setTextColor(DISABLED_COLOR);
			}
			else{
				textCell.setTextColor(DEFAULT_COLOR);
			}
		}
		
		return view;
	}
    
    @Override
    public CharSequence getItemText(int index) {
        // An index outside 0 to count minus 1 returns null.
        if (index >= 0 && index < getItemsCount()) {
            // For example, with minValue 0, index 0 gives 0 and is shown as 12, while index 5
            // gives 5.
            int value = minValue + index;
            if(value == 0){	//convert 24 hr value to 12
            	value = 12;
            }
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }
 
    @Override
    public int getItemsCount() {
        // The range is inclusive: min 0 and max 11 give 12 items.
        return maxValue - minValue + 1;
    }
}
