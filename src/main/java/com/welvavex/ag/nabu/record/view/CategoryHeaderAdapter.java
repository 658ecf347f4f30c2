/*
 * Supplies one row per ViewItem for a category header list, inflating tab_categorylist_item rows
 * and filling each with the item's localized label and its localized tag, shown in a font-icon
 * text view. The owning activity provides both the layout inflater and the localize lookup, so it
 * is used for the adapter's whole life. setHeaderList swaps the whole list and tells attached
 * views to redraw.
 */
package com.welvavex.ag.nabu.record.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.mobile.view.GeneralFontTextView;

import java.util.List;

public class CategoryHeaderAdapter extends BaseAdapter {

	private static final String TAG = CategoryHeaderAdapter.class
			.getSimpleName();
	private transient LayoutInflater inflater = null;
	private NabuBaseActivity activity = null;
	private List<ViewItem> headerList;

	/**
	 * The constructor rejects a null list with IllegalArgumentException, while setHeaderList later
	 * accepts null and the count, item and id methods then answer 0, null and -1.
	 */
	public CategoryHeaderAdapter(NabuBaseActivity activity,
			List<ViewItem> headerList) {

		if (null == headerList) {
			throw new IllegalArgumentException(
					"headerList should not be null");
		}
		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.headerList = headerList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return headerList!=null ? headerList.size() : 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return headerList!= null ? headerList.get(position) : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The item's key serves as the row id, so two items with equal keys share an id.
		return headerList!=null ? headerList.get(position).getKey() : -1;
	}
	
	public void setHeaderList( 
			List<ViewItem> headerList) {
		this.headerList = headerList;
		notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (headerList == null || headerList.size() >= position) {

			View view = convertView;

			// A recycled row is reused as it is; a new one is inflated with attachToRoot false, so
			// the list view attaches it itself.
			if (view == null) {
				view = inflater.inflate(R.layout.tab_categorylist_item, parent, false);

			}

			final TextView catItemTitle = (TextView) view
					.findViewById(R.id.tab_category_title);
			final GeneralFontTextView catItemImg = (GeneralFontTextView) view
					.findViewById(R.id.category_image);

			ViewItem item = headerList.get(position);

			// A null entry leaves the row's texts untouched, so a recycled row keeps showing what
			// it held for an earlier item.
			if (item != null) {
				catItemTitle.setText(activity.localize(item
						.getLabel()));
				 catItemImg.setText(activity.localize(item
						.getTag()));
			}
			return view;
		}
		return convertView;
	}
}
