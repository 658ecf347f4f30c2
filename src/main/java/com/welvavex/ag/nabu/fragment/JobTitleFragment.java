/*
 * Collects a job title and submits it as a JobTitleData through a SyncTask. Blank text and the
 * localized "no title" text are rejected. The fragment listens on the sync manager until the first
 * callback: onSyncStart keeps the form open with an "already exists" message. onSyncProgress
 * reports the status, returns the new id and finishes the activity.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.a.m.model.JobTitleData;
import com.welvavex.ag.nabu.entity.JobTitle;
import com.welvavex.ag.nabu.sync.SyncListener;
import com.welvavex.ag.nabu.sync.SyncTask;

public class JobTitleFragment extends BaseFragment implements View.OnClickListener,SyncListener {

@Override
public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_jobtitle, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The activity's toolbar becomes the support action bar with its title hidden; the screen
    // title lives in tv_titletext.
    Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
    toolbar.setPadding(0, this.getResources().getDimensionPixelSize(R.dimen.app_bar_top_padding), 0, 0);
    ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    
    findAndSetText(R.id.tv_titletext, R.string.Title_Add_Job_Title);
    setTextClickListener(R.id.btn_right,R.string.f_done_btn, this);
    setTextClickListener(R.id.btn_left,R.string.f_cancel_btn, this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_left:
    	  // Cancel finishes with RESULT_CANCELED and no extras.
    	  NabuBaseActivity activity = (NabuBaseActivity) getContext();
    	  activity.setResult(Activity.RESULT_CANCELED);
    	  activity.finish();
        break;

      case R.id.btn_right:
    	  saveJobTitle();
        break;
    }
  }
  
  private void saveJobTitle() {
          // The title is not trimmed, so surrounding spaces are saved as typed; only the blank
          // check trims.
          String jobTitle = ((TextView)getRootView().findViewById(R.id.edjobtitle)).getText().toString();
          NabuBaseActivity activity = (NabuBaseActivity)getContext();
          
          // The No_title string is compared ignoring case, so any capitalisation of it is rejected
          // like an empty field.
          if(isBlank(jobTitle) || jobTitle.equalsIgnoreCase(getString(R.string.No_title))){
        	  activity.showMessage(R.string.JobTitle_Empty);
        	  return;
          }

          activity.trackEvent(R.string.Analytics_Category_New_Entry, R.string.Analytics_Action_NewJobTitle);
          
          JobTitleData jobData = new JobTitleData(-1, null, jobTitle, 1);
          // Registered before start so callbacks reach this fragment. If start throws, the catch
          // path unregisters, hides progress directly on the current thread and shows an error.
          syncManager.addListener(this);
          SyncTask task = new SyncTask(syncManager, jobData,activity.getOrgId());
          
          activity.showProgress(R.string.Processing);
          try {
				task.start(true);
			} catch (Exception e) {
				e.printStackTrace();
				syncManager.removeListener(this);
				activity.hideProgress();
				showMessage(R.string.error_getting_response);
			}
  }
  
  /**
   * Only called with TextView text, which toString never makes null.
   */
  private boolean isBlank(String text){
	  return (text.trim().length() == 0);
  }

/**
 * Unregisters and hides progress, then joins the Operator_Title label with "already exists"; the
 * form stays open.
 */
@Override
public void onSyncStart() {
	syncManager.removeListener(this);
	hideProgress();
	showMessage(joinResourceStrings(R.string.Operator_Title,R.string.resource_already_exists));
}

/**
 * Posts the hide to the UI thread so sync callbacks from any thread can call it.
 */
private void hideProgress(){
	final NabuBaseActivity activity = (NabuBaseActivity)getContext();
	activity.runOnUiThread(new Runnable() {
		
		@Override
		public void run() {
			activity.hideProgress();
			
		}
	});
}

@Override
public void onSyncComplete(boolean success, int syncType) {
}

/**
 * A success message needs a result object and status 0; in every case the id (-1 when no JobTitle
 * came back) is returned with RESULT_OK and the activity finishes.
 */
@Override
public void onSyncProgress(Object resultObject, int resultStatus) {
	syncManager.removeListener(this);
	hideProgress();
	if(resultObject != null && resultStatus == 0){
		showMessage(joinResourceStrings(R.string.Operator_Title,R.string.resource_sucessfully_added));
	}else if(resultStatus == SyncTask.RESULT_JSON_ERROR){
		showMessage(R.string.error_getting_response);
	}else if(resultStatus == SyncTask.RESULT_NETWORK_ERROR){
		showMessage(joinResourceStrings(R.string.Operator_Title,R.string.resource_locally_updated));
	}
	long id = -1;
	
	if(resultObject != null){
		id = ((JobTitle)resultObject).getId();
	}
    NabuBaseActivity activity = (NabuBaseActivity)getContext();
    Intent intent = new Intent();
	intent.putExtra("new_created_object_id", id);
	activity.setResult(Activity.RESULT_OK, intent);
	activity.finish();
	
}
}
