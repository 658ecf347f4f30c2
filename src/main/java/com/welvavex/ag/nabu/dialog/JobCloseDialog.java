/*
 * A full-width dialog anchored to the bottom of the screen with send, save-for-later, delete and
 * cancel buttons that close out a record on CategoryListActivity. One listener serves all four
 * buttons and dismisses the dialog first. Send, save and delete then log an analytics event and
 * set finish-on-load before calling the matching activity method. With the single-argument
 * constructor, or an activity that is not a CategoryListActivity, taps do nothing.
 */
package com.welvavex.ag.nabu.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.account.AccountManager;
import com.welvavex.ag.nabu.activity.CategoryListActivity;

public class JobCloseDialog extends Dialog
{
	/**
	 * Passed as the Toast duration; 1 is the value of Toast.LENGTH_LONG.
	 */
	private static final int DEFAULT_VALUE = 1;
	private CategoryListActivity categoryActivity = null;
	private Context context = null;
	private Toast toast = null;
	public JobCloseDialog(Context context) {
		 super(context);
		 this.context = context;
	}
	
	/**
	 * categoryActivity stays null unless the activity passed in is a CategoryListActivity, and the
	 * button handler does nothing while it is null.
	 */
	public JobCloseDialog(Context context, int theme , Activity activity) {
		 super(context, theme);
		 this.context = context;
		 if(activity instanceof CategoryListActivity){
			 categoryActivity = (CategoryListActivity)activity;
		 }
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.jobclosedialog); 
        // Window sizing is applied after setContentView: full width, height fitted to the buttons.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        //Listener attachments and init of buttons
        Button jobsend = (Button) findViewById(R.id.jobsend);
        Button saveforlater = (Button) findViewById(R.id.saveforlater);
        Button jobdelete = (Button) findViewById(R.id.jobdelete);
        Button cancel = (Button) findViewById(R.id.cancel);
   
        ButtonClickListener listener = new ButtonClickListener();
        jobsend.setOnClickListener(listener);
        saveforlater.setOnClickListener(listener);
        jobdelete.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        
	}
	
	private class ButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {

			if(categoryActivity != null){
				
				switch(v.getId())
				{
	
				case R.id.jobsend:
					dismiss();
					// Demo accounts cannot send records
					if(AccountManager.getInstance(categoryActivity).isDemoMode()){
				    	categoryActivity.showAlertDialog(1,R.string.warning,R.string.Warning_Demo_Send,R.string.Ok);
				    }else{
				    	// A non-demo send logs the analytics event and sets finish-on-load before
				    	// sendRecord starts.
				    	categoryActivity.trackEvent(R.string.Analytics_Category_Record, R.string.Analytics_Action_Submitted);
						categoryActivity.setFinishOnLoad(true);
						categoryActivity.sendRecord();
				    }
					break;
	
				case R.id.saveforlater:
					dismiss();
					categoryActivity.trackEvent(R.string.Analytics_Category_Record, R.string.Analytics_Action_Save_later);
					categoryActivity.setFinishOnLoad(true);
					categoryActivity.startSaveThread();
					break;
				case R.id.jobdelete:
					dismiss();
					categoryActivity.trackEvent(R.string.Analytics_Category_Record, R.string.Analytics_Action_RecordDelete);
					categoryActivity.setFinishOnLoad(true);
					categoryActivity.deleteRecord();
					break;
				case R.id.cancel:
					dismiss();
				default:
					break;
				}
			}
		}
		
	}

	/**
	 * Reuses a single Toast: any toast still showing is cancelled before its text is replaced, so
	 * quick repeated calls show only the latest message.
	 */
	private void showToast(int resourceId) {
		if (toast == null) {
			toast = Toast.makeText(context, "", DEFAULT_VALUE);
		}
		toast.cancel();

		
		String toastMsg = context.getString(resourceId);
		toast.setText(toastMsg);
		toast.show();
	}
}
