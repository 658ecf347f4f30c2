/*
 * Shows the items of one picklist type, lets the user choose one or several of them, and hands the
 * choice back to the caller as result extras. onCreate reads the type and its options from the
 * intent extras. onResume calls refreshData, which asks resourceManager to load the list, except
 * for type 39, whose items arrive in the intent. Loaded names and ids reach applyResult through
 * onPicklistItems or onPicklistSelected; applyResult rebuilds the selection and runs setupList on
 * the UI thread. The items, itemIds, selectedIndex, selectedItemId and selectedItemsMap fields are
 * state shared by these callbacks, the list click handler and the toolbar buttons. The buttons
 * open addition or delete screens, whose results reload the list, or they finish with the
 * selection; for multi-select lists this means a crop sync for type 47 and otherwise a chain of
 * background threads (deleteItems, onResult, addOrFinish, onIdsLoaded) before finishing.
 */
package com.welvavex.ag.nabu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.crops.request.OrgCropData;
import com.welvavex.ag.nabu.dialog.CropSeasonAddition;
import com.welvavex.ag.nabu.dialog.ImplementAddition;
import com.welvavex.ag.nabu.dialog.JobTitleAddition;
import com.welvavex.ag.nabu.dialog.MaterialAddition;
import com.welvavex.ag.nabu.dialog.OperatorAddition;
import com.welvavex.ag.nabu.dialog.VehicleAddition;
import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.entity.Picklist;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.entity.Units;
import com.welvavex.ag.nabu.record.RecordDeleteThread;
import com.welvavex.ag.nabu.record.RecordFlagListener;
import com.welvavex.ag.nabu.record.RecordIdsListener;
import com.welvavex.ag.nabu.record.RecordInsertThread;
import com.welvavex.ag.nabu.record.RecordListener;
import com.welvavex.ag.nabu.record.RecordResultListener;
import com.welvavex.ag.nabu.record.view.FieldView;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.resource.PicklistListener;
import com.welvavex.ag.nabu.sync.SyncListener;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.ag.nabu.sync.receiver.DataUpdateListener;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.view.GeneralFontTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * PickList Activity showing a listView of options to choose from.
 */
