/*
 * Builds and submits the form for adding one material: the type argument picks the seed (1),
 * fertilizer (2), lime (3) or chemical (4) layout, title and input limits. Forms, units of
 * measure, crops, nutrients and manufacturers are fetched on named background threads through the
 * account and resource managers. Each callback stores its result in a field and posts a message to
 * messageHandler, which fills the matching spinner. Spinner selections write back into the
 * selection fields and unit labels. Done validates the fields for the current type, builds a
 * MaterialRecord and starts a SyncTask, and the sync callbacks close the host activity with a
 * result.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.MaterialForm;
import com.welvavex.ag.nabu.entity.MaterialFormUnit;
import com.welvavex.ag.nabu.entity.MaterialType;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.entity.Units;
import com.welvavex.ag.nabu.account.AccountManager;
import com.welvavex.ag.nabu.manager.MaterialFormsListener;
import com.welvavex.ag.nabu.manager.MaterialTypesListener;
import com.welvavex.ag.nabu.manager.UomListener;
import com.welvavex.ag.nabu.record.view.KeyboardDetectorEditText;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.record.view.StringSpinnerAdapter;
import com.welvavex.ag.nabu.resource.NutrientData;
import com.welvavex.ag.nabu.resource.PicklistListener;
import com.welvavex.ag.nabu.sync.SyncListener;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.ag.nabu.sync.model.MaterialRecord;
import com.welvavex.ag.nabu.farm.response.MaterialsResponseParser;
import com.welvavex.mobile.android.NabuApplication;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.view.GeneralFontTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The listener interfaces are how the background fetches and the sync task report back: each fetch
 * registers this fragment just before its thread starts and unregisters in the matching callback,
 * so a callback is handled at most once per registration.
 */
