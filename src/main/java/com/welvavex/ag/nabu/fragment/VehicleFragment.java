/*
 * Form for adding a vehicle, with spinners for make, type and year plus text fields. Makes and
 * types are fetched on named LocalStore.AssetFetchThread threads. The results come back through
 * onGetAssetMakesUpdate and onGetAssetTypeUpdate, are stored in fields, and are turned into
 * spinner adapters by messageHandler, which also builds the year list. Spinner choices set
 * selectedMake/makeId and selectedType/modelId, which the bundle keeps across recreation.
 * saveVehicle validates them, builds an AssetRecord and starts a SyncTask. The sync callbacks
 * dismiss progress, show a result message, and on progress finish the activity with the new asset
 * id.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.core.asset.model.AssetRecord;
import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.entity.AssetIcon;
import com.welvavex.ag.nabu.entity.AssetMake;
import com.welvavex.ag.nabu.entity.AssetType;
import com.welvavex.ag.nabu.fragment.assetIcon.AssetIconManager;
import com.welvavex.ag.nabu.fragment.assetIcon.AssetIconSelectionActivity;
import com.welvavex.ag.nabu.store.AssetMakeListener;
import com.welvavex.ag.nabu.store.AssetTypeListener;
import com.welvavex.ag.nabu.store.LocalStore;
import com.welvavex.ag.nabu.record.view.KeyboardDetectorEditText;
import com.welvavex.ag.nabu.record.view.StringSpinnerAdapter;
import com.welvavex.ag.nabu.sync.SyncListener;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class VehicleFragment extends NabuBaseFragment implements View.OnClickListener, 
                                                                AdapterView.OnItemSelectedListener, 
                                                                AssetIconManager.AssetIconListener, 
                                                                AssetMakeListener,
                                                                AssetTypeListener,
                                                                SyncListener {
    
    /**
     * Earliest year listed in the year spinner.
     */
    final public static int BASE_YEAR = 1970;
    
    /**
     * Message codes for messageHandler. For makes, types and icons, the matching data is stored in
     * a field first, and the handler then reads that field.
     */
    final private static int MSG_MAKES_LOADED = 1; 
    final private static int MSG_TYPES_LOADED = 2;
    final private static int MSG_ICON_LOADED = 3;
    final private static int MSG_YEARS_LOADED = 4;

    private final static int REQUEST_ICON_SELECTION = 1000;
    public static final String FETCH_ICONS_THREAD = "fetch icons for make thread";
    /**
     * Spinner position 0, which always holds a prompt entry and is treated as nothing chosen.
     */
    private final static int DEFAULT_VALUE = 0;

    /**
     * Bundle keys for the chosen make and type ids. They are written in onSaveInstanceState() and read back in onActivityCreated().
     */
    public static final String MAKE_ID = "make_id";

    public static final String MODEL_ID = "moedl_id";
    
    private static final String TAG = VehicleFragment.class.getSimpleName();
    
    public static final String FETCH_MAKES_THREAD = "fetch asset makes thread";
    public static final String FETCH_TYPES_THREAD = "fetch asset type thread";
    
    private transient Spinner manufacturerSpinner   = null;
    private transient Spinner vehicleTypeSpinner    = null;
    private transient Spinner vehicleGroupSpinner   = null;
    private transient ImageView iconImageView       = null;
       
    private transient List<AssetMake> makes = null;
    private transient AssetMake selectedMake = null;
    private transient AssetType selectedType = null;
    
    /**
     * Stays 0 until an icon is picked. It is sent to the icon picker and saved as the record's
     * fileId.
     */
    private          transient long selectedIconId = 0;
    private transient List<AssetType> types = null;
    private          String selectedIconUrl = null;
    
    /**
     * -1 means not chosen. saveVehicle rejects a modelId of -1, but makeId is validated through
     * selectedMake instead.
     */
    private transient long makeId  = -1;
    private transient long modelId = -1;
       
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * spinner updates run there even when the data came from a fetch thread.
     */
    private Handler messageHandler =  new Handler() {
        public void handleMessage(Message msg) {
            // Nothing below runs while isAdded() is false, so no view or resource is touched then.
            if (!isAdded()) {
                Log.i(TAG, "Fragment not attached to activity");
                return;
            }
            if (msg.what == MSG_MAKES_LOADED) {
                List<String> list = new ArrayList<String>(1);
                if (makes != null && makes.size() != 0) {
                    list = new ArrayList<String>(makes.size() + 1);   
                } 

                // The prompt takes position 0, so the make at list index i appears at spinner
                // position i+1, and onItemSelected subtracts 1 to map back.
                list.add(0, getString(R.string.Select));
                int index = 0;
                int selectedIndex = 0;
                if (makes != null) {
                    for(index = 0; index < makes.size(); ++ index) {
                        list.add(makes.get(index).getLabel());
                        // Restores an earlier choice. If makes are A, B, C and makeId equals B's
                        // id, selectedIndex becomes 2; with no match it stays at the prompt.
                        if (makeId == (makes.get(index).getId())) {
                        	selectedIndex = index + 1;
                        }
                    }
                }
                
                StringSpinnerAdapter makeAdapter = new StringSpinnerAdapter(getBaseActivity(), 
                                R.layout.spinner_item, 
                                list);

                makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                manufacturerSpinner.setAdapter(makeAdapter);
                manufacturerSpinner.setSelection(selectedIndex);
                manufacturerSpinner.setOnItemSelectedListener(VehicleFragment.this);    
            } 
            
            else if (msg.what == MSG_TYPES_LOADED) {
                List<String> list = new ArrayList<String>(1);
                if (types != null && types.size() != 0){
                    list = new ArrayList<String>(types.size() + 1); 
                }
                
                String label = getString(R.string.Select);
                // The type prompt reads Select_VehicleType while no type is chosen, and the
                // generic Select text otherwise.
                list.add(0, selectedType == null
                                ? getString(R.string.Select_VehicleType) 
                                : label);
                int index = 0;
                int selectedIndex = 0;
                if (types != null) {
                    for(index = 0; index < types.size(); ++ index) {
                        list.add(types.get(index).getName());
                        // Same +1 offset as the makes; if several ids matched, the last one would
                        // win.
                        selectedIndex = modelId == (types.get(index).getId()) ? index + 1 : selectedIndex;
                    }
                }
                
                
                StringSpinnerAdapter typeAdapter =  new StringSpinnerAdapter(getBaseActivity(), 
                                R.layout.spinner_item, 
                                list);
                typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                
                vehicleTypeSpinner.setAdapter(typeAdapter);
                vehicleTypeSpinner.setSelection(selectedIndex);
                vehicleTypeSpinner.setOnItemSelectedListener(VehicleFragment.this);
            }
            
            else if (msg.what == MSG_ICON_LOADED) {
                refreshIcon();
            }
            
            else if (msg.what == MSG_YEARS_LOADED) {
                Calendar cal = Calendar.getInstance();
                // Inclusive count of years: if the current year is BASE_YEAR + 30, there are 31
                // entries, listed newest first.
                int count = cal.get(Calendar.YEAR) - BASE_YEAR + 1;
                
                List<String> list = new ArrayList<String>(count);   
                int cur_year = cal.get(Calendar.YEAR);
                for (int i = 0; i < count; i++) {
                    list.add( String.valueOf(cur_year - i) );
                }
                
                ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(getBaseActivity(), 
                                R.layout.spinner_item, 
                                list);
                
                yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                vehicleGroupSpinner.setAdapter(yearAdapter);
                // The year spinner always starts on the current year. The chosen year is not
                // stored anywhere in this class, and saveVehicle does not read it.
                vehicleGroupSpinner.setSelection(DEFAULT_VALUE);
                vehicleGroupSpinner.setOnItemSelectedListener(VehicleFragment.this);
            }
        }
    };
   
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
		
	}

	@Override
    public View onCreateView(
                    LayoutInflater inflater,
                    ViewGroup container,
                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_vehicle,
                container, false);
    }
   
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Ids come back from the bundle, or -1 when absent. The make and type handlers then use
        // them to preselect the matching spinner entries.
        if(savedInstanceState!=null){
        	makeId = savedInstanceState.getLong(MAKE_ID,-1);
        	modelId = savedInstanceState.getLong(MODEL_ID, -1);
        }
       
        Toolbar toolbar=(Toolbar) getView().findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        
        toolbar.setPadding(0, getResources().getDimensionPixelSize(R.dimen.app_bar_top_padding), 0, 0);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        // Fills the cost unit label with a null symbol. setCostUnit does nothing unless the
        // fragment is added and has a view.
        setCostUnit(null);
        manufacturerSpinner = (Spinner)getView().findViewById(R.id.spinner_manufacturer);
        vehicleTypeSpinner  = (Spinner)getView().findViewById(R.id.spinner_vehicle_type);
        vehicleGroupSpinner = (Spinner)getView().findViewById(R.id.spinner_vehicle_group);
        iconImageView       = (ImageView)getView().findViewById(R.id.spinner_icon);
        iconImageView.setOnClickListener(this);
               
        KeyboardDetectorEditText costField = 
            (KeyboardDetectorEditText)getView().findViewById(R.id.ed_vehicle_cost);
        costField.setMaxAllowedCharacter("19.2", 4);
        
        findAndSetText(R.id.tv_titletext, R.string.Title_Add_Vehicle);
        setTextClickListener(R.id.btn_right, R.string.f_done_btn, this);
    	setTextClickListener(R.id.btn_left, R.string.f_cancel_btn, this);
        
        // The fetches started below report back through these listeners. They are registered
        // before the threads start so a fast result is not missed, and they are removed in onDetach().
        localStore.registerMakeListener(this);
        localStore.registerTypeListener(this);

        initActivity();
        loadMakes();
        loadTypes();
        // Years need no fetch: this only posts a message, so the list is built on the handler's
        // thread.
        loadYears();
    }

    private void loadYears() {
        messageHandler.sendEmptyMessage(MSG_YEARS_LOADED);
    }
   
    public void setCostUnit(String symbol){
    	if(isAdded() && (getView()!=null)){
    		TextView costUnitTV = (TextView) getView().findViewById(R.id.cost_unit);
    		costUnitTV.setText(NabuSettingsActivity.formatUnitLabel(getActivity(), 10, symbol, -1.0));	
    	}
    	
    }
    
    private void initActivity() {
       NabuBaseActivity activity = (NabuBaseActivity)getBaseActivity();
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        // Done tries to save, while Cancel finishes the host with RESULT_CANCELED and saves
        // nothing.
        case R.id.btn_right:
            saveVehicle();
            break;
        case R.id.btn_left:
            getBaseActivity().setResult(Activity.RESULT_CANCELED);
            getBaseActivity().finish();
            break;
        case R.id.spinner_icon: {
            NabuBaseActivity activity = (NabuBaseActivity)getBaseActivity();
            // Passes the current icon id and url to AssetIconSelectionActivity; its answer comes
            // back in onActivityResult under REQUEST_ICON_SELECTION.
            Intent intent = new Intent(activity, AssetIconSelectionActivity.class);
            intent.putExtra("org_id", activity.getOrgId());
            intent.putExtra("selected_id", selectedIconId);
            intent.putExtra("selected_url", selectedIconUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            startActivityForResult(intent, REQUEST_ICON_SELECTION);
            break;
        }
        
        default:
            break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_ICON_SELECTION: {
                if (resultCode == Activity.RESULT_OK) {
                    // A result without a url keeps the previous url, but the id is always
                    // replaced, falling back to 0.
                    String selectedUrl = data.getStringExtra("selected_url");
                    if (selectedUrl != null) {
                        this.selectedIconUrl = selectedUrl;
                    }
                    selectedIconId = data.getLongExtra("selected_id", 0);
                    refreshIcon();
                }
                break;
            }
            
            default:
                // Other request codes go to the base class.
                super.onActivityResult(requestCode, resultCode, data); 
        }
    }

	/**
	 * Method to parse a string into double.
	 * @param str,String from which the double to be parsed.
	 * @return the parsed double.
	 */
	private double parseCost(String str) {
		// The text is normalized before Double.parseDouble. A NumberFormatException reaches
		// saveVehicle, which reports it.
		String normalizedString = AndroidUtils.normalizeDecimal(str);
		double vehicleCost = Double.parseDouble(normalizedString);
		
		return vehicleCost;
	}
	
    /**
     * Save a new vehicle.
     */
    private void saveVehicle() {
        NabuBaseActivity activity = (NabuBaseActivity)getBaseActivity();
        
        String plateNumber  = ((TextView)getView().findViewById(R.id.serial_number)).getText().toString();
        String vehicleName = ((TextView)getView().findViewById(R.id.vehicle_name)).getText().toString();
        long fileId        = selectedIconId;
        long defaultVendorId = -1L;
        long colorId = -1L;
        String costString = ((TextView)getView().findViewById(R.id.ed_vehicle_cost)).getText().toString();
        double cost;
        // Blank or whitespace-only cost counts as 0.0. Unparseable text shows an error, focuses
        // the cost field and aborts the save.
        if (costString.trim().length() == 0){
        	cost = 0.0;
        } else {
        	try {
        		cost = parseCost(costString);
        	} catch (NumberFormatException ex) {
        		Log.e(TAG, "Cost is not a valid number", ex);
        		activity.showError(R.string.Enter_Valid_Data);
        		getView().findViewById(R.id.ed_vehicle_cost).requestFocus();
        		return;
        	}
        }

        // Checks run in order: cost, then name, then make, then type. The first failure shows its
        // error and returns before anything is saved or tracked.
        if (isBlank(vehicleName)) {
            activity.showError(R.string.Vehicle_name_Empty);
            return;
        }
        
        if(selectedMake == null) {
            activity.showError(R.string.Vehicle_Manufacturer_Empty);
            return;
        }
        
        // The record gets the make's code as manufacturer name, alongside the numeric makeId.
        String manufacturer_name =  selectedMake.getCode();
        
        if(modelId == -1) {
            activity.showError(R.string.Vehicle_Type_Empty);
            return;
        }
        
        activity.trackEvent(R.string.Analytics_Category_New_Entry, R.string.Analytics_Action_New_Equipment);
        
        int typeId = 1;
        AssetRecord record = new AssetRecord(
                        null,
                        plateNumber,
                        (long)modelId,   // type_id
                        vehicleName,     // name
                        manufacturer_name,  // manufacturer_name
                        makeId,             // make_id
                        defaultVendorId,
                        fileId,
                        colorId,
                        cost,
                        typeId);
                
        // The listener is attached before the task starts. It is removed again if start throws, or
        // by onSyncStart or onSyncProgress.
        syncManager.addListener(this);
        SyncTask sTask = new SyncTask(syncManager, record, activity.getOrgId());
        activity.showProgress(R.string.Processing);
        try {
            sTask.start(true);
        } catch(Exception ex) {
            ex.printStackTrace();
            syncManager.removeListener(this);
            activity.dismissProgress();
            activity.showMessage(R.string.error_getting_response);
        }
    }
    
    private boolean isBlank(String str) {
        // Whitespace-only text counts as blank.
        return (str.trim().length() == 0);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    private void loadMakes() {
        // A fetch thread already running under this name is not started a second time.
        if (!AndroidUtils.isThreadRunning(FETCH_MAKES_THREAD)) {
            NabuBaseActivity activity = (NabuBaseActivity)getBaseActivity();
            LocalStore.AssetFetchThread thread = localStore.new AssetFetchThread(1, activity.getOrgId());
            thread.setName(FETCH_MAKES_THREAD);
            thread.start();
        }
    }
    
    private void refreshActivity() {
        final NabuBaseActivity activity = (NabuBaseActivity)getBaseActivity();
        // Dismissing the progress dialog goes through runOnUiThread, which runs it at once when
        // already on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.dismissProgress();
            }
        });
    }
    
    @Override
    public void onSyncStart() {
        // Unlike onSyncProgress, this shows the already-exists message and leaves the form open,
        // without setting a result or finishing.
        syncManager.removeListener(this);
        refreshActivity();
        showMessage(joinResourceStrings(R.string.InputField_Vehicle, 
                                        R.string.resource_already_exists));  
    }
    
    @Override
    public void onSyncComplete(boolean success, int err_code) {
    }
    
    
    @Override
    public void onGetAssetMakesUpdate(List<AssetMake> makes) {
        if (makes == null) {
            Log.e(TAG, "onGetAssetMakesUpdate list null");
        }
        this.makes = makes;
        messageHandler.sendEmptyMessage(MSG_MAKES_LOADED);
    }
    
    private void refreshIcon() {
         if (selectedIconUrl == null) {
             
         }
    }
    
    private void clearSelectedType(){
        selectedType = null;
        modelId = -1;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        int spinnerId = parent.getId();
        
        if (spinnerId == R.id.spinner_manufacturer) {
            if (pos == DEFAULT_VALUE) {
                selectedMake = null;
                makeId = -1;
                return;
            }
            // Position 3 maps to makes.get(2), because position 0 is the prompt. Changing the make
            // does not clear the chosen type.
            selectedMake = makes.get(pos-1);
            makeId = selectedMake.getId();
        }
        else if (spinnerId == R.id.spinner_vehicle_type) {
            if (pos == DEFAULT_VALUE) {
                clearSelectedType();
                return;
            }
            // Position 0 resets both selectedType and modelId, so a later save fails the type
            // check.
            selectedType = types.get(pos-1);
            modelId = selectedType.getId();
        } else if (spinnerId == R.id.spinner_vehicle_group) {
            if (pos == DEFAULT_VALUE) {
                return;
            }
        }
    }
   
    private void loadTypes() {
        if (!AndroidUtils.isThreadRunning(FETCH_TYPES_THREAD)) {
            NabuBaseActivity activity = (NabuBaseActivity)getBaseActivity();
            LocalStore.AssetFetchThread thread = localStore.new AssetFetchThread(2, activity.getOrgId());
            thread.setName(FETCH_TYPES_THREAD);
            thread.start();
        }
    }

    private void loadIcons(AssetMake make) {
        getBaseActivity().showProgress(R.string.loading);
        // The progress dialog is shown before the running-thread check, so it appears even when no
        // new thread starts.
        if (!AndroidUtils.isThreadRunning(FETCH_ICONS_THREAD)) {
            LocalStore.AssetFetchThread thread = localStore.new AssetFetchThread(3, make);
            thread.setName(FETCH_ICONS_THREAD);
            thread.start();
        }
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onGetAssetTypeUpdate(List<AssetType> list) {
        // Any progress dialog is dismissed before the new list is stored and posted to the
        // handler.
        getBaseActivity().dismissProgress();
        if (list == null) {
            Log.e(TAG, "onGetAssetTypeUpdate list null");
        }
        this.types = list;
        messageHandler.sendEmptyMessage(MSG_TYPES_LOADED);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the two registrations made in onActivityCreated.
        localStore.unregisterMakeListener(this);
        localStore.unregisterTypeListener(this);
    }

    @Override
    public void onSyncProgress(Object result, int syncTaskType) {
        // The message depends on the task type: 0 with a result means added, 2 means error and 1
        // means locally updated. Whatever the message, the host then finishes with RESULT_OK. For
        // example, a null result with type 0 shows no message and returns id -1.
        syncManager.removeListener(this);
        refreshActivity();
        
        if (result != null && syncTaskType == 0) {
            showMessage(joinResourceStrings(R.string.InputField_Vehicle,
                            R.string.resource_sucessfully_added));
        }
        
        else if (syncTaskType == 2) {
            showMessage(R.string.error_getting_response);
        } 
        
        else if (syncTaskType == 1) {
            showMessage(joinResourceStrings(R.string.InputField_Vehicle,
                            R.string.resource_locally_updated));
        }
        
        // A non-null result is cast to Asset, so the sync must report an Asset here.
        long newCreatedId = result != null ? ((Asset)result).getAssetId().longValue() : -1L;
        
        NabuBaseActivity activity = (NabuBaseActivity)getBaseActivity();

        Intent in = new Intent();
        in.putExtra("new_created_object_id", newCreatedId);
        activity.setResult(Activity.RESULT_OK, in);
        activity.finish();
    }
    
    @Override
    public void onIconsLoaded(LinkedHashMap<String, List<AssetIcon>> iconGroups,
            String collectionTitle, long selectedId) {
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAssetUpdated(AssetIcon icon) {
        // A null icon is ignored. Otherwise the url and id are stored and the handler refreshes
        // the icon on its thread.
        if (icon != null) {
            selectedIconUrl = icon.getUrl();
            selectedIconId = icon.getId();
            messageHandler.sendEmptyMessage(MSG_ICON_LOADED);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both ids are saved so onActivityCreated can preselect the same make and type after
        // recreation.
        savedInstanceState.putLong(MAKE_ID, makeId);
        savedInstanceState.putLong(MODEL_ID, modelId);
    }
}
