/*
 * Keeps one shared manager that holds the record being edited as a tree of FieldView nodes,
 * grouped by category. It builds that tree from RecordAttribute objects and resolves each node's
 * display text through DataManager lookups. The UI then changes nodes by id or owner key and
 * writes them back to the store. Every find, update and save call walks the categories list in
 * order and reads recordsByCategory, so both must be set before those calls, or lookups return
 * null. Loading and saving run as RecordQueryJob threads that are deduplicated by thread name, and
 * results reach registered listeners chosen by the interface each one implements.
 */
package com.welvavex.ag.nabu.record;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.entity.Category;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Crop;
import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.InputField;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.entity.Picklist;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.entity.TemplateCategoryCustomization;
import com.welvavex.ag.nabu.entity.Units;
import com.welvavex.ag.nabu.fragment.TemplateCustomizationFragment;
import com.welvavex.ag.nabu.record.view.FieldView;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.record.view.ViewItem;
import com.welvavex.ag.nabu.resource.ResourceListener;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.NabuApplication;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A process-wide singleton: the private constructor and clone() both refuse to make a second copy,
 * and callers get the shared object from getInstance.
 */
public final class RecordManager {

    /**
     * startJob uses this thread name for the open, edit, create, load and save jobs, so only one
     * of those jobs can run at a time.
     */
    public static final String QUERY_THREAD_NAME = "RecordQueryThread";

    public static final int TYPE_OPEN = 0;
    public static final int TYPE_EDIT = 1;
    public static final int TYPE_CREATE = 2;
    public static final int TYPE_FETCH = 3;
    public static final int TYPE_REFRESH = 4;
    public static final int TYPE_DELETE = 5;
    public static final int TYPE_SEND = 6;
    public static final int TYPE_SAVE = 7;
    public static final int TYPE_COPY = 8;
    public static final int TYPE_MOVE = 9;
    public static final int TYPE_SYNC = 10;
    public static final int TYPE_EXPORT = 11;
    public static final String LIST_SEPARATOR = ",";
    public static final String SPACE = " ";

    public static final int FLAG_REQUIRED = 1;
    public static final int FLAG_OPTIONAL = 2;
    public static final int FLAG_HIDDEN = 3;

    public static final String RECORD_SAVE_THREAD_NAME = "record_save_thread";
    public static final String RECORD_DELETE_THREAD_NAME = "record_delete_thread";
    public static final String RECORD_SEND_THREAD_NAME = "record_send_thread";
    public static RecordManager instance = null;

    private static final String TAG = RecordManager.class.getSimpleName();

    /**
     * Maps each category row to its top-level FieldView nodes; the children of each node hang
     * under FieldView.getChildren().
     */
    private HashMap<ViewItem, List<FieldView>> recordsByCategory;

    /**
     * Sets the order in which categories are searched and saved; a category missing from
     * recordsByCategory is skipped by findFieldById.
     */
    private List<ViewItem> categories;

    /**
     * Holds the Context given on the first getInstance call. Later calls never replace it, and
     * updateMaterialFields casts it to NabuApplication.
     */
    private transient Context context = null;

    private transient DataManager dataStore = null;

    private static final String COPY_TASK_KEY = "COPY_TASK_NEEDED";

    /**
     * Any thread may register listeners, so every read and change of this Vector also takes its
     * monitor to keep the add check and the notify loops atomic.
     */
    private Vector<RecordListener> listeners = new Vector<RecordListener>();

    private static final String CATEGORY_ITEM_THREAD_NAME = "RecordQueryThreadCategoryItem";

    private static final String FETCH_ALL_THREAD_NAME = "RecordQueryThreadFetchAllRecord";

    private static final String CFF_THREAD_NAME = "RecordQueryThreadCffEntry";

