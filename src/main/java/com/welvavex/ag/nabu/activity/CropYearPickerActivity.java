/*
 * Shows a bottom-anchored, full-width picker with a crop wheel and a year wheel, and returns the
 * chosen crop id, crop name and harvest year to the caller. onCreate reads the org id, the
 * preselected crop id and the harvest year from the intent. It builds the year wheel at once and
 * asks resourceManager for the crop list. The crop wheel gets its adapter only when
 * onPicklistSelected posts MSG_SHOW_CROPS to the handler, and Done returns a result only after the
 * crop arrays exist.
 */
package com.welvavex.ag.nabu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.resource.PicklistListener;
import com.welvavex.mobile.view.GeneralFontTextView;

import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Bottom-anchored picker that returns a crop and a harvest year. Crops arrive later through
 * the PicklistManager (resourceManager), while the year wheel is built at once.
 */
public class CropYearPickerActivity extends NabuBaseActivity implements View.OnClickListener, PicklistListener {

	/**
	 * Half-width of the year wheel: the current year minus 5 through plus 5, which is 11 entries.
	 */
	public static final int YEAR_RANGE = 5; // Possible +- years to choose
	public static final String EXTRA_CROP_NAME = "cropName";
	public static final String EXTRA_CROP_ID = "cropId";
	public static final String EXTRA_HARVEST_YEAR = "harvestYear";
	/**
	 * Parallel arrays from the picklist result, where cropNames[i] names cropIds[i]. Both stay
	 * null until onPicklistSelected runs with a non-null result, and until then the Done button
	 * does nothing.
	 */
	private String[] cropNames = null;
	private long[] cropIds = null;
	private transient long cropId = -1;
	private transient int harvestYear = -1;
	private transient String orgId = null;

