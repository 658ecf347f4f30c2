/*
 * Shows one record as a category list and lets the user edit, send, delete, save or clone it. The
 * record is either a new one built from a template or an existing one loaded by id. onCreate reads
 * the intent extras and adds the list fragments: a second, tab fragment is added only when the
 * layout has a tab frame. It then registers this activity with recordManager and asks it to create
 * or load the record. onTreeUpdated fills the fragments and onTreeLoaded dismisses the progress
 * dialog. Picker and dialog results arrive in onActivityResult and are written into FieldView
 * objects that recordManager looks up by attribute type id, after which the list is refreshed.
 * Save, delete and send run in RecordOptionsThread, and cloning runs in RecordCloneThread.
 */
package com.welvavex.ag.nabu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.entity.Picklist;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.entity.Units;
import com.welvavex.ag.nabu.fragment.CategoryListFragment;
import com.welvavex.ag.nabu.fragment.CategoryListFragment2;
import com.welvavex.ag.nabu.fragment.CategoryListFragment2.OnIndexSelectedListener;
import com.welvavex.ag.nabu.record.RecordCloneThread;
import com.welvavex.ag.nabu.record.RecordListener;
import com.welvavex.ag.nabu.record.RecordOptionsThread;
import com.welvavex.ag.nabu.record.RecordTreeListener;
import com.welvavex.ag.nabu.record.RecordValueListener;
import com.welvavex.ag.nabu.record.view.AttributeViewListener;
import com.welvavex.ag.nabu.record.view.FieldView;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.record.view.RecordFieldViewFactory;
import com.welvavex.ag.nabu.record.view.ViewItem;
import com.welvavex.ag.nabu.resource.PicklistListener;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.sync.receiver.DataUpdateListener;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.view.TypefaceLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click, index-selection, value, tree, picklist and data-update listener, so
 * fragments, worker threads and the managers report back through the methods below. recordManager,
 * resourceManager, dataManager, orgId and session are inherited, not declared here.
 */