    /**
     * Null is ignored, and so is a listener already in the list (contains uses equals); in both
     * cases the method returns false and the list is unchanged.
     */
    public boolean addListener(RecordListener listener) {
        boolean result = false;
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    result = listeners.add(listener);
                }
            }
        }
        return result;
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean removeListener(RecordListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    /** Name used by CffeEntryActivity for addListener. */
    public boolean addRecordListener(RecordListener listener) {
        return addListener(listener);
    }

    /** Name used by CffeEntryActivity for removeListener. */
    public boolean removeRecordListener(RecordListener listener) {
        return removeListener(listener);
    }

    /**
     * Looks up the client, farm and field of a client / farm / field entry (ids of -1 give
     * null) on a worker thread and hands them to the ResourceListeners with the entry mode.
     */
    public void loadRecord(final int mode, final long clientId, final long farmId, final long fieldId) {
        // Runs on its own thread with no check for a running thread of the same name, so
        // overlapping calls each do their own lookups and callbacks.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Client client = clientId != -1 ? dataStore.getClient(clientId) : null;
                Farm farm = farmId != -1 ? dataStore.getFarm(farmId) : null;
                Field field = fieldId != -1 ? dataStore.getField(fieldId) : null;
                Log.i(TAG, "loadRecord mode " + mode);
                // The callbacks run on this worker thread, not the UI thread, and they run while
                // the listeners lock is held; the loop goes from the newest listener to the
                // oldest.
                synchronized (listeners) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        RecordListener listener = listeners.get(i);
                        if (listener instanceof ResourceListener) {
                            ((ResourceListener) listener).onRecordLoadedWithStatus(client, farm, field);
                        }
                    }
                }
            }
        });
        thread.setName(CFF_THREAD_NAME);
        thread.start();
    }

    private RecordManager(Context ctx) {
        // Guards against a second construction, for example by reflection, once the shared
        // instance exists.
        if (instance != null) {
            throw new IllegalAccessError("use getInstance to updatin the instance !");
        }
        context = ctx;
        dataStore = DataManager.getInstance(ctx);
    }

    /**
     * Gets the shared instance of this class. If this is the first time an
     * instance is requested then it is created and is initialized with the
     * given Context {@code ctx}.
     */
    public synchronized static RecordManager getInstance(Context ctx) {
        // The method is synchronized, so two threads cannot both see null and each build an
        // instance.
        if (instance == null) {
            instance = new RecordManager(ctx);
        }
        return instance;
    }

    /**
     * Starts an open-by-name job; the job's own code does the loading and the reporting.
     */
    public void queryRecords(String applicationKey, final Activity activity) {
        final RecordQueryJob job = new RecordQueryJob(applicationKey, RecordQueryJob.JOB_OPEN_BY_NAME, activity);
        startJob(job, activity, QUERY_THREAD_NAME);
    }

    /**
     * Same as queryRecords but with the lookup job type; it shares the query thread name, so it is
     * dropped if another query job is running.
     */
    public void queryRecordsForEdit(String applicationKey, final Activity aactivity) {
        final RecordQueryJob job = new RecordQueryJob(applicationKey, RecordQueryJob.JOB_LOOKUP_BY_NAME, aactivity);
        startJob(job, aactivity, QUERY_THREAD_NAME);
    }

    /**
     * Starts a create job for the given key. The two trial flags are handed to the job as they
     * are.
     */
    public void queryRecordsByLong(String applicationKey, long key, final Activity activity,
            boolean isTrial, boolean isTrialChanged) {
        final RecordQueryJob job = new RecordQueryJob(applicationKey, key, RecordQueryJob.JOB_CREATE_NEW, activity, isTrial, isTrialChanged);
        startJob(job, activity, QUERY_THREAD_NAME);
    }

    /**
     * Starts a load job; show is handed to the job's constructor.
     */
    public void queryRecordsByType(String applicationKey, int type,
            final Activity activity, final boolean show) {
        final RecordQueryJob job = new RecordQueryJob(applicationKey, type, RecordQueryJob.JOB_LOAD_RECORD,
                activity, show);
        startJob(job, activity, QUERY_THREAD_NAME);
    }

    /**
     * Uses its own thread name, so a list refresh can run alongside a query job but not alongside
     * another refresh.
     */
    public void queryAllRecords(String applicationKey,
            final Activity activity) {
        final RecordQueryJob job = new RecordQueryJob(applicationKey, RecordQueryJob.JOB_REFRESH_LISTS,
                activity);
        startJob(job, activity, FETCH_ALL_THREAD_NAME);
    }

    /**
     * Starts a job that loads the items of the given categories on a dedicated thread.
     */
    public void queryCategoryItems(String applicationKey, final Activity activity, final LinkedHashMap<Long, Category> allCategories) {
        final RecordQueryJob job = new RecordQueryJob(applicationKey,
                RecordQueryJob.JOB_CATEGORIES, activity, allCategories);
        startJob(job, activity, CATEGORY_ITEM_THREAD_NAME);
    }

    /**
     * Starts each job on a new thread named threadName. If a thread with that name is already
     * running, the new job is only logged and dropped, no progress is shown and the caller gets no
     * sign of it. A non-null activity must be a NabuBaseActivity, because it is cast to show the
     * loading progress before the thread starts.
     */
    private void startJob(RecordQueryJob queryJob, Activity activity, String threadName) {

        if (AndroidUtils.isThreadRunning(threadName)) {
            Log.e(TAG, " isThreadRunning " + queryJob.getJobType());
        } else {
            Thread thread = new Thread(queryJob);
            thread.setName(threadName);
            if (activity != null) {
                ((NabuBaseActivity) activity).showProgress(R.string.Loading);
            }
            thread.start();
        }
    }

    /**
     * The current time formatted by AndroidUtils with the stored context; buildFieldLabel uses it
     * for the timestamp part.
     */
    private String currentTimestamp() {
        return AndroidUtils.formatDateTime(new Date(), context);
    }

    /**
     * Builds a default record name from the template-name style setting. With fieldName "North"
     * and date "D" the results are: style 0 gives the localized Cffe_Field text, then " North, D";
     * style 1 adds ", " and the current timestamp; style 3 uses the timestamp in place of the
     * date; style 2 gives "D, " and the timestamp. Any other style returns an empty string.
     */
    public String buildFieldLabel(String fieldName, String date) {
        int mode = NabuSettingsActivity.getTemplateNameStyle(context);
        StringBuilder buffer = new StringBuilder();

        if (mode == 0) {
            buffer.setLength(0);
            buffer.append(context.getString(R.string.Cffe_Field))
                    .append(SPACE)
                    .append(fieldName)
                    .append(LIST_SEPARATOR)
                    .append(SPACE)
                    .append(date);
        } else if (mode == 1) {
            buffer.setLength(0);
            buffer.append(context.getString(R.string.Cffe_Field))
                    .append(SPACE)
                    .append(fieldName)
                    .append(LIST_SEPARATOR)
                    .append(SPACE)
                    .append(date)
                    .append(LIST_SEPARATOR)
                    .append(SPACE)
                    .append(currentTimestamp());
        } else if (mode == 3) {
            buffer.setLength(0);
            buffer.append(context.getString(R.string.Cffe_Field))
                    .append(SPACE)
                    .append(fieldName)
                    .append(LIST_SEPARATOR)
                    .append(SPACE)
                    .append(currentTimestamp());
        } else if (mode == 2) {
            buffer.setLength(0);
            buffer.append(date)
                    .append(LIST_SEPARATOR)
                    .append(SPACE)
                    .append(currentTimestamp());
        }
        // The buffer is only filled inside a matched branch, so an unknown style comes out as "".
        return buffer.toString();
    }

    /**
     * Builds the FieldView subtree for ra and returns null when ra is null. Every node gets the
     * same fieldValue, categoryId and attributeId. The children are built and populated first, so
     * when the parent is populated, parents such as field types 15 and 19 can already read their
     * children's values.
     */
    public FieldView createFieldView(RecordAttribute ra, int treeLevel,
            int fieldIndex, int fieldSize, String languageCode, NabuBaseActivity activity, String fieldValue, long categoryId, long attributeId) {
        FieldView fieldAtt = null;
        if (ra != null) {
            // fetch the children as a child attribute to a given parent
            List<FieldView> childList = buildChildViews(ra, treeLevel + 1, fieldIndex, fieldSize,
                    languageCode, fieldValue, categoryId, attributeId);
            FieldView parentAtt = new FieldView(ra, childList, treeLevel, fieldIndex,
                    fieldSize, fieldValue, categoryId, attributeId);
            // Replaces the raw key with display text from the store; the details are in
            // populateFieldValue.
            parentAtt = populateFieldValue(parentAtt, languageCode);
            String listId = ra.getValue();
            // Picklist choices are refreshed only for the root, with ra's value as the search
            // text; the child nodes are not refreshed here.
            setPicklistValues(listId, parentAtt);
            fieldAtt = parentAtt;
        }
        return fieldAtt;
    }

    /**
     * Looks up the picklist tied to the field's input type. It then finds the field to fill by
     * parsing the picklist's status as a field type id, and gives that field the matching names
     * and ids. A blank listId sets both arrays to null, which clears the field's choices. When the
     * input field has no list (null or -1), nothing changes.
     */
    public void setPicklistValues(String listId, FieldView parentAtt) {

        long[] ids = null;
        InputField inputField = dataStore.getInputField(parentAtt.getFieldTypeId());
        if (inputField.getListId() != null && inputField.getListId() != -1) {
            Picklist picklist = dataStore.getPicklistById(inputField.getListId());
            // findFieldById searches the current record tree, so the field to fill can sit in any
            // category, not only under parentAtt.
            FieldView field = getFieldById(Long.parseLong(String.valueOf(picklist.getStatus())));
            String[] names = null;
            if (listId != null && listId.trim().length() != 0) {
                PicklistResult picklistResult = dataStore.searchPicklist(inputField.getListId(), listId,
                        false);
                names = picklistResult.getNames();
                ids = picklistResult.getIds();
            }
            if (field != null) {
                field.setNames(names);
                field.setIds(ids);
            }
        }
    }

    /**
     * Builds the child nodes depth first. A child of a node at level L is built with level L+1,
     * because the caller already passes currentLevel one deeper. Each child gets its index among
     * its siblings and the sibling count. Returns null, not an empty list, when ra has no child
     * list.
     */
    private List<FieldView> buildChildViews(RecordAttribute ra, int currentLevel,
            int parIndex, int parSize, String languageCode, String fieldValue, long categoryId, long attributeId) {
        List<FieldView> result = null;
        List<RecordAttribute> inputChildList = ra.getChildren();
        if (inputChildList != null) {
            result = new ArrayList<FieldView>(inputChildList.size());
            int currentIndex = 0;
            int size = inputChildList.size();
            for (RecordAttribute childAtt : inputChildList) {
                List<FieldView> children = buildChildViews(childAtt, currentLevel + 1, currentIndex,
                        size, languageCode, fieldValue, categoryId, attributeId);
                // The grandchildren are built and populated before this node, so
                // populateFieldValue can read them.
                FieldView fieldAtt = new FieldView(childAtt, children, currentLevel,
                        currentIndex,
                        size, fieldValue, categoryId, attributeId);
                fieldAtt = populateFieldValue(fieldAtt, languageCode);
                currentIndex++;
                result.add(fieldAtt);
            }
        }
        return result;
    }

    /**
     * Writes one field back. For a field outside category 6 whose input type is in the listed set,
     * the value also goes to the record's attribute table. For a picklist field, or input type 9,
     * 19 or 6, the stored value becomes the key text. For field type 2, the record's group key and
     * notes are updated. Every field ends with saveRecordValue, whatever its type.
     */
    void saveFieldValue(FieldView field, NabuBaseActivity activity, long recordId) {
        boolean storeDbValue = false;
        int inputType = field.getInputType();
        String value = field.getValue();
        // Category 6 fields never take the attribute-table path, even when their input type is in
        // the list.
        if (field.getCategoryId() != 6
                && (inputType == 1 || inputType == 16 || inputType == 4
                || inputType == 9 || inputType == 19
                || inputType == 2 || inputType == 3
                || inputType == 21 || inputType == 20 || inputType == 15)) {
            storeDbValue = true;
        }
        // A field with a picklist id keeps the choice's key, not its shown label, and setValue
        // makes the in-memory node match what gets stored.
        if (field.getPicklistId() != -1 || inputType == 9
                || inputType == 19 || inputType == 6) {
            value = field.getKeyText();
            field.setText(field.getText()); // the shown name stays when the value becomes the key
            field.setValue(value);
        }

        // Field type 2 holds the record name. The group key comes from the key text of field type
        // 8 in the current tree, parsed the same way as parseRecordKey, where blank gives -1.
        if (field.getFieldTypeId() == 2) {
            // getFieldById(8) is used here without a null check, so the tree must contain a type 8
            // field whenever a type 2 field is saved.
            long fieldId = parseRecordKey(getFieldById(8).getKeyText());
            Record2 record = dataStore.getRecord(field.getRecordKey());
            if (record != null) {
                record.setGroupKey(fieldId);
                if (field.getValue() != null && field.getValue().trim().length() != 0) {
                    record.setNotes(field.getValue());
                } else {
                    // no name given: build a default one from the field and template
                    Field selectedField = dataStore.getField(record.getFieldId());
                    String fieldName = selectedField != null ? selectedField.getName() : "Unknown";
                    String date = activity.getLocalizedName(record.getTemplate()
                            .getNameKey());
                    value = buildFieldLabel(fieldName, date);
                    record.setNotes(value);
                }
                dataStore.saveRecord(record);
            } else {
                Log.e(TAG, "record null during set record name");
            }

        }
        // For input type 2, the analytics event fires only when the new non-blank value differs
        // from the value the field had before, so saving an unchanged value does not count it
        // again.
        if (value != null && value.trim().length() != 0 && inputType == 2) {
            String previousValue = field.getPreviousValue();
            if (previousValue == null || !previousValue.equals(value)) {
                activity.trackAnalytics(R.string.Analytics_Category_New_Entry,
                        R.string.Analytics_Action_New_Notes);
            }
            Log.i(TAG, "storeInputFielDataToRecordAttribute: stInputValue = " + value);
        }
        // Here value is already the key text when the picklist branch above ran, so the attribute
        // table stores keys and not labels.
        if (storeDbValue) {
            dataStore.saveAttributeValue(recordId, field.getFieldTypeId(),
                    value, activity.getUserKey(), true);
        }
        // Runs for every field, including locked ones; the locked flag is handed through to the
        // store.
        dataStore.saveRecordValue(field.getId(), value, field.isLocked());
    }

    /**
     * Saves the subtree in pre-order: each child is saved before its own children, and the node
     * passed in is not saved here.
     */
    private void saveChildFieldValues(FieldView field, NabuBaseActivity activity, long recordId) {
        if (field != null) {
            List<FieldView> childFields = field.getChildren();
            if (childFields != null) {
                for (FieldView childField : childFields) {
                    saveFieldValue(childField, activity, recordId);
                    saveChildFieldValues(childField, activity, recordId);
                }
            }
        }
    }

    /**
     * Saves every top-level field of each category, followed by its descendants. Null category
     * entries are skipped. A null result map stops the loop at the first non-null category, so
     * nothing is saved in that case.
     */
    public void storeCategoryData(List<ViewItem> categoryItems,
            Map<ViewItem, List<FieldView>> result, NabuBaseActivity activity, long recordId) {
        if (categoryItems != null) {
            for (ViewItem item : categoryItems) {
                if (item != null) {
                    if (null != result) {
                        List<FieldView> modifiedList = result.get(item);
                        if (modifiedList != null) {
                            for (final FieldView field : modifiedList) {
                                saveFieldValue(field, activity, recordId);
                                saveChildFieldValues(field, activity, recordId);
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        } else {
            Log.e(TAG, "storeExpendableListDataToDB categoryItems is null ");
        }
    }

    /**
     * Blocks copying the singleton through clone.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Sends the ids to every RecordIdsListener, newest first, on the caller's thread and with the
     * listeners lock held.
     */
    public void notifyIdsLoaded(List<Long> itemIds) {
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                RecordListener listener = listeners.get(i);
                if (listener instanceof RecordIdsListener) {
                    RecordIdsListener rListener = (RecordIdsListener) listener;
                    Log.i(TAG, "sendCloneRecordAttributeListUpdate");
                    rListener.onIdsLoaded(itemIds);
                }
            }
        }
    }

    /**
     * Every RecordResultListener gets the job type and trial flag, newest first.
     */
    public void notifyResult(int type, boolean isTrial) {
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                RecordListener listener = listeners.get(i);
                if (listener instanceof RecordResultListener) {
                    ((RecordResultListener) listener).onResult(type, isTrial);
                }
            }
        }
    }

    /**
     * Unlike the other notify methods, this one stops after the first match, so only the most
     * recently added RecordValueListener hears the change.
     */
    public void notifyValueChanged(long key, String value) {
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                RecordListener listener = listeners.get(i);
                if (listener instanceof RecordValueListener) {
                    RecordValueListener rListener = (RecordValueListener) listener;
                    rListener.onValueChanged(key, value);
                    break;
                }
            }
        }
    }

    /**
     * Calls onTreeLoaded on every RecordTreeListener, newest first.
     */
    public void notifyTreeLoaded() {
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                RecordListener listener = listeners.get(i);
                if (listener instanceof RecordTreeListener) {
                    RecordTreeListener rListener = (RecordTreeListener) listener;
                    rListener.onTreeLoaded();
                }
            }
        }
    }

    /**
     * Returns the live Vector, not a copy; a caller that iterates it should hold its monitor, as
     * the notify methods do.
     */
    public Vector<RecordListener> getListeners() {
        return listeners;
    }

    /**
     * Sets the tree that the find, update and save methods search; it is set together with
     * setCategories.
     */
    public void setRecordsByCategory(HashMap<ViewItem, List<FieldView>> recordsByCategory) {
        this.recordsByCategory = recordsByCategory;
    }

    public HashMap<ViewItem, List<FieldView>> getRecordsByCategory() {
        return recordsByCategory;
    }

    public void setCategories(List<ViewItem> categories) {
        this.categories = categories;
    }

    public List<ViewItem> getCategories() {
        return categories;
    }

    public DataManager getDataStore() {
        return dataStore;
    }

    /**
     * Depth-first search in category order, returning the first match or null when categories is
     * unset. With isPreset false, it matches a node whose id equals attributeKey. With isPreset
     * true, it matches a node whose owner key equals attributeKey and whose field type equals key.
     * For example, setAssetField finds the type 16 child that is owned by the asset field's record
     * key.
     */
    private FieldView findFieldByKey(long attributeKey, boolean isPreset, int key) {
        FieldView field = null;
        if (categories != null) {
            outer: for (ViewItem category : categories) {
                if (category != null) {
                    List<FieldView> fields = recordsByCategory.get(category);
                    for (FieldView item : fields) {
                        long fieldKey = item.getId();
                        boolean isMatched = true;
                        // In preset mode, key is compared with the field type id, and the id check
                        // changes to an owner-key check.
                        if (isPreset) {
                            fieldKey = item.getOwnerKey();
                            isMatched = (key == item.getFieldTypeId());
                        }
                        if (fieldKey == attributeKey && isMatched) {
                            field = item;
                            break outer;
                        } else {// search recursively
                            field = findChildFieldByKey(attributeKey, item, isPreset, key);
                            if (field != null) {
                                break outer;
                            }
                        }
                    }
                }
            }
        }
        return field;
    }

    /**
     * Searches the children of field, then their subtrees. In preset mode, the search below a
     * child switches attributeKey to that child's id, so deeper nodes match when they are owned by
     * their direct parent. Children of the first level still match the original owner key.
     */
    private FieldView findChildFieldByKey(long attributeKey, FieldView field, boolean isPreset,
            int key) {
        FieldView foundField = null;
        List<FieldView> childFields = field.getChildren();
        if (childFields != null) {
            for (FieldView childField : childFields) {
                long fieldKey = childField.getId();
                boolean isMatched = true;
                if (isPreset) {
                    fieldKey = childField.getOwnerKey();
                    isMatched = (key == childField.getFieldTypeId());
                }
                if (fieldKey == attributeKey && isMatched) {
                    return childField;
                } else { // Search recursively
                    // Example: with key K, a child C whose owner key is not K is searched for a
                    // grandchild whose owner key is C.getId() and whose type is key.
                    foundField = findChildFieldByKey(
                            isPreset ? childField.getId() : attributeKey,
                            childField, isPreset, key);
                    if (foundField != null) {
                        break;
                    }
                }
            }
        }
        return foundField;
    }

    /**
     * Finds the first node in the tree, in category order and depth first, whose field type id,
     * not row id, equals attributeID. Returns null when categories or recordsByCategory is unset,
     * or when nothing matches.
     */
    public FieldView findFieldById(long attributeID) {
        FieldView field = null;
        if (categories != null) {
            outer: for (ViewItem category : categories) {
                if (category != null) {
                    if (recordsByCategory != null) {
                        List<FieldView> fields = recordsByCategory.get(category);
                        if (fields != null) {
                            for (FieldView item : fields) {
                                if (item.getFieldTypeId() == attributeID) {
                                    field = item;
                                    break outer;
                                } else {// search recursively
                                    field = findChildFieldById(attributeID, item);
                                    if (null != field) {
                                        break outer;
                                    }
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return field;
    }

    /**
     * Depth-first search limited to item's descendants; item itself is not compared.
     */
    private FieldView findChildFieldById(long attributeID, FieldView item) {
        FieldView field = null;
        List<FieldView> childList = item.getChildren();
        if (childList != null) {
            for (FieldView childItem : childList) {
                if (childItem.getFieldTypeId() == attributeID) {
                    field = childItem;
                    break;
                } else { // Search recursively
                    field = findChildFieldById(attributeID, childItem);
                    if (field != null) {
                        break;
                    }
                }
            }
        }
        return field;
    }

    public FieldView getFieldById(long attributeID) {
        return findFieldById(attributeID);
    }

    public FieldView getFieldByKey(long attributeKey, boolean isPreset, int key) {
        return findFieldByKey(attributeKey, isPreset, key);
    }

    /**
     * Saves the whole current tree under recordId. Call it only after setCategories and
     * setRecordsByCategory.
     */
    public void saveAllCategoryData(NabuBaseActivity activity, long recordId) {
        storeCategoryData(categories, recordsByCategory, activity, recordId);
    }

    /**
     * A null or blank value gives -1, meaning no key; anything else must be a plain number,
     * because the text is not trimmed before parsing. For example, "12" gives 12, "   " gives -1,
     * and " 12" throws NumberFormatException.
     */
    public long parseRecordKey(String value) {
        return value != null && value.trim().length() != 0 ? Long.parseLong(value) : -1;
    }

    /**
     * Returns the position of the last id equal to key, or -1. With ids {5, 7, 5} and key "5" it
     * returns 2. A null array or blank key gives -1, and a non-numeric key throws
     * NumberFormatException.
     */
    public int indexOfKey(long[] pickListIds, String key) {
        int index = 0;
        int matchIndex = -1;
        if (pickListIds != null && key != null && key.trim().length() != 0) {
            long parsedKey = Long.parseLong(key);
            for (long item : pickListIds) {
                if (parsedKey == item) {
                    matchIndex = index;
                }
                index++;
            }
        }
        return matchIndex;
    }

    /**
     * Resolves the display value of the given field from the key it holds.
     */
    public FieldView populateFieldValue(FieldView recordAttribute, String languageCode) {
        // Each branch parses the key text with parseRecordKey and looks up the matching entity.
        // When the key is -1 or no entity is found, the branch usually sets the value to null,
        // which clears any earlier text. The field type ids are tested before the input-type
        // picklist branch, so a field type listed above it never takes that branch. Returns the
        // same object it was given.
        if (recordAttribute != null) {
            String value = null;
            long fieldTypeId = recordAttribute.getFieldTypeId();
            long longValue = -1;
            // Types 8, 7 and 6 show the name of the linked field, farm or client.
            if (fieldTypeId == 8) {
                longValue = parseRecordKey(recordAttribute.getKeyText());
                if (longValue != -1) {
                    Field field = dataStore
                            .getField(longValue);
                    if (field != null) {
                        value = field.getName();
                    }
                }
                recordAttribute.setValue(value);
            } else if (fieldTypeId == 7) {
                longValue = parseRecordKey(recordAttribute.getKeyText());
                if (longValue != -1) {
                    Farm farm = dataStore.getFarm(longValue);
                    if (farm != null) {
                        value = farm.getName();
                    }
                }
                recordAttribute.setValue(value);
            } else if (fieldTypeId == 6) {
                longValue = parseRecordKey(recordAttribute.getKeyText());
                if (longValue != -1) {
                    Client client = dataStore.getClient(longValue);
                    if (client != null) {
                        value = client.getName();
                    }
                }
                recordAttribute.setValue(value);
            } else if (fieldTypeId == 14) {
                longValue = parseRecordKey(recordAttribute.getKeyText());
                if (longValue != -1) {
                    CropSeason cropYear = dataStore
                            .getCropSeason(longValue);
                    if (cropYear != null) {
                        value = dataStore.getCropSeasonLabel(cropYear, languageCode);
                        recordAttribute.setCropId(cropYear.getCropId());
                    }
                }
                recordAttribute.setValue(value);
            } else if (fieldTypeId == 15) {
                longValue = parseRecordKey(recordAttribute.getKeyText());
                String nameKey = null;
                String assetName = null;
                FieldView nameField = findChildFieldById(16, recordAttribute);
                nameKey = nameField.getValue();
                if (longValue != -1) {
                    Asset asset = dataStore.getAsset(longValue);
                    if (asset != null) {
                        assetName = asset.getName();
                        value = nameKey;
                    }
                } else {
                    value = nameKey;
                }
                // When the key is blank, assetName stays null, so the asset field itself shows
                // nothing while its name child keeps its text.
                recordAttribute.setValue(assetName);
                nameField.setValue(value);
                nameField.setDisplayValue(value);
            } else if (fieldTypeId == 19) {
                longValue = parseRecordKey(recordAttribute.getKeyText());
                String nameKey = null;
                FieldView productField = findChildFieldById(46, recordAttribute);
                nameKey = productField.getValue();
                if (longValue != -1) {
                    Operator operator = dataStore.getOperator(longValue);
                    if (operator != null) {
                        value = dataStore.formatOperatorName(operator, null, false);
                    }
                }
                recordAttribute.setValue(value);
                productField.setValue(nameKey);
                productField.setDisplayValue(nameKey);
            } else if (fieldTypeId == 17) {
                longValue = parseRecordKey(recordAttribute.getKeyText());
                if (longValue != -1) {
                    Product product = dataStore.getProduct(longValue);
                    if (product != null) {
                        value = product.getName();
                    }
                }
                recordAttribute.setValue(value);
            } else if (fieldTypeId == 24
                    || fieldTypeId == 22
                            || fieldTypeId == 23
                            || fieldTypeId == 25
                            || fieldTypeId == 69) {
                // Material types 22 to 25 and 69 show the material's name and hand the same yield
                // factor to the rate, unit and total children. The rate child gets the rate unit's
                // symbol and the unit child gets the total unit's symbol. When a material is
                // found, the units from getUnits must be non-null, because getSymbol is called on
                // them.
                longValue = parseRecordKey(recordAttribute.getKeyText());
                if (longValue != -1) {
                    Material material = dataStore.getMaterial(longValue);
                    if (material != null) {
                        value = material.getName();

                        Units rateUnits = dataStore.getUnits(material.getRateUnitId(),
                                languageCode);
                        Units totalUnits = dataStore.getUnits(material.getTotalUnitId(),
                                languageCode);
                        // computeMaterialYield gives the reciprocal of the conversion factor; see
                        // that method for a worked example.
                        double kgHaToliter = computeMaterialYield(material, rateUnits,
                                totalUnits);
                        FieldView rateField = getValueFieldView(recordAttribute);
                        if (null != rateField) {
                            rateField.setUnit(rateUnits.getSymbol());
                            rateField.setAmount(kgHaToliter);
                        }
                        FieldView unitField = getUnitFieldView(recordAttribute);
                        if (null != unitField) {
                            unitField.setUnit(totalUnits.getSymbol());
                            unitField.setAmount(kgHaToliter);
                        }

                        FieldView totalField = getTotalFieldView(recordAttribute);
                        if (null != totalField) {
                            totalField.setAmount(kgHaToliter);
                        }
                    }
                }
                recordAttribute.setValue(value);
            } else if (fieldTypeId == 47) {
                longValue = parseRecordKey(recordAttribute.getKeyText());
                if (longValue != -1) {
                    Crop crop = dataStore.getCrop(longValue, languageCode);
                    if (crop != null) {
                        value = crop.getName();
                    }
                }
                recordAttribute.setValue(value);
            } else if (recordAttribute.getInputType() == 9
                    || recordAttribute.getInputType() == 19) {
                // For any picklist-input field that reaches this branch except field type 1, the
                // value becomes the label of the picklist entry whose key the field holds; a type
                // 1 field is left as it is.
                if (fieldTypeId != 1) {
                    longValue = parseRecordKey(recordAttribute.getKeyText());
                    if (longValue != -1) {
                        Picklist picklist = dataStore.getPicklistByKey(
                                longValue);
                        if (picklist != null) {
                            value = picklist.getLabel();
                        }
                    }
                    recordAttribute.setValue(value);
                }
            } else if (fieldTypeId == 51
                    || fieldTypeId == 52
                    || fieldTypeId == 50) {
                // the factor comes from the crop of the record's crop year
                List<RecordAttribute> cropYearList = dataStore.getRecordAttributes(recordAttribute.getRecordKey(),
                        14L);
                // Types 50 to 52 get no text. Their amount is the crop factor found through the
                // first field-type-14 attribute on the same record, then that attribute's crop
                // season, then the season's crop. Any missing link in that chain leaves the amount
                // at -1.
                RecordAttribute cropYearAttribute = null;
                if (cropYearList != null && cropYearList.size() != 0) {
                    cropYearAttribute = cropYearList.get(0);
                }
                double factor = -1;
                if (cropYearAttribute != null) {
                    long cropSeasonKey = parseRecordKey(cropYearAttribute.getValue());
                    if (cropSeasonKey != -1) {
                        CropSeason cropSeason = dataStore.getCropSeason(cropSeasonKey);
                        if (cropSeason != null) {
                            Crop crop = dataStore.getCrop(cropSeason.getCropId(), languageCode);
                            if (crop != null) {
                                factor = crop.getFactor();
                            }
                        }
                    }
                }
                recordAttribute.setAmount(factor);
            }
        }
        return recordAttribute;
    }

    /**
     * Runs the save as a job under the query thread name, so it is dropped while any open, edit,
     * create or load job is running.
     */
    public void saveFieldsFromActivity(String applicationKey, Activity activity, long recordId) {
        final RecordQueryJob job = new RecordQueryJob(applicationKey, recordId, RecordQueryJob.JOB_SAVE,
                activity, true, false);
        startJob(job, activity, QUERY_THREAD_NAME);
    }

    /**
     * Maps a material field type to the field type of its rate child: 24→56, 22→26, 23→53, 25→59,
     * 69→70. Any other type searches for -1.
     */
    private FieldView getValueFieldView(FieldView recordAttribute) {
        int rateFieldId = -1;
        if (recordAttribute.getFieldTypeId() == 24) {
            rateFieldId = 56;
        } else if (recordAttribute.getFieldTypeId() == 22) {
            rateFieldId = 26;
        } else if (recordAttribute.getFieldTypeId() == 23) {
            rateFieldId = 53;
        } else if (recordAttribute.getFieldTypeId() == 25) {
            rateFieldId = 59;
        } else if(recordAttribute.getFieldTypeId() == 69) {
            rateFieldId = 70;
        }
        return findChildFieldById(rateFieldId, recordAttribute);
    }

    /**
     * Unit-child mapping in the same pattern: 24→57, 22→27, 23→54, 25→60, 69→71.
     */
    private FieldView getUnitFieldView(FieldView recordAttribute) {
        int rateFieldId = -1;
        if (recordAttribute.getFieldTypeId() == 24) {
            rateFieldId = 57;
        } else if (recordAttribute.getFieldTypeId() == 22) {
            rateFieldId = 27;
        } else if (recordAttribute.getFieldTypeId() == 23) {
            rateFieldId = 54;
        } else if (recordAttribute.getFieldTypeId() == 25) {
            rateFieldId = 60;
        } else if(recordAttribute.getFieldTypeId() == 69) {
            rateFieldId = 71;
        }
        return findChildFieldById(rateFieldId, recordAttribute);
    }

    /**
     * Total-child mapping in the same pattern: 24→58, 22→28, 23→55, 25→61, 69→72.
     */
    private FieldView getTotalFieldView(FieldView recordAttribute) {
        int rateFieldId = -1;
        if (recordAttribute.getFieldTypeId() == 24) {
            rateFieldId = 58;
        } else if (recordAttribute.getFieldTypeId() == 22) {
            rateFieldId = 28;
        } else if (recordAttribute.getFieldTypeId() == 23) {
            rateFieldId = 55;
        } else if (recordAttribute.getFieldTypeId() == 25) {
            rateFieldId = 61;
        }
        else if(recordAttribute.getFieldTypeId() == 69) {
            rateFieldId = 72;
        }
        return findChildFieldById(rateFieldId, recordAttribute);
    }

    /**
     * Finds the node with the same rules as findFieldByKey and sets its value. Returns that node,
     * or null when there is no match; a locked node is returned unchanged.
     */
    public FieldView updateField(long fieldId, String value, long attributeId, boolean isPreset,
            int key) {
        FieldView fieldAttribute = getFieldByKey(attributeId, isPreset, key);
        setValueForField(fieldAttribute, fieldId, value);
        return fieldAttribute;
    }

    /**
     * Like updateField, but also sets the unit and amount. Those two are set even when the node is
     * locked, because only setValueForField checks the lock.
     */
    public void updateFieldWithDetails(long fieldId, String value, long attributeId,
            boolean isPreset,
            int key, String unit, double factor) {
        FieldView fieldAttribute = getFieldByKey(attributeId, isPreset, key);
        setValueForField(fieldAttribute, fieldId, value);
        if (null != fieldAttribute) {
            fieldAttribute.setUnit(unit);
            fieldAttribute.setAmount(factor);
        }
    }

    /**
     * Locked nodes keep their value. The display value is the id as text when fieldId is not -1,
     * for example 42 gives "42"; otherwise it is the value itself.
     */
    private void setValueForField(FieldView fieldAttribute, long fieldId, String value) {
        if (fieldAttribute != null && !fieldAttribute.isLocked()) {

            fieldAttribute.setValue(value);
            String dispValue = fieldId != -1 ? String.valueOf(fieldId) : value;
            fieldAttribute.setDisplayValue(dispValue);
            // A dependent field also refreshes its picklist choices, using the new value as the
            // search text.
            if (fieldAttribute.getDependencyId() != -1) { // is a
                // dependent
                // /parent/ child
                if (value != null && value.trim().length() != 0) {
                    // For field type 14, the search text is everything after the first space, so
                    // "A B C" is searched as "B C"; other types use the whole value.
                    if (value.indexOf(SPACE) != -1) {
                        long parsedKey = fieldAttribute.getFieldTypeId();
                        // crop year values: only the part after the first space is looked up
                        if (parsedKey == 14) {
                            value = value.substring(value.indexOf(SPACE) + 1);
                        }
                    }
                }
                setPicklistValues(value, fieldAttribute);
            }
        }
    }

    /**
     * Locks (disables) the field, or with lock false unlocks it for the value that follows.
     */
    public void setFieldEnabled(long attributeID, int pTypeId, boolean isPreset, boolean lock) {
        // A missing field is ignored; setEnabled gets the opposite of lock.
        FieldView fAttribute = findFieldByKey(attributeID, isPreset, pTypeId);
        if (fAttribute != null) {
            fAttribute.setEnabled(!lock);
        }
    }

    /**
     * The name child (type 16) is unlocked and cleared first. Then the field itself, matched by
     * attribute key, gets the asset id and name, or -1 and null when asset is null.
     */
    public void setAssetField(long assetRecordId, Asset asset) {
        String name = null;
        long assetId = -1;
        if (asset != null) {
            name = asset.getName();
            assetId = asset.getId();
        }
        setFieldEnabled(assetRecordId, 16, true, false);
        updateField(-1, null, assetRecordId, true, 16);
        updateField(assetId, name, assetRecordId, false, -1);
    }

    /**
     * Works like setAssetField with the type 46 child, but it also writes the operator's first
     * name into the type 21 child that the operator field's record key owns. A null operator
     * clears all three fields.
     */
    public void setOperatorField(long operatorRecordId, Operator operator) {
        String name = null;
        String firstName = null;
        long operatorId = -1;
        if (operator != null) {
            name = dataStore.formatOperatorName(operator, null, false);
            operatorId = operator.getId();
            firstName = operator.getFirstName();
        }
        setFieldEnabled(operatorRecordId, 46, true, false);
        updateField(-1, null, operatorRecordId, true, 46);
        updateField(operatorId, name, operatorRecordId, false, -1);
        updateField(-1, firstName, operatorRecordId, true,
                21);
    }

    /**
     * The type 18 child is unlocked but not cleared first. The product field gets the product's id
     * and name, and the type 18 child gets the key text of the type 13 field, or null when product
     * is null.
     */
    public void setProductField(long productRecordId, Product product) {
        String name = null;
        String firstName = null;
        long productId = -1;
        if (product != null) {
            name = product.getName();
            productId = product.getId();
            // Reads the key text of whichever type 13 node findFieldById finds first in the
            // current tree.
            firstName = getRecordNameFromField13();
        }
        setFieldEnabled(productRecordId, 18, true, false);
        updateField(productId, name, productRecordId, false, -1);
        updateField(-1, firstName, productRecordId, true,
                18);
    }

    /**
     * Sets the material node itself, matched by its own id, to the material's id and name, or to
     * -1 and null when material is null.
     */
    private void setMaterialField(long materialRecordId, Material material) {
        String name = null;
        long productId = -1;
        if (material != null) {
            productId = material.getId();
            name = material.getName();
        }
        updateField(productId, name, materialRecordId, false, -1);
    }

    /**
     * Sets the unit on the node found with the given isPreset flag, then writes the density as
     * text through a preset lookup with the same key.
     */
    private void setMaterialFieldValue(long materialRecordId, Material material, int key,
            String unit, boolean isPreset) {
        String value = null;
        long productId = -1;
        if (material != null) {
            productId = material.getId();
            value = String.valueOf(material.getDensity());
        }
        FieldView fieldAttribute = getFieldByKey(materialRecordId, isPreset, key);
        if (fieldAttribute != null) {
            fieldAttribute.setUnit(unit);
        }
        updateField(-1, value, materialRecordId, true, key);
    }

    /**
     * Returns true when the string has a non-space character; null counts as blank.
     */
    private boolean isNotBlank(String str) {
        return str != null && str.trim().length() != 0;
    }

    /**
     * A blank value becomes -1, and so does a -1 density or a -1 factor; any of these gives null.
     * Otherwise the result is the rounded value times density times factor, formatted to 3
     * decimals. For example, a rounded value of 10, density 2 and factor 0.25 give 5. A parsed
     * value that is exactly -1 is also treated as missing.
     */
    private String formatComputedValue(String value, double density, double kgHaToliter) {
        double intValue = -1;
        String result = null;
        if (isNotBlank(value)) {
            // The value must be numeric when it is not blank, or parseDouble throws
            // NumberFormatException.
            intValue = Double.parseDouble(value);
        }
        if ((density != -1) && (intValue != -1) && (kgHaToliter != -1)) {
            double dResult = NabuSettingsActivity.roundArea(context, intValue, 3) * density * kgHaToliter;
            result = AndroidUtils.formatDecimal(3, dResult);
        }
        return result;
    }

    /**
     * Takes the material's own conversion factor. When that is 0, it falls back to the delta
     * between the two units, then inverts the result. For example, a factor of 4 gives 0.25. If
     * both are 0, the method returns 0, and a factor of -1 returns -1.
     */
    public static double computeMaterialYield(Material material, Units rateUnits,
            Units totalUnits) {
        double kgHaToliter = -1;
        kgHaToliter = material.getConversionFactor();
        if (kgHaToliter == 0) {
            kgHaToliter = NabuSettingsActivity.computeYieldDelta(rateUnits, totalUnits);
        }
        if (kgHaToliter != 0) {
            kgHaToliter = 1 / kgHaToliter;
        }
        return kgHaToliter;
    }

    /**
     * Refreshes a type 22 material field and its children: rate child 26 gets the rate and rate
     * symbol, total child 28 gets the type 13 key text, and unit child 27 gets the computed amount
     * and total symbol. The purpose child 44 gets the picklist id and its localized label. With a
     * null material, every one of these gets null text, and the factor stays at -1.
     */
    public void updateMaterialFields(long recordKey, Material material,
            Picklist purpose, Units rateUnits, Units totalUnits) {
        String value = null;
        String computedValue = null;
        String purposeText = null;
        String rateText = null;
        String totalText = null;
        long pickKey = -1;
        String recordKeyStr = null;
        double den = -1;
        double kgHaToliter = -1;
        if (material != null) {
            double rate = material.getRate();
            if (rate != -1) {
                value = String.valueOf(rate);
            }
            // den is the rate text converted by parseConvertedValue with the arguments shown;
            // formatComputedValue then uses it as the density.
            den = NabuSettingsActivity.parseConvertedValue(context, 7, value, 2, -1);
            if (purpose != null) {
                pickKey = purpose.getId();
                purposeText = ((NabuApplication) context).getLocalizedLabel(purpose.getLabel());
            }
            if (rateUnits != null) {
                rateText = rateUnits.getSymbol();
            }
            if (totalUnits != null) {
                totalText = totalUnits.getSymbol();
            }
            kgHaToliter = computeMaterialYield(material, rateUnits, totalUnits);
            recordKeyStr = getRecordNameFromField13();
            // computedValue stays null unless the type 13 key text, den and the factor are all
            // set, so the unit child can be cleared even when a material is given.
            computedValue = formatComputedValue(recordKeyStr, den, kgHaToliter);
        }
        // The three children are set enabled before they are written, so the editor shows them as
        // usable after a material is chosen.
        setFieldEnabled(recordKey, 26,
                true, false);
        setFieldEnabled(recordKey, 27, true,
                false);
        setFieldEnabled(recordKey, 28, true,
                false);
        setMaterialField(recordKey, material);
        updateField(pickKey, purposeText, recordKey, true,
                44);

        // All three children get the same yield factor as their amount, matching what
        // populateFieldValue gives them when a record is loaded.
        updateFieldWithDetails(-1, value, recordKey, true,
                26, rateText, kgHaToliter);
        updateFieldWithDetails(-1, recordKeyStr, recordKey, true,
                28, null, kgHaToliter);
        updateFieldWithDetails(-1, computedValue, recordKey, true,
                27, totalText, kgHaToliter);

    }

    /**
     * Same flow as updateMaterialFields, without the purpose, for the type 23 children: rate 53,
     * total 55, unit 54.
     */
    public void updateMaterialGroupOne(long recordKey, Material material, Units rateUnits,
            Units totalUnits) {
        String value = null;
        String computedValue = null;
        String rateText = null;
        String totalText = null;
        String recordKeyStr = null;
        double den = -1;
        double kgHaToliter = -1;
        if (material != null) {
            double rate = material.getRate();
            if (rate != -1) {
                value = String.valueOf(rate);
            }
            den = NabuSettingsActivity.parseConvertedValue(context, 7, value, 2, -1);
            if (rateUnits != null) {
                rateText = rateUnits.getSymbol();
            }
            if (totalUnits != null) {
                totalText = totalUnits.getSymbol();
            }
            kgHaToliter = computeMaterialYield(material, rateUnits, totalUnits);
            recordKeyStr = getRecordNameFromField13();
            computedValue = formatComputedValue(recordKeyStr, den, kgHaToliter);
        }
        setFieldEnabled(recordKey, 53,
                true, false);
        setFieldEnabled(recordKey, 54,
                true, false);
        setFieldEnabled(recordKey, 55, true,
                false);
        setMaterialField(recordKey, material);

        updateFieldWithDetails(-1, value, recordKey, true,
                53, rateText, kgHaToliter);
        updateFieldWithDetails(-1, recordKeyStr, recordKey, true,
                55, null, kgHaToliter);
        updateFieldWithDetails(-1, computedValue, recordKey, true,
                54, totalText, kgHaToliter);

    }

    /**
     * Same flow for the type 24 children: rate 56, total 58, unit 57.
     */
    public void updateMaterialGroupTwo(long recordKey, Material material, Units rateUnits,
            Units totalUnits) {
        String value = null;
        String computedValue = null;
        String rateText = null;
        String totalText = null;
        String recordKeyStr = null;
        double den = -1;
        double kgHaToliter = -1;
        if (material != null) {
            double rate = material.getRate();
            if (rate != -1) {
                value = String.valueOf(rate);
            }
            den = NabuSettingsActivity.parseConvertedValue(context, 7, value, 2, -1);
            if (rateUnits != null) {
                rateText = rateUnits.getSymbol();
            }
            if (totalUnits != null) {
                totalText = totalUnits.getSymbol();
            }
            kgHaToliter = computeMaterialYield(material, rateUnits, totalUnits);
            recordKeyStr = getRecordNameFromField13();
            computedValue = formatComputedValue(recordKeyStr, den, kgHaToliter);
        }
        setFieldEnabled(recordKey, 56, true,
                false);
        setFieldEnabled(recordKey, 57,
                true, false);
        setFieldEnabled(recordKey, 58, true,
                false);
        setMaterialField(recordKey, material);

        updateFieldWithDetails(-1, value, recordKey, true,
                56, rateText, kgHaToliter);
        updateFieldWithDetails(-1, recordKeyStr, recordKey, true,
                58, null, kgHaToliter);
        updateFieldWithDetails(-1, computedValue, recordKey, true,
                57, totalText, kgHaToliter);

    }

    /**
     * Same flow for the type 25 children: rate 59, total 61, unit 60.
     */
    public void updateMaterialGroupThree(long recordKey, Material material, Units rateUnits,
            Units totalUnits) {
        String value = null;
        String computedValue = null;
        String rateText = null;
        String totalText = null;
        String recordKeyStr = null;
        double den = -1;
        double kgHaToliter = -1;
        if (material != null) {
            double rate = material.getRate();
            if (rate != -1) {
                value = String.valueOf(rate);
            }
            den = NabuSettingsActivity.parseConvertedValue(context, 7, value, 2, -1);
            if (rateUnits != null) {
                rateText = rateUnits.getSymbol();
            }
            if (totalUnits != null) {
                totalText = totalUnits.getSymbol();
            }
            kgHaToliter = computeMaterialYield(material, rateUnits, totalUnits);
            recordKeyStr = getRecordNameFromField13();
            computedValue = formatComputedValue(recordKeyStr, den, kgHaToliter);
        }
        setFieldEnabled(recordKey, 59,
                true,
                false);
        setFieldEnabled(recordKey, 60,
                true,
                false);
        setFieldEnabled(recordKey, 61, true,
                false);
        setMaterialField(recordKey, material);

        updateFieldWithDetails(-1, value, recordKey, true,
                59, rateText, kgHaToliter);
        updateFieldWithDetails(-1, recordKeyStr, recordKey, true,
                61, null, kgHaToliter);
        updateFieldWithDetails(-1, computedValue, recordKey, true,
                60, totalText,
                kgHaToliter);

    }

    /**
     * Same flow for the type 69 children: rate 70, total 72, unit 71.
     */
    public void updateMaterialGroupFour(long recordKey, Material material, Units rateUnits,
            Units totalUnits) {
        String value = null;
        String computedValue = null;
        String rateText = null;
        String totalText = null;
        String recordKeyStr = null;
        double den = -1;
        double kgHaToliter = -1;
        if (material != null) {
            double rate = material.getRate();
            if (rate != -1) {
                value = String.valueOf(rate);
            }
            den = NabuSettingsActivity.parseConvertedValue(context, 7, value, 2, -1);
            if (rateUnits != null) {
                rateText = rateUnits.getSymbol();
            }
            if (totalUnits != null) {
                totalText = totalUnits.getSymbol();
            }
            kgHaToliter = computeMaterialYield(material, rateUnits, totalUnits);
            recordKeyStr = getRecordNameFromField13();
            computedValue = formatComputedValue(recordKeyStr, den, kgHaToliter);
        }
        setFieldEnabled(recordKey, 70,
                true, false);
        setFieldEnabled(recordKey, 71,
                true, false);
        setFieldEnabled(recordKey, 72, true,
                false);
        setMaterialField(recordKey, material);

        updateFieldWithDetails(-1, value, recordKey, true,
                70, rateText, kgHaToliter);
        updateFieldWithDetails(-1, recordKeyStr, recordKey, true,
                72, null, kgHaToliter);
        updateFieldWithDetails(-1, computedValue, recordKey, true,
                71, totalText,
                kgHaToliter);

    }

    /**
     * Returns the key text of the first field type 13 node in the tree, or null when there is
     * none; it is not parsed.
     */
    private String getRecordNameFromField13() {
        String recordKeyStr = null;
        FieldView field13 = getFieldById(13);
        if (field13 != null) {
            recordKeyStr = field13.getKeyText();
        }
        return recordKeyStr;
    }

    /**
     * Without a customization the category counts as visible. Otherwise it is hidden when bit 8 of
     * the value TemplateCustomizationFragment writes is clear: "12" is visible (12 & 8 = 8) and
     * "4" is hidden. A non-numeric value throws NumberFormatException.
     */
    public boolean isRecordHidden(long parentKey) {
        boolean isHidden = false;
        TemplateCategoryCustomization customization = dataStore
                .getCategoryCustomization(parentKey,
                        TemplateCustomizationFragment.categoryProperty);
        if (customization != null) {
            int property = Integer.parseInt(customization.getValue());
            isHidden = (property & 8) == 0;
        }
        return isHidden;
    }

    /**
     * Starts a clone job under its own thread name, so a copy can run alongside a query job but
     * not alongside another copy.
     */
    public void queryCopyRecords(String recordName, Activity recordListActivity,
            long fromField2) {
        final RecordQueryJob job = new RecordQueryJob(recordName, fromField2, RecordQueryJob.JOB_CLONE,
                recordListActivity);
        startJob(job, recordListActivity, COPY_TASK_KEY);
    }
}