	private final static int MSG_SHOW_CROPS = 1;
	/**
	 * Builds the crop wheel from a message, so the view work runs on the thread that created this
	 * handler, which is the thread constructing the activity, whatever thread delivers the
	 * picklist callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_CROPS) {
				ArrayWheelAdapter<String> cropListPicker = new ArrayWheelAdapter<String>(
						CropYearPickerActivity.this, cropNames);
				cropListPicker
						.setItemResource(R.layout.wheel_text_item);
				cropListPicker.setItemTextResource(R.id.text);
				WheelView wheel = (WheelView) findViewById(R.id.wheel_crop);
				wheel.setViewAdapter(cropListPicker);
				// Preselect the crop whose id equals cropId from the intent; with no ids or no
				// match, item 0 is selected.
				int cropIndex = 0;
				// With cropIds {10, 20, 30} and cropId 20, the loop stops at index 1. With cropId
				// 99 it runs out at 3, which equals the length, so the selection falls back to 0.
				if (cropIds != null && cropIds.length != 0) {
					for (long cropIdInstance : cropIds) {
						if (cropIdInstance == cropId) {
							break;
						}
						cropIndex++;
					}
					if (cropIndex == cropIds.length) {
						cropIndex = 0;
					}
				}
				wheel.setCurrentItem(cropIndex);
				wheel.addScrollingListener(wheelListener);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_year_picker);

		// Sets the layout to bottom/full width
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		Intent i = getIntent();
		orgId = i.getStringExtra("org_id");
		cropId = i.getLongExtra(EXTRA_CROP_ID, -1);
		harvestYear = i.getIntExtra(EXTRA_HARVEST_YEAR, -1);
		bindClickListener(R.id.btn_right);
		bindClickListener(R.id.btn_left);
		((GeneralFontTextView)findViewById(R.id.btn_right)).setText(R.string.f_done_btn);
		((GeneralFontTextView)findViewById(R.id.btn_left)).setText(R.string.f_cancel_btn);
		requestCropList();
		setupYearWheel();
	}

	private void bindClickListener(int id) {
		View clickView = findViewById(id);
		if (clickView != null) {
			clickView.setOnClickListener(this);
		}
	}

	private void setupYearWheel() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int startYear = year - YEAR_RANGE;
		int endYear = year + YEAR_RANGE;
		NumericWheelAdapter adp = new NumericWheelAdapter(this, startYear, endYear);
		adp.setItemResource(R.layout.wheel_text_item);
		adp.setItemTextResource(R.id.text);
		// The default selection is the middle item, which is the current year: 11 items / 2 = 5,
		// and startYear + 5 is this year. A harvestYear inside the range overrides it; for two
		// years back, the loop stops at i = 3.
		int sz = adp.getItemsCount() / 2;
		int i = 0;
		for (int selectedYear = startYear; selectedYear <= endYear; selectedYear++) {
			if (selectedYear == harvestYear) {
				sz = i;
				break;
			}
			i++;
		}
		WheelView wheel = (WheelView) findViewById(R.id.wheel_year);
		wheel.setViewAdapter(adp);
		wheel.setCyclic(false);
		wheel.setCurrentItem(sz);
		wheel.addScrollingListener(wheelListener);
	}

	private void requestCropList() {
		// The listener is registered before the request so the result can reach
		// onPicklistSelected; the request code and orgId are passed through unchanged.
		resourceManager.addListener(this);
		resourceManager.requestData(73, orgId);
	}

	@Override
	public void onValueChanged(Object value, long recordId) {
		// No op

	}

	@Override
	public void onPicklistItems(PicklistResult picklistResult,
			List<RecordAttribute> attrs) {
		// No op

	}

	@Override
	public void onPicklistSelected(PicklistResult picklistResult) {
		// Unregisters on the first result so that later picklist events do not rebuild the wheel.
		// A null result keeps the earlier arrays, but the message is still sent.
		resourceManager.removeListener(this);
		if (picklistResult != null) {
			cropNames = picklistResult.getNames();
			cropIds = picklistResult.getIds();
		}
		handler.sendEmptyMessage(MSG_SHOW_CROPS);
	}

	private final OnWheelScrollListener wheelListener = new OnWheelScrollListener() {
		public void onScrollingFinished(WheelView wheel) {
			// Redraws only the wheel that stopped scrolling.
			switch (wheel.getId()) {
			case R.id.wheel_crop:
				refreshWheel(R.id.wheel_crop);
				break;
			case R.id.wheel_year:
				refreshWheel(R.id.wheel_year);
				break;
			}
		}

		public void onScrollingStarted(WheelView wheel) {
		}
	};

	private void refreshWheel(int wheelId) {
		WheelView wheelView = (WheelView) findViewById(wheelId);
		if (wheelView != null) {
			wheelView.invalidateWheel(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Done is ignored until crops have arrived. The crop id and the crop name come from the
		// same wheel index, so they stay paired.
		if (v.getId() == R.id.btn_right && cropIds != null && cropNames != null) {
			int cropIndex = ((WheelView) findViewById(R.id.wheel_crop))
					.getCurrentItem();
			WheelView yearWheel = ((WheelView) findViewById(R.id.wheel_year));
			// The year is read back from the adapter's item text and parsed, so the result is the
			// displayed year, not the wheel index.
			String yearSel = ((NumericWheelAdapter) yearWheel.getViewAdapter())
					.getItemText(yearWheel.getCurrentItem())
					.toString();
			int yearValue = -1;
			if (yearSel != null) {
				yearValue = Integer.parseInt(yearSel);
			}
			Intent returnIntent = new Intent();
			returnIntent.putExtra(EXTRA_CROP_ID, cropIds[cropIndex]);
			returnIntent.putExtra(EXTRA_CROP_NAME, cropNames[cropIndex]);
			returnIntent.putExtra(EXTRA_HARVEST_YEAR, yearValue);
			setResult(RESULT_OK, returnIntent);
			finish();
		} else if (v.getId() == R.id.btn_left) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
