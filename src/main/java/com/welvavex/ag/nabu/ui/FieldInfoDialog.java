package com.welvavex.ag.nabu.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.entity.Field;

/**
 * Small popup with the name and area of a field, shown at the tapped point of the map; a tap on
 * it closes it.
 */
public class FieldInfoDialog {

	private final Context context;
	private final Field field;
	private final Activity owner;
	private PopupWindow popup = null;

	public FieldInfoDialog(Context context, Field field, Activity owner) {
		this.context = context;
		this.field = field;
		this.owner = owner;
	}

	/** Shows the popup over anchor with its top left corner at (x, y) of the anchor. */
	public void show(View anchor, int x, int y) {
		dismiss();
		if (owner != null && owner.isFinishing()) {
			return;
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(16, 12, 16, 12);
		TextView name = new TextView(context);
		name.setTextColor(Color.BLACK);
		name.setText(field.getName());
		layout.addView(name);
		if (field.getArea() != null) {
			TextView area = new TextView(context);
			area.setTextColor(Color.DKGRAY);
			area.setText(String.valueOf(NabuSettingsActivity.roundArea(context, field.getArea(), 2)));
			layout.addView(area);
		}
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		popup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popup.setOutsideTouchable(true);
		int[] origin = new int[2];
		anchor.getLocationInWindow(origin);
		popup.showAtLocation(anchor, Gravity.TOP | Gravity.START, origin[0] + x, origin[1] + y);
	}

	public void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		popup = null;
	}
}
