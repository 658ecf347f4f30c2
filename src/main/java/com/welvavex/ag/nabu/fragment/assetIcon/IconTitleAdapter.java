/*
 * Lists group titles as text rows, giving the row at selectedPosition the selection colour and
 * every other row the title colour; setTitles and setSelectedPosition both make the list redraw.
 */
package com.welvavex.ag.nabu.fragment.assetIcon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;

import java.util.List;

/**
 * The adapter for the asset icon group titles.
 *
 *
 */
public class IconTitleAdapter extends BaseAdapter {

	/**
	 * Holder for a title.
	 *
	 *
	 */
	public static class TitleHolder {
		private String title = null;
	}

	private List<String> titles = null;
	private LayoutInflater inflater = null;
	// activity
	private Activity activity = null;
	/**
	 * Defaults to 0, so the first title is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition;

	public IconTitleAdapter(final List<String> titles, final Activity activity) {
		this.titles = titles;
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// There is no null check here, so the titles list must be set before the list view asks
		// for a count.
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View aConvertView, final ViewGroup parent) {
		View vi = aConvertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.asset_icon_title_item, parent, false);
		}

		final TextView textView = (TextView) vi.findViewById(R.id.tv_icon_title);
		textView.setText(titles.get(position));

		// Both branches set a colour because recycled rows keep the colour from their previous
		// position.
		if (selectedPosition == position) {
			vi.setBackgroundColor(activity.getResources().getColor(R.color.selection_color));

		} else {
			vi.setBackgroundColor(activity.getResources().getColor(R.color.vehicle_icon_title_Color));
		}

		return vi;
	}

	public void setTitles(List<String> titles2) {
		// Replaces the reference without copying and leaves selectedPosition as it was, even if
		// that position is past the end of the new list.
		titles = titles2;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
}