public class AddMaterialFragment extends NabuBaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener, MaterialTypesListener, MaterialFormsListener, UomListener, PicklistListener,
        SyncListener, AccountManager.NutrientListener, AccountManager.ManufacturerListener {

    /**
     * Arguments key read in onCreateView; its int value picks the layout, and only 1, 2, 3 and 4
     * have a branch.
     */
    public static final String MATERIAL_TYPE_KEY = "materialType";
    private static final int DEFAULT_ONE = 1;
    /**
     * Handler message type used to notify material types are loaded
     */
    private static final int MESSAGE_TYPES_LOADED = 1;
    /**
     * Handler message type used to notify material forms are loaded
     */
    private static final int MESSAGE_FORMS_LOADED = 2;
    /**
     * Handler message type used to notify Material applied UOM's are loaded
     */
    private static final int MESSAGE_UOMS_LOADED = 3;
    /**
     * Handler message type used to notify Material purchased UOM's are loaded
     */
    private static final int MESSAGE_PURCHASED_UOMS_LOADED = 4;
    /**
     * Handler message type used to notify crop names are loaded
     */
    private static final int MESSAGE_CROPS_LOADED = 5;
    /**
     * Handler message type used to notify nutrient names are loaded
     */
    private static final int MESSAGE_NUTRIENTS_LOADED = 6;
    /**
     * Handler message type used to notify manufacturer names are loaded
     */
    private static final int MESSAGE_MANUFACTURERS_LOADED = 7;


    private static final double DENSITY_FACTOR = 0.119826427;
    /**
     * Thread name used to check if the fetch material types thread is executing
     */
    public static final String FETCH_MATERIAL_TYPES_THREAD = "fetch material types thread";
    /**
     * Tags given to each nutrient row: the row gets VIEW_TAG_PREFIX plus its index, and its
     * spinner and percentage field get their prefix plus the index, so that parseNutrientIndex can
     * turn a tag such as "spinner_2" back into index 2.
     */
    private static final String VIEW_TAG_PREFIX = "view";
    private static final String SPINNER_TAG_PREFIX = "spinner_";
    private static final String EDITTEXT_TAG_PREFIX = "edittext_";
    private static final String TAG_SEPARATOR = "_";
    /**
     * Parsed to the int 5 and passed with the unit delta to AndroidUtils.roundToPrecision when the
     * seed conversion factor is filled.
     */
    private static final String DEFAULT_CONVERSION_INPUT = "5";
    /**
     * Input field limits
     */
    private static final String MAX_INPUT_FORMAT = "9.5";
    /**
     * Format for the lime percentage fields; its length, 3, is also used as their character limit.
     */
    private static final String MAX_PERCENT_FORMAT = "3.0";
    private static final int MAX_VALUE_UNUSED = 100;
    /**
     * Density must be strictly below this value when the application reports US units; in metric,
     * DENSITY_DEFAULT is the limit instead.
     */
    private static final double DENSITY_MAX_US = 113.5;
    /**
     * Metric upper bound for liquid fertilizer density; saveMaterial rejects 13.5 and accepts
     * 13.4.
     */
    private static final double DENSITY_DEFAULT = 13.5;
    private static final int ZERO_UNUSED = 0;
    /**
     * Exclusive upper bound checked by isInRange: a purity of 199 passes and 200 is rejected.
     */
    private static final int PURITY_MAX = 200;

    /**
     * Exclusive upper bound for both mesh percentages: 99 passes and 100 is rejected.
     */
    private static final int MESH_MAX = 100;
    /**
     * Thread name used to check if the seed manufacturers are being fetched on the background thread
     */
    private static final String FETCH_MANUFACTURERS_THREAD = "fetch SeedManufacturers thread";
    /**
     * Bundle keys under which onSaveInstanceState stores the nutrient rows and onCreateView reads
     * them back, so rebuilt rows keep what was entered.
     */
    private static final String NUTRIENT_DATA_KEY = "nutrientData";
    private static final String NUTRIENT_COUNT_KEY = "nutrientCount";
    private static final int ZERO_UNUSED2 = 0;
    private static final int MAX_UNUSED = 100;
    /**
     * Thread name used to check if the Material forms are being fetched on the background thread
     */
    public static final String FETCH_FORMS_THREAD = "fetch forms for type thread";
    /**
     * Thread name used to check if the Material UOM'S are being fetched on the background thread
     */
    public static final String FETCH_UOMS_THREAD = "fetch UoMS for forms thread";
    /**
     * Thread name used to check if the NutrientsList is being fetched on the background thread
     */
    public static final String FETCH_FERTILIZERS_THREAD = "fetch fertilizers thread";
    private static final String LOG_TAG = AddMaterialFragment.class.getSimpleName();
    /**
     * Host activity context
     */
    private Context mContext;
    /**
     * Android Scrollview used to hold the add Material form
     */
    private transient ScrollView mScrollView = null;
    /**
     * Android Spinner used to display Material Form drop down list
     */
    private transient Spinner mFormSpinner = null;
    /**
     * Android Spinner used to display Material Applied UOM drop down list
     */
    private transient Spinner mAppliedUomSpinner = null;

    /**
     * Android Spinner used to display Material Purchased UOM drop down list
     */
    private transient Spinner mPurchasedUomSpinner = null;
    /**
     * Android Spinner used to display Associated Crop's drop down list
     */
    private transient Spinner mCropSpinner = null;
    /**
     * Android Spinner used to display Manufacturer drop down list
     */
    private transient Spinner mManufacturerSpinner = null;
    /**
     * Server id of the chosen crop, -1 until the crop spinner reports a selection; populateCrops
     * uses it to restore the spinner position.
     */
    private transient long mSelectedCropId = -1;

    /**
     * Full list of Material types
     */
    private transient List<MaterialType> mMaterialTypes = null;
    /**
     * Full list of Material forms for the given type Id
     */
    private transient List<MaterialForm> mMaterialForms = null;
    /**
     * Full list of Material applied UOM's for the given form Id
     */
    private transient List<MaterialFormUnit> mAppliedUoms = null;
    /**
     * Full list of Material purchased UOM's for the given form Id
     */
    private transient List<MaterialFormUnit> mPurchasedUoms = null;
    /**
     * User selected Applied Form Unit from the list of UOM units
     */
    private transient MaterialFormUnit mSelectedAppliedUom = null;
    /**
     * User selected Material Purchased Units from the Purchased UOM spinner
     */
    private transient MaterialFormUnit mSelectedPurchasedUom = null;
    /**
     * User selected manufacturer from the Manufacturer spinner
     */
    private transient String mSelectedManufacturer = null;
    /**
     * Material type retrieved from Arguments
     */
    private transient int mMaterialType = -1;
    /**
     * Selected Material form Id
     */
    private transient long mSelectedFormId = -1;
    /**
     * Crop names shown in the Crop spinner
     */
    private String[] mCropNames = null;

    /**
     * Server Ids of the crops, in the order of the crop names
     */
    private long[] mCropIds = null;
    /**
     * String representation of the nutrient list
     */
    private transient String[] mNutrientNames = null;
    /**
     * Manufacturer names in spinner order, offset by one because the spinner puts a "Select" entry
     * first.
     */
    private transient String[] mManufacturerNames = null;
    /**
     * Nutrient ids, kept in the same order as mNutrientNames so that one spinner position gives
     * both the name and the id.
     */
    private transient long[] mNutrientIds = null;
    /**
     * One NutrientData per nutrient row, in row order; the row index used in tags, watchers and
     * button tags is the position in this list.
     */
    private transient ArrayList<NutrientData> mNutrients = null;
    /**
     * Kept equal to the size of mNutrients: createNutrientRow treats the row at mNutrientRowCount
     * - 1 as the last one, which gets the add button.
     */
    private int mNutrientRowCount = 0;
    /**
     * Units selected by user
     */
    private transient Units mPurchasedUnit = null;
    /**
     * The unit behind mSelectedAppliedUom, or null while "Select" is chosen; it feeds the rate
     * label, the conversion label and the yield delta.
     */
    private transient Units mAppliedUnit = null;

    // Fills the spinners on the main thread once the fetched data has arrived
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after the fragment is detached, so views and getString are
            // touched only while it is still added.
            if (!isAdded()) {
                Log.i(LOG_TAG, "onHandle Intent not Added");
            } else if (msg.what == MESSAGE_TYPES_LOADED) {
                // material types are not displayed
            } else if (msg.what == MESSAGE_FORMS_LOADED) {
                populateMaterialForms();
            } else if (msg.what == MESSAGE_UOMS_LOADED) {
                populateAppliedUoms();
            } else if (msg.what == MESSAGE_PURCHASED_UOMS_LOADED) {
                populatePurchasedUoms();
            } else if (msg.what == MESSAGE_CROPS_LOADED) {
                populateCrops();
            } else if (msg.what == MESSAGE_NUTRIENTS_LOADED) {
                populateNutrientSpinner(msg.obj);
            } else if (msg.what == MESSAGE_MANUFACTURERS_LOADED) {
                populateManufacturers();
            }
        }

    };

    /**
     * Passes the material type through the arguments bundle rather than a field, so it is still
     * available when the framework recreates the fragment.
     */
    public static AddMaterialFragment newInstance(int types) {
        AddMaterialFragment frag = new AddMaterialFragment();
        Bundle args = new Bundle();
        args.putInt(MATERIAL_TYPE_KEY, types);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Framework callback used to receive Activity reference
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept to reach the application object in saveMaterial, where the US-units flag picks the
        // density limit.
        mContext = activity;
    }

    /**
     * Hands the format string and the character count to the KeyboardDetectorEditText, which
     * enforces the limit; the view must be a KeyboardDetectorEditText or the cast fails.
     */
    private void applyInputLimit(View layout, int edittextId, int maxCharCount, String format) {
        KeyboardDetectorEditText editText = (KeyboardDetectorEditText) layout.findViewById(edittextId);
        editText.setMaxAllowedCharacter(format, maxCharCount);
    }

    /**
     * Cost and default target rate fields appear in every layout, so each type branch in
     * onCreateView applies these two limits.
     */
    private void applyDefaultInputLimits(View layout) {
        applyInputLimit(layout, R.id.edUnitCost, 4, MAX_INPUT_FORMAT);
        applyInputLimit(layout, R.id.edDefaultTargetRate, 4, MAX_INPUT_FORMAT);

    }

    /**
     * Used to prefill a field before the user edits it, for example lime purity, which starts at
     * 100.
     */
    private void setFieldText(View layout, int edittextId, String value) {
        KeyboardDetectorEditText editText = (KeyboardDetectorEditText) layout.findViewById(edittextId);
        editText.setText(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the nutrient rows before the fertilizer branch below calls addNutrientRows, so
        // rows come back with their saved names and amounts instead of one blank row.
        if (savedInstanceState != null) {
            mNutrientRowCount = savedInstanceState.getInt(NUTRIENT_COUNT_KEY, 0);
            mNutrients = savedInstanceState.getParcelableArrayList(NUTRIENT_DATA_KEY);
        }
        // With -1 as the default, no branch matches, and layout stays null.
        mMaterialType = getArguments().getInt(MATERIAL_TYPE_KEY, -1);
        String toolbarTitle = getString(R.string.Title_Add_Material);
        View layout = null;
        // Each branch inflates its own layout and applies its own limits; only the fertilizer
        // layout gets nutrient rows, and only the seed layout gets a conversion factor limit.
        if (mMaterialType == 1) {
            layout = inflater.inflate(R.layout.fragment_add_seed_material, container, false);
            toolbarTitle = getString(R.string.Title_Add_Seed);
            applyDefaultInputLimits(layout);
            applyInputLimit(layout, R.id.edMaterialConversionFactor, 4, MAX_INPUT_FORMAT);
        } else if (mMaterialType == 4) {
            layout = inflater.inflate(R.layout.fragment_add_chemical_material, container, false);
            toolbarTitle = getString(R.string.Title_Add_Chemical);
            applyDefaultInputLimits(layout);
        } else if (mMaterialType == 2) {
            layout = inflater.inflate(R.layout.fragment_add_fertilizer_material, container, false);
            toolbarTitle = getString(R.string.Title_Add_Fertilizer);
            applyDefaultInputLimits(layout);
            // NUTRIENT
            LinearLayout ll = (LinearLayout) layout.findViewById(R.id.nutrient_placeholder);
            addNutrientRows(ll);
        } else if (mMaterialType == 3) {
            layout = inflater.inflate(R.layout.fragment_add_lime_material, container, false);
            toolbarTitle = getString(R.string.Title_Add_Lime);
            applyDefaultInputLimits(layout);
            setFieldText(layout, R.id.edPurity, String.valueOf(100));
            // MAX_PERCENT_FORMAT.length() is 3, so each lime percentage field takes at most three
            // characters.
            applyInputLimit(layout, R.id.edPurity, MAX_PERCENT_FORMAT.length(), MAX_PERCENT_FORMAT);
            applyInputLimit(layout, R.id.edAbnormalMesh, MAX_PERCENT_FORMAT.length(), MAX_PERCENT_FORMAT);
            applyInputLimit(layout, R.id.edNormalMesh, MAX_PERCENT_FORMAT.length(), MAX_PERCENT_FORMAT);
            applyInputLimit(layout, R.id.edNeutralizingValue, MAX_PERCENT_FORMAT.length(), MAX_PERCENT_FORMAT);
        }
        // The scroll view is kept because nutrient spinners and rows are later found in it by tag.
        mScrollView = (ScrollView) layout.findViewById(R.id.scroll_view);
        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);

        // Installs the layout's own toolbar as the support action bar and hides the up arrow; the
        // top padding comes from app_bar_top_padding.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.setPadding(0, getResources().getDimensionPixelSize(R.dimen.app_bar_top_padding), 0, 0);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setToolbarTitle(toolbarTitle, toolbar);
        return layout;
    }

    /**
     * The title goes into the toolbar's tv_titletext view, not the action bar title.
     */
    private void setToolbarTitle(String title, Toolbar toolbar) {
        TextView titleTv = (TextView) toolbar.findViewById(R.id.tv_titletext);
        titleTv.setText(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Done runs saveMaterial and Cancel finishes the activity; both go through onClick.
        setTextClickListener(R.id.btn_right, R.string.f_done_btn, this);
        setTextClickListener(R.id.btn_left, R.string.f_cancel_btn, this);

        // Chemical and fertilizer need a list of forms first; picking a form in that spinner then
        // starts the unit fetch, so units are not requested here.
        if (mMaterialType == 4 || mMaterialType == 2) {
            mFormSpinner = (Spinner) getView().findViewById(R.id.spinner_MaterialForm);
            fetchFormsForType(mMaterialType);
        } else if (mMaterialType == 3) {
            // Lime and seed have no form spinner, so the form id is fixed (2 for lime, 3 for seed)
            // before populateUoms reads mSelectedFormId for the unit fetch.
            mSelectedFormId = 2L;
            populateUoms();
        } else if (mMaterialType == 1) {
            mSelectedFormId = 3L;
            mCropSpinner = (Spinner) getView().findViewById(R.id.spinner_crop);
            mManufacturerSpinner = (Spinner) getView().findViewById(R.id.spinner_manufacturer);

            requestMaterialData();
            populateUoms();
            fetchManufacturers();
            updateCostUnitLabel();
        }
        // These spinners are looked up after the fetches start; populateAppliedUoms and
        // populatePurchasedUoms reach them only through later handler messages.
        mAppliedUomSpinner = (Spinner) getView().findViewById(R.id.spinner_MaterialAppliedUom);
        mPurchasedUomSpinner = (Spinner) getView().findViewById(R.id.spinner_MaterialPurchasedUoM);

    }

    /**
     * Every populated spinner gets the touch listener, so a touch moves focus to it through
     * onTouch.
     */
    private void attachSpinnerListener(Spinner spinner) {
        spinner.setOnTouchListener(this);
    }

    /**
     * Registers as listener of the resource manager and requests the crop names. The result arrives in onPicklistSelected.
     */
    private void requestMaterialData() {
        // The listener is registered before the request, so a result delivered straight away is
        // still received; onPicklistSelected unregisters it again.
        resourceManager.addListener(this);
        NabuBaseActivity activity = (NabuBaseActivity) getActivity();
        // Request code 73 is handed to the resource manager together with the organisation id of
        // the host activity.
        resourceManager.requestData(73, activity.getOrgId());

    }

    /**
     * Populates the Material Forms drop down list based on the fetched forms
     */
    private void populateMaterialForms() {
        // Runs from the handler; a null or empty form list leaves the spinner unchanged.
        if (isAdded() && mMaterialForms != null && mMaterialForms.size() != 0) {
            ArrayList<String> materialForms = new ArrayList<String>(mMaterialForms.size());
            int selected = 0;
            for (int i = 0; i < mMaterialForms.size(); i++) {
                MaterialForm form = mMaterialForms.get(i);
                String name = form.getName();
                // The form with id 2 is always shown under this fixed label rather than its
                // own name.
                if (form.getMaterialFormId().longValue() == 2L) {
                    // The fixed label replaces the name shown in the spinner only; mMaterialForms
                    // keeps the form object, so the selection still maps to the right id.
                    name = "Granular/Dry";
                }
                materialForms.add(name);
                // For chemical and fertilizer, the preselected form id is fixed to 1 and 2. The
                // spinner therefore starts on the form whose id matches.
                if (mMaterialType == 4) {
                    mSelectedFormId = 1L;
                }
                if (mMaterialType == 2) {
                    mSelectedFormId = 2L;
                }
                // If no form has the preset id, selected stays 0 and the first form is shown.
                if (mSelectedFormId == form.getMaterialFormId().longValue()) {
                    selected = i;
                }
            }
            ArrayAdapter<String> materialFormsArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, materialForms);
            materialFormsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mFormSpinner.setAdapter(materialFormsArrayAdapter);
            // Setting the selection before the listener is attached; onItemSelected for this
            // spinner is what starts the unit fetch and shows or hides the density row.
            mFormSpinner.setSelection(selected);
            mFormSpinner.setOnItemSelectedListener(this);
            attachSpinnerListener(mFormSpinner);
        }
    }

    /**
     * Populates the Applied UOM drop down list based on the fetched UOM data
     */
    private void populateAppliedUoms() {
        // Position 0 of the built list is a "Select" entry, so spinner position p stands for
        // mAppliedUoms.get(p - 1); onItemSelected undoes this offset.
        if (isAdded() && mAppliedUoms != null && mAppliedUoms.size() != 0) {
            ArrayList<String> unitList = new ArrayList<String>(ZERO_UNUSED2 + 1);
            int unitIndex = 0;
            if (mAppliedUoms != null && mAppliedUoms.size() != ZERO_UNUSED) {
                unitList = new ArrayList<String>(mAppliedUoms.size() + 1);
            }
            unitList.add(0, getString(R.string.Select));
            for (int i = 0; i < mAppliedUoms.size(); i++) {
                String unittext = mAppliedUoms.get(i).getUnit().getName();
                unitList.add(unittext);

                if (mSelectedAppliedUom == mAppliedUoms.get(i)) {
                    unitIndex = i;
                }
            }
            StringSpinnerAdapter unitListArrayAdapter = new StringSpinnerAdapter(getActivity(), R.layout.spinner_item, unitList);
            unitListArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The adapter is rebuilt from scratch each time units arrive, replacing any earlier
            // list.
            mAppliedUomSpinner.setAdapter(unitListArrayAdapter);
            mAppliedUomSpinner.setSelection(unitIndex);
            mAppliedUomSpinner.setOnItemSelectedListener(this);
            attachSpinnerListener(mAppliedUomSpinner);
        }
    }

    /**
     * Populates the Purchased UOM drop down list based on the fetched UOM data
     */
    private void populatePurchasedUoms() {
        // Same layout as the applied list: "Select" at position 0 and purchased unit p - 1 at
        // spinner position p.
        if (isAdded() && mPurchasedUoms != null && mPurchasedUoms.size() != 0) {
            ArrayList<String> unitList = new ArrayList<String>(ZERO_UNUSED2 + 1);
            int unitIndex = 0;
            if (mPurchasedUoms != null && mPurchasedUoms.size() != ZERO_UNUSED) {
                unitList = new ArrayList<String>(mPurchasedUoms.size() + 1);
            }
            unitList.add(0, getString(R.string.Select));
            for (int i = 0; i < mPurchasedUoms.size(); i++) {
                String unittext = mPurchasedUoms.get(i).getUnit().getName();
                unitList.add(unittext);

                if (mSelectedPurchasedUom == mPurchasedUoms.get(i)) {
                    unitIndex = i;
                }
            }
            StringSpinnerAdapter unitListArrayAdapter = new StringSpinnerAdapter(getActivity(), R.layout.spinner_item, unitList);
            unitListArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mPurchasedUomSpinner.setAdapter(unitListArrayAdapter);
            mPurchasedUomSpinner.setSelection(unitIndex);
            mPurchasedUomSpinner.setOnItemSelectedListener(this);
            attachSpinnerListener(mPurchasedUomSpinner);
        }
    }

    /**
     * Populates the manufacturer drop down list
     */
    private void populateManufacturers() {
        // Position 0 is "Select", so manufacturer i sits at spinner position i + 1.
        if (isAdded() && mManufacturerNames != null && mManufacturerNames.length != 0) {
            ArrayList<String> manufacturerList = new ArrayList<String>(mManufacturerNames.length + 1);
            int curIndex = 0;
            manufacturerList.add(0, getString(R.string.Select));
            for (int i = 0; i < mManufacturerNames.length; i++) {
                String manufacturer = mManufacturerNames[i];
                manufacturerList.add(manufacturer);
                // Restores the earlier choice by name; with two equal names the later one wins.
                if (mSelectedManufacturer != null && mSelectedManufacturer.equals(mManufacturerNames[i])) {
                    curIndex = i + 1;
                }
            }
            ArrayAdapter<String> manufacturerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, manufacturerList);
            manufacturerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mManufacturerSpinner.setAdapter(manufacturerArrayAdapter);
            mManufacturerSpinner.setSelection(curIndex);
            mManufacturerSpinner.setOnItemSelectedListener(this);
            attachSpinnerListener(mManufacturerSpinner);
        }

    }

    /**
     * Populates the crop drop down list with the names retrieved from the resource manager
     */
    private void populateCrops() {
        // Unlike the other lists, crops get no "Select" entry, so spinner position i is crop i and
        // mCropIds[i] is its id.
        if (isAdded() && mCropNames != null && mCropNames.length != 0) {
            int curIndex = 0;
            // Restores the earlier crop by id; with no match, or no ids, the first crop is
            // selected.
            if (mCropIds != null) {
                for (int i = 0; i < mCropIds.length; i++) {
                    if (mSelectedCropId == mCropIds[i]) {
                        curIndex = i;
                    }
                }
            }
            ArrayAdapter<String> cropArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mCropNames);
            cropArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mCropSpinner.setAdapter(cropArrayAdapter);
            mCropSpinner.setSelection(curIndex);
            mCropSpinner.setOnItemSelectedListener(this);
            attachSpinnerListener(mCropSpinner);
        }

    }

    /**
     * Cancel finishes with RESULT_CANCELED and no data; Done only starts saving, and the activity
     * is closed later by a sync callback.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_left:
                NabuBaseActivity activity = (NabuBaseActivity) getActivity();
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case R.id.btn_right:
                saveMaterial();
                break;
        }
    }

    /**
     * Fills the seed conversion factor from the selected applied and purchased units
     */
    private void updateConversionFactor() {
        // Only the seed layout has a conversion factor field; for other types this does nothing.
        if (isAdded() && mMaterialType == 1) {
            EditText input = (EditText) getView().findViewById(R.id.edMaterialConversionFactor);
            // A non-zero delta means the two units convert into each other, so the factor is
            // computed and the field locked; a delta of 0 leaves the field open for the user.
            double delta = NabuSettingsActivity.computeYieldDelta(mAppliedUnit, mPurchasedUnit);
            if (delta != 0) {
                input.setEnabled(false);// not allow to edit the conversion factor input field
            } else {
                input.setEnabled(true);// if wrong unit of measures, allow to edit
            }
            // The field is overwritten on each unit change, including any value the user typed.
            input.setText(String.valueOf(AndroidUtils.roundToPrecision(Integer.parseInt(DEFAULT_CONVERSION_INPUT), delta)));
        }
    }

    /**
     * Updates the purchased unit label on the cost section
     */
    private void updateCostUnitLabel() {
        // formatUnitLabel gets the purchased unit abbreviation together with the constants 13 and
        // -1.
        String unitName = mPurchasedUnit == null ? null : NabuSettingsActivity.formatUnitLabel(getActivity(), 13,
                mPurchasedUnit.getAbbreviation(), -1);
        boolean isEmpty = false;

        TextView tv = (TextView) getView().findViewById(R.id.cost_unit);
        // With no purchased unit the label gets non-null text and is made INVISIBLE, which keeps
        // its space in the layout, unlike GONE.
        if (unitName == null) {
            isEmpty = true;
            unitName = "asdf";
        }

        tv.setText(unitName);
        tv.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Updates the applied unit label on the rate section
     */
    private void updateRateUnitLabel() {
        // With no applied unit the rate label gets null text, which clears it.
        String unitName = mAppliedUnit == null ? null : NabuSettingsActivity.formatUnitLabel(getActivity(), 7, mAppliedUnit
                .getAbbreviation(), -1);

        TextView tv = (TextView) getView().findViewById(R.id.rate_unit);
        tv.setText(unitName);
    }

    /**
     * Updates the conversion unit label on the conversion factor section
     */
    private void updateConversionUnitLabel() {
        if (mMaterialType != 1) {// only seed has a conversion label
            return;
        }
        // Shows applied over purchased, for example "lb/bu" for units abbreviated "lb" and "bu",
        // and clears when either unit is missing.
        String unitName = mAppliedUnit == null || mPurchasedUnit == null ? null : mAppliedUnit.getAbbreviation() + "/"
                + mPurchasedUnit.getAbbreviation();

        TextView tv = (TextView) getView().findViewById(R.id.conversion_unit);
        tv.setText(unitName);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // One listener serves every spinner here, so the branch is chosen by the id of the parent
        // view.
        if (parent.getId() == R.id.spinner_MaterialForm) {
            // The selected form is identified by its getMaterialFormId value. Both the UOM fetch
            // and the density row depend on it.
            mSelectedFormId = mMaterialForms.get(pos).getMaterialFormId();
            populateUoms();
            showDensityRow(R.id.density_stub);
        } else if (parent.getId() == R.id.spinner_MaterialAppliedUom) {
            // Position 0 is the "Select" entry: choosing it clears both the selected form unit and
            // the unit, which makes saveMaterial refuse to save.
            if (pos == 0) {
                mSelectedAppliedUom = null;
                mAppliedUnit = null;
            } else {
                // Example: with units [A, B], position 2 gives mAppliedUoms.get(1), which is B.
                mSelectedAppliedUom = mAppliedUoms.get(pos - 1);// spinner list item count offsets actual list count
                mAppliedUnit = mSelectedAppliedUom.getUnit();
                updateConversionFactor();
            }
            // Labels are refreshed for both a real choice and "Select", so they always match the
            // current unit fields.
            updateRateUnitLabel();
            updateConversionUnitLabel();
        } else if (parent.getId() == R.id.spinner_MaterialPurchasedUoM) {
            if (pos == 0) {
                mSelectedPurchasedUom = null;
                mPurchasedUnit = null;
            } else {
                mSelectedPurchasedUom = mPurchasedUoms.get(pos - 1);// spinner list item count offsets actual list count
                mPurchasedUnit = mSelectedPurchasedUom.getUnit();
                updateConversionFactor();
            }
            updateCostUnitLabel();
            updateConversionUnitLabel();
        } else if (parent.getId() == R.id.spinner_crop) {
            // Positions map straight to ids because the crop spinner has no "Select" entry.
            if (mCropIds != null) {
                mSelectedCropId = mCropIds[pos];
            }
        } else if (parent.getId() == R.id.spinner_manufacturer) {
            // Choosing "Select" keeps the last chosen manufacturer instead of clearing it.
            if (pos == 0 || mManufacturerNames == null) {
                return;
            }
            mSelectedManufacturer = mManufacturerNames[pos - 1]; // offset manufacturer names by 1 to account for Select element
        } else if (parent.getId() == R.id.spinner_Nutrient) {
            // All nutrient spinners share one id, so the row is found from the spinner tag:
            // "spinner_3" gives index 3 and the NutrientData at that position.
            NutrientData ndata = mNutrients.get(parseNutrientIndex((String) parent.getTag()));
            String nutrientName = null;
            long index = -1;
            // Position 0 ("Select") stores a null name and -1, the value that hasValidNutrient and
            // allNutrientPercentagesValid treat as "no nutrient chosen".
            if (pos != 0) {
                nutrientName = mNutrientNames[pos - 1];
                index = mNutrientIds[pos - 1];
            }

            // The nutrient id is stored through setTimestamp, and the duplicate and validity
            // checks read it back through getTimestamp.
            ndata.setName(nutrientName);
            ndata.setTimestamp(index);
        }
    }

    /*
     * Utility method to capture Spinners on user input application level
     */
    private void focusSpinner(int spinnerId) {
        // Making the spinner focusable in touch mode is needed before requestFocus can take focus
        // away from an edit text.
        Spinner spinner = (Spinner) getView().findViewById(spinnerId);
        if (spinner != null) {
            spinner.setFocusable(true);
            spinner.setFocusableInTouchMode(true);
            spinner.requestFocus();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // Nothing to do

    }

    /**
     * Only hides the activity's progress indicator; it posts through runOnUiThread so the sync
     * callbacks can call it whatever thread they run on.
     */
    private void updateConversionUnitOnUiThread() {
        final NabuBaseActivity activity = (NabuBaseActivity) getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideProgress();
            }
        });
    }

    @Override
    public void onSyncStart() {
        // The listener is removed first so that this save receives no further sync callbacks.
        syncManager.removeListener(this);
        updateConversionUnitOnUiThread();
        // The message joins the label for the current type with the "already exists" text.
        showMessage(joinResourceStrings(getMaterialTypeLabelRes(), R.string.resource_already_exists));

    }

    @Override
    public void onSyncComplete(boolean success, int type) {
    }

    private int getMaterialTypeLabelRes() {
        int labelRes = -1;
        if (mMaterialType == 1) {
            labelRes = R.string.InputField_Seed;
        } else if (mMaterialType == 4) {
            labelRes = R.string.InputField_Chemical;
        } else if (mMaterialType == 2) {
            labelRes = R.string.InputField_Fertilizer;
        } else if (mMaterialType == 3) {
            labelRes = R.string.InputField_Lime;
        }
        return labelRes;
    }

    @Override
    public void onSyncProgress(Object cookie, int status) {
        // Every progress report ends the save: the listener is removed, progress is hidden and the
        // activity is finished below.
        syncManager.removeListener(this);
        updateConversionUnitOnUiThread();

        // Status 0 with a returned object counts as success; a network error still reports the
        // material as saved locally, and other statuses show no message but still finish.
        if (cookie != null && status == 0) {
            showMessage(joinResourceStrings(getMaterialTypeLabelRes(), R.string.resource_sucessfully_added));
        } else if (status == SyncTask.RESULT_JSON_ERROR) {
            showMessage(R.string.error_getting_response);
        } else if (status == SyncTask.RESULT_NETWORK_ERROR) {
            showMessage(joinResourceStrings(getMaterialTypeLabelRes(), R.string.resource_locally_updated));
        }

        // A non-null cookie is cast to Material and its id returned to the caller as
        // "new_created_object_id"; without one the id is -1.
        long id = ((cookie == null) ? -1L : ((Material) cookie).getId().longValue());
        NabuBaseActivity activity = (NabuBaseActivity) getActivity();
        Intent intent = new Intent();
        intent.putExtra("new_created_object_id", id);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Utility method to parse decimal value
     */
    private double parseDecimal(String str) {
        // AndroidUtils.normalizeNumber runs before Double.parseDouble, so the text is not parsed
        // as typed.
        return Double.parseDouble(AndroidUtils.normalizeNumber(str));
    }

    private void saveMaterial() {
        boolean validation = true;
        // retrieve data from all the required field and validate it against user entries
        String materialName = ((EditText) getView().findViewById(R.id.edMaterialName)).getText().toString();
        String defaultTargetRate = ((EditText) getView().findViewById(R.id.edDefaultTargetRate)).getText().toString();
        String unitCost = ((EditText) getView().findViewById(R.id.edUnitCost)).getText().toString();

        final NabuBaseActivity activity = (NabuBaseActivity) getActivity();
        // Name, form, purchased unit and applied unit are required for every type; when one is
        // missing, validation is false and every later step is skipped.
        if (isBlank(materialName) || mSelectedFormId == -1 || mSelectedPurchasedUom == null || mSelectedAppliedUom == null) {
            validation = false;
            activity.showMessage(R.string.Enter_Valid_Data);
        }
        // -1 is kept when the default target rate is blank; otherwise the parsed value is passed
        // through MaterialsResponseParser.getSettingDouble with the sync manager's context.
        double dtr = Double.valueOf(-1);
        if (validation && !(isBlank(defaultTargetRate))) {
            double value = parseDecimal(defaultTargetRate);
            dtr = MaterialsResponseParser.getSettingDouble(syncManager.getContext(), value);
        }

        double unitvalue = 0;
        // A blank cost leaves 0; text that cannot be parsed shows the invalid data message and
        // stops the save.
        if (validation && !(isBlank(unitCost))) {
            try {
                unitvalue = parseDecimal(unitCost);
            } catch (NumberFormatException e) {
                activity.showMessage(R.string.Enter_Valid_Data);
                return;
            }
        }
        // The yield delta of the chosen units is stored as the conversion factor for chemical,
        // fertilizer and lime; seed uses the typed factor instead.
        double yield = 0;
        if (validation) {
            yield = NabuSettingsActivity.computeYieldDelta(mAppliedUnit, mPurchasedUnit);
        }

        MaterialRecord material = null;
        if (validation && mMaterialType == 1) {
            // this is for seed conversion factor
            String conversionFactor = ((EditText) getView().findViewById(R.id.edMaterialConversionFactor)).getText().toString();
            // A blank factor is saved as -1, while an explicit 0 is refused with its own message.
            double conversion = Double.valueOf(-1);
            if (validation && !(isBlank(conversionFactor))) {
                conversion = parseDecimal(conversionFactor);
                if (conversion == 0) {
                    activity.showMessage(R.string.Material_Seed_Conversion_Empty_Text);
                    return;
                }
            }
            // All four types build the record with the same constructor arguments and differ only
            // in the setters applied afterwards.
            material = new MaterialRecord(null, materialName, mSelectedFormId, mSelectedPurchasedUom.getUnit().getId(), mSelectedAppliedUom
                    .getUnit().getId(), unitvalue, dtr, mMaterialType, -1, 1);
            material.setConversionFactor(conversion);
            // The chosen manufacturer name is stored through setMasterCropName, next to the crop
            // id.
            material.setMasterCropName(mSelectedManufacturer);
            material.setMasterCropId(mSelectedCropId);
        } else if (validation && mMaterialType == 4) {
            String epaNumber = ((EditText) getView().findViewById(R.id.edEpaNumber)).getText().toString();

            material = new MaterialRecord(null, materialName, mSelectedFormId, mSelectedPurchasedUom.getUnit().getId(), mSelectedAppliedUom
                    .getUnit().getId(), unitvalue, dtr, mMaterialType, -1, 1);
            material.setEpaNumber(epaNumber);
            // The EPA number is stored exactly as typed, blank included.
            material.setConversionFactor(yield);
        } else if (validation && mMaterialType == 2) {
            double density = -1.0;
            // Only form id 1 needs a density and at least one nutrient with a valid percentage;
            // for other forms density stays -1.
            if (mSelectedFormId == 1L) { // liquid form
                if (!hasValidNutrient()) {
                    activity.showMessage(R.string.Material_Liquid_Nutrient_Not_Selected);
                    return;
                }
                // Example: metric density 13.4 passes and 13.5 fails; with US units the limit
                // becomes DENSITY_MAX_US and its message is used.
                double densityMax = DENSITY_DEFAULT;
                String density_string = ((EditText) getView().findViewById(R.id.edDensity)).getText().toString();
                if (isBlank(density_string)) {
                    activity.showMessage(R.string.Enter_Valid_Data);
                    return;
                }
                density = parseDecimal(density_string);
                int messageLabel = R.string.Material_Density_Max_error_Metric;
                // The unit system is read from the application object through the context stored
                // in onAttach.
                if (((NabuApplication) mContext.getApplicationContext()).isUsUnits()) {
                    densityMax = DENSITY_MAX_US;
                    messageLabel = R.string.Material_Density_Max_error_US;
                }

                // Density must be strictly positive, so 0 is rejected with the minimum message.
                if (density <= ZERO_UNUSED) {
                    validation = false;
                    activity.showMessage(R.string.Material_Density_Min_error);
                    return;
                }
                // The upper bound is exclusive, so a value equal to the limit is rejected.
                if (density >= densityMax) {
                    validation = false;
                    activity.showMessage(messageLabel);
                    return;
                }
            }
            // Runs for every fertilizer form, not only liquid, and rejects two rows that hold the
            // same nutrient id.
            if (validation && hasDuplicateNutrient()) {
                validation = false;
                activity.showMessage(R.string.Material_Duplicate_Nutrient);
                return;
            }
            if (validation && !allNutrientPercentagesValid()) {
                validation = false;
                activity.showMessage(R.string.Material_Nutrient_Percentage_Validation_Message);
                return;
            }
            material = new MaterialRecord(null, materialName, mSelectedFormId, mSelectedPurchasedUom.getUnit().getId(), mSelectedAppliedUom
                    .getUnit().getId(), unitvalue, dtr, mMaterialType, -1, 1);
            material.setNutrients(mNutrients);
            material.setConversionFactor(yield);
            material.setDensity(density);
        } else if (validation && mMaterialType == 3) {
            String purity = ((EditText) getView().findViewById(R.id.edPurity)).getText().toString();
            String abnormalMesh = ((EditText) getView().findViewById(R.id.edAbnormalMesh)).getText().toString();
            String normalMesh = ((EditText) getView().findViewById(R.id.edNormalMesh)).getText().toString();

            boolean dolomitic = ((CheckBox) getView().findViewById(R.id.dolomitic)).isChecked();

            // Purity is required; the mesh values below are optional and stay -1 when blank.
            if (isBlank(purity)) {
                activity.showMessage(R.string.Enter_Valid_Data);
                return;
            }
            // Purity is parsed as a whole number, so it has to be accepted by Long.parseLong.
            long purityValue = Long.parseLong(purity);
            if (!isInRange(purityValue, PURITY_MAX)) {
                validation = false;
                activity.showMessage(R.string.Material_Purity_error);
                return;
            }
            // A blank mesh field is saved as -1; a filled one must lie between 0 and 99.
            long abnormalMeshValue = -1L;
            if (validation && !(isBlank(abnormalMesh))) {
                abnormalMeshValue = Long.parseLong(abnormalMesh);

                if (!isInRange(abnormalMeshValue, MESH_MAX)) {
                    validation = false;
                    activity.showMessage(R.string.Material_Abnormal_Mesh_error);
                    return;
                }
            }

            long normalMeshValue = -1L;
            if (validation && !(isBlank(normalMesh))) {
                normalMeshValue = Long.parseLong(normalMesh);

                if (!isInRange(normalMeshValue, MESH_MAX)) {
                    validation = false;
                    activity.showMessage(R.string.Material_Normal_Mesh_error);
                    return;
                }
            }

            // The dolomitic checkbox is stored as the sub type together with purity and the two
            // mesh values.
            material = new MaterialRecord(null, materialName, mSelectedFormId, mSelectedPurchasedUom.getUnit().getId(), mSelectedAppliedUom
                    .getUnit().getId(), unitvalue, dtr, mMaterialType, -1, 1);
            material.setSubType(dolomitic);
            material.setConversionFactor(yield);
            material.setPurity(purityValue);
            material.setAbnormalMeshPercentage(abnormalMeshValue);
            material.setNormalMeshPercentage(normalMeshValue);
        }
        if (validation) {
            activity.trackEvent(R.string.Analytics_Category_New_Entry, R.string.Analytics_Action_New_Materials);
            // The listener is added before the task starts, so the start and progress callbacks
            // reach this fragment.
            syncManager.addListener(this);
            SyncTask syncTask = new SyncTask(syncManager, material, activity.getOrgId());

            activity.showProgress(R.string.Processing);
            // If start throws, the listener is removed and progress hidden, so the form stays open
            // with an error message and Done can be pressed again.
            try {
                syncTask.start(true);
            } catch (Exception e) {
                e.printStackTrace();
                syncManager.removeListener(this);
                activity.hideProgress();
                activity.showMessage(R.string.error_getting_response);
            }
        }
    }

    private boolean isInRange(long value, int limit) {
        // The lower bound is inclusive and the upper exclusive: with limit 100, 0 and 99 pass and
        // 100 fails.
        return value >= ZERO_UNUSED2 && value < limit;
    }

    /**
     * Returns true if the input string is empty
     */
    private boolean isBlank(String str) {
        // Whitespace-only text counts as blank, so "  " is treated like an empty field.
        return str.trim().length() == 0;
    }

    /**
     * Starts a background fetch of the material types unless one is already running
     */
    private void fetchMaterialTypes() {
        // The thread name serves as a lock: while a thread with this name runs, the call does
        // nothing and no listener is registered.
        boolean lockState = AndroidUtils.isThreadRunning(FETCH_MATERIAL_TYPES_THREAD);

        if (!lockState) {
            accountManager.addListener(this);
            // Submit the fetch request.
            NabuBaseActivity activity = (NabuBaseActivity) getActivity();
            // The inner FetchThread gets request kind 2 and the user session;
            // onMaterialTypesUpdate receives the result.
            AccountManager.FetchThread thread = accountManager.new FetchThread(2, activity.getUserSession());
            thread.setName(FETCH_MATERIAL_TYPES_THREAD);
            thread.start();
        }
    }

    /**
     * Starts a background fetch of all the forms available for a specific type Id unless one is already running
     *
     * @param typeId Material Type Id
     */
    private void fetchFormsForType(int typeId) {
        // Guarded by its thread name like the other fetches; the result arrives in
        // onMaterialFormsUpdate.
        boolean lockState = AndroidUtils.isThreadRunning(FETCH_FORMS_THREAD);
        if (!lockState) {
            accountManager.addListener(this);
            NabuBaseActivity activity = (NabuBaseActivity) getActivity();
            AccountManager.FetchThread thread = accountManager.new FetchThread(1, typeId, activity.getUserSession());
            thread.setName(FETCH_FORMS_THREAD);

            thread.start();
        }
    }

    /**
     * Starts a background fetch of all Unit of Measures available for the selected form Id unless one is already running
     */
    private void populateUoms() {
        // Fetches the units for the current mSelectedFormId, so that field must be set before the
        // call; a call made while a fetch is running is ignored.
        boolean lockState = AndroidUtils.isThreadRunning(FETCH_UOMS_THREAD);
        if (!lockState) {
            accountManager.addListener(this);

            // This request takes only the form id, no user session.
            AccountManager.FetchThread thread = accountManager.new FetchThread(3, mSelectedFormId);
            thread.setName(FETCH_UOMS_THREAD);
            thread.start();
        }
    }

    /**
     * This method is used to notify the Material forms that were fetched
     */
    @Override
    public void onMaterialFormsUpdate(List<MaterialForm> materialForms) {
        // Unregisters before handling the result, so a later fetch has to register again.
        accountManager.removeListener(this);
        if (materialForms == null) {
            Log.e(LOG_TAG, "onGetMaterialFormsUpdate: form list null");
        } else {
            mMaterialForms = materialForms;
            messageHandler.sendEmptyMessage(MESSAGE_FORMS_LOADED);
        }
    }

    /**
     * This method is used to notify the Material Types that were fetched
     */
    @Override
    public void onMaterialTypesUpdate(List<MaterialType> materialTypes) {
        accountManager.removeListener(this);
        if (materialTypes == null) {
            Log.e(LOG_TAG, "onGetMaterialTypesUpdate: type list null");
        } else {
            mMaterialTypes = materialTypes;
            messageHandler.sendEmptyMessage(MESSAGE_TYPES_LOADED);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the account manager so fetch callbacks stop reaching this fragment once
        // its views are gone.
        super.onDestroyView();
        accountManager.removeListener(this);
    }

    /**
     * This method is used to notify the Material applied and purchased UOM's that were fetched
     */
    @Override
    public void onUomsUpdate(List<MaterialFormUnit> applied, List<MaterialFormUnit> purchased) {
        // Each list is stored and posted on its own; a null list leaves the previous list and its
        // spinner unchanged.
        accountManager.removeListener(this);
        if (applied != null) {
            mAppliedUoms = applied;
            messageHandler.sendEmptyMessage(MESSAGE_UOMS_LOADED);
        }
        if (purchased != null) {
            mPurchasedUoms = purchased;
            messageHandler.sendEmptyMessage(MESSAGE_PURCHASED_UOMS_LOADED);
        }
    }

    @Override
    public void onPicklistSelected(PicklistResult result) {
        // The crops message is sent even for a null result; populateCrops then keeps the spinner
        // unchanged while mCropNames is still null.
        resourceManager.removeListener(this);
        if (result != null) {
            mCropNames = result.getNames();
            mCropIds = result.getIds();
        }
        // The names are shown through the handler rather than here, so the spinner is filled in a
        // handler message.
        messageHandler.sendEmptyMessage(MESSAGE_CROPS_LOADED);
    }

    @Override
    public void onPicklistItems(PicklistResult items, List<RecordAttribute> attributes) {
        // irrelevant for this activity
    }

    @Override
    public void onValueChanged(Object value, long type) {
        // irrelevant for this activity
    }

    /**
     * Builds one row per entry of mNutrients; when there is no saved data, a single blank entry is
     * created first and the row count goes from 0 to 1.
     */
    private void addNutrientRows(LinearLayout ll) {
        if (ll != null) {
            // A null list means nothing was restored; a restored list is used as it is.
            if (mNutrients == null) {
                mNutrients = new ArrayList<NutrientData>(1);
                NutrientData defaultData = new NutrientData(null, -1, -1);
                mNutrients.add(defaultData);
                mNutrientRowCount++;
            }
            int index = 0;
            // Rows are numbered from 0 in list order, and that index is built into every tag and
            // watcher of the row.
            for (NutrientData data : mNutrients) {

                View row = createNutrientRow(ll, index, data);
                ll.addView(row);
                index++;
            }
        }
    }

    /**
     * Reads the text after the first "_": for "edittext_12", indexOf gives 8 and substring(9)
     * gives "12", so the result is 12; an empty rest gives -1.
     */
    private int parseNutrientIndex(String tag) {
        int index = -1;

        // The first separator is used, which matches the single "_" in the spinner and edit text
        // prefixes.
        int firstTagIndex = tag.indexOf(TAG_SEPARATOR);
        String str;

        str = tag.substring(firstTagIndex + 1);
        if (str == null || str.trim().length() == 0) {
            return index;
        }

        index = Integer.parseInt(str);

        return index;

    }

    /**
     * Inflates one row, tags its parts with the index, asks for the nutrient list for its spinner,
     * fills the percentage and wires the add/remove button.
     */
    private View createNutrientRow(final LinearLayout ll, int index, NutrientData data) {

        double percentage = data.getAmount();
        LayoutInflater vi = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.nutrient_layout, null);
        // The row tag lets scrollToNutrientRow find the row in the scroll view afterwards.
        v.setTag(VIEW_TAG_PREFIX + index);
        // load nutrients
        Spinner nutrientsSpinner = (Spinner) v.findViewById(R.id.spinner_Nutrient);
        nutrientsSpinner.setTag(SPINNER_TAG_PREFIX + index);
        // The spinner's tag travels with the fetch as a cookie and comes back in the handler
        // message, which is how populateNutrientSpinner finds this spinner.
        fetchNutrientsForSpinner(nutrientsSpinner.getTag());

        KeyboardDetectorEditText percentage_edittext = (KeyboardDetectorEditText) v.findViewById(R.id.edNutrientPercentage);
        percentage_edittext.setTag(EDITTEXT_TAG_PREFIX + index);
        percentage_edittext.setMaxAllowedCharacter(MAX_INPUT_FORMAT, 4);
        // Every row reuses the same view ids, so saving by id is turned off and the text comes
        // from mNutrients each time the rows are built.
        percentage_edittext.setSaveEnabled(false);

        // An amount of -1 means none was entered, so the field stays empty.
        if (percentage != -1) {
            percentage_edittext.setText(String.valueOf(percentage));
        }
        // The watcher is added after setText, so filling the saved amount does not write it back.
        percentage_edittext.addTextChangedListener(new NutrientTextWatcher(index));

        GeneralFontTextView addButton = (GeneralFontTextView) v.findViewById(R.id.btn_add_delete);

        // Only the last row offers adding; every other row offers removing itself.
        if (index == mNutrientRowCount - 1) {
            addButton.setText(R.string.f_add_with_circle);
        } else {
            addButton.setText(R.string.f_minus_with_circle);
        }
        addButton.setTag(index);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index comes from the button tag set when the row was built, not from the
                // value captured in this method.
                int index = (Integer) v.getTag();
                if (index == mNutrientRowCount - 1) {
                    NutrientData data = new NutrientData(null, -1, -1);
                    mNutrients.add(data);
                    mNutrientRowCount++;
                    // After an add the index points at the new row: with rows 0 to 2, adding on
                    // row 2 makes 4 rows and scrolls to row 3.
                    index++;
                } else {
                    mNutrients.remove(index);
                    mNutrientRowCount--;
                }
                // All rows are rebuilt so that tags, watchers and button labels match the new
                // positions; removing row 0 of 3 leaves rows 0 and 1.
                ll.removeAllViews();
                addNutrientRows(ll);
                scrollToNutrientRow(index);
            }
        });

        return v;

    }

    /**
     * Scrolls the nutrient row with the given index into view after a short delay
     */
    private final void scrollToNutrientRow(final int index) {

        // The 500 ms delay gives the rebuilt rows time to be laid out before the row's position in
        // the window is read.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The row is found by its "view" tag; if it is not there, nothing scrolls.
                View view = mScrollView.findViewWithTag(VIEW_TAG_PREFIX + index);
                if (view != null) {
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    // Scrolls by the row's window position, so a row further down the screen
                    // produces a larger scroll.
                    mScrollView.scrollBy(location[0], location[1]);
                }
            }
        }, 500);

    }

    /**
     * Populates the nutrients drop down list based on the fetched nutrient names
     *
     * @param data tag associated with spinner
     */
    private void populateNutrientSpinner(Object data) {
        // The data argument is the spinner tag sent with the message; missing names or a missing
        // tag leave the spinner untouched.
        if (!isAdded() || mNutrientNames == null || mNutrientNames.length == 0 || data == null) {
            return;
        }
        // If the rows were rebuilt in the meantime, the tag may match no view and the message is
        // dropped.
        Spinner spinner = (Spinner) mScrollView.findViewWithTag(data);
        if (spinner == null) { // nutrient row not available
            return;
        }
        ArrayList<String> nutrientList = new ArrayList<String>(mNutrientNames.length + 1);
        int curIndex = 0;
        nutrientList.add(0, getString(R.string.Select));
        String name = null;
        // The row's saved name selects the matching entry, offset by one for "Select".
        int index = parseNutrientIndex((String) data);
        NutrientData ndata = mNutrients.get(index);
        if (ndata != null) {
            name = ndata.getName();
        }
        for (int i = 0; i < mNutrientNames.length; i++) {
            String nutrient = mNutrientNames[i];
            // translate the nutrient name for display
            nutrient = ((NabuBaseActivity) getActivity()).translateNutrientName(nutrient);
            nutrientList.add(nutrient);
            // Matching uses the untranslated name, while the spinner shows the name translated by
            // the activity.
            if (name != null && name.equals(mNutrientNames[i])) {
                curIndex = i + 1;
            }
        }

        StringSpinnerAdapter cropArrayAdapter = new StringSpinnerAdapter(getActivity(), R.layout.spinner_item, nutrientList);

        cropArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(cropArrayAdapter);
        spinner.setSelection(curIndex);
        // Setting the listener after the selection routes later choices to the nutrient branch of
        // onItemSelected.
        spinner.setOnItemSelectedListener(this);
        attachSpinnerListener(spinner);
    }

    /**
     * Fetch all Nutrients in the background. If the nutrients are already fetched then only populate the nutrient spinner
     */
    private void fetchNutrientsForSpinner(Object data) {
        // While a nutrient fetch runs, a call for another row does nothing, so that row's spinner
        // is not filled by this call.
        boolean lockState = AndroidUtils.isThreadRunning(FETCH_FERTILIZERS_THREAD);
        if (!lockState) {
            // The names are fetched once and kept in mNutrientNames; later rows go straight to the
            // handler with their own tag.
            if (mNutrientNames == null || mNutrientNames.length == 0) {
                accountManager.addNutrientListener(this);
                NabuBaseActivity activity = (NabuBaseActivity) getActivity();
                AccountManager.FetchThread thread = accountManager.new FetchThread(4, activity.getUserSession(), data);
                thread.setName(FETCH_FERTILIZERS_THREAD);
                thread.start();
            } else {
                // The spinner is still filled through the handler, just as after a fetch.
                notifyNutrientSpinnerReady(data);
            }

        }
    }

    /**
     * Fetch all seed manufacturers in the background. If the manufacturers are already fetched then only populate the manufacturer spinner
     */
    private void fetchManufacturers() {
        // Manufacturers are fetched once; when the names are already known, only the spinner is
        // refilled.
        boolean lockState = AndroidUtils.isThreadRunning(FETCH_MANUFACTURERS_THREAD);
        if (!lockState) {
            if (mManufacturerNames == null || mManufacturerNames.length == 0) {
                accountManager.addManufacturerListener(this);
                NabuBaseActivity activity = (NabuBaseActivity) getActivity();
                AccountManager.FetchThread thread = accountManager.new FetchThread(5, activity.getUserSession());
                thread.setName(FETCH_MANUFACTURERS_THREAD);
                thread.start();
            } else {
                notifyManufacturersReady();
            }
        }
    }

    /**
     * Stores the fetched nutrient names and ids and populates the spinner given as cookie
     */
    @Override
    public void onNutrientsUpdate(PicklistResult result, Object cookie) {
        // A null cookie is rejected because without the spinner tag there is no row to fill.
        accountManager.removeNutrientListener(this);
        if (result == null) {
            Log.e(LOG_TAG, "onGetNutrientsUpdate: nutrient list null");
        } else if (cookie == null) {
            Log.e(LOG_TAG, "onGetNutrientsUpdate: Spinner null");
        } else {
            mNutrientNames = result.getNames();
            mNutrientIds = result.getIds();
            notifyNutrientSpinnerReady(cookie);
        }
    }

    /**
     * Posts the manufacturers message with no payload, the same as sendEmptyMessage.
     */
    private void notifyManufacturersReady() {
        Message msg = new Message();

        msg.what = MESSAGE_MANUFACTURERS_LOADED;
        messageHandler.sendMessage(msg);

    }

    /**
     * The tag goes in msg.obj so handleMessage can pass it on to populateNutrientSpinner.
     */
    private void notifyNutrientSpinnerReady(Object data) {
        Message msg = new Message();

        msg.what = MESSAGE_NUTRIENTS_LOADED;
        msg.obj = data;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mNutrients is saved as a parcelable list, so the amounts typed and names chosen survive
        // recreation.
        outState.putInt(NUTRIENT_COUNT_KEY, mNutrientRowCount);
        outState.putParcelableArrayList(NUTRIENT_DATA_KEY, mNutrients);
    }

    /**
     * Compares the nutrient ids stored through setTimestamp: ids [4, 7, 4] give true; two rows
     * left on "Select" both hold -1 and also give true.
     */
    private boolean hasDuplicateNutrient() {

        Set<Long> nutrients = new HashSet<Long>();
        for (NutrientData data : mNutrients) {
            // HashSet.add returns false when the id is already in the set, which marks the first
            // repeat.
            if (!nutrients.add(data.getTimestamp())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one row has a chosen nutrient and a percentage from 0 to 100; rows without a
     * nutrient are skipped.
     */
    private boolean hasValidNutrient() {

        for (NutrientData data : mNutrients) {
            if (data != null && data.getTimestamp() != -1 && isValidPercentage(data.getAmount())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rows with no nutrient chosen are skipped; the first chosen row with a bad percentage makes
     * the result false.
     */
    private boolean allNutrientPercentagesValid() {
        boolean validated = true;
        for (NutrientData data : mNutrients) {
            // only check percent if name is selected
            if (data.getTimestamp() != -1) {
                validated = isValidPercentage(data.getAmount());
                if (!validated) {
                    break;
                }

            }

        }
        return validated;
    }

    /**
     * -1 is the "nothing entered" value set by the watcher; otherwise 0 to 100 inclusive is
     * allowed, so 100 passes and 100.5 fails.
     */
    private boolean isValidPercentage(double percentage) {
        return percentage != -1.0 && !(percentage < 0) && !(percentage > 100.0);
    }

    @Override
    public void onSeedManufacturersUpdate(PicklistResult result) {
        // Unregisters before handling the result, as the other fetch callbacks do.
        accountManager.removeManufacturerListener(this);
        if (result == null) {
            Log.e(LOG_TAG, "onGetSeedManufacturersUpdate: type list null");
        } else {
            mManufacturerNames = result.getNames();
            messageHandler.sendEmptyMessage(MESSAGE_MANUFACTURERS_LOADED);
        }
    }

    // Gives the touched spinner the focus
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to the spinner itself, so it still opens its list after
        // taking focus.
        focusSpinner(v.getId());
        return false;
    }

    /**
     * Only a fertilizer whose form id is 1 shows the density row; any other combination hides it
     * with GONE.
     */
    private void showDensityRow(int stubId) {
        View densityRow = getView().findViewById(R.id.density_layout_inflateid);
        // Making the stub visible inflates the row the first time; after that the inflated row is
        // found directly by density_layout_inflateid.
        boolean showDensityRow = mMaterialType == 2 && mSelectedFormId == 1L;

        if (showDensityRow) {
            if (densityRow == null) {
                getView().findViewById(stubId).setVisibility(View.VISIBLE);
                densityRow = getView().findViewById(R.id.density_layout_inflateid);

            } else {
                densityRow.setVisibility(View.VISIBLE);
            }

            KeyboardDetectorEditText edDensity = (KeyboardDetectorEditText) densityRow.findViewById(R.id.edDensity);

            edDensity.setMaxAllowedCharacter(MAX_INPUT_FORMAT, 4);
            // The density field is set up each time the row is shown: input limit, saving by id
            // turned off, and the unit label from NabuSettingsActivity.
            edDensity.setSaveEnabled(false);
            ((TextView) densityRow.findViewById(R.id.density_unit)).setText(NabuSettingsActivity.getDensityUnitLabel(getActivity()));
        } else if (densityRow != null) {
            // GONE removes the row from the layout, so the form closes up around it.
            densityRow.setVisibility(View.GONE);
        }
    }

    /**
     * Writes a row's percentage into mNutrients at a fixed index; rows and watchers are rebuilt on
     * every add or remove, so the index always matches the list.
     */
    public class NutrientTextWatcher implements TextWatcher {

        private int index = -1;

        public NutrientTextWatcher(int index) {
            this.index = index;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * The text is trimmed and normalized before parsing; empty text stores -1, which counts as
         * no amount.
         */
        public void afterTextChanged(Editable s) {
            String percent = s.toString().trim();
            percent = NabuSettingsActivity.normalizeDecimal(percent);
            double percentage = -1.0;
            if (percent.length() != 0) {
                percentage = Double.parseDouble(percent);
            }
            // The amount is written to the list as the user types, so saveMaterial reads the
            // values from mNutrients and not from the fields.
            mNutrients.get(index).setAmount(percentage);
        }
    }

}
