/*
 * Lets the user pick a start and a stop date-time on wheels for day, 12-hour hour, minute and
 * AM/PM, and returns both as millisecond extras. onCreate only reads the intent flags. onResume
 * calls setupPickers, which seeds each wheel group from intent times; failing that, from times
 * saved in the default SharedPreferences when storing is on; otherwise from the current time.
 * DayWheelAdapter maps a wheel index to a day offset around today, and readDateTime uses the same
 * mapping to turn wheel positions back into a Date. Done checks that start is not after stop when
 * stop is shown, then saveAndFinish stores the times if storing is on and returns them.
 */
package com.welvavex.ag.nabu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.wheel.DateStringWheelAdapter;
import com.welvavex.ag.nabu.wheel.HourWheelAdapter;
import com.welvavex.ag.nabu.wheel.MinuteWheelAdapter;
import com.welvavex.mobile.view.GeneralFontTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DatePickerActivity extends NabuBaseActivity implements
		View.OnClickListener {
	/**
	 * When true, setupPickers seeds the wheels from the saved preference times, and saveAndFinish
	 * writes the chosen times back.
	 */
	private transient boolean storeDate = false;
	public static final String EXTRA_YEAR_COUNT = "year_count";
	public static final String EXTRA_YEAR_DISPLAY = "year_display";
	public static final String EXTRA_TIME_DISPLAY = "time_display";
	public static final String EXTRA_DISABLE_FEATURE = "disable_feature";
	public static final String EXTRA_STOP_DATE_TIME_DISPLAY = "stop_date_time_display";

	private transient boolean yearDisplay = false;
	private transient boolean timeDisplay = true;
	private transient boolean stopDateTimeDisplay = true;
	/**
	 * Passed to DayWheelAdapter as highlightFuture, and checked in onClick against a stop time
	 * later than the end of today.
	 */
	private transient boolean disableFeature = false;
	/**
	 * Number of years the day wheel spans; daysInYears turns it into the wheel's item count.
	 */
	private transient int yearCount = 1;

	public final static String EXTRA_START_TIME = "start_time";
	public final static String EXTRA_STOP_TIME = "stop_time";
	public final static String EXTRA_STORE_DATE = "store_date";

	/**
	 * Shared by every wheel. When one wheel stops, all four wheels of its group (start or end) are
	 * redrawn, since their adapters are built around that group's DayWheelAdapter.
	 */
	private final OnWheelScrollListener wheelListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			switch (wheel.getId()) {
			case R.id.day:
			case R.id.hour:
			case R.id.mins:
			case R.id.ampm:
				refreshWheel(R.id.day);
				refreshWheel(R.id.hour);
				refreshWheel(R.id.ampm);
				refreshWheel(R.id.mins);
				break;
			case R.id.endday:
			case R.id.endhour:
			case R.id.endmins:
			case R.id.endampm:
				refreshWheel(R.id.endhour);
				refreshWheel(R.id.endday);
				refreshWheel(R.id.endampm);
				refreshWheel(R.id.endmins);
				break;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_datepicker);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		((TextView) toolbar.findViewById(R.id.tv_titletext)).setText(R.string.filter_tasks);

		((GeneralFontTextView) toolbar.findViewById(R.id.btn_left)).setText(R.string.f_cancel_btn);
		((GeneralFontTextView) toolbar.findViewById(R.id.btn_right)).setText(R.string.f_done_btn);
		((GeneralFontTextView) toolbar.findViewById(R.id.btn_left)).setOnClickListener(this);
		((GeneralFontTextView) toolbar.findViewById(R.id.btn_right)).setOnClickListener(this);

		Intent i = getIntent();
		// Only flags are read here; the wheels are built later in onResume, after these fields are
		// set.
		storeDate = i.getBooleanExtra(EXTRA_STORE_DATE, false);
		yearCount =i.getIntExtra(EXTRA_YEAR_COUNT, yearCount);
		yearDisplay = i.getBooleanExtra(EXTRA_YEAR_DISPLAY, false);
		timeDisplay = i.getBooleanExtra(EXTRA_TIME_DISPLAY, true);
		stopDateTimeDisplay = i.getBooleanExtra(EXTRA_STOP_DATE_TIME_DISPLAY, true);
		disableFeature = i.getBooleanExtra(EXTRA_DISABLE_FEATURE, false);
	}

	private transient DayWheelAdapter startPicker = null;
	private transient DayWheelAdapter stopPicker = null;

	private void setupPickers() {
		// Times passed in the intent take precedence; otherwise, when storing
		// is enabled, the saved preference values are used
		boolean startDefault = (getIntent().getLongExtra(EXTRA_START_TIME, -1) == -1);
		boolean stopDefault = (getIntent().getLongExtra(EXTRA_STOP_TIME, -1) == -1);
		Calendar baseCal = Calendar.getInstance(Locale.getDefault());
		Calendar startCal = Calendar.getInstance();
		// When storing is off and the intent has no times, both offsets stay 0 and both calendars
		// stay at now, so the wheels open on today at the current time.
		long startDays = 0;
		if (storeDate) {
			startDays = computeOffsetDays(loadSavedTime(true, EXTRA_START_TIME, this),
					baseCal, startCal);
		}
		Calendar stopCal = Calendar.getInstance();
		long stopDays = 0;
		if (storeDate)
			stopDays = computeOffsetDays(loadSavedTime(false, EXTRA_STOP_TIME, this),
					baseCal, stopCal);

		// Intent times are applied after the saved ones, so they overwrite both the day offset and
		// the calendar whose hour, minute and AM/PM seed the wheels.
		if (!startDefault)
			startDays = computeOffsetDays(
					getIntent().getLongExtra(EXTRA_START_TIME, -1), baseCal,
					startCal);
		if (!stopDefault)
			stopDays = computeOffsetDays(
					getIntent().getLongExtra(EXTRA_STOP_TIME, -1), baseCal,
					stopCal);

		// dayCountBack is the day wheel's item count, and its midpoint is today.
		int dayCountBack = daysInYears(yearCount);
		startPicker = createDayAdapter(baseCal, dayCountBack, R.id.day,
				R.id.hour, R.id.mins, R.id.ampm, yearDisplay);
		// Calendar.HOUR (0–11) lines up with the 0–11 hour adapter, and AM_PM (0 or 1) lines up
		// with the two-item AM/PM wheel.
		setHourAdapter(R.id.hour, createHourAdapter(startPicker),
				startCal.get(Calendar.HOUR));
		setMinuteAdapter(R.id.mins, createMinuteAdapter(startPicker),
				startCal.get(Calendar.MINUTE));
		setAmPmAdapter(R.id.ampm, createAmPmAdapter(startPicker),
				startCal.get(Calendar.AM_PM));

		setDayAdapter(R.id.day, dayCountBack, startPicker, startDays);

		// Create the end picker
		dayCountBack = daysInYears(yearCount);
		stopPicker = createDayAdapter(baseCal, dayCountBack, R.id.endday,
				R.id.endhour, R.id.endmins, R.id.endampm, yearDisplay);
		setHourAdapter(R.id.endhour, createHourAdapter(stopPicker),
				stopCal.get(Calendar.HOUR));
		setMinuteAdapter(R.id.endmins, createMinuteAdapter(stopPicker),
				stopCal.get(Calendar.MINUTE));
		setAmPmAdapter(R.id.endampm, createAmPmAdapter(stopPicker),
				stopCal.get(Calendar.AM_PM));
		setDayAdapter(R.id.endday, dayCountBack, stopPicker, stopDays);

		((TextView) findViewById(R.id.btn_right)).setOnClickListener(this);
		((TextView) findViewById(R.id.btn_left)).setOnClickListener(this);

		// Without time wheels, readDateTime snaps the start to the start of its day and the stop
		// to the end of its day.
		if (!timeDisplay) {
			//Hiding the hour, minute and AM/PM wheels
			hideEndFields();
		} else {
			showStartStopTitles();
		}

		if (!stopDateTimeDisplay) {
			//Hiding stop time
			hideStopTime();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because the pickers are rebuilt here, every resume resets the wheel positions to the
		// intent or saved values.
		setupPickers();
	}

	private void refreshWheel(int wheelId) {
		WheelView wheel = (WheelView) findViewById(wheelId);
		if (wheel != null)
			wheel.invalidateWheel(true);
	}

	/**
	 * Hides the stop section, and on tablets its outer layout too, then retitles the start section
	 * as the single time being chosen.
	 */
	private void hideStopTime() {
		findViewById(R.id.stop_title).setVisibility(View.GONE);
		findViewById(R.id.stop_time_layout).setVisibility(View.GONE);
		if ( isTablet() ){
			View stopLayout = findViewById(R.id.stop_layout);
			stopLayout.setVisibility(View.GONE);
		}
		setTitleText(R.id.start_title, R.string.Select_Updated_Time);
	}

	private void setTitleText(int textViewId, int labelId) {
		TextView textView = (TextView) findViewById(textViewId);
		textView.setText(getString(labelId));
	}

	private void showStartStopTitles() {
		setTitleText(R.id.start_title, R.string.Select_Start_Time);
		setTitleText(R.id.stop_title, R.string.Select_Stop_Time);
	}

	/**
	 * Hides the hour, minute and AM/PM wheels of both groups, leaving only the two day wheels.
	 */
	private void hideEndFields() {
		findViewById(R.id.endhour).setVisibility(View.GONE);
		findViewById(R.id.endmins).setVisibility(View.GONE);
		findViewById(R.id.endampm).setVisibility(View.GONE);
		findViewById(R.id.ampm).setVisibility(View.GONE);
		findViewById(R.id.hour).setVisibility(View.GONE);
		findViewById(R.id.mins).setVisibility(View.GONE);
	}

	/**
	 * Returns the selected day minus today in whole days, and copies the exact selected instant
	 * into selectedDayTime for the time wheels. Both calendars are cleared to midnight first so
	 * the time of day cannot shift the count. For example, yesterday evening gives daysBetween =
	 * +1, which negates to -1.
	 */
	private long computeOffsetDays(long selectedTime, Calendar endOfPeriod,
			Calendar selectedDayTime) {
		// Computes the number of days from the current date
		Calendar startOfPeriod = (Calendar) endOfPeriod.clone();
		clearTime(startOfPeriod);

		Calendar selectedCal = (Calendar) endOfPeriod.clone();
		selectedCal.setTimeInMillis(selectedTime);
		clearTime(selectedCal);
		long daysBetween = daysBetween(startOfPeriod, selectedCal) * -1;

		selectedDayTime.setTimeInMillis(selectedTime);

		return daysBetween;
	}

	private void clearTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	private void setHourAdapter(int id, HourWheelAdapter adapt,
			int defaultSelection) {
		WheelView wheel = (WheelView) findViewById(id);
		wheel.setViewAdapter(adapt);
		wheel.setCyclic(true);
		wheel.setCurrentItem(defaultSelection);
		wheel.addScrollingListener(wheelListener);
	}

	private void setMinuteAdapter(int id, NumericWheelAdapter adapt,
			int defaultSelection) {
		WheelView wheel = (WheelView) findViewById(id);
		wheel.setViewAdapter(adapt);
		wheel.setCyclic(true);
		wheel.setCurrentItem(defaultSelection);
		wheel.addScrollingListener(wheelListener);
	}

	private void setAmPmAdapter(int id,
			ArrayWheelAdapter<String> adap, int defaultSelection) {
		WheelView wheel = (WheelView) findViewById(id);
		wheel.setViewAdapter(adap);
		wheel.setCyclic(false);
		wheel.setCurrentItem(defaultSelection);
		wheel.addScrollingListener(wheelListener);
	}

	private void setDayAdapter(int id, int dayCount, DayWheelAdapter adap,
			long defaultSelection) {
		WheelView wheel = (WheelView) findViewById(id);
		wheel.setViewAdapter(adap);
		// The midpoint index is today and the offset moves away from it. With dayCount 365 the
		// centre is 182, so an offset of -1 selects item 181.
		wheel.setCurrentItem(dayCount / 2 + (int) defaultSelection);
		wheel.addScrollingListener(wheelListener);
	}

	/**
	 * The result is positive when startDate is later than endDate.
	 */
	private long daysBetween(Calendar startDate, Calendar endDate) {
		// Divides by 86,400,000 ms per day and rounds, so a daylight saving hour does not drop a day.
		return Math.round((startDate.getTimeInMillis() - endDate.getTimeInMillis())
				/ (double) (1000 * 60 * 60 * 24));
	}

	private HourWheelAdapter createHourAdapter(
			DayWheelAdapter dayWheelAdapter) {
		// Hours 0–11 are shown with two digits; the AM/PM wheel supplies the half of the day.
		HourWheelAdapter adap = new HourWheelAdapter(DatePickerActivity.this, 0,
				11, "%02d", dayWheelAdapter);

		adap.setItemResource(R.layout.wheel_text_item);
		adap.setItemTextResource(R.id.text);
		return adap;
	}

	private NumericWheelAdapter createMinuteAdapter(
			DayWheelAdapter dayWheelAdapter) {
		MinuteWheelAdapter minAdap = new MinuteWheelAdapter(DatePickerActivity.this, 0,
				59, "%02d", dayWheelAdapter);
		minAdap.setItemResource(R.layout.wheel_text_item);
		minAdap.setItemTextResource(R.id.text);
		return minAdap;
	}

	private ArrayWheelAdapter<String> createAmPmAdapter(
			DayWheelAdapter dayWheelAdapter) {
		// Index 0 is AM and index 1 is PM, matching the Calendar.AM_PM values.
		DateStringWheelAdapter amPmAdap = new DateStringWheelAdapter(
				DatePickerActivity.this, new String[] { "AM", "PM"},
				dayWheelAdapter);
		amPmAdap.setItemResource(R.layout.wheel_text_item);
		amPmAdap.setItemTextResource(R.id.text);
		return amPmAdap;
	}

	// Day wheel spanning dayCount days centred on the given date
	private DayWheelAdapter createDayAdapter(
			Calendar date, int dayCount, int dayId, int hourId, int minId,
			int amId, boolean displayYear) {
		// The four wheels are passed by position. DayWheelAdapter's constructor names those
		// parameters hour, minute, ampm and day, so its hourWheel field holds the day wheel,
		// minuteWheel the hour wheel, ampmWheel the minute wheel and dayWheel the AM/PM wheel.
		WheelView day = (WheelView)findViewById(dayId);
		WheelView hour = (WheelView)findViewById(hourId);
		WheelView min = (WheelView)findViewById(minId);
		WheelView am = (WheelView)findViewById(amId);
		return new DayWheelAdapter(this, date, dayCount,
				day, hour, min, am, displayYear, disableFeature);
	}

	private int daysInYears(int numberOfYears) {
		// Total days of the years around the current one
		int daysForYears = 0;
		// Counts back from the current year plus half the count. With numberOfYears 3 it sums next
		// year, this year and last year, adding 366 for each year divisible by 4 and 365
		// otherwise. With numberOfYears 1 it covers only the current year.
		int yearToCheck = Calendar.getInstance().get(Calendar.YEAR)
				+ (numberOfYears / 2);
		for (int i = 0; i < numberOfYears; i++) {
			if ((yearToCheck - i) % 4 == 0) {
				daysForYears += 366;
			} else {
				daysForYears += 365;
			}
		}
		return daysForYears;
	}

	/**
	 * Day-wheel adapter whose item index maps to baseCalendar plus (index - dayCount / 2) days;
	 * the centre item is drawn as "Today".
	 */
	public static class DayWheelAdapter extends
			AbstractWheelTextAdapter {
		private final int dayCount;
		private DateFormat df = null;
		private DateFormat trailing = null;
		private WheelView hourWheel = null;
		private WheelView minuteWheel = null;
		private WheelView ampmWheel = null;
		private WheelView dayWheel = null;
		private boolean highlightFuture = false;
		/**
		 * The reference date for offsets. It is the same object the caller passed in, while
		 * endCalendar is a clone of it.
		 */
		Calendar baseCalendar;
		private Calendar endCalendar = null;

		protected DayWheelAdapter(Context context, Calendar endTime,
				int numDays, WheelView hour, WheelView minute,
				WheelView ampmWheel, WheelView endDayWheel,
				boolean displayYear, boolean highlightFuture) {
			super(context, R.layout.time2_day, 0);
			baseCalendar = endTime;
			dayCount = numDays;
			setItemTextResource(R.id.time2_monthday);
			df = new SimpleDateFormat("MMM d");
			String trailingFormat = "EEE";
			if (displayYear) {
				trailingFormat = "yy";
			}
			this.highlightFuture = highlightFuture;
			trailing = new SimpleDateFormat(trailingFormat);
			hourWheel = hour;
			minuteWheel = minute;
			this.ampmWheel = ampmWheel;
			dayWheel = endDayWheel;
			endCalendar = (Calendar) endTime.clone();
		}

		public Calendar getSelectedCalendar() {
			Calendar now = Calendar.getInstance(Locale.getDefault());
			// Follows the field mapping set in createDayAdapter: hourWheel holds the day wheel
			// here, so day is the offset from today, and the other three fields fill hour, minute
			// and AM/PM. Seconds and milliseconds are set to their maximum, so the result is the
			// last instant of that minute.
			int day = (-1 * getDayCount() / 2) + hourWheel.getCurrentItem();
			now.add(Calendar.DAY_OF_YEAR, day);
			now.set(Calendar.HOUR, minuteWheel.getCurrentItem());
			now.set(Calendar.MINUTE, ampmWheel.getCurrentItem());
			now.set(Calendar.AM_PM, dayWheel.getCurrentItem());
			now.set(Calendar.SECOND, now.getActualMaximum(Calendar.SECOND));
			now.set(Calendar.MILLISECOND,
					now.getActualMaximum(Calendar.MILLISECOND));
			return now;
		}

		/**
		 * Sets the stored clone's seconds and milliseconds to their maximum and returns that same
		 * instance, so every caller gets the one shared object.
		 */
		public Calendar getEndOfDay() {
			endCalendar
					.set(Calendar.SECOND, endCalendar
							.getActualMaximum(Calendar.SECOND));
			endCalendar.set(Calendar.MILLISECOND,
					endCalendar.getActualMaximum(Calendar.MILLISECOND));
			return endCalendar;
		}

		@Override
		public View getItem(int index, View cachedView,
				ViewGroup parentView) {
			// -1 * dayCount / 2 evaluates as (-dayCount) / 2, truncated toward zero. With dayCount
			// 365 it is -182, so index 182 is day 0.
			int day = (-1 * dayCount / 2) + index;
			Calendar currentCal = (Calendar) baseCalendar.clone();
			currentCal.add(Calendar.DAY_OF_YEAR, day);
			View view = super.getItem(index, cachedView, parentView);
			TextView dayName = (TextView) view
					.findViewById(R.id.time2_weekday);
			TextView dayDate = (TextView) view.findViewById(R.id.time2_monthday);
			// The first time a view is seen, its original text colours are stored in the tag, so
			// that later non-highlighted items can be restored after being tinted.
			if (dayDate.getTag() == null)
				dayDate.setTag(dayDate.getTextColors());

			// Today gets a fixed label and colour, with no weekday or year text.
			if (day == 0) {
				dayName.setText("");
				dayDate.setText("Today");
				dayDate.setTextColor(0xff0000f0);
			} else {
				dayName.setText(trailing.format(currentCal.getTime()));
				dayDate.setText(df.format(currentCal.getTime()));
				// With highlightFuture on, days after today use one fixed colour and today and
				// earlier days use another.
				if (highlightFuture) {
					if (day >= 1) {
						dayDate.setTextColor(0xff777777);
						dayName.setTextColor(0xff777777);
					} else {
						dayDate.setTextColor(0xff111111);
						dayName.setTextColor(0xff111111);
					}
				} else {
					dayDate.setTextColor((ColorStateList) dayDate.getTag());
				}
			}

			return view;
		}

		@Override
		public int getItemsCount() {
			return dayCount;
		}

		/**
		 * Item text is set directly in getItem, so the base-class text is empty.
		 */
		@Override
		protected CharSequence getItemText(int index) {
			return "";
		}

		public boolean isHighlightFuture() {
			return highlightFuture;
		}
		
		public int getDayCount() {
			return dayCount;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_right) {
			// Check dates
			Date start = readDateTime(R.id.day, R.id.hour, R.id.ampm,
					R.id.mins, startPicker, true);
			Date stop = readDateTime(R.id.endday, R.id.endhour, R.id.endampm,
					R.id.endmins, stopPicker, false);
			boolean dateError = false;
			// The order check applies only when the stop section is shown. Otherwise stop is still
			// read from the hidden wheels but is not compared.
			if (stopDateTimeDisplay) {
				if (start.after(stop)) {
					showMessage(R.string.date_error);
					dateError = true;
				}
			}
			if (!dateError) {
				// time of today's end
				Calendar currentCal = Calendar.getInstance();
				currentCal.set(Calendar.HOUR_OF_DAY, 23);
				currentCal.set(Calendar.MINUTE, 59);
				currentCal.set(Calendar.SECOND, 59);
				currentCal.set(Calendar.MILLISECOND, 999);
				Date currentDateAndTime = currentCal.getTime();
				if (disableFeature && stop.after(currentDateAndTime)) {
				} else {
					saveAndFinish(start, stop);
					finish();
				}
			}
		} else if (v.getId() == R.id.btn_left) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void saveAndFinish(Date start, Date stop) {
		long startTime = start.getTime();
		long stopTime = stop.getTime();
		if (storeDate)
			saveTimes(startTime, stopTime);
		Intent returnIntent = new Intent();
		// When the launching intent had extras, they are put into the result with the two times
		// added, so the caller gets back what it passed in along with the times.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			extras.putLong(EXTRA_START_TIME, startTime);
			extras.putLong(EXTRA_STOP_TIME, stopTime);
			returnIntent.putExtras(extras);
		} else {
			returnIntent.putExtra(EXTRA_START_TIME, startTime);
			returnIntent.putExtra(EXTRA_STOP_TIME, stopTime);
		}
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	private Date readDateTime(int day, int hours, int ampm, int mins,
			DayWheelAdapter dayAdapter, boolean isStart) {
		WheelView dayWheel = (WheelView) findViewById(day);
		WheelView hourWheel = (WheelView) findViewById(hours);
		WheelView ampmWheel = (WheelView) findViewById(ampm);
		WheelView minWheel = (WheelView) findViewById(mins);
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Uses the same index-to-offset mapping as DayWheelAdapter.getItem, applied to the current
		// date, so the wheel index maps back to the day that was shown.
		int dayOffset = -1 * dayAdapter.getDayCount() / 2;
		int daysFromNow = dayOffset + dayWheel.getCurrentItem();
		calendar.add(Calendar.DAY_OF_YEAR, daysFromNow);
		// HOUR together with AM_PM builds the 12-hour time: hour item 3 with AM_PM item 1 gives
		// 15:00.
		calendar.set(Calendar.HOUR, hourWheel.getCurrentItem());
		calendar.set(Calendar.MINUTE, minWheel.getCurrentItem());
		calendar.set(Calendar.AM_PM, ampmWheel.getCurrentItem());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Seconds and milliseconds end at their maximum, so 15:00 becomes 15:00:59.999, the last
		// instant of the chosen minute.
		calendar.set(Calendar.SECOND, calendar
				.getActualMaximum(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, calendar
				.getActualMaximum(Calendar.MILLISECOND));
		if (!timeDisplay) {
			if (isStart) {
				setStartOfDay(calendar);
			} else {
				setEndOfDay(calendar);
			}
		}
		return calendar.getTime();
	}

	private void saveTimes(long start, long stop) {
		// We're going to update the shared preferences
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		// The keys are the same strings as the intent extras, and loadSavedTime reads them back.
		editor.putLong(EXTRA_START_TIME, start);
		editor.putLong(EXTRA_STOP_TIME, stop);
		editor.commit();
	}

	public static void clearSavedTimes(Context context) {
		// We're going to update the shared preferences
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		// -1 is the "nothing saved" marker that makes loadSavedTime fall back to its defaults.
		editor.putLong(EXTRA_START_TIME, -1);
		editor.putLong(EXTRA_STOP_TIME, -1);
		editor.commit();
	}

	/**
	 * Returns the saved time snapped to the start of its day for start, or to the end of its day
	 * for stop. With nothing saved, start defaults to 30 days ago and stop to today, giving the
	 * last 30 days plus today.
	 */
	public static long loadSavedTime(boolean start, String time, Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		long savedTime = settings.getLong(time, (long) -1);
		if (savedTime == -1) {
			Calendar cal = Calendar.getInstance();
			if (start)
				cal.add(Calendar.DAY_OF_YEAR, -30);
			savedTime = cal.getTimeInMillis();
		}
		Calendar dayCal = Calendar.getInstance();
		dayCal.setTimeInMillis(savedTime);
		if (start) {
			setStartOfDay(dayCal);
		} else {
			setEndOfDay(dayCal);
		}
		return dayCal.getTimeInMillis();
	}

	public static void setStartOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public static void setEndOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	}

	/**
	 * Writes the same -1 markers as clearSavedTimes.
	 */
	public static void resetSavedTimes(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putLong(EXTRA_START_TIME, -1);
		editor.putLong(EXTRA_STOP_TIME, -1);
		editor.commit();
	}
}