public class CategoryListActivity extends NabuBaseActivity implements View.OnClickListener,
		OnIndexSelectedListener, RecordValueListener,RecordTreeListener,PicklistListener,DataUpdateListener {
    /** REQUEST_WORKING_TIME */
    public static final int REQUEST_WORKING_TIME = 1000;
    /** REQUEST_CLONE */
    public static final int REQUEST_CLONE = 1001;
    /** REQUEST_OPTION */
    public static final int REQUEST_OPTION = 1002;
    /** REQUEST_CFFE */
    public static final int REQUEST_CFFE_LIST = 1003;
    /** REQUEST_CROPSEASON_CONFIRM */
    public static final int REQUEST_CROP_SEASON =1004;
    /** request code of the crop season selection */
    public static final int REQUEST_DATE_PICKER = 1005;
    /** REQUEST_OTHER */
    public static final int REQUEST_OTHER  =1006;
    /** RECORD_TEMPLATE_ID */
    public static final String EXTRA_TEMPLATE_ID = "template_id";
    /** RECORD_ID */
    public static final String EXTRA_RECORD_ID = "record_id";
    /** EXTRA_RECORD_START_DATE */
    public static final String EXTRA_RECORD_START_DATE = "record_start_date";
    /** EXTRA_RECORD_STOP_DATE */
    public static final String EXTRA_RECORD_STOP_DATE = "record_stop_date";
    /** EXTRA_IS_PREVIEW */
    public static final String EXTRA_IS_PREVIEW = "isPreview";
    /** EXTRA_IS_SAVED_RECORD */
    public static final String EXTRA_IS_SAVED_RECORD = "isSavedRecord";
    /** EXTRA_RECORD_ATTRIBUTE_ID */
    public static final String EXTRA_RECORD_ATTRIBUTE_ID = "record_attribute_id";
    /** EXTRA_RELOAD_RECORD */
    public static final String EXTRA_RELOAD_RECORD = "reload record";
    /** the flag to finish current activity */
    public static final String EXTRA_FINISH_ACTIVITY = "finishActivity";
    /** TAG_CATEGORY_LIST_FRAGMENT */
    public static final String TAG_CATEGORY_LIST_FRAGMENT = "categoryListFragment";
    /** TAG_TAB_CATEGORY_LIST_FRAGMENT */
    public static final String TAG_TAB_CATEGORY_LIST_FRAGMENT = "tab_categoryListFragment";
    /** TAG */
    private static final String TAG = CategoryListActivity.class.getSimpleName();
	/** template_id */
	private transient long templateId = -1;
	/** categoryListFragment */
	private transient CategoryListFragment categoryListFragment = null;
    /** tabCategoryListFragment */
    private transient CategoryListFragment2 tabCategoryListFragment = null;
	/** loaded record id, -1 if new record */
	private long recordId = -1;
	/**
	 * hasTabFrame
	 * 
	 */
	private transient boolean hasTabFrame = false;
	/** titleView*/
    private transient TextView titleView = null;
	
	/** isPreview */
	private transient boolean isPreview = false;
	/** name of saved record, null if new record */
	private transient String savedRecordName = null;
	/** reloadRecord */
	private transient boolean reloadRecord = false;
	/** the flag to finish current activity */
	private transient boolean finishActivity = false;
	/** the flag if data is loaded */
	private transient boolean dataLoaded = false;
	/** record iRecordStatus */
	private transient int recordStatus = -1;
	/** whether creating or loading the record shows the progress dialog */
	private transient boolean showProgressDialog = true;
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Called before super.onCreate, so the flag is in place while the base class sets itself
        // up.
        enableHomeButton(true);
        super.onCreate(savedInstanceState);
		
		// Without extras the activity cancels and finishes before any layout or listener is set
		// up, so the rest of onCreate can assume templateId and recordId came from the intent.
		final Bundle extras =  getIntent().getExtras();
		if (extras != null) {
			templateId = extras.getLong(EXTRA_TEMPLATE_ID, -1);
			recordId = extras.getLong(EXTRA_RECORD_ID, -1);
			isPreview = extras.getBoolean(EXTRA_IS_PREVIEW, false);
            // This key is a literal, not one of the EXTRA constants; onValueChanged uses the same
            // literal when it opens a clone.
            recordStatus = extras.getInt("recordStatus", -1);
			savedRecordName = extras.getString(EXTRA_IS_SAVED_RECORD);
		} else {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setContentView(R.layout.activity_record_detail);
		FragmentManager fm = getSupportFragmentManager();
		// A single transaction adds both fragments, and it is committed once below.
		FragmentTransaction ft = fm.beginTransaction();
        //title
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView)toolbar.findViewById(R.id.toolbar_title);
        updateTitle();
        FrameLayout tabFrame = (FrameLayout) findViewById(R.id.tab_categoryListframe);
		if (tabFrame != null) {
			hasTabFrame = true;
            // A fragment restored by the framework after recreation is found by its tag and
            // reused, so a second copy is not added to the frame.
            tabCategoryListFragment = (CategoryListFragment2) fm.findFragmentByTag(TAG_TAB_CATEGORY_LIST_FRAGMENT);
			if (tabCategoryListFragment == null) {
                tabCategoryListFragment = CategoryListFragment2.newInstance();
                ft.add(R.id.tab_categoryListframe,
                        tabCategoryListFragment, TAG_TAB_CATEGORY_LIST_FRAGMENT);
			}
		} 

		categoryListFragment = (CategoryListFragment) fm.findFragmentByTag(TAG_CATEGORY_LIST_FRAGMENT);
		if (categoryListFragment == null) {
			categoryListFragment = CategoryListFragment.newInstance();
            ft.add(R.id.categoryListframe,
                    categoryListFragment, TAG_CATEGORY_LIST_FRAGMENT);
		}
		ft.commit();
		
        // Saved state overrides the extras. Example: the intent carried record_id -1,
        // onTreeUpdated later set recordId to 42, and the activity was recreated; 42 is restored
        // and the record is loaded instead of being created again.
        if (savedInstanceState != null) {
            recordId = savedInstanceState.getLong(EXTRA_RECORD_ID, -1);
            finishActivity = savedInstanceState.getBoolean(EXTRA_FINISH_ACTIVITY);
        }
        // Removed again in onDestroy; the activity must be registered before the query below so it
        // can receive the tree callbacks.
        recordManager.addListener((RecordListener) this);
		// -1 means no record yet, so one is created from templateId; any other id is loaded.
		if (recordId == -1) {
			recordManager.queryRecordsByLong(orgId, templateId,  this, showProgressDialog, true);
		} else {
			loadRecord(showProgressDialog);
		}
    }

    private void updateTitle(){
        Log.i("test", "iRecordStatus:" + recordStatus);
        // Status -1 (none passed) and 0 both count as a new record; any other status shows
        // savedRecordName, which may be null.
        if (recordStatus == -1 || recordStatus == 0) {
            titleView.setText(getResources().getString(R.string.New_Record));
        } else {
            titleView.setText(savedRecordName);
        }
    }

    public long getTemplateId() {
        return templateId;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.getMenuInflater().inflate(R.menu.record_send, menu);
		
		// Assumes the record_send menu has at least one item and treats the first one as the
		// upload item.
		MenuItem item =  menu.getItem(0);
		int size = (int)getResources().getDimension(R.dimen.action_bar_action_item_text_size);
		// A preview gets the file glyph, where upload starts a clone; an editable record gets the
		// upload glyph.
		if (isPreview == true){
			item.setIcon(buildMenuIcon(R.string.f_file,size,true));
		} else {
			item.setIcon(buildMenuIcon(R.string.f_menu_upload,size,false));
		}
		return true;
	}

	/**
	 * build a menu icon from an icon font glyph
	 *@param resourceIdIcon string resource of the glyph
	 *@param size text size of the glyph
	 *@param isPreview isPreview
	 *@return the icon drawable
	 */
	public Drawable buildMenuIcon(int resourceIdIcon,int size,boolean isPreview) {
		Typeface tf = null;
		if (isPreview == true) {
			tf = TypefaceLoader.load(WelvavexBaseApplication.iconFont, this);
		} else {
			tf = TypefaceLoader.load(WelvavexBaseApplication.iconFont, this);
		}
		
		int itemSize = (int)getResources().getDimension(R.dimen.action_bar_action_item_size);
		// The three drawables differ only in colour: the first is white and the other two use the
		// yellow colour. createStateDrawable receives the white one first, and the mapping of each
		// to a view state is decided by that inherited method.
		Drawable drawableNormal = createTextDrawable(
				new String[] {getString(resourceIdIcon)}, this, itemSize, itemSize,
				new int[] {size}, new int[] {Color.WHITE},
				tf, new int[] {2}, android.R.color.transparent, -1, 0, false, -1, -1);
		Drawable drawablePressed = createTextDrawable(
				new String[] {getString(resourceIdIcon)}, this, itemSize, itemSize,
				new int[] {size}, new int[] {getResources().getColor(R.color.welvavex_yellow)},
				tf, new int[] {2}, android.R.color.transparent, -1, 0, false, -1, -1);
		Drawable icon = createStateDrawable(drawableNormal, createTextDrawable(
				new String[] {getString(resourceIdIcon)}, this, itemSize, itemSize,
				new int[] {size}, new int[] {getResources().getColor(R.color.welvavex_yellow)},
				tf, new int[] {2}, android.R.color.transparent, -1, 0, false, -1, -1), 
				drawablePressed);
		return icon;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.upload:
			// After the upload handling, the item is still passed to super so that base class
			// handling, such as the home button, keeps working.
			onUploadRequested();
             result = super.onOptionsItemSelected(item);
			break;
        default:
            result = super.onOptionsItemSelected(item);
		}
		return result;
	}

    /**
     * load record
     * @param showProgDialog showProgDialog
     */
	private void loadRecord(final boolean showProgDialog) {
        // Loading shares the tree callbacks with creation: onTreeUpdated and onTreeLoaded fire for
        // both paths.
        recordManager.queryRecordsByType(orgId, (int) recordId, this, showProgDialog);
	}

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the two values that onCreate reads back from savedInstanceState.
        outState.putLong(EXTRA_RECORD_ID, recordId);
        outState.putBoolean(EXTRA_FINISH_ACTIVITY, finishActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Matches the addListener in onCreate, so recordManager no longer calls back into a
        // destroyed activity.
        recordManager.removeListener(this);
	}

    /**
     * update category data
     * @param categoryItems categoryItems
     * @param fieldItems fieldItems
     * @param recordId record id
     */
	@Override
    public void onTreeUpdated(final List<ViewItem> categoryItems,
    		final HashMap<ViewItem, List<FieldView>> fieldItems, final long recordId) {
		// Stored before the UI work is posted, so a newly created record has its id before any
		// save, delete or send thread reads recordId.
		this.recordId = recordId;
		// The callback may come from a worker thread, so fragment updates are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
                if (categoryListFragment != null) {
                    categoryListFragment.setListItems(categoryItems, fieldItems);
                }
                // The tab fragment receives only the categories. The main list receives both
                // categories and fields, since in tab mode it shows one category's fields.
                if (hasTabFrame && tabCategoryListFragment != null) {
                    tabCategoryListFragment.setCategoryList(categoryItems, isPreview);
                }
                // Set once data has been shown; onBackgroundUpdate reloads only after this.
                dataLoaded = true;
                Log.i(TAG, "onCategoryDataUpdate - LoadRecordCompleted");
			}
		});
	}

    /**
     * On a tablet the tab list shows the categories, so the category list shows the fields of
     * one category as a simple list.
     */
    public boolean isSimpleList() {
        return hasTabFrame;
    }

    /**
     * Multi-select mode (extra picklist_muti_select): the titles and values of the numeric
     * fields also open their pickers on a tap.
     */
    public boolean isMultiSelectMode() {
        return getIntent().getBooleanExtra("picklist_muti_select", false);
    }

    /**
     * A preview cannot be edited, so it skips the growth stage alert.
     */
    public boolean isSkipGrowthAlert() {
        return isPreview;
    }

    /**
     * the flag of mTab Frame
     * @return boolean
     */
	public boolean hasTabFrame(){
		return hasTabFrame;
	}
	
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = true;
		// For an editable record, the first back press opens dialog 1 and is consumed. A preview,
		// other keys and repeats of a held back key go to super.
		if (!isPreview && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			showDialog(1);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

    /**
     * save the record and reload it
     */
	private void saveAndReload() {
		// A helper thread waits for the save thread to end, so the reload below reads the saved
		// state without blocking the caller. An interrupt is only printed, and the reload still happens.
		final RecordOptionsThread thread = startSaveThread();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// join waits for the save started just above; the reload is posted only after
					// it returns.
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Shows progress again; onTreeLoaded dismisses it and clears reloadRecord.
						loadRecord(true);
						if (categoryListFragment != null) {
							hideKeyboard();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * hide the keyboard
	 */
	@Override
	public void hideKeyboard() {
		// The keyboard can only be hidden through the focused view's window token, so without a
		// focused, attached view nothing happens.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null) {
			IBinder binder = v.getWindowToken();
			if (binder != null) {
				imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
    /**
     * apply base data while creating the record
     * @param bundle Bundle
     * @param isChecked isChecked
     * @return id of applied item, -1 if no item is set
     */
	private long handlePicklistBundle(final Bundle bundle, final boolean isChecked) {
		// A missing parcelable gives null, which applyPicklistResult turns into -1.
		PicklistResult result = bundle.getParcelable("cff_picklist");
		
		return applyPicklistResult(result, isChecked);
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super .onActivityResult(requestCode, resultCode, data);

        // Most cases refresh categoryListFragment directly after writing values into the FieldView
        // objects.
        switch (requestCode) {
            case 6:
            case 7:
            case 8:
                // Results for codes 6, 7 and 8 are applied only when entry_mode is also one of 6,
                // 7 or 8. isChecked true lets applyPicklistResult show the working area alert.
                if (resultCode == RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    int entryMode = extras.getInt("entry_mode");
                    if (entryMode != 8 && entryMode != 6 && entryMode != 7) {
                        break;
                    }
                    handlePicklistBundle(extras, true);
                }
                break;

            case 14:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    long pid = extras.getLong("picklist_item_id", -1);
                    long id = extras.getLong(EXTRA_RECORD_ATTRIBUTE_ID, -1);
                    // With a picked id, the crop details are requested from resourceManager and
                    // applied later in onPicklistSelected, which removes the listener again.
                    if (pid != -1) {
                        resourceManager.addListener((RecordListener) this);
                        resourceManager.requestPicklist(14, pid, id, orgId);
                        break;
                    }
                    // Reached with pid -1. applyCropSelection then clears the variety text and
                    // empties fields 51, 52 and 50, because clearFieldIfUnset sees crop id -1.
                    applyCropSelection(pid, id, null, -1.0, -1);
                    categoryListFragment.refresh();
                }
                break;

        case 15:
        case 17:
        case 19:
        case 22:
        case 23:
        case 24:
        case 25:
        case 69:
            // These codes are the same values as the field type ids that applyRecordValue switches
            // on. Here only a cleared pick (id -1) changes the record, through clearAttribute; the
            // list is refreshed in either case.
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                long pid = extras.getLong("picklist_item_id", -1);
                long id = extras.getLong(EXTRA_RECORD_ATTRIBUTE_ID ,-1);
                String item = extras.getString("picklist_item", "");
                if(pid == -1) {
                    clearAttribute(id);
                }
                categoryListFragment.refresh();
            }
            break;

        case 30:
            if (resultCode == RESULT_OK && data != null) {
                // A missing start_time reads as 0, and that time is stored as both the text and
                // the value of attribute 30.
                long time = data.getExtras().getLong("start_time");
                setItem(String.valueOf(time), time, 30L);
                categoryListFragment.refresh();
            }
            break;

        case 47:
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                // With no item picked, the id is -1 and the text may be null, which setItem stores
                // as blank.
                setItem(extras.getString("picklist_item"),
                        extras.getLong("picklist_item_id", -1), 47L);
                categoryListFragment.refresh();
            }
            break;

        case 96:
            // Code 96 is the confirm dialog shown by showSetFieldDialog; result code 2 under it
            // opens the field list.
            if (resultCode == 2) {
                showCffeList();
            }
            break;

        case REQUEST_WORKING_TIME:
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // This updateField call runs before the start and stop times are written.
                    recordManager.updateField(-1, null, -1, true, 12);
                    long recordStartDate = extras.getLong(EXTRA_RECORD_START_DATE);
                    long recordStopDate = extras.getLong(EXTRA_RECORD_STOP_DATE);
                    long workingStartTime = extras.getLong("start_time");
                    long workingStopTime = extras.getLong("stop_time");
                    // Each time is written as text, and the matching date extra is passed as
                    // updateItem's attribute id.
                    updateItem(-1, String.valueOf(workingStartTime), recordStartDate, false, -1);
                    updateItem(-1, String.valueOf(workingStopTime), recordStopDate, false, -1);
                    categoryListFragment.refresh();
                    showMessage(R.string.Alert_Working_Time_Updated);
                }
            }
            break;

        case REQUEST_CLONE:
            // Any result from the clone, including a cancel, closes this activity with RESULT_OK
            // as well.
            setResult(RESULT_OK);
            finish();
            break;

        case REQUEST_OPTION:
            applyPicklistIntent(resultCode, data);
            break;

        case REQUEST_CFFE_LIST:
            // The send goes ahead only when a field id came back. -1 means field 8 is missing or
            // no result was returned. isChecked false suppresses the working area alert.
            if (resultCode == RESULT_OK && handlePicklistBundle(data.getExtras(), false) != -1) {
                confirmSend();
            }
            break;

        case REQUEST_CROP_SEASON:
            // Result 2 from the crop season confirm dialog opens the crop season list, which
            // returns under REQUEST_DATE_PICKER.
            if (resultCode == 2) {
                showCropSeasonList();
            }
            break;

        case REQUEST_DATE_PICKER:
            // The last step of the send chain: once a crop season is picked, the send thread
            // (action 3) starts; an empty pick stops the send.
            if (applyPicklistIntent(resultCode, data)) {
                startRecordThread(3, "record_send_thread");
            }
            break;

        default:
    }

    // This runs after every request code, so any result can ask for a save and reload through
    // EXTRA_RELOAD_RECORD.
    if (data != null) {
        Bundle extras = data.getExtras();
        reloadRecord = extras.getBoolean(EXTRA_RELOAD_RECORD, false);
        if (reloadRecord) {
            saveAndReload();
        }
    }
}

    /**
     * confirm record
     */
    private void confirmSend() {
        // Called only after a field was picked from the field list, so unlike handleFieldRecord it
        // skips the field validity check.
        if (needsCropSeasonConfirm()) {
            showSetCropSeasonDialog();
        } else {
            startRecordThread(3, "record_send_thread");
        }

    }

    /**
     * apply pick list data from picklist activity
     * @param resultCode resultCode
     * @param data data from picklist activity
     * @return true if an item was picked
     */
    private boolean applyPicklistIntent(final int resultCode, final Intent data) {
        boolean ret = false;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                Bundle extras = data.getExtras();
                String item = extras.getString("picklist_item");
                long pid = extras.getLong("picklist_item_id", -1);
                // An empty pick clears the item: its text becomes null and the id stays -1.
                // Example: id 17 with name "A" writes "A" and returns true, while id -1 writes
                // null and returns false.
                if (pid == -1) {
                    item = null;
                    ret = false;
                } else {
                    ret = true;
                }
                updateItem(pid, item, extras.getLong(EXTRA_RECORD_ATTRIBUTE_ID ,-1), false, -1);
                categoryListFragment.refresh();
            }
        }
        return ret;
    }
    /**
     * aply field label
     * @param field field
     */
    private void updateFieldLabel(final String field) {
        String f = field;
        // A blank or null name is shown as the unknown string.
        if (f == null || f.trim().length() == 0) {
            f = getString(R.string.unknown);
        }
        FieldView location = recordManager.getFieldById(2L);
        if (location != null) {
            String loc = location.getText();
            String cffe = getString(R.string.Cffe_Field);

            // The location text of field 2 is rewritten only when it contains the Cffe_Field
            // string and a comma. Example: "…, Zone 3" with name "North" becomes the Field label,
            // a space, "North" and ", Zone 3", keeping everything from the first comma.
            if (loc != null && loc.trim().length() != 0 && loc.contains(cffe)) {
                int index = loc.indexOf(",");
                if (index != -1) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(getString(R.string.Field)).append(" ").append(f).append(loc.substring(index));
                    location.setText(sb.toString());
                    location.setValue(sb.toString());
                    setCategoryTitle(sb.toString());
                    categoryListFragment.refresh();
                }
            }
        }
    }
    /**
     * set category title
     * @param title title
     */
    public void setCategoryTitle(final String title) {
        // A new record has no saved name, so the fragment title is left unchanged.
        if(!isNewRecord()) {
            categoryListFragment.setTitle(title);
        }
    }
	/**
	 * apply picklistresult
	 * @param result result
	 * @param isChecked isChecked
	 * @return long
	 */
    public long applyPicklistResult(final PicklistResult result, final boolean isChecked) {
		long fid = -1;
        FieldView field = recordManager.getFieldById(8L);
		if (field == null) {
			Log.i(TAG, "field input item null");
		} else {
			if (result == null) {
				Log.i(TAG, "picklist result null");
			} else {
				// Expects at least three entries in the ids and names arrays: index 2 is the
				// field, while 1 and 0 go to attributes 7 and 6.
				long[] items = result.getIds();
				String[] names = result.getNames();
				double working_area = result.getScore();
                fid = items[2];
                // The result's score is written as the text and value of attribute 13.
                setItemText(String.valueOf(working_area), 13L);
                // The old field key is read before setItem overwrites attribute 8 below, so the
                // alert shows only when the picked field differs from the current one.
                if (isChecked && recordManager.parseRecordKey(field.getValue()) != fid) {
                    showMessage(R.string.Alert_Working_Area_Updated);
                }
                updateFieldLabel(names[2]);
                
                setItem(names[2], items[2], 8L);
                setItem(names[1], items[1], 7L);
                setItem(names[0], items[0], 6L);
                categoryListFragment.refresh();
            }
        }
        return fid;
    }

    /**
     * set item text
     * @param text text to be set
     * @param recordAttributeTypeId recordAttributeTypeId
     */
    private void setItemText(final String text, final long recordAttributeTypeId){
        // Text and value are set to the same string; an attribute that does not exist is skipped.
        FieldView item = recordManager.getFieldById(recordAttributeTypeId);
        if (item != null) {
            item.setText(text);
            item.setValue(text);
        }
    }

    /**
     * set item text and value
     * @param text text to be set
     * @param value value to be set
     * @param recordAttributeTypeId recordAttributeTypeId
     */
    private void setItem(final String text, final long value, final long recordAttributeTypeId) {
    	FieldView item = recordManager.getFieldById(recordAttributeTypeId);
    	if(item != null) {
    		item.setText(text != null ? text : ""); // none picked: blank, as the record reopens
    		item.setValue(String.valueOf(value));
    		item.setDisplayValue(String.valueOf(value)); // the key the record stores
    	}
    }
	/**
	 * set item text in the record
	 * @param item item to be set
	 * @param text text to be set
	 * @param attribId attribId
	 * @return the updated item
	 */
	private FieldView updateItem(final long item, final String text, final long attribId
							, final boolean editable, final int recordAttributeMeasureUnitTypeId) {
		// The returned FieldView can be null, so callers check it before use.
		return recordManager.updateField(item, text, attribId, editable, recordAttributeMeasureUnitTypeId);
	}

    public void refreshCategoryList() {
		categoryListFragment.refresh();
	}

	/**
	 * Stores the values shown in the category list in the record's attributes (the option
	 * threads call this before they act on the record).
	 */
	public void refreshList() {
		recordManager.saveAllCategoryData(this, recordId);
	}
	
	public void scrollToCategory(final int index) {
		categoryListFragment.selectIndex(index);
	}
	
	public void onTemplateRequested() {
		// A preview cannot copy records.
		if (!isPreview) {
			recordManager.queryCopyRecords(orgId, this, templateId);
		}
	}
	
	/**
	 * Sends the record when its field (attribute 8) is set, otherwise asks for one first.
	 */
	public void sendRecord() {
		FieldView fieldView = recordManager.getFieldById(8L);
		Field field = null;
		if (fieldView != null) {
			// A key that parses to -1 leaves field null, which handleFieldRecord treats as invalid
			// and answers with the set-field dialog.
			long fieldId = recordManager.parseRecordKey(fieldView.getKeyText());
			if (fieldId != -1) {
				field = dataManager.getField(fieldId);
			}
		}
		handleFieldRecord(field);
	}

	public void deleteRecord() {
		// Action 2 deletes, 1 saves and 3 sends, as the thread tags passed with them show.
		startRecordThread(2, "record_delete_thread");
	}
	
	public RecordOptionsThread startSaveThread() {
        return startRecordThread(1, "record_save_thread");
	}
	
    public void editWorkingTime() {
		startWorkingTimeRequest();
	}

    /**
     * handle record
     * @param field field
     */
	private void handleFieldRecord(Field field){
        // The checks run in order: a valid field first, then the crop season, then the send
        // itself.
        boolean isValidField=isValidField(field);
        if (!isValidField) {
            showSetFieldDialog();
        } else if (needsCropSeasonConfirm()) {
            showSetCropSeasonDialog();
        } else {
            startRecordThread(3, "record_send_thread");
        }
    }

    private boolean needsCropSeasonConfirm() {
        // Confirmation is needed only for template 6 when units are not configured.
        return !isUnitConfigured() && templateId == 6L;
    }

	private void startWorkingTimeRequest() {
        // Expects the field view with id 8 to exist, since it is used without a null check.
        FieldView item = recordManager.getFieldById(8L);
        long fieldVeiwFieldId = recordManager.parseRecordKey(item.getValue());
        // The working time result comes back under REQUEST_WORKING_TIME.
        resourceManager.addListener((RecordListener) this);
        resourceManager.requestWorkingTime(REQUEST_WORKING_TIME, fieldVeiwFieldId, item.getName());
    }
	
	private void showSetFieldDialog() {
        showConfirmDialog(96, R.string.warning, R.string.Set_Field_To_Record, R.string.Yes, R.string.No);
    }

    private void showSetCropSeasonDialog() {
        showConfirmDialog(REQUEST_CROP_SEASON, R.string.warning, R.string.Set_CropSeason_To_Record, R.string.Yes, R.string.No);
    }

    private boolean isValidField(Field field) {
        // A field is rejected when it is null, when it has the one reserved id checked here, or
        // when its name is "Unknown" in any letter case.
        return field!=null&&field.getId().longValue() != 2147483648L && !field.getName().equalsIgnoreCase("Unknown");
    }

    private boolean isUnitConfigured(){
        return RecordFieldViewFactory.isUnitConfigured(getApplicationContext(),false);
    }


    /**
     * start the CFFE list to pick the field
     */
    protected void showCffeList(){
        Intent intent = new Intent(this, CFFEListActivity.class);
        // Opens the field list, whose pick returns under REQUEST_CFFE_LIST and continues into
        // confirmSend.
        intent.putExtra("cffemode", 8);
        intent.putExtra("cfOnOff", false);
        intent.putExtra("org_id", getOrgId());
        startActivityForResult(intent, REQUEST_CFFE_LIST);
    }

    /**
     * choose the crop season
     */
    protected void showCropSeasonList() {
        FieldView item = recordManager.getFieldById(14L);
        if (item != null) {
            // The pick is started under REQUEST_DATE_PICKER, so its result triggers the send in
            // onActivityResult.
            long fId = recordManager.parseRecordKey(item.getKeyText());
            AttributeViewListener.startPickList(this, fId,
                    item.getId(), 14L, REQUEST_DATE_PICKER);
        }
    }
	
	/**
	 * start record thread
	 * @param action action
	 * @param actionTag actionTag
	 * @return RecordThread instance
	 */
    private RecordOptionsThread startRecordThread(final int action, final String actionTag) {
		// The progress shown here is dismissed in onTreeLoaded. The thread uses the current
		// recordId, which onTreeUpdated sets.
		showProgress(R.string.Processing);
        RecordOptionsThread thread =  new RecordOptionsThread(this,
                action, recordId, recordManager, actionTag);
		thread.startOptions();
		return  thread;
	}
	
	public void setToolbarTitle(final String name) {
        if (titleView != null) {
            titleView.setText(name);
        }
	}
	
	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.menu_btn) {
			onMenuButtonClicked();
		}
	}
	
	/**
	 * upload the record, or clone it in preview mode
	 */
	public void onUploadRequested() {
		// The same dialog 1 that the back key opens, so upload and leaving share one prompt; a
		// preview is cloned instead.
		if (!isPreview){
			showDialog(1);
		} else {
			startClone(recordId);
		}
	}

	/**
	 * startClone
	 * @param recordId record id of record to be cloned
	 */
	public void startClone( long recordId) {
		// onValueChanged(long, String) dismisses this progress once the clone is done.
		showProgress(R.string.Cloning_Dialog_Title);
		RecordCloneThread thread = new RecordCloneThread(recordId, this);
		thread.startCloning();
	}
	
	@Override
	public void onIndexSelected(final int index) {
		if (categoryListFragment != null) {
			categoryListFragment.selectIndex(index);
		}
	}

	/**
	 * on record tree loaded
	 */
	@Override
	public void onTreeLoaded() {
        // finishActivity comes from setFinishOnLoad or from saved state. The code below still runs
        // after finish, but isFinishing then skips dismissing the progress.
        if (finishActivity) {
            finish();
        }

        if (reloadRecord) {
            // Clears the flag that onBackgroundUpdate or onActivityResult set before
            // saveAndReload.
            reloadRecord = false;
        }

        if (!isFinishing()) {
            dismissProgress();
        }
	}
	
    /**
	 * @return the isPreview
	 */
	public boolean isPreview() {
		return isPreview;
	}

	/**
	 * @return the savedRecordName
	 */
	public String getSavedName() {
		return savedRecordName;
	}

	/**
	 * open the cloned record
	 * @param recordId recordId
     * @param savedRecordNameFromCloning name of the cloned record
	 */
	@Override
	public void onValueChanged(final long recordId, final String savedRecordNameFromCloning) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMessage(R.string.Clone_completed);
                dismissProgress();
				// The clone opens as another CategoryListActivity. Status 3 makes updateTitle show
				// the clone's name, and its return is handled under REQUEST_CLONE.
				Intent intent = new Intent(CategoryListActivity.this, CategoryListActivity.class);
				intent.putExtra(EXTRA_RECORD_ID, recordId);
				intent.putExtra("recordStatus", 3);
				intent.putExtra("org_id", orgId);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_IS_SAVED_RECORD,
                        savedRecordNameFromCloning);
				startActivityForResult(intent, REQUEST_CLONE);
			}
		});
	}
	
	/**
	 * checks if the record is a new one
	 * @return true if a new record,otherwise false
	 */
	public boolean isNewRecord() {
		return savedRecordName == null;
	}
	
	@Override
	public void onPicklistSelected(PicklistResult result) {
		// Undoes the addListener from request case 14, so only one result is delivered to this
		// activity.
		resourceManager.removeListener(this);
		if (result != null) {
			final long[] ids = result.getIds();
			final String [] names = result.getNames();
			final long[] rIds = result.getExtraIds();
            // The first id is the crop and the second is the variety. The score becomes the amount
            // of fields 50 to 52, and the first extra id becomes the unit type.
            applyCropSelection(ids[0], ids[1], names[0], result.getScore(),
                    rIds[0]);
			// Posted to the UI thread, since the result may arrive on another thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    categoryListFragment.refresh();
				}
			});
		}
	}
	
	private void clearFieldIfUnset(FieldView item, final long cropId) {
		// A crop id of -1 empties the value and text even after setAmount has stored a number.
		if (cropId == -1) {
			// The casts select the String overloads for null.
			item.setValue((String)null);
			item.setText((String)null);
		}
	}

    /**
     * apply the selected crop and variety
     * @param cropId cropId
     * @param varietyId varietyId
     * @param varietyName varietyName
     * @param areaPerPlantVal areaPerPlantVal
     * @param attributeMeasureUnitType attributeMeasureUnitType
     */
    private void applyCropSelection(final long cropId, final long varietyId, final String varietyName, final double areaPerPlantVal, final long attributeMeasureUnitType) {
		// The crop id is passed as updateItem's item and the variety id as its attribute. The
		// returned view then receives the unit type.
		FieldView varietyItem = updateItem(cropId, varietyName, varietyId, false, 14);
		if (varietyItem != null) {
			varietyItem.setUnitTypeId(attributeMeasureUnitType);
		}
        // Fields 51, 52 and 50 each get the same amount. When cropId is -1 they are emptied right
        // after, so -1.0 never stays as a value.
        FieldView item = recordManager.getFieldById(51L);
		if (item != null) {
			item.setAmount(areaPerPlantVal);
			clearFieldIfUnset(item, cropId);
		}
        item = recordManager.getFieldById(52L);
		if (item != null) {
			item.setAmount(areaPerPlantVal);
			clearFieldIfUnset(item, cropId);
		}
        item = recordManager.getFieldById(50L);
		if (item != null) {
			item.setAmount(areaPerPlantVal);
			clearFieldIfUnset(item, cropId);
		}
	}
	
    /**
     * clear record value
     * @param attributeId attributeId
     */
    private void clearAttribute(long attributeId) {
    	// A null value resets the attribute through the same type dispatch used for picked values.
    	applyRecordValue(null, attributeId, null, null, null);
    }

    @Override
    public void onValueChanged(Object value, long recordAttribute) {
    	// Goes through updateRecordValue, which also drops the resource listener and refreshes the
    	// list.
    	updateRecordValue(value, recordAttribute, null, null, null);
	}

	public Session getSession() {
		return session;
	}

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.Analytics_Screen_Record);
    }

    @Override
    public void onDataRefresh() {
    }

    @Override
    public void onBackgroundUpdate(int type, int requestId) {
        Log.i(TAG, "onBackgroundUpdteCompleted");
        // A preview never reloads. Otherwise a reload happens only after the first data load, and
        // only for the four request ids listed. Example: requestId 1000 after loading saves and
        // reloads; 1003 does nothing.
        if (!isPreview) {
            boolean reload = false;
            if (dataLoaded) {
                switch (requestId) {
                case REQUEST_CROP_SEASON:
                case REQUEST_WORKING_TIME:
                case REQUEST_OTHER:
                case REQUEST_CLONE:
                    reload = true;
                    break;
                default:
                }
            }

            if (reload) {
                reloadRecord = true;
                Log.i(TAG, "onBackgroundUpdteCompleted - storeAndReloadRecord");
                saveAndReload();
            }
        }
    }
    /**
     * set finishActivity
     */
    public void setFinishOnLoad(boolean finish) {
        this.finishActivity = finish;
    }

    /**
     * applyRecordValue
     */
    public void applyRecordValue(Object value, long recordAttribute, Picklist dataSource, Units dataServiceHostDirectory, Units recorderTareMassContainerMeasureUnitTypeId) {
        // The value's cast must match the field's type, or a ClassCastException is thrown; a null
        // value passes every cast.
        FieldView item = recordManager.getFieldByKey(recordAttribute, false, -1);
        if (item != null) {
            switch((int) item.getFieldTypeId()) {
                case 8:
                    // Type 8 does not store the field. It runs the send checks with it, which can
                    // start the send thread.
                    handleFieldRecord((Field) value);
                    break;
                case 15:
                    recordManager.setAssetField(recordAttribute, (com.welvavex.ag.nabu.entity.Asset)value);
                    break;
                case 17:
                    recordManager.setProductField(recordAttribute, (Product)value);
                    break;
                case 19:
                    recordManager.setOperatorField(recordAttribute, (Operator)value);
                    break;
                case 22:
                    recordManager.updateMaterialFields(recordAttribute, (Material)value, dataSource
                            , dataServiceHostDirectory, recorderTareMassContainerMeasureUnitTypeId);
                    break;
                case 23:
                    recordManager.updateMaterialGroupOne(recordAttribute, (Material)value
                            , dataServiceHostDirectory, recorderTareMassContainerMeasureUnitTypeId);
                    break;
                case 24:
                    recordManager.updateMaterialGroupTwo(recordAttribute, (Material)value
                            , dataServiceHostDirectory, recorderTareMassContainerMeasureUnitTypeId);
                    break;
                case 25:
                    recordManager.updateMaterialGroupThree(recordAttribute, (Material)value
                            , dataServiceHostDirectory, recorderTareMassContainerMeasureUnitTypeId);
                    break;
                case 69:
                    recordManager.updateMaterialGroupFour(recordAttribute, (Material)value
                            , dataServiceHostDirectory, recorderTareMassContainerMeasureUnitTypeId);
                    break;
                default:
            }
        }
    }

    private void updateRecordValue(Object value, final long recordAttribute, Picklist dataSource, Units dataServiceHostDirectory, Units recorderTareMassContainerMeasureUnitTypeId) {
    	// Dropped first so that no further picklist callback reaches this activity while the value
    	// is applied.
    	resourceManager.removeListener(this);
        applyRecordValue(value, recordAttribute, dataSource, dataServiceHostDirectory, recorderTareMassContainerMeasureUnitTypeId);

        // The refresh is posted to the UI thread because this path can be entered from a listener
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	categoryListFragment.refresh(); //update display
            }
        });
    }

	@Override
	public void onPicklistItems(PicklistResult items,
			List<RecordAttribute> accountId) {
		//do nothing
	}
}
