/*
 * Shows a GPS status widget with an accuracy text and a strength label whose text and colour
 * reflect a signal level from 0 to 5. As a GpsListener it receives fixes and status changes. onFix
 * scales the fix accuracy down by 1000 and passes it to setAccuracyValues. onStatusChanged resets
 * the display whenever the status is not 1. setAccuracyValues maps accuracy to a level and calls
 * updateSignal, which colours the strength label from COLOR_TABLE using the current mapMode row
 * and level column. setMapMode switches the accuracy text colour and repaints the stored level.
 */
package com.welvavex.dealer.popup;

import android.content.Context;
import android.graphics.EmbossMaskFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.dealer.R;
import com.welvavex.format.AccuracyFormatter;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.gps.GpsFix;
import com.welvavex.mobile.gps.GpsListener;
import com.welvavex.mobile.view.TypefaceLoader;

/**
 * The class displays:<br>
 * - Accuracy distance<br>
 * - GPS Signal strength<br>
 * 
 */
public class GPSSignalInfo extends LinearLayout implements GpsListener {

	/**
	 * Levels run 0 to 5 and double as the column index into COLOR_TABLE.
	 */
	public static final int SIGNAL_NONE = 0;
	public static final int SIGNAL_POOR = SIGNAL_NONE + 1;
	public static final int SIGNAL_FAIR = SIGNAL_POOR + 1;
	public static final int SIGNAL_GOOD = SIGNAL_FAIR + 1;
	public static final int SIGNAL_GREAT = SIGNAL_GOOD + 1;
	public static final int SIGNAL_EXCELLENT = SIGNAL_GREAT + 1;

	// Signal colors per map mode (rows) and signal level (columns)
	// @formatter:off
	private static final int[][] COLOR_TABLE = {
			{0xFF762B2B, 0xFFFF0000, 0xFFE68A00, 0xFFFFAD33, 0xFF009933, 0xFF00FF00},
			{0xFF003F87, 0xFFFF0000, 0xFFE68A00, 0xFFFFAD33, 0xFF009933, 0xFF00FF00},
			{0xFF003F87, 0xFFFF0000, 0xFFE68A00, 0xFFFFAD33, 0xFF009933, 0xFF00FF00} };
	// @formatter:on

	private transient Context context = null;
	private TextView strengthLabel = null;
	private TextView accuracyLabel = null;
	/**
	 * Holds the last scaled fix accuracy, or -1 after a status change; setAccuracyValues works
	 * from its parameter, not from this field.
	 */
	private transient int accuracy = 0;
	private int fixType = 0;
	/**
	 * Selects the COLOR_TABLE row, so only 0, 1 and 2 are valid values.
	 */
	private int mapMode = 0;

	private int signalLevel = 0;

	public GPSSignalInfo(Context context) {
		super(context);
		init(context);
	}

	public GPSSignalInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GPSSignalInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children directly to this
		// LinearLayout, which is why the lookups below search v.
		View v = inflater.inflate(R.layout.gps_info_view, this);

		accuracyLabel = (TextView) v.findViewById(R.id.txt_accuracy);
		applyEmboss(accuracyLabel, new float[] { 0, -1, 0.5f }, 0.8f, 15, 1);

		strengthLabel = (TextView) v.findViewById(R.id.txt_gps_strength);

		Typeface tf = TypefaceLoader.getTypeface(WelvavexBaseApplication.fontName, context);
		strengthLabel.setTypeface(tf);

