/*
 * Binds a list of Records to record_list_item rows with name, formatted date and a font icon from
 * the record's icon code, without any status image. New rows keep their child views in a
 * RecordTextViewHolder stored as the view tag, and recycled rows are bound through it. setRecords
 * replaces the list and notifies observers.
 */
package com.welvavex.ag.nabu.record.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.mobile.android.NabuApplication;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.view.GeneralFontTextView;

import java.util.Date;
import java.util.List;

public class RecordTextAdapter extends BaseAdapter {

	private List<Record> records = null;
	private Activity activity = null;
	private LayoutInflater inflater = null;


	public RecordTextAdapter(Activity activity, List<Record> records) {
		this.activity = activity;
		this.records = records;

        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return records != null ? records.size() : 0;
	}
	
	public void setRecords(List<Record> newRecords) {
		this.records = newRecords;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		return records == null ? null : records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A missing list or a null record yields id 0.
		long id = 0;

		if (records != null) {
			Record record = records.get(position);
			id = record != null ? record.getId() : 0;
		}

		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// When the check fails, the recycled view is returned unchanged.
		if (records != null && records.size() >= position) {

			if (view == null) {
				view = inflater.inflate(R.layout.record_list_item, parent, false);

				TextView nameView = (TextView) view.findViewById(R.id.txt_record_name);
				TextView dateView = (TextView) view.findViewById(R.id.txt_record_update_date);
				// The layout's notification icon view is not looked up or set by this adapter.
				GeneralFontTextView typeIconView = (GeneralFontTextView) view.findViewById(R.id.record_type_icon);

				RecordTextViewHolder holder = new RecordTextViewHolder(nameView, dateView, typeIconView);
				this.bindRow(position, holder);
				//add the holder for later so that we don't have to look up the views all the time
				view.setTag(holder);	
			} else {
				this.bindRow(position, (RecordTextViewHolder) view.getTag());
			}
		}

		return view;
	}
	
	/**
	 * This is where we set the values to the correct views.
	 * @param position
	 * @param holder
	 */
	private void bindRow(int position, RecordTextViewHolder holder){
		Record rec = records.get(position);

		// A null record leaves the texts of a recycled row untouched, so they still show the
		// earlier item's data.
		if (rec != null) {
			String name = rec.getName();
			holder.nameView.setText(name != null ? name : activity.getString(R.string.No_Name));

			Date date = rec.getDate();
			holder.dateView.setText(AndroidUtils.formatDate(date, activity));
			
			// The icon code is resolved to a symbol through the application object, which is cast
			// to NabuApplication.
			String iconSymbol = ((NabuApplication)activity.getApplicationContext()).getStringByName(rec.getIconCode());
			holder.typeIconView.setText(iconSymbol);
			

		}		
	}
			
	/**
	 * Keeps the three views a row binds, so they are found only once, when the row is inflated.
	 */
	public static class RecordTextViewHolder {
		
		private TextView nameView = null;
		private TextView dateView = null;
		private GeneralFontTextView typeIconView = null;
		
		public RecordTextViewHolder(TextView nameView, TextView dateView, 
				 GeneralFontTextView typeIconView){
			this.nameView = nameView;
			this.dateView = dateView;
			this.typeIconView = typeIconView;				
		}
	}
	
	
}