public class PickListActivity extends NabuBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
      View.OnClickListener, RecordIdsListener, RecordResultListener, RecordFlagListener, PicklistListener,
      SyncListener, DataUpdateListener {

   /**
    * EXTRA string holding the selected item name.
    */
   public static final String EXTRA_ITEM = "picklist_item";

   /**
    * EXTRA string holding the selected item id.
    */
   public static final String EXTRA_ITEM_ID = "picklist_item_id";

   /**
    * EXTRA string holding the initial item names.
    */
   public static final String EXTRA_ARR_ITEMS = "picklist_arr_items";

   /**
    * EXTRA that needs to be set if you want to look up and show the language of
    * your element.
    */
   public static final String EXTRA_LANGUAGE_CONV = "picklist_language_conv";

   /**
    * EXTRA string for the picklist type.
    */
   public static final String EXTRA_PICKLIST_TYPE = "picklist_type";

   /**
    * EXTRA string for the record id.
    */
   public static final String EXTRA_RECORD_ID = "record_id";

   /**
    * EXTRA string for the selected item index.
    */
   public static final String EXTRA_SELECTION_INDEX = "selection_index";

   /**
    * EXTRA string to indicate if this activity will use addition.
    */
   public static final String EXTRA_ADDITION = "picklist_addition";

   /**
    * EXTRA string to indicate if this activity will use deletion.
    */
   public static final String EXTRA_DELETED = "deleted";

   /**
    * EXTRA string to indicate if this activity will use muti select.
    */
   public static final String EXTRA_MULTI_SELECT = "picklist_muti_select";

   /**
    * EXTRA string holding the initial item ids.
    */
   public static final String EXTRA_ARR_ITEMS_IDS = "picklist_arr_items_ids";

   /**
    * Request code for addition screens.
    */
   public static final int REQUEST_ADD = 1;

   /**
    * Request code for deletion screens.
    */
   public static final int REQUEST_DELETE = 2;

   /**
    * EXTRA string for the sync status code.
    */
   public static final String EXTRA_SYNC_STATUS_CODE = "syncStatusCode";

   /**
    * Extra string for new created object id from addition screen
    */
   public static final String EXTRA_NEW_OBJECT_ID = "new_created_object_id";

   public static final String EXTRA_IS_PICKLIST_ADDED = "is_picklist_added";

   /**
    * openAddition starts its screen with this code and openDeleteScreen uses REQUEST_DELETE;
    * because the values are 1 and 2, the same as the two codes below, onActivityResult handles
    * both results in one combined case.
    */
   private static final int REQUEST_ADD_ALT = 1;
   private static final int REQUEST_ADD_CODE = 1;
   private static final int REQUEST_DELETE_CODE = 2;

   /**
    * log tag for logging
    */
   private static final String TAG = PickListActivity.class.getSimpleName();
   /**
    * log tag for logging
    */
   public static final String LOG_TAG = PickListActivity.class.getSimpleName();

   // UI fields
   private SelectionAdapter<String> adapter = null;
   /**
    * Row position of the current choice in items and itemIds, or -1 for none; in multi-select mode
    * it holds the row tapped last.
    */
   private int selectedIndex = 0;
   /**
    * Kept parallel to itemIds, so index i names the item whose id is itemIds[i]; applyResult
    * replaces both arrays, and the adapter constructor also assigns this field.
    */
   private String[] items = null;
   private long[] itemIds = null;
   /**
    * Stays -1 when the extra is missing; the value chooses the title, the addition screen, delete
    * support, the reload rules and the background service to reschedule.
    */
   private int pickListType = -1;
   private boolean languageConv = false;
   /**
    * Returned to the caller under "record_attribute_id"; in multi-select mode finishWithSelection
    * replaces it with the first selected attribute id when one is known.
    */
   private transient long recordAttributeId = -1;
   private boolean additionAllowed = false;
   private boolean deletable = false;
   /**
    * Id of the chosen item, or -1; after each reload applyResult looks this id up in the new
    * itemIds to find the row again.
    */
   private transient long selectedItemId = -1;
   /**
    * Set from a delete screen result; it makes the next applyResult move the selection up one row
    * instead of looking up the id, which is no longer in the list.
    */
   private transient boolean deletedFlag = false;
   private SwipeRefreshLayout swipeContainer = null;
   private SwipeRefreshLayout swipeContainerNoResult = null;
   private Toolbar toolbar;
   private transient boolean multiSelect = false;
   /**
    * Maps row index to item id; because it is a TreeMap, firstKey gives the top-most selected row,
    * and the map is saved across activity recreation.
    */
   private transient TreeMap<Integer, Long> selectedItemsMap = null;
   private transient ViewStub noResultStub = null;
   /**
    * Set by the delete button and by a successful background reload; once true, the back key
    * returns a selection instead of cancelling, and the result carries a "reload record" extra.
    */
   private transient boolean reloadRecord = false;

   // Data Fields
   private transient long recordId = -1;
   /**
    * Ids that syncSelectedIds uses as the starting selection when selectedItemsMap is still null;
    * filled once per activity by onPicklistItems.
    */
   private transient List<Long> masterIds = null;
   /**
    * Keys of the record attributes that were selected when the list was first loaded, in the order
    * they were delivered; deleteItems treats the first one as the item to keep.
    */
   private transient List<Long> selectedAttributeIds = null;
   /**
    * Backup copies of the field views found by deleteItems, in the same order as
    * selectedRecordIds, so one index refers to the same item in both lists.
    */
   private transient List<FieldView> inputFieldItems = null;
   private transient List<Long> selectedRecordIds;

   // for function requiring thread for background processing
   private static final String CLONE_THREAD_NAME = "clone_multiple_ifvi_thread";
   /**
    * Together with CLONE_THREAD_NAME, this name is checked with AndroidUtils.isThreadRunning, so
    * no second clone or delete thread starts while one with the same name is still alive.
    */
   private static final String DELETE_THREAD_NAME = "delete_multiple_ifvi_thread";

   /**
    * Passed to RecordInsertThread when selected items are cloned; stays -1 when the "template_id"
    * extra is missing.
    */
   private long templateId = -1;
   // Key for selected item map
   private static final String KEY_SELECTED_ITEMS_MAP = "selected_items_map";
   /**
    * Read from the "org_id" extra; used to load the picklist, to build the crop sync request and
    * to read the organisation's crop records.
    */
   private String orgId = null;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.template_picklist);

      // Looked up before the extras are read so that updateViews can show or hide the empty view
      // whenever a list is set up.
      noResultStub = (ViewStub) findViewById(R.id.no_result_inflate);

      Intent intent = getIntent();
      Bundle extras = intent.getExtras();
      // Read apart from the other extras so that it stays null, and is still passed on, when the
      // intent has no extras.
      orgId = (extras != null) ? extras.getString("org_id") : null;

      toolbar = (Toolbar) findViewById(R.id.toolbar);
      // Only the top padding comes from the dimension resource, which pushes the toolbar content
      // down by that amount.
      toolbar.setPadding(0, getResources().getDimensionPixelSize(R.dimen.app_bar_top_padding), 0, 0);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      GeneralFontTextView rightButton = (GeneralFontTextView) toolbar.findViewById(R.id.btn_right);
      // Both toolbar buttons are routed to onClick, which tells them apart by view id.
      rightButton.setOnClickListener(this);
      GeneralFontTextView leftButton = (GeneralFontTextView) toolbar.findViewById(R.id.btn_left);
      leftButton.setOnClickListener(this);

      if (extras != null) {
         // A missing extra gives -1, which matches no title case, so the title is null.
         pickListType = extras.getInt(EXTRA_PICKLIST_TYPE, -1);
         languageConv = extras.getBoolean(EXTRA_LANGUAGE_CONV);
         recordAttributeId = extras.getLong("record_attribute_id");
         recordId = extras.getLong(EXTRA_RECORD_ID);
         additionAllowed = extras.getBoolean(EXTRA_ADDITION);
         deletable = extras.getBoolean(EXTRA_DELETED);
         // -1 is the "nothing selected" value; it matches no id when applyResult looks it up.
         selectedItemId = extras.getLong(EXTRA_ITEM_ID, -1);
         multiSelect = extras.getBoolean(EXTRA_MULTI_SELECT);
         templateId = extras.getLong("template_id", -1);
         // updateViews later sets this button's visibility again from additionAllowed, so hiding
         // it here holds only until the first list setup.
         if (!multiSelect) {
            // Hide right button from toolbar
            rightButton.setVisibility(View.GONE);
         }

         // Tank mixes cannot be added here
         if (pickListType == 69) {
            additionAllowed = false;
         }

         // Only this list type gets its items from the intent here; every other type is loaded
         // later by refreshData from onResume.
         if (isGrowthStagesList()) {
            // When field 14 holds no parseable record key (parseRecordKey gives -1), a warning is
            // shown, but the list is still set up from the intent data.
            FieldView ifv = recordManager.getFieldById(14L);
            if ((ifv != null) && (recordManager.parseRecordKey(ifv.getKeyText()) == -1)) {
               showAlert(0x02, R.string.warning,

               R.string.Growth_Stage_Alert_Empty_Crop_Season, R.string.Ok);
            }
            // Load initial data from intent
            items = extras.getStringArray(EXTRA_ARR_ITEMS);
            // Both arrays are null when the intent lacks them; setupList then creates no adapter
            // and updateViews shows the empty view.
            itemIds = extras.getLongArray(EXTRA_ARR_ITEMS_IDS);
            // Get the selected item index.
            selectedIndex = extras.getInt(EXTRA_SELECTION_INDEX, -1);
            // Localize the item names
            localizeItemNames();
            // Setup the picklist
            setupList(items);
         }
      }
      // Values saved by onSaveInstanceState take precedence over those read from the intent just
      // above.
      if (savedInstanceState != null) {
         selectedIndex = savedInstanceState.getInt(EXTRA_SELECTION_INDEX);
         selectedItemId = savedInstanceState.getLong(EXTRA_ITEM_ID);
         Serializable object = savedInstanceState.getSerializable(KEY_SELECTED_ITEMS_MAP);
         // Restore the selection saved before the activity was recreated
         if (object != null) {
            // The map may come back as either a HashMap or a TreeMap, and in both cases the field
            // ends up as a TreeMap, so firstKey still gives the lowest row index.
            if (object instanceof HashMap<?, ?>) {
               selectedItemsMap = new TreeMap<Integer, Long>((HashMap<Integer, Long>) object);
            } else if (object instanceof TreeMap<?, ?>) {
               selectedItemsMap = (TreeMap<Integer, Long>) object;
            }
         }
      }
      setReceiveUpdates(true);

      // The title depends on pickListType, so it can only be set after the extras have been read.
      setupTitle();
      setupSwipeContainer();
   }

   private void setupSwipeContainer() {
      swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
      setupRefreshLayout(swipeContainer);
   }

   /**
    * The list is reloaded on every resume, including the return from an addition or delete screen,
    * and that happens before the base class resumes.
    */
   @Override
   protected void onResume() {
      // Get the latest data for the passed in resource type.
      refreshData();
      super.onResume();
   }

   private boolean isGrowthStagesList() {
      return (this.pickListType == 39);
   }

   private void refreshData() {
      // This registration is undone in onPause, so list callbacks are received only while the
      // activity is in the foreground.
      resourceManager.addListener((RecordListener) this);
      // Growth stages are passed in with the intent, other lists are loaded here
      if (!isGrowthStagesList()) {
         showProgress(R.string.Loading);
         // This activity is passed as the listener; the loaded list comes back through the
         // picklist callbacks, which end in applyResult, and applyResult hides the progress shown
         // here.
         resourceManager.loadPicklist(pickListType, recordId, orgId, this);
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Pairs with addListener in refreshData and in onActivityResult.
      resourceManager.removeListener(this);
   }

   /**
    * Setup Title of this activity based on the picklist type.
    */
   private void setupTitle() {
      String title = getTitleText();
      TextView titleView = (TextView) toolbar.findViewById(R.id.tv_titletext);
      titleView.setText(title);
   }

   /**
    * Maps each supported picklist type to its title string; any other type, including the default
    * -1, gives null and leaves the title view empty.
    */
   private String getTitleText() {
      // Title text from string resources
      // based on the picklist type passed to this activity
      String title = null;
      switch (pickListType) {
      case 25:
         title = getString(R.string.Seeds);
         break;
      case 24:
         title = getString(R.string.Limes);
         break;
      case 23:
         title = getString(R.string.Fertilizers);
         break;
      case 22:
         title = getString(R.string.Chemicals);
         break;
      case 29:
         title = getString(R.string.Pests);
         break;
      case 5:
         title = getString(R.string.Pest_Severity);
         break;
      case 34:
         title = getString(R.string.Wind_Directions);
         break;
      case 35:
         title = getString(R.string.Sky_Conditions);
         break;
      case 39:
         title = getString(R.string.Growth_Stages);
         break;
      case 40:
         title = getString(R.string.Soil_Conditions);
         break;
      case 41:
         title = getString(R.string.Soil_Types);
         break;
      case 42:
         title = getString(R.string.Application_Methods);
         break;
      case 44:
         title = getString(R.string.Carriers);
         break;
      case 47:
         title = getString(R.string.Crops);
         break;
      case 14:
         title = getString(R.string.Crop_Seasons);
         break;
      case 15:
         title = getString(R.string.Equipments);
         break;
      case 19:
         title = getString(R.string.Operators);
         break;
      case 69:
         title = getString(R.string.TankMixes);
         break;
      case 1000:
         title = getString(R.string.Job_Titles);
         break;
      case 17:
         title = getString(R.string.Implements);
         break;
      default:
         break;
      }
      return title;
   }

   private void updateViews() {
      if (swipeContainer == null) {
         swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
      }
      // Show or hide no result view
      if ((items == null) || (items.length == 0)) {
         // A null or empty items array shows the empty view; its swipe layout is found and set up
         // again each time so that pull-to-refresh still works on the empty screen.
         noResultStub.setVisibility(View.VISIBLE);
         ((TextView) findViewById(R.id.no_results_label)).setVisibility(View.VISIBLE);
         swipeContainerNoResult = (SwipeRefreshLayout) findViewById(R.id.swipe_container_noresult);
         setupRefreshLayout(swipeContainerNoResult);
      } else {
         noResultStub.setVisibility(View.GONE);
         // With items present the stub is hidden and the main swipe container is shown again,
         // which covers a list that was empty before and now has items.
         swipeContainer.setVisibility(View.VISIBLE);
      }
      // add button
      GeneralFontTextView rightButton = (GeneralFontTextView) toolbar.findViewById(R.id.btn_right);
      // This overrides the visibility set in onCreate: the add button is shown only when
      // additionAllowed is true, and it is invisible (not gone) otherwise.
      if (additionAllowed) {
         rightButton.setVisibility(View.VISIBLE);
      } else {
         rightButton.setVisibility(View.INVISIBLE);
      }
      // delete button
      if (deletable) {
         // The delete button is hooked up only when deletable is true, and even then it stays
         // hidden while the list has no items.
         TextView deleteBtn = (TextView) toolbar.findViewById(R.id.delete_btn);
         deleteBtn.setOnClickListener(this);

         if ((items == null) || (items.length == 0)) {
            deleteBtn.setVisibility(View.GONE);
         } else {
            deleteBtn.setVisibility(View.VISIBLE);
         }
      }
   }

   private void ensureSelectedMap() {
      // Creates the map lazily; callers that write to selectedItemsMap call this first so the map
      // is not null.
      if (selectedItemsMap == null) {
         // sorted by item index
         selectedItemsMap = new TreeMap<Integer, Long>();
      }
   }

   private void setupRefreshLayout(SwipeRefreshLayout swipeContainer2) {
      // Configure the refreshing colors
      swipeContainer2.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_dark,
            R.color.holo_orange_dark, R.color.holo_red_dark);
      // Both the main and the empty-state swipe layouts send pull gestures to onRefresh.
      swipeContainer2.setOnRefreshListener(this);
   }

   /**
    * Helper method to clear zero selection if multiple selections are found and
    * refreshes the UI if anything is found
    */
   private void clearZeroSelection() {
      // Removes only the entry for row 0 and redraws the rows only when such an entry existed.
      if ((selectedItemsMap != null) && (selectedItemsMap.size() != 0)
            && selectedItemsMap.containsKey(0)) {
         selectedItemsMap.remove(0);
         adapter.notifyDataSetChanged();
      }
   }

   /**
    * Helper method to setup up the list so it can be reused when some sort of
    * update needs to happen (such as when a background sync retrieves new items
    * that can be applied to this view at any time)
    */
   private void setupList(final String[] newItems) {
      // The first call with non-null items creates and binds the adapter; later calls only swap
      // the item array, so the choice mode and click handler are set once.
      final ListView lvPicklist = (ListView) findViewById(R.id.lst_picklist);
      if ((adapter == null) && (newItems != null)) {
         int layoutFileId = 0;
         int choiceMode = 0;
         if (multiSelect) {
            layoutFileId = R.layout.multi_selection_list_item;
            choiceMode = ListView.CHOICE_MODE_MULTIPLE;
         } else {
            layoutFileId = R.layout.settingslvelem;
            choiceMode = ListView.CHOICE_MODE_SINGLE;
         }
         // setup the picklist if not done yet
         if (pickListType == 1000) {
            // For type 1000 the left button is hidden and the choice mode is set to none, so taps
            // on rows mark nothing.
            GeneralFontTextView leftButton = (GeneralFontTextView) toolbar
                  .findViewById(R.id.btn_left);
            leftButton.setVisibility(View.INVISIBLE);
            choiceMode = ListView.CHOICE_MODE_NONE;
            layoutFileId = R.layout.simple_list_item;
         }
         // The adapter constructor also stores newItems in the activity's items field.
         adapter = new SelectionAdapter<String>(this, layoutFileId, newItems);

         // Bind adapter to list view
         lvPicklist.setAdapter(adapter);
         // Set the choice mode of the picklist
         lvPicklist.setChoiceMode(choiceMode);

         // Make sure an item gets selected when tapping it in the listView
         lvPicklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // In multi-select mode isItemChecked decides whether a tap adds the row to
               // selectedItemsMap or removes it; after a removal both selectedIndex and
               // selectedItemId go back to -1.
               if (multiSelect) {
                  selectedIndex = position; // Set the last picked item index.
                  // update the selected integer list
                  selectedItemId = itemIds[selectedIndex];
                  // The put in the branch below relies on selectedItemsMap being non-null, which
                  // isItemChecked ensures through ensureSelectedMap.
                  if (isItemChecked(position, lvPicklist)) {
                     selectedItemsMap.put(selectedIndex, selectedItemId);
                  } else {
                     ensureSelectedMap();
                     selectedItemsMap.remove(selectedIndex);
                     selectedItemId = -1;
                     selectedIndex = -1;
                  }
               } else {
                  // toggle selection
                  if (selectedIndex == position) {
                     // unselect
                     lvPicklist.setItemChecked(-1, true);
                     // Tapping the row that is already selected clears the choice: position
                     // becomes -1, so selectedIndex and selectedItemId both end up -1.
                     position = -1;
                  }

                  // Set the last picked item index.
                  selectedIndex = position;
                  // Reset first so that a cleared choice leaves -1; otherwise the id is taken from
                  // the same index in itemIds.
                  selectedItemId = -1;
                  if (selectedIndex != -1) {
                     selectedItemId = itemIds[selectedIndex];
                  }
               }
            }
         });
      } else if (adapter != null) {
         // Update the adapter with the new items
         lvPicklist.post(new Runnable() {

            @Override
            public void run() {
               // Posted to the list view so the item swap runs on the UI thread; the adapter's
               // getCount and getItem then read the new array.
               adapter.setItems(newItems);
            }
         });
      }
      // Restore selection mark
      if ((selectedIndex != -1) && (newItems != null) && (selectedIndex < newItems.length)) {
         // The bounds check skips restoring when the saved index is past the end of a shorter new
         // list; for example, index 7 with 5 items marks nothing.
         lvPicklist.setItemChecked(selectedIndex, true);
         // Puts the restored row back into the map with selectedItemId, so the multi-select map
         // and the list check marks agree.
         if (multiSelect) {
            ensureSelectedMap();
            selectedItemsMap.put(selectedIndex, selectedItemId);
         }
         // scroll to checked view and wait for the listview to update
         lvPicklist.postDelayed(new Runnable() {

            @Override
            public void run() {
               // Runs 500 ms later so the list has laid out its new rows; the selected row is then
               // scrolled to 10 px below the top.
               lvPicklist.setSelectionFromTop(selectedIndex, 10);
            }
         }, 500);
      }

      if (adapter != null) {
         adapter.notifyDataSetChanged();
      }
      updateViews();
   }

   private int firstSelectedIndex() {
      // Because selectedItemsMap is a TreeMap, firstKey is the smallest row index; for example, a
      // map with keys 5 and 2 gives 2, and an empty or null map gives -1.
      int selectedItemIndex = -1;
      if ((selectedItemsMap != null) && (selectedItemsMap.size() != 0)) {
         selectedItemIndex = selectedItemsMap.firstKey();
      }
      return selectedItemIndex;
   }

   /**
    * Helper method to finish the activity regularly and return selection.
    */
   private void finishWithSelection(int selectedItemIndex) {
      // This intent is only used as the result data given to setResult; the class it names is not
      // started from here.
      Intent data = new Intent(this, CategoryListActivity.class);
      String iItemName = null;
      long iItemId = -1;
      // if multi selection is activated, take the first selected items
      if (multiSelect) {
         // In multi-select the top-most selected row and the first selected attribute id are
         // returned. selectedAttributeIds is only read when onPicklistItems has set it. With no
         // selection the name stays null and the id -1.
         selectedItemIndex = firstSelectedIndex();
         // Only the first attribute id is returned, even when several were selected.
         if ((selectedAttributeIds != null) && (selectedAttributeIds.size() != 0)) {
            recordAttributeId = selectedAttributeIds.get(0);
         }
      }
      // The name gets its own bounds check, while the id is read from the same index of itemIds.
      if (selectedItemIndex != -1) {
         if ((items != null) && (items.length != 0) && (selectedItemIndex != -1)
               && (selectedItemIndex < items.length)) {
            iItemName = items[selectedItemIndex];
         }
         if ((itemIds != null) && (itemIds.length != 0)) {
            iItemId = itemIds[selectedItemIndex];
         }
      }
      
      // The extra key contains a space, so the receiving side must read exactly "reload record".
      if(reloadRecord){
         data.putExtra("reload record", true);
      }
      
      data.putExtra(EXTRA_ITEM, iItemName);
      data.putExtra(EXTRA_ITEM, iItemName);
      data.putExtra(EXTRA_ITEM, iItemName);
      // The caller receives the name and id (null and -1 when nothing is selected), the picklist
      // type and the record attribute id.
      data.putExtra(EXTRA_ITEM_ID, iItemId);
      data.putExtra(EXTRA_PICKLIST_TYPE, pickListType);
      data.putExtra("record_attribute_id", recordAttributeId);
      setResult(RESULT_OK, data);
      finish();
   }

   @Override
   protected int getLayoutId() {
      return R.layout.template_picklist;
   }

   @Override
   public void onClick(View v) {

      // Clicks come from the two toolbar buttons and from the delete button that updateViews hooks
      // up.
      switch (v.getId()) {
      case R.id.btn_right:
         // In demo mode the add button shows a warning instead of opening the addition screen.
         if(accountManager.isDemoMode()){
            showAlert(REQUEST_ADD, R.string.warning, R.string.warning_demo_addition, R.string.Ok);
            break;
         }
         openAddition();
         break;
      case R.id.delete_btn:
         deleteSelected();
         break;
      case R.id.btn_left:
         // For multi-select lists the left button confirms the choice: type 47 sends the chosen
         // crops through saveSelected, and other types go through the delete and clone chain that
         // starts in deleteItems.
         if (multiSelect) {
            if (pickListType == 47) {
               saveSelected();
            } else {
               showProgress(R.string.Processing);
               deleteItems();
            }
         } else {
            // finish with selected icon
            finishWithSelection(selectedIndex);
         }
         break;
      default:
         break;
      }

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = false;
      // Back key: return the originally passed item, otherwise let the
      // parent handle the key event.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
         // Only the first back key event is handled here (repeat count 0); held-down repeats go to
         // the base class.
         Bundle extras = getIntent().getExtras();
         if (extras != null) {
            // Restores the id the caller passed in, so any change made in this screen is dropped
            // on back.
            selectedItemId = extras.getLong(EXTRA_ITEM_ID, -1);
         }
         if (reloadRecord) {
            // Once the list has been reloaded, back returns the caller's original item with
            // RESULT_OK, located again in the new itemIds; if it is no longer there, the index is
            // -1 and the result holds a null name and id -1.
            finishWithSelection(recordManager.indexOfKey(itemIds, String.valueOf(selectedItemId)));
         } else {
            setResult(RESULT_CANCELED);
            finish();
         }
         handled = true; // done.
      } else {
         handled = super.onKeyDown(keyCode, event);
      }
      return handled;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Addition and delete results share this case, because their request codes 1 and 2 match
      // REQUEST_ADD_CODE and REQUEST_DELETE_CODE.
      switch (requestCode) {
      case REQUEST_ADD_CODE:
      case REQUEST_DELETE_CODE:
         // A cancelled result changes nothing, and a null data intent keeps the previous
         // selectedItemId and deletedFlag while still reloading the list below.
         if (resultCode != RESULT_CANCELED) {
            if (data != null) {
               // get the returned selected object id for all requests.
               Bundle extras = data.getExtras();
               // The new object's id becomes the selection, so the applyResult after the reload
               // marks the added row; a missing extra gives 0.
               selectedItemId = extras.getLong(PickListActivity.EXTRA_NEW_OBJECT_ID, 0);
               // When the delete screen reports true, applyResult moves the selection up one row
               // instead of looking up the removed id.
               deletedFlag = extras.getBoolean(EXTRA_DELETED, false);
            }
            // Only these list types are reloaded after an addition or deletion; for other types
            // nothing happens apart from the reload that onResume triggers.
            if ((pickListType == 14)
                  || (pickListType == 19)
                  || (pickListType == 15)
                  || (pickListType == 22)
                  || (pickListType == 23)
                  || (pickListType == 24)
                  || (pickListType == 25)
                  || (pickListType == 69)
                  || (pickListType == 1000)
                  || (pickListType == 17)
                  || (pickListType == 15)) {
               // Refresh the list
               resourceManager.addListener((RecordListener) this);
               // The listener is registered again because onPause removed it while the addition or
               // delete screen was in front.
               resourceManager.reloadPicklist(pickListType, getOrganizationId(), this);
            }
         }
         break;

      default:
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   private void openAddition() {
      // Open addition activity
      Intent intent = new Intent();
      intent.putExtra("org_id", getOrganizationId());
      // CLEAR_TOP with SINGLE_TOP reuses an instance of the target screen already on top instead
      // of stacking a new one.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // The four material types open the same addition screen and are told apart by the
      // "materialType" extra.
      switch (pickListType) {
      case 14:
         intent.setClass(this, CropSeasonAddition.class);
         break;
      case 17:
         intent.setClass(this, ImplementAddition.class);
         break;
      case 15:
         intent.setClass(this, VehicleAddition.class);
         break;
      case 19:
         intent.setClass(this, OperatorAddition.class);
         break;
      case 22:
         intent.putExtra("materialType", 4);
         intent.setClass(this, MaterialAddition.class);
         break;
      case 23:
         intent.putExtra("materialType", 2);
         intent.setClass(this, MaterialAddition.class);
         break;
      case 24:
         intent.putExtra("materialType", 3);
         intent.setClass(this, MaterialAddition.class);
         break;
      case 25:
         intent.putExtra("materialType", 1);
         intent.setClass(this, MaterialAddition.class);
         break;
      case 1000:
         intent.setClass(this, JobTitleAddition.class);
         break;
      default:
         break;
      }
      // The result comes back with request code 1 and is handled in onActivityResult.
      startActivityForResult(intent, REQUEST_ADD_ALT);
   }

   private void saveSelected() {
      // Nothing selected means there is nothing to sync, so the activity finishes as cancelled.
      if ((selectedItemsMap != null) && (selectedItemsMap.size() != 0)) {
         // Ids are taken in ascending row order because the map is a TreeMap.
         List<Long> dataIdList = new ArrayList<Long>(selectedItemsMap.values());
         // The sync result arrives in onSyncComplete, which hides the progress and finishes the
         // activity.
         syncHelper.addListener((SyncListener) this);
         showProgress(R.string.Processing);
         try {
            OrgCropData resource = new OrgCropData(dataIdList, orgId, this);
            SyncTask task = new SyncTask(syncHelper, resource, orgId);
            task.start(true);
         } catch (Exception e) {
            e.printStackTrace();
            syncHelper.removeListener((SyncListener) this);
            hideProgress();
            showMessage(R.string.error_getting_response);
         }
      } else {
         finishCancelled();
      }
   }

   private void deleteSelected() {
      // Set before the type check, so the back key returns a selection even for types that open no
      // delete screen.
      reloadRecord = true;
      // Start deletion dialog for given record
      if (pickListType == 19
            || pickListType == 22
            || pickListType == 23
            || pickListType == 24 || pickListType == 25
            || pickListType == 17
            || pickListType == 15 || pickListType == 1000) {
         // The same type is passed on as the delete mode so the delete screen knows which kind of
         // item the id refers to.
         openDeleteScreen(pickListType);
      }
   }

   private void openDeleteScreen(int mode) {
      // Without a selected row there is nothing to delete, so no delete screen is opened.
      if (selectedIndex == -1) {
         return;
      }
      // Started with REQUEST_DELETE, so onActivityResult reloads the list when the screen returns
      // a result that is not cancelled.
      Intent myIntent = new Intent(this, DeleteDataActivity.class);
      myIntent.putExtra("org_id", getOrganizationId());
      myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      if (itemIds != null) {
         // The id of the selected row is passed; without itemIds the screen opens with no id or
         // mode.
         myIntent.putExtra("delete_id", itemIds[selectedIndex]);
         myIntent.putExtra("delete_mode", mode);
      }
      startActivityForResult(myIntent, REQUEST_DELETE);
   }

   /**
    * Checks whether the item at the given index is checked in the list view,
    * based on the checked positions and the current selection map.
    */
   private boolean isItemChecked(int itemIndex, ListView listView) {
      // Decides how a multi-select tap should be treated, judged by the list's checked positions
      // and selectedItemsMap.
      boolean isChecked = false;

      if (listView != null) {
         // Get the map of selected items.
         ensureSelectedMap();
         // For the multiple choice mode the list keeps a sparse array of positions and their check
         // state; a null array means false.
         SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
         if (checkedItems != null) {
            for (int i = 0; i < checkedItems.size(); i++) {
               // A row already in the map is taken out of the checked positions and reported as
               // unchecked, so tapping a selected row deselects it; for example, with row 3 in the
               // map, a tap on row 3 returns false and onItemClick removes it from the map.
               if (selectedItemsMap.containsKey(itemIndex)) {
                  checkedItems.delete(itemIndex);
                  Log.i(LOG_TAG, "getCheckedStatus delete:" + checkedItems.size() + " Position:"
                        + itemIndex);
                  break;
               } else if (checkedItems.keyAt(i) == itemIndex) {
                  // Otherwise the row counts as checked only when it appears as a key among the
                  // checked positions; with no checked positions at all the result is false.
                  isChecked = true;
                  Log.i(LOG_TAG, "match :" + checkedItems.size() + " Position:" + itemIndex);
                  break;
               }
            }
         }
      }
      return isChecked;
   }

   private void localizeItemNames() {
      // Runs only when the language extra was set; each name is replaced by its translation at the
      // same index, so items stays parallel to itemIds.
      if (languageConv && this.items != null) {
         String[] localizedItems = new String[this.items.length];
         int localizedItemPos = 0;
         String[] sourceItems = this.items;
         int count = sourceItems.length;
         for (int index = 0; index < count; index++) {
            String item = sourceItems[index];
            localizedItems[localizedItemPos++] = translate(item);
         }
         this.items = localizedItems;
      }
   }

   /**
    * Update the map with applied selection.
    */
   private void syncSelectedIds() {
      // selected values
      List<Long> selectedIds = null;
      // With no map yet, the starting selection comes from masterIds; with neither of them there
      // is nothing to map and the method returns.
      if (selectedItemsMap == null) {
         // Cannot proceed further if there are no master ids
         // and no prior selection.
         if (masterIds == null) {
            return;
         } else {
            // preserve new ids to apply if they are
            // there
            selectedIds = new ArrayList<Long>(masterIds);
            Log.i(LOG_TAG, "before filling: master = " + masterIds.toString());
            // init map to prevent null error
            ensureSelectedMap();
         }
      } else {
         // With an existing map, its ids are kept and the map is cleared so that each id can be
         // filed under its row in the new list.
         selectedIds = new ArrayList<Long>(selectedItemsMap.values());
         selectedItemsMap.clear();
      }
      for (Long id : selectedIds) {
         // Each id is re-keyed by the row index that indexOfKey reports in the current itemIds;
         // for example, if it reports 1 for id 40, an entry 2 to 40 becomes 1 to 40, and ids
         // reported as -1 drop out of the selection.
         int idIndex = recordManager.indexOfKey(itemIds, String.valueOf(id));
         if (idIndex != -1) {
            // sorted automatically (TreeMap)
            selectedItemsMap.put(idIndex, id);
         }
      }
   }

   /**
    * Delivers a list result without selected attributes; it goes through the same applyResult path
    * as onPicklistItems.
    */
   @Override
   public void onPicklistSelected(PicklistResult pickListResults) {
      applyResult(pickListResults);
   }

   @Override
   public void onValueChanged(Object value, long id) {
      // No event needed.
   }

   @Override
   public void onRefresh() {
      // Without a network the spinner stops at once with a message; with one, the matching
      // background service is rescheduled and its completion stops the spinner in
      // onBackgroundUpdate.
      boolean networkAvailable = AndroidUtils.isNetworkAvailable(getApplicationContext());
      if (!networkAvailable) {
         showMessage(R.string.no_network_available);
         // stop the refreshing
         stopRefreshing();
      } else {
         // In demo mode no service runs, so the spinner just stops after the delay.
         if (accountManager.isDemoMode()) {
            delayedStopRefresh();
         } else {
            BackgroundServiceScheduler bss = BackgroundServiceScheduler
                  .getInstance(getApplicationContext());
            // Service ids match the ones onBackgroundUpdate checks, so the update that follows
            // reaches this same list type.
            switch (pickListType) {
            case 22:
            case 24:
            case 23:
            case 25:
            case 69:
               bss.rescheduleService(1002, true);
               break;
            case 14:
               bss.rescheduleService(1003, true);
               break;
            case 19:
            case 1000:
               bss.rescheduleService(1000, true);
               break;
            case 15:
               bss.rescheduleService(1001, true);
               break;
            case 17:
               bss.rescheduleService(1006, true);
               break;
            default:
               // List types with no service only show the spinner for the fixed delay.
               delayedStopRefresh();
            }

         }
      }
   }

   private void delayedStopRefresh() {
      // The spinner stops 5000 ms after the pull.
      new Handler().postDelayed(new Runnable() {

         @Override
         public void run() {
            stopRefreshing();
         }
      }, 5000L);
   }

   private void stopRefreshing() {
      // stop spin bar
      stopRefresh(swipeContainer);
      // Both layouts are stopped because either one may have started the refresh; stopRefresh
      // ignores a layout that was never set up.
      stopRefresh(swipeContainerNoResult);
   }

   /**
    * Hides the refresh animation
    * 
    * @param swipeRefreshLayout
    */
   private void stopRefresh(SwipeRefreshLayout swipeRefreshLayout) {
      if (swipeRefreshLayout != null) {
         swipeRefreshLayout.setRefreshing(false);
      }
   }

   /**
    * Helper adapter containing items.
    * 
    * @param <T>
    */
   private class SelectionAdapter<T> extends ArrayAdapter {

      /**
       * getItem and getCount read the activity's items field rather than the array held by
       * ArrayAdapter, so setItems or any change to that field changes what the list shows.
       */
      @Override
      public Object getItem(int position) {
         return getItemName(position);
      }

      /**
       * Constructor using the needed parameters.
       */
      public SelectionAdapter(Context context, int textViewResourceId, String[] objects) {
         super(context, textViewResourceId, objects);
         // Writes the activity's items field, so the adapter and the activity share one array.
         items = objects;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // In multi-select mode every row that is drawn takes its check state from
         // selectedItemsMap, so the map overrides the list's own marks after scrolling or a
         // reload.
         if (PickListActivity.this.multiSelect) {
            boolean checked = (selectedItemsMap != null)
                  && (selectedItemsMap.containsKey(position));
            ((ListView) parent).setItemChecked(position, checked);
         }
         return super.getView(position, convertView, parent);
      }

      /**
       * Returns the name of the item at the given index
       * 
       * @param index
       *           item index
       * @return name of item
       */
      public String getItemName(int index) {
         // Index bounds are not checked here; callers pass positions below getCount.
         return (items == null) ? null : items[index];
      }

      @Override
      public int getCount() {
         return (items != null) ? items.length : 0;
      }

      /**
       * Update item list.
       * 
       * @param newItems
       *           array of items
       */
      public void setItems(String[] newItems) {
         // Only the shared items field changes; notifyDataSetChanged then redraws with the new
         // count and names.
         items = newItems;
         notifyDataSetChanged();
      }
   }

   @Override
   public void onToggle(boolean isChecked) {
      // A checked toggle only shows an alert on the UI thread; an unchecked one opens the delete
      // screen in mode 1000 for the selected row.
      if (isChecked) {
         this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
               showAlert(REQUEST_ADD, R.string.Operator_Title, R.string.JobTitle_Association, R.string.Ok);
            }
         });
      } else {
         openDeleteScreen(1000);
      }
   }

   @Override
   protected String getAnalyticsScreenName() {
      return getString(R.string.Analytics_Screen_PickList_For_Resource);
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putLong(EXTRA_ITEM_ID, selectedItemId);
      outState.putInt(EXTRA_SELECTION_INDEX, selectedIndex);
      // The map is saved as is and may be null; onCreate rebuilds it as a TreeMap on restore.
      outState.putSerializable(KEY_SELECTED_ITEMS_MAP, selectedItemsMap);
   }

   @Override
   public void onDataRefresh() {
      // Non-Op nothing to do here.
   }

   @Override
   public void onBackgroundUpdate(final int status, final int serviceId) {
      // An update is applied only when the reporting service belongs to this list type, using the
      // same pairing as onRefresh; for example, service 1002 updates types 22 to 25 and 69 but not
      // 14.
      boolean update = true;
      switch (serviceId) {
      case 1003:
         update = (pickListType == 14);
         break;
      case 1001:
         update = (pickListType == 15);
         break;
      case 1002:
         update = (pickListType == 22)
               || (pickListType == 23)
               || (pickListType == 24)
               || (pickListType == 25)
               || (pickListType == 69);
         break;
      case 1000:
         update = (pickListType == 19)
               || (pickListType == 1000);
         break;
      case 1006:
         update = (pickListType == 17);
         break;
      default:
         Log.d(TAG, "Picklist receive not supported background service id:" + serviceId);
         // Unknown service ids return early without stopping the refresh spinner.
         return;
      }
      // Moved to the UI thread because the spinner and the list are touched; status 1 also reloads
      // the list and marks the record for reload.
      if (update) {
         Log.i(TAG, "Picklist background service id:" + serviceId + " ,PickList id:" + pickListType);
         runOnUiThread(new Runnable() {

            @Override
            public void run() {
               stopRefreshing();
               if (status == 1) {
                  // update the Ui by reloading data
                  reloadRecord = true;
                  // reloadRecord is set first, so after this reload both the back key and the left
                  // button return a selection.
                  refreshData();
               }
            }
         });
      }
   }

   private List<Long> getSelectedIds() {
      List<Long> dataIdList = null;
      if (selectedItemsMap != null) {
         dataIdList = new ArrayList<Long>(selectedItemsMap.values());
      }
      return dataIdList;
   }

   private void addOrFinish() {
      // The number of clones is one less than the number of selected items, because the first
      // selected item reuses the existing field; for example, 3 selected ids give 2 clones.
      List<Long> selectedResourceIds = getSelectedIds();
      int count = 0;
      if (selectedResourceIds != null) {
         count = selectedResourceIds.size();
         if (count != 0) {
            count--;
         }
      }
      // With one or no selection nothing is cloned, and the first backed-up field item's id
      // becomes the only target. When deleteItems put no entry in inputFieldItems, nothing is
      // applied.
      if (count == 0) {
         // With nothing to clone, the first backed-up field takes the selection and the activity
         // finishes at once.
         recordManager.removeListener(this);
         // inputFieldItems must already have been built by deleteItems; an empty backup list skips
         // appendSelected.
         if (inputFieldItems.size() != 0) {
            FieldView firstItem = inputFieldItems.get(0);
            List<Long> itemList = new ArrayList<Long>(1);
            itemList.add(Long.valueOf(firstItem.getId()));
            appendSelected(itemList);
         }
         hideProgress();
         Log.i(LOG_TAG, "iItemIndex =" + selectedIndex);
         finishWithSelection(selectedIndex);
      } else {
         Log.i(LOG_TAG, "items to add = " + selectedResourceIds.toString());
         if (!AndroidUtils.isThreadRunning(CLONE_THREAD_NAME)) {
            // The field whose id equals the picklist type is the template that is cloned count
            // times.
            FieldView selectedFieldView = recordManager.getFieldById(pickListType);
            if (selectedFieldView == null) {
               Log.i(LOG_TAG, "ifvi null in clone");
            } else {
               Log.i(LOG_TAG, "starting clone thread");
               recordManager.addListener((RecordListener) this);
               // Once the clones exist, their ids come back through onIdsLoaded, which applies the
               // selection and finishes.
               RecordInsertThread cloneThread = new RecordInsertThread(this, templateId, false, recordManager,
                     count, selectedFieldView);
               cloneThread.setName(CLONE_THREAD_NAME);
               cloneThread.start();
            }
         } else {
            // While a clone thread is still running, no new thread starts and the activity stays
            // open.
            Log.i(LOG_TAG, "clone thread running");
         }
      }

   }

   /*
    * Request a background new thread for Deleting Input field view Item for
    * this record from calling Intermediate Thread
    */
   private void deleteItems() {
      // Without selected attributes there is nothing to delete or clone, so the activity just
      // finishes with the current selection.
      if (selectedAttributeIds != null) {
         int iDeleteCount = selectedAttributeIds.size();
         List<FieldView> selectedIFVIsToBeDeleted = new ArrayList<FieldView>(iDeleteCount);
         // Both lists are built in step with inputFieldItems below, so replaceItem can find a
         // backup from the position of its record id.
         selectedRecordIds = new ArrayList<Long>(iDeleteCount);
         inputFieldItems = new ArrayList<FieldView>(iDeleteCount);
         FieldView selectedFieldView, backupIFV;
         for (int iIndex = 0; iIndex < iDeleteCount; iIndex++) {
            selectedFieldView = recordManager.getFieldByKey(selectedAttributeIds.get(iIndex), false,
                  pickListType);
            if (selectedFieldView != null) {
               // Each backup copies the field, its id, value and extra value before the thread
               // deletes the original.
               backupIFV = new FieldView();
               backupIFV.copyFrom(selectedFieldView);
               backupIFV.setId(selectedFieldView.getId());
               backupIFV.setValue(selectedFieldView.getSelectedValue());
               backupIFV.setExtraValue(selectedFieldView.getExtraValue());
               inputFieldItems.add(backupIFV);
               selectedIFVIsToBeDeleted.add(selectedFieldView);
               // Records the record id parsed from the field's key, which applyToRecords later
               // uses to recognise items that were already selected.
               selectedRecordIds.add(recordManager.parseRecordKey(selectedFieldView.getKeyText()));
            }
         }
         // First value is new item or existing item.
         if (selectedIFVIsToBeDeleted.size() > 0) {
            // The first field is removed only from the delete list, so it survives; its backup
            // stays first in inputFieldItems.
            selectedIFVIsToBeDeleted.remove(0);
         }

         // The delete count is one less than the number of selected attributes; for example, 3
         // selected attributes lead to 2 deletions.
         iDeleteCount = (selectedAttributeIds != null) ? iDeleteCount - 1 : 0;
         if (iDeleteCount == 0) {
            Log.i(LOG_TAG, "No item to delete");
            // With nothing to delete, control goes straight to cloning or finishing.
            addOrFinish();
         } else if (!AndroidUtils.isThreadRunning(DELETE_THREAD_NAME)) {
            if (selectedIFVIsToBeDeleted.size() == 0) {
               Log.i(LOG_TAG, "No InputfieldViewitem");
            } else {
               Log.i(LOG_TAG, "iDeleteCount = " + iDeleteCount);
               // thread to delete selected paired ifvi
               recordManager.addListener((RecordListener) this);
               // When the thread reports back through onResult, addOrFinish continues the chain.
               RecordDeleteThread threadToDeleteChoice = new RecordDeleteThread(recordManager,
                     iDeleteCount, selectedIFVIsToBeDeleted);
               threadToDeleteChoice.setName(DELETE_THREAD_NAME);
               threadToDeleteChoice.start();
            }
         }
      } else {
         // Hides the progress shown by onClick before the selection is returned.
         hideProgress();
         finishWithSelection(selectedIndex);
      }
   }

   /**
    * Looks up the material's primary unit at index 0 and its alternate unit at index 1, both for
    * the current organisation.
    */
   private Units[] buildResourcePairs(Material m) {
      Units[] units = new Units[2];
      units[0] = dataManager.getUnits(m.getUnitId().longValue(), getOrganizationId());
      units[1] = dataManager.getUnits(m.getAlternateUnitId().longValue(), getOrganizationId());
      return units;
   }

   private void applyToRecords(List<Long> oldIds, List<Long> alternativeIds) {
      // Writes each chosen entity into a target field: the entity at position i goes with
      // alternativeIds at position i, so both lists have to be in the same order.
      List<Asset> newEquipments;
      List<Product> newImplements;
      List<Operator> newOperators;
      List<Material> newMaterials;
      long id = -1;
      long alternativeId = -1;
      int counter = 0;
      Units[] units;
      switch (pickListType) {
      case 15:
         newEquipments = dataManager.getAssetsByIds(oldIds);
         if (newEquipments != null) {
            counter = 0;
            for (Asset entity : newEquipments) {
               alternativeId = alternativeIds.get(counter).longValue();
               id = entity.getId();
               // An entity that was already in the record before deletion gets its backed-up
               // content restored into the new field; a newly chosen one is written from the
               // entity's own data.
               if (selectedRecordIds.contains(id)) {
                  replaceItem(id, alternativeId, pickListType);
               } else {
                  recordManager.setAssetField(alternativeId, entity);
               }
               counter++;
            }
         }
         break;
      case 17:
         newImplements = dataManager.getProductsByIds(oldIds);
         if (newImplements != null) {
            counter = 0;
            for (Product entity : newImplements) {
               alternativeId = alternativeIds.get(counter).longValue();
               id = entity.getId();
               if (selectedRecordIds.contains(id)) {
                  replaceItem(id, alternativeId, pickListType);
               } else {
                  recordManager.setProductField(alternativeId, entity);
               }
               counter++;
            }
         }
         break;
      case 19:
         newOperators = dataManager.getOperatorsByIds(oldIds);
         if (newOperators != null) {
            counter = 0;
            for (Operator entity : newOperators) {
               alternativeId = alternativeIds.get(counter).longValue();
               id = entity.getId();
               if (selectedRecordIds.contains(id)) {
                  replaceItem(id, alternativeId, pickListType);
               } else {
                  recordManager.setOperatorField(alternativeId, entity);
               }
               counter++;
            }
         }
         break;
      case 22:
      case 23:
      case 24:
      case 25:
      case 69:
         newMaterials = dataManager.getMaterialsByIds(oldIds);
         // The picklist is read for every material type but is passed on only for type 22.
         Picklist crop = dataManager.getPicklist();
         if (newMaterials != null) {
            switch (pickListType) {
            case 22:
               counter = 0;
               for (Material entity : newMaterials) {
                  alternativeId = alternativeIds.get(counter).longValue();
                  id = entity.getId();
                  if (selectedRecordIds.contains(id)) {
                     replaceItem(id, alternativeId, pickListType);
                  } else {
                     units = buildResourcePairs(entity);
                     recordManager.updateMaterialFields(alternativeId, entity, crop, units[0], units[1]);
                  }
                  counter++;
               }
               break;
            case 23:
               counter = 0;
               for (Material entity : newMaterials) {
                  alternativeId = alternativeIds.get(counter).longValue();
                  id = entity.getId();
                  if (selectedRecordIds.contains(id)) {
                     replaceItem(id, alternativeId, pickListType);
                  } else {
                     units = buildResourcePairs(entity);
                     recordManager.updateMaterialGroupOne(alternativeId, entity, units[0], units[1]);
                  }
                  counter++;
               }
               break;
            case 24:
               counter = 0;
               for (Material entity : newMaterials) {
                  alternativeId = alternativeIds.get(counter).longValue();
                  id = entity.getId();
                  if (selectedRecordIds.contains(id)) {
                     replaceItem(id, alternativeId, pickListType);
                  } else {
                     units = buildResourcePairs(entity);
                     recordManager.updateMaterialGroupTwo(alternativeId, entity, units[0], units[1]);
                  }
                  counter++;
               }
               break;
            case 25:
               counter = 0;
               for (Material entity : newMaterials) {
                  alternativeId = alternativeIds.get(counter).longValue();
                  id = entity.getId();
                  if (selectedRecordIds.contains(id)) {
                     replaceItem(id, alternativeId, pickListType);
                  } else {
                     units = buildResourcePairs(entity);
                     recordManager.updateMaterialGroupThree(alternativeId, entity, units[0], units[1]);
                  }
                  counter++;
               }
               break;
            case 69:
               counter = 0;
               for (Material entity : newMaterials) {
                  alternativeId = alternativeIds.get(counter).longValue();
                  id = entity.getId();
                  if (selectedRecordIds.contains(id)) {
                     replaceItem(id, alternativeId, pickListType);
                  } else {
                     units = buildResourcePairs(entity);
                     recordManager.updateMaterialGroupFour(alternativeId, entity, units[0], units[1]);
                  }
                  counter++;
               }
               break;
            default:
               break;
            }
         }
         break;
      default:
         break;
      }
   }

   private void appendSelected(List<Long> alternativeIds) {
      // With no selection there is nothing to write, and the target ids are ignored.
      if ((selectedItemsMap != null) && (selectedItemsMap.size() != 0)) {
         List<Long> dataIdList = new ArrayList<Long>(selectedItemsMap.values());
         Log.i(LOG_TAG, "SelectedItemsList = " + dataIdList.toString());
         applyToRecords(dataIdList, alternativeIds);
      }
   }

   @Override
   public void onIdsLoaded(List<Long> ids) {
      // The clone thread has finished, so the listener is removed before the selection is applied.
      recordManager.removeListener(this);
      if ((ids != null) && (ids.size() != 0)) {
         // The kept first field's id is placed in front of the cloned ids, so the number of
         // targets equals the number of selected items; for example, 2 clone ids plus 1 give 3
         // targets for 3 selections.
         ids.add(0, Long.valueOf(inputFieldItems.get(0).getId()));
         appendSelected(ids);
      }
      hideProgress();
      finishWithSelection(selectedIndex);
   }

   @Override
   public void onPicklistItems(PicklistResult pickListItems,
         List<RecordAttribute> selectedRecordAttributes) {
      // the crops list starts with the organisation's crops ticked
      if ((pickListType == 47) && (masterIds == null)) {
         // Built only once; later reloads keep the first set of ids, which syncSelectedIds uses as
         // the starting selection.
         masterIds = new ArrayList<Long>();
         for (com.welvavex.ag.nabu.entity.Record orgCrop : dataManager.getOrgCropRecords(orgId)) {
            masterIds.add(orgCrop.getParentId());
         }
      }
      // process the selected attributes if needed
      if ((masterIds == null) && (selectedAttributeIds == null) && (selectedRecordAttributes != null)
            && (selectedRecordAttributes.size() != 0)) {
         // Runs only on the first load with no master ids, so later reloads neither extend nor
         // reset the attribute ids.
         selectedAttributeIds = new ArrayList<Long>(selectedRecordAttributes.size());
         FieldView selectedFieldView;
         for (RecordAttribute recordAttribute : selectedRecordAttributes) {
            selectedAttributeIds.add(recordAttribute.getKey());
            selectedFieldView = recordManager.getFieldByKey(recordAttribute.getKey().longValue(),
                  false, pickListType);
            if (selectedFieldView == null) {
               Log.e(LOG_TAG, "recordAttribute.getKey() not match inputField:" + recordAttribute.getKey()
                     + "," + pickListType);
               // An attribute with no matching field is still kept in selectedAttributeIds but
               // adds nothing to masterIds.
               continue;
            }
            if (selectedFieldView.getKeyText() != null) {
               long iAppliedId = recordManager.parseRecordKey(selectedFieldView.getKeyText());
               // Only keys that parse to a record id (anything other than -1) become part of the
               // starting selection.
               if (iAppliedId != -1) {
                  if (masterIds == null) {
                     masterIds = new ArrayList<Long>();
                  }
                  masterIds.add(Long.valueOf(iAppliedId));
               }
            }
         }
      }
      Log.i(LOG_TAG, "onResourcesWithSelectionListUpdate");
      applyResult(pickListItems);
   }

   private void applyResult(PicklistResult pickListResults) {
      // A null result keeps the previous arrays, so the selection is worked out again against the
      // old list.
      if (pickListResults != null) {
         items = pickListResults.getNames();
         itemIds = pickListResults.getIds();
      }
      // Normally the row is found again from selectedItemId; after a delete it moves up one row
      // instead, for example from 4 to 3, while 0 stays 0.
      if (!deletedFlag) {
         selectedIndex = recordManager.indexOfKey(itemIds, String.valueOf(selectedItemId));
      } else {
         deletedFlag = false;
         // The flag is reset, so only the first reload after a delete uses the step back.
         selectedIndex = (selectedIndex >= 1) ? selectedIndex - 1 : selectedIndex;
      }
      // Keeps selectedItemId in line with the row now chosen, which matters after the step back
      // following a delete.
      if ((selectedIndex != -1) && (itemIds != null) && (itemIds.length != 0)) {
         selectedItemId = itemIds[selectedIndex];
      }
      if (multiSelect) {
         // Runs before localizeItemNames because the mapping works on ids, not names.
         syncSelectedIds();
      }
      // Localize the item names
      localizeItemNames();
      // Called from list loader callbacks, so the progress and the list are updated on the UI
      // thread.
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            hideProgress();
            setupList(items);
         }
      });
   }

   @Override
   public void onResult(int iResultCode, boolean reloadCurrentRecord) {
      // The delete thread has finished; addOrFinish either finishes or starts the clone thread.
      recordManager.removeListener(this);
      addOrFinish();
   }

   /*
    * Replaces the item of old Id with item of new Id.
    */
   private void replaceItem(long oldId, long newId, int type) {
      // select the new item from buffer
      FieldView newFieldView = recordManager.getFieldByKey(newId, false, type);
      // old item reference is at same index as oldId
      int iIndex = 0;
      // The position of oldId in selectedRecordIds picks its backup in inputFieldItems, because
      // deleteItems filled both lists in the same order.
      for (Long value : selectedRecordIds) {
         if (value.longValue() == oldId) {
            break;
         }
         iIndex++;
      }
      FieldView oldFieldView = inputFieldItems.get(iIndex);
      // take over value and id of the old item
      newFieldView.setValue(oldFieldView.getValue());
      // The new field takes its value from the backup and shows the backup's key text as its
      // display value.
      newFieldView.setDisplayValue(oldFieldView.getKeyText());
      copyChildren(oldFieldView, newFieldView);
   }

   private void copyChildren(FieldView fromInputFieldItemView, FieldView toInputFieldItemView) {

      // Copies child fields by position, going down the whole tree; only the target's number of
      // children is walked.
      List<FieldView> fromChildren = fromInputFieldItemView.getChildren();
      List<FieldView> toChildren = toInputFieldItemView.getChildren();
      if ((fromChildren != null) && (toChildren != null)) {
         int iIndex = 0;

         // For example, a target with two children takes the first two source children, each with
         // its own children copied in turn.
         for (FieldView toChild : toChildren) {
            FieldView fromChild = fromChildren.get(iIndex);
            toChild.copyFrom(fromChild);
            copyChildren(fromChild, toChild);
            iIndex++;
         }
      }
   }

   @Override
   public void onSyncStart() {
      // does nothing here!
   }

   private void refreshOnUi() {
      // Sync callbacks may come from a background thread, so the progress is hidden on the UI
      // thread.
      this.runOnUiThread(new Runnable() {

         @Override
         public void run() {
            hideProgress();
         }
      });
   }

   private void showResultMessage(int statusCode) {
      // Status 0 reports success, 1 a local update and 2 a response error; other codes show no
      // message.
      if (statusCode == 0) {
         showMessage(R.string.resource_sucessfully_added);
      } else if (statusCode == 2) {
         showMessage(R.string.error_getting_response);
      } else if (statusCode == 1) {
         showMessage(R.string.resource_locally_updated);
      }
   }

   @Override
   public void onSyncComplete(boolean isSucess, int statusCode) {
      refreshOnUi();
      showResultMessage(statusCode);
      // The activity always finishes as cancelled after a sync, whatever the status, so the caller
      // gets no item from this path.
      finishCancelled();
   }

   private void finishCancelled() {
      // Returns an empty data intent with RESULT_CANCELED rather than no data.
      Intent data = new Intent();
      setResult(RESULT_CANCELED, data);
      finish();
   }

   @Override
   public void onSyncProgress(Object obj, int percentage) {
      // no sync progress handling needed
   }
}