		// Starting at -1 gives level SIGNAL_POOR and an empty accuracy text until the first fix or
		// status arrives.
		setAccuracyValues(-1);
	}

	@Override
	public void onStatusChanged(int status, long lastStatusUpdateTimestamp) {
		// Any status other than 1 clears the display: the field becomes -1, but 0 is passed on,
		// giving SIGNAL_NONE, the no-GPS text and a blank accuracy label.
		if (status != 1) {
			accuracy = -1;

			// The cast requires the hosting context to be a WelvavexBaseActivity, or this throws
			// ClassCastException.
			if (status == -7) {
				((WelvavexBaseActivity) this.context).showMessage(context
						.getString(R.string.Gps_Signal_Lost));
			}
			setAccuracyValues(0);
		} else {
			// With status 1 the level is set to SIGNAL_GREAT only when fixType is not 1; the
			// accuracy text is left unchanged.
			if (fixType != 1) {
				updateSignal(SIGNAL_GREAT);
			}
		}
	}

	@Override
	public void onFix(GpsFix fix) {
		// Null or INVALID fixes are ignored, so the last shown values stay on screen.
		if (fix == null || fix == GpsFix.INVALID) {
			return;
		}
		accuracy = fix.getAccuracy();
		// Integer division truncates: 12500 becomes 12 (SIGNAL_GREAT), and anything below 1000
		// becomes 0, which shows SIGNAL_NONE with a blank label.
		accuracy /= 1000;
		setAccuracyValues(accuracy);

	}

	public void setAccuracyValues(int accuracy) {
		// Values of 100 or more skip the chain and keep SIGNAL_POOR. Worked cases: 120 poor, 60
		// fair, 20 good, 7 great, 3 excellent, -1 poor, 0 or any other negative none.
		int level = SIGNAL_POOR;
		if (accuracy < 100) {
			if (accuracy >= 50) {
				level = SIGNAL_FAIR;
			} else if (accuracy >= 15) {
				level = SIGNAL_GOOD;
			} else if (accuracy >= 5) {
				level = SIGNAL_GREAT;
			} else if (accuracy >= 1) {
				level = SIGNAL_EXCELLENT;
			} else if (accuracy == -1)
			{
				level = SIGNAL_POOR;
			} else if (accuracy == 0) {
				level = SIGNAL_NONE;
			} else {
				level = SIGNAL_NONE;
			}
		}

		// Only positive values are formatted; 0 and negatives blank the label.
		if (accuracy > 0) {
			String acc = AccuracyFormatter.format(context, accuracy);
			accuracyLabel.setText(acc);
		} else {
			accuracyLabel.setText(null);
		}
		updateSignal(level);
	}

	public void setMapMode(int mapMode) {
		this.mapMode = mapMode;

		if (this.mapMode == 0) {
			accuracyLabel.setTextColor(0xFF000000);
		} else
		{
			accuracyLabel.setTextColor(0xFFffffff);
		}
		// Repainting with the stored level makes the strength colour follow the new table row.
		updateSignal(signalLevel);
	}

	private void updateSignal(int newSignalLevel) {
		this.signalLevel = newSignalLevel; // signal range from 0-5
		int resourceId = R.string.dealer_satellite;
		// Every level except SIGNAL_NONE shows the same satellite text, so levels 1 to 5 differ
		// only by colour.
		if (newSignalLevel == SIGNAL_NONE) {
			resourceId = R.string.dealer_nogps;
		}
		strengthLabel.setText(context.getString(resourceId));
		// A mapMode outside 0 to 2 or a level outside 0 to 5 throws ArrayIndexOutOfBoundsException
		// here.
		strengthLabel.setTextColor(COLOR_TABLE[mapMode][this.signalLevel]);
	}

	/**
	 * Applies an emboss effect to the text.
	 * DirectionAsUnitVector is an array of three floats (x, y, z) giving the light direction.
	 * Ambient is the ambient light level.
	 * Specular is the specular highlight coefficient.
	 * blur is the blur radius.
	 */
	private void applyEmboss(TextView v, float[] DirectionAsUnitVector,
			float Ambient, float Specular, float blur) {
		TextView mShadowTv = v;
		// Hardware-accelerated drawing does not support mask filters, so the view is moved to a
		// software layer; setLayerType exists only from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Use an emboss mask filter on the TextView.
		EmbossMaskFilter filter = new EmbossMaskFilter(DirectionAsUnitVector, Ambient,
				Specular, blur);
		// The filter is set on the TextView's own Paint, so it applies to all text that view
		// draws.
		mShadowTv.getPaint().setMaskFilter(filter);
	}

}
