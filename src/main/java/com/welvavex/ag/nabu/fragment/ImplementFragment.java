/*
 * Collects an implement name and an optional unit cost and submits them as a CostItem through a
 * SyncTask. Done validates the name and parses the cost, and the fragment listens on the sync
 * manager until one callback arrives. onSyncStart keeps the form open with an "already exists"
 * message. onSyncProgress reports the status, returns the new id to the caller and finishes the
 * activity.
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
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.model.item.CostItem;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.record.view.KeyboardDetectorEditText;
import com.welvavex.ag.nabu.sync.SyncListener;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.mobile.android.util.AndroidUtils;

public class ImplementFragment extends BaseFragment implements View.OnClickListener,SyncListener {

@Override
public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_addimplement, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The activity's toolbar becomes the support action bar with its title hidden; the screen
    // title is drawn in tv_titletext instead.
    Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
    toolbar.setPadding(0, this.getResources().getDimensionPixelSize(R.dimen.app_bar_top_padding), 0, 0);
    ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    findAndSetText(R.id.tv_titletext, R.string.Title_Add_Implement);
    setTextClickListener(R.id.btn_right,R.string.f_done_btn, this);
    setTextClickListener(R.id.btn_left,R.string.f_cancel_btn, this);

    ((TextView) getRootView().findViewById(R.id.cost_unit)).setText(NabuSettingsActivity.formatUnitLabel(getActivity(), 
    		12, null, -1.0));
    
    ((KeyboardDetectorEditText) getRootView().findViewById(R.id.edImplementUo)).setMaxAllowedCharacter("19.2",4);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_left:
    	  // Cancel finishes with RESULT_CANCELED and no extras.
    	  NabuBaseActivity activity = ((NabuBaseActivity) getContext());
    	  activity.setResult(Activity.RESULT_CANCELED);
    	  activity.finish();
        break;

      case R.id.btn_right:
    	  saveImplement();
        break;
    }
  }

  /**
   * The text passes through AndroidUtils.normalizeDecimal before Double.parseDouble; unparsable
   * text throws NumberFormatException, which saveImplement turns into a validation message.
   */
  private double parseUnitValue(String value) {
    return Double.parseDouble(AndroidUtils.normalizeDecimal(value));
  }

  private void saveImplement() {
          
          // Trimmed here, so a name of only spaces is caught by isBlank below.
          String implementName = ((TextView)getRootView().findViewById(R.id.edImplementName)).getText().toString().trim();
          
          NabuBaseActivity activity = (NabuBaseActivity)getContext();
          
          if(isBlank(implementName)){
        	  activity.showMessage(R.string.Implement_Name_Empty);
        	  return;
          }
          
          String implementUnitCost = ((KeyboardDetectorEditText)getRootView().findViewById(R.id.edImplementUo)).getText().toString();

          // An empty cost field is saved as 0 rather than rejected.
          double uo = 0D;
          if (implementUnitCost.length() != 0) {
            try {
              uo = parseUnitValue(implementUnitCost);
            } catch (NumberFormatException e) {
              activity.showMessage(R.string.Enter_Valid_Data);
              return;
            }
          }

          // Only a non-zero cost goes through AndroidUtils.round(3, uo) and is parsed back; a null
          // or blank rounded string leaves the parsed value as it was.
          if (uo != 0) {
            String cost = AndroidUtils.round(3, uo);
            if (cost != null && cost.trim().length() != 0) {
              uo = parseUnitValue(cost);
            }
          }
          
          activity.trackEvent(R.string.Analytics_Category_New_Entry, R.string.Analytics_Action_NewImplement);
          CostItem costItem = new CostItem(-1l, null, uo, 1, false,
                  implementName);
          
          // The listener must be registered before start so the callbacks reach this fragment. If
          // start throws, the catch block undoes the registration and the progress indicator and
          // shows an error.
          syncManager.addListener(this);
          SyncTask task = new SyncTask(syncManager, costItem,activity.getOrgId());
          activity.showProgress(R.string.Processing);
          try {
				task.start(true);
			} catch (Exception e) {
				e.printStackTrace();
				syncManager.removeListener(this);
				hideProgress();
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
 * Unregisters and hides progress, then shows the implement label joined with "already exists"; the
 * activity stays open for another try.
 */
@Override
public void onSyncStart() {
	syncManager.removeListener(this);
	hideProgress();
	showMessage(joinResourceStrings(R.string.Implement_Name,R.string.resource_already_exists));
}

/**
 * Runs the hide on the UI thread whichever thread the sync callback comes from.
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
 * A success message needs both a result object and status 0. A null result with status 0, or any
 * other status, shows no message, yet the screen still closes.
 */
@Override
public void onSyncProgress(Object resultObject, int resultStatus) {
syncManager.removeListener(this);
	hideProgress();
	if(resultObject != null && resultStatus == 0){
		showMessage(joinResourceStrings(R.string.InputField_Implement,R.string.resource_sucessfully_added));
	}else if(resultStatus == SyncTask.RESULT_JSON_ERROR){
		showMessage(R.string.error_getting_response);
	}else if(resultStatus == SyncTask.RESULT_NETWORK_ERROR){
		showMessage(joinResourceStrings(R.string.InputField_Implement,R.string.resource_locally_updated));
	}
	long id = -1;
	if(resultObject != null){
		// The created object is read as a Product; a null result leaves the returned id at -1.
		id = ((Product)resultObject).getId();
	}
    NabuBaseActivity activity = (NabuBaseActivity)getContext();
    Intent intent = new Intent();
	intent.putExtra("new_created_object_id", id);
	activity.setResult(Activity.RESULT_OK, intent);
	activity.finish();
	
}
}
