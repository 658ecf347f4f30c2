/*
 * Binds a list of Records to record_list_item rows, each showing the name, formatted date, a font
 * icon looked up from the record's icon code, and a status image. New rows cache their child views
 * in a RecordViewHolder set as the view tag, and recycled rows are bound through that tag. A
 * single RotateAnimation is shared by every row whose status spins. setRecords replaces the list
 * and notifies observers.
 */
package com.welvavex.ag.nabu.record.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.mobile.android.NabuApplication;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.view.GeneralFontTextView;

import java.util.Date;
import java.util.List;

public class RecordListAdapter extends BaseAdapter  {

	private List<Record> records = null;
	private Activity activity = null;
	private LayoutInflater inflater = null;
	private RotateAnimation spinAnimation = null;

	public RecordListAdapter(Activity activity, List<Record> records) {
		this.activity = activity;
		this.records = records;

        //Create the animation for the status images.
        this.spinAnimation = new RotateAnimation(0, -360, 1, (float)0.5, 1, (float)0.5);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setDuration(1500);
        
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

			// Child views are looked up once, when a row is inflated; a recycled row must carry
			// the RecordViewHolder this adapter set as its tag.
			if (view == null) {
				view = inflater.inflate(R.layout.record_list_item, parent, false);

				TextView nameView = (TextView) view.findViewById(R.id.txt_record_name);
				TextView dateView = (TextView) view.findViewById(R.id.txt_record_update_date);
				ImageView iconView = (ImageView) view.findViewById(R.id.notification_icon);
				GeneralFontTextView typeIconView = (GeneralFontTextView) view.findViewById(R.id.record_type_icon);

				RecordViewHolder holder = new RecordViewHolder(nameView, dateView, iconView, typeIconView);
				this.bindRow(position, holder);
				//add the holder for later so that we don't have to look up the views all the time
				view.setTag(holder);	
			} else {
				this.bindRow(position, (RecordViewHolder) view.getTag());
			}
		}

		return view;
	}
	
	/**
	 * This is where we set the values to the correct views.
	 * @param position
	 * @param holder
	 */
	private void bindRow(int position, RecordViewHolder holder){
		Record rec = records.get(position);

		// A null record blanks every part of the row and stops its animation, so a recycled row
		// shows nothing from its earlier item.
		if (rec == null) {
			holder.nameView.setText("");
			holder.dateView.setText("");
			holder.typeIconView.setText("");
			holder.iconView.clearAnimation();
			holder.iconView.setImageDrawable(null);
		}

		if (rec != null) {
			String name = rec.getName();
			holder.nameView.setText(name != null ? name : activity.getString(R.string.No_Name));

			Date date = rec.getDate();
			holder.dateView.setText(AndroidUtils.formatDate(date, activity));
			

			// The icon code is resolved to a symbol through the application object, which is cast
			// to NabuApplication.
			String iconSymbol = ((NabuApplication)activity.getApplicationContext()).getStringByName(rec.getIconCode());
			holder.typeIconView.setText(iconSymbol);

			//add the status image
			int recStatus = rec.getStatus();
			
			// Clearing the animation and image first matters because the row may be recycled. Any
			// status not matched below ends with no image at all.
			holder.iconView.clearAnimation();
			holder.iconView.setImageDrawable(null);
			
			// Statuses 8, 10, 5 and 2 show an image that spins. Statuses 6 and 9 show a still
			// image.
			if(recStatus == 8 || recStatus == 10){
				holder.iconView.setImageResource(R.drawable.ic_job_upload_dirty);
				holder.iconView.startAnimation(spinAnimation);
			}else if(recStatus == 5){
				holder.iconView.setImageResource(R.drawable.ic_job_upload_sync);
				holder.iconView.startAnimation(spinAnimation);
			}else if(recStatus == 6){
				holder.iconView.setImageResource(R.drawable.ic_job_upload_done);
			}else if(recStatus == 9){
				holder.iconView.setImageResource(R.drawable.ic_job_upload_fail);
			}	
			else if(recStatus == 2){
				holder.iconView.setImageResource(R.drawable.ic_job_encode_waiting);
				holder.iconView.startAnimation(spinAnimation);
			}
			
		}		
	}
			
	/**
	 * The fields are private, but the enclosing adapter can still read them because the class is
	 * nested in it.
	 */
	public static class RecordViewHolder {
		
		private TextView nameView = null;
		private TextView dateView = null;
		private ImageView iconView = null;
		private GeneralFontTextView typeIconView = null;
		
		public RecordViewHolder(TextView nameView, TextView dateView, 
				ImageView iconView, GeneralFontTextView typeIconView){
			this.nameView = nameView;
			this.dateView = dateView;
			this.iconView = iconView;
			this.typeIconView = typeIconView;				
		}
	}
	
	
}
