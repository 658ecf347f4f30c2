/*
 * Runs one record task, chosen by a job-type code, and reports the result to the listeners that
 * the RecordManager singleton holds. run() picks the branch from jobType. The branches read
 * templates, template holders or the in-progress and complete record lists, build category filter
 * items, create a record and its attribute rows from a template, load a record's category tree
 * into the manager's cache, clone the last record of a template, or save one. Results leave only
 * through the notify methods, and each one calls just the listeners of its own interface. When an
 * activity was given, its progress dialog is dismissed after the job, even if the job throws.
 */
package com.welvavex.ag.nabu.record;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.entity.Category;
import com.welvavex.ag.nabu.entity.CategoryInputField;
import com.welvavex.ag.nabu.entity.DefaultValue;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.InputField;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.entity.TemplateCategory;
import com.welvavex.ag.nabu.entity.TemplateCategoryCustomization;
import com.welvavex.ag.nabu.fragment.TemplateCustomizationFragment;
import com.welvavex.ag.nabu.record.filter.FilterItem;
import com.welvavex.ag.nabu.record.view.FieldView;
import com.welvavex.ag.nabu.record.view.Record;
import com.welvavex.ag.nabu.record.view.TemplateHolder;
import com.welvavex.ag.nabu.record.view.ViewItem;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.NabuApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class RecordQueryJob implements Runnable {

	private static final String TAG 		= RecordQueryJob.class.getSimpleName();
	private static final String CATEGORY_FIELD_CONDITIONS = "Category_Field_Conditions";

	/**
	 * These codes select the branch in run(). The Context-only constructor leaves jobType at -1,
	 * which matches no case, so run() then only logs.
	 */
	public static final int JOB_OPEN_BY_NAME 	= 0;
	public static final int JOB_CREATE_NEW 		= 1;
	public static final int JOB_LOAD_RECORD 	= 2;
	public static final int JOB_REFRESH_LISTS 	= 3;
	public static final int JOB_LOOKUP_BY_NAME 	= 4;
	public static final int JOB_CATEGORIES		= 5;
	public static final int JOB_CLONE			= 6;
	public static final int JOB_SAVE			= 7;
	
	private String organizationCode								= null;
	private int jobType 										= -1;
	/**
	 * The -1 defaults stay in place unless the chosen constructor sets the id.
	 */
	private long recordId 										= -1;
	private long templateId 									= -1;
	private LinkedHashMap<Long, Category> categoryMap 			= null;
	private NabuBaseActivity activity 							= null;
	private DataManager database 								= null;
	private RecordManager recordManager 						= null;
	private Vector<RecordListener> listeners 					= null;
	/**
	 * When true, loadRecordData rebuilds the category tree from the store even if the manager
	 * already caches one.
	 */
	private boolean forceReload 								= false;
	/**
	 * Read by createChildValues for child attributes. createRecordFromTemplate uses its own
	 * parameter for top-level attributes.
	 */
	private boolean fillDefaults								= false;
	private Context context										= null;
	
	/**
	 * Constructor for open record by name 
	 * @param orgCode - Organization code
	 * @param jobType - Job type
	 * @param activity - Activity
	 */
	public RecordQueryJob(String orgCode, int jobType, Activity activity) {
		// The cast throws ClassCastException unless the activity is a NabuBaseActivity. init()
		// then needs that activity to get the context and manager.
		this.organizationCode = orgCode;
		this.jobType 		  = jobType; 
		this.activity		  = (NabuBaseActivity)activity;
		
		init();
	}
	
	/**
	 * Sets only the manager, store, organization and context, which is what
	 * createRecordFromTemplate reads. The activity and listeners stay null, so the notify methods
	 * and the activity-based paths need one of the other constructors.
	 */
	public RecordQueryJob(String organizationCode, Context applicationContext) {
		this.recordManager 	  = RecordManager.getInstance(applicationContext.getApplicationContext());
		this.database 		  = recordManager.getDataStore();
		this.organizationCode = organizationCode;
		this.context = applicationContext;
	}

	/**
	 * Constructor load record data
	 * @param organizationCode - Organization code
	 * @param recordId - Record ID
	 * @param jobType - Job type
	 * @param activity - Activity
	 * @param forceReload - Force a reload?  If true will go to database directly
	 */
	public RecordQueryJob(String organizationCode, int recordId, int jobType, Activity activity, boolean forceReload) {
		// The int record id is widened into the long field.
		this(organizationCode, jobType, activity);
		this.recordId = recordId;
		this.forceReload = forceReload;
	}
	
	/**
	 * Constructor create new record
	 * @param organizationCode - Organization code
	 * @param templateId - Template ID
	 * @param jobType - Job type
	 * @param activity - Activity
	 */
	public RecordQueryJob(String organizationCode, long templateId, int jobType, Activity activity) {
		this(organizationCode, jobType, activity);
		this.templateId = templateId;
		this.jobType = jobType;
	}
	
	/**
	 * Constructor create new record
	 * @param organizationCode - Organization code
	 * @param templateId - Template ID
	 * @param jobType - Job type
	 * @param activity - Activity
	 */
	public RecordQueryJob(String organizationCode, long templateId, int jobType, Activity activity, boolean forceReload, boolean fillDefaults) {
		this(organizationCode, templateId, jobType, activity);
		this.forceReload = forceReload;
		this.fillDefaults = fillDefaults;
	}
	
	/**
	 * Constructor must fill categoryItems if provided
	 * @param organizationCode - Organization code
	 * @param jobType - Job type
	 * @param activity - Activity
	 * @param categoryMap - Map of categories
	 */
	public RecordQueryJob(String organizationCode, int jobType, Activity activity, LinkedHashMap<Long, Category> categoryMap) {
		// categoryMap is read only by the JOB_CATEGORIES branch, which turns it into filter items.
		this(organizationCode, jobType, activity);
		this.categoryMap = categoryMap;
	}

	/**
	 * The listener vector comes from the manager rather than being created here, so every notify
	 * method reaches the listeners the manager has registered.
	 */
	private void init() {
		this.context = this.activity.getApplicationContext();
		this.recordManager 			= RecordManager.getInstance(this.activity.getApplicationContext());
		this.database   			= recordManager.getDataStore();
		this.listeners 	   			= recordManager.getListeners();
	}

	public int getJobType() {
		return jobType;
	}
	
	@Override
	public void run() {
		try {
			switch(jobType) {
				case RecordQueryJob.JOB_OPEN_BY_NAME: {
					// Fetches all templates for the organization and hands them to data listeners
					// through onItems.
					notifyTemplates(database.getTemplates(this.organizationCode));
					break;
				}
				case RecordQueryJob.JOB_CREATE_NEW: {
					Log.i(TAG, "Record query thread running for create new record");
					// Creates the record with status code 7 and the fillDefaults flag. The
					// returned key, which is -1 when no template matches, is then loaded, so
					// listeners receive the new record's tree.
					long key = createRecordFromTemplate(templateId, this.organizationCode, 
							7, this.fillDefaults);
					
					Log.i(TAG, "createRecordFromTemplate completed");
					loadRecordData(key);
					Log.i(TAG, "loadRecordData completed");
					break;
				}
				case RecordQueryJob.JOB_LOAD_RECORD: {
					Log.i(TAG, "Record query thread running for load record");
					loadRecordData(recordId);
					break;
				}
				case RecordQueryJob.JOB_REFRESH_LISTS: {
					//This should get all the in progress / completed records 
					notifyInProgressAndComplete();
					break;
				}
				case RecordQueryJob.JOB_LOOKUP_BY_NAME: {
					notifyRecordList(database.getTemplateHolders(this.organizationCode));
					break;
				}
				case RecordQueryJob.JOB_CATEGORIES: {
					notifyCategoryItems(buildCategoryItems(categoryMap));
					break;
				}
				case RecordQueryJob.JOB_CLONE: {
					// The clone source is the last record stored for this template. Its key is
					// narrowed to an int, and the clone is named with the localized Clone string.
					Record2 recordTemp = database.getLastRecord(this.templateId, this.organizationCode);
					Integer lastRecordId = null;
					
					if (recordTemp.getKey() != null) {
						lastRecordId = recordTemp.getKey().intValue();
					}
					
					Log.d("test", "last record id is :" + lastRecordId);
					Record2 record = database.cloneRecord(lastRecordId, activity.getString(R.string.Clone));
					// fillRecordValues renames the clone, resets its auto-filled attributes and
					// stores it before data listeners get it.
					notifyRecordLoaded(fillRecordValues(record));
					break;
				}
				case RecordQueryJob.JOB_SAVE: {
					Date currentDate = new Date();
					// Java evaluates the arguments left to right, so saveRecord runs before
					// getLastRecord. Listeners therefore get the save result together with the
					// record as it stands after saving.
					notifyRecordUpdated(database.saveRecord(this.organizationCode, currentDate, this.templateId), 
										database.getLastRecord(this.templateId, this.organizationCode)); 
					break;
				}
			}
			
			
		} finally {
			// The finally block runs on success and on exceptions alike, so a showing progress
			// dialog is always dismissed.
			Log.i(TAG, " Finished Job ID: " + jobType);
			
			if (activity != null) {
				Log.i(TAG, "Record query dialog dismissed");
				activity.dismissProgressDialog();
			}
		}
	}
	
	/**
	 * Clears the changed-value list first, so the resets below start from an empty list. The name
	 * combines the linked field's name, or an empty string when no field is found, with the
	 * template name localized by the activity. The template comes from this.templateId, not from
	 * the record.
	 */
	private Record2 fillRecordValues(Record2 record) {
		record.clearChangedValues();	//clear list of changed values

		Template template = database.getTemplate(this.templateId);
		String templateName = this.activity.getLocalizedName(template.getName());
		Field field = database.getField(record.getFieldId());
		String fieldName = "";
		if (field != null) {
			fieldName = field.getName();
		}
		String name = recordManager.buildFieldLabel(fieldName, templateName);
		
		//find any fields that require auto fill
		record.setName(name);
		List<RecordAttribute> attributes = record.getAttributes();
		
		Iterator<RecordAttribute> it = attributes.iterator();
		
		while (it.hasNext()) {
			RecordAttribute attr = it.next();
			
			fillFieldValue(attr, name, templateName);
		}
		
		// Every attribute is reset before the record itself is stored.
		database.storeRecord(record);
		return record;
	}
	
	/**
	 * Input field id 1 gets the template name, id 2 the record name, and ids 12 and 16 are cleared
	 * to null. Each change is written at once through updateRecordAttribute.
	 */
	private void fillFieldValue(RecordAttribute attr, String name, String templateName) {
		switch (attr.getInputFieldId().intValue()) {
			// template name
			case 1: {
				attr.setValue(templateName);
				database.updateRecordAttribute(attr);
				break;
			}
			// record name
			case 2: {
				attr.setValue(name);
				database.updateRecordAttribute(attr);
				break;
			}
			case 12:
			case 16: {
				attr.setValue((String)null);
				database.updateRecordAttribute(attr);
				break;
			}
		}
		
		// Recursion reaches children at any depth, whether or not the parent matched a case.
		// getChildren() must return a list, not null.
		List<RecordAttribute> children = attr.getChildren();
		
		Iterator<RecordAttribute> it = children.iterator();
		
		while (it.hasNext()) {
			RecordAttribute attribute = it.next();
			fillFieldValue(attribute, name, templateName);
		}
	}

	/**
	 * Returns null, not an empty list, for a null or empty map. The index i follows the
	 * LinkedHashMap's insertion order, so filter positions match the order in which categories
	 * were added.
	 */
	private List<FilterItem> buildCategoryItems(LinkedHashMap<Long, Category> categoryMap) {
		List<FilterItem> items = null;
		if (categoryMap != null && categoryMap.size() != 0) {
			items = new ArrayList<FilterItem>(categoryMap.size());
			int i = 0;
			for (Long key: categoryMap.keySet()) {
				long categoryId = key.longValue();
				Category c = categoryMap.get(key);
				
				String name = this.activity.getLocalizedName(c.getName());
				
				boolean hasChildMinimized = false;
				
				// A stored customization replaces the category's own state. Its value must parse
				// as an integer, or parseInt throws NumberFormatException.
				TemplateCategoryCustomization categoryCust = this.database.getCategoryCustomization(categoryId, TemplateCustomizationFragment.categoryProperty);
				int state = c.getState();
				
				if (categoryCust != null) {
					state = Integer.parseInt(categoryCust.getValue());
				}
				
				// For example, state 0x208 gives forcedOn true and isVisible false. State 0 gives
				// forcedOn false and isVisible true.
				boolean forcedOn = ((state & 0x008) != 0);
				boolean isVisible = ((state & 0x200) == 0);

				// The category id travels as a decimal string reference.
				String sReference = String.valueOf(categoryId);
		        FilterItem filterItem = new FilterItem(name, forcedOn, i, sReference, hasChildMinimized, isVisible);
		        items.add(filterItem);
		        i++;
			}
		} else {
			Log.i(TAG, "getCategoryItems - categoryMap is null or empty");
		}
		
	    return items;
	}
	
	private void notifyInProgressAndComplete() {
		// Both lists are read before the listener lock is taken, so the database reads do not hold
		// that lock. Either list may be null when the store returns null.
		List<Record> inProgressItems = buildInProgressRecords();
		List<Record> completeItems 	 = buildCompleteRecords();
		
		synchronized (this.listeners) {
	        for (RecordListener listener: this.listeners) {
	        	if (listener instanceof RecordDataListener) {
	        		((RecordDataListener)listener).onViews(inProgressItems, completeItems);
	        	}
	        }
	    }
	}

	/**
	 * Returns null when the store returns null. Each record must have a non-null key, status,
	 * template id and template, or unboxing throws.
	 */
	private List<Record> buildInProgressRecords() {
		List<Record> inProgress = null;        
        List<Record2> inProgressRecords = database.getInProgressRecords(this.organizationCode);
        
        if (inProgressRecords == null) {
        	Log.e(TAG, "inProgressRecord is null");
        } else {
        	inProgress = new ArrayList<Record>(inProgressRecords.size());
        	
        	Iterator<Record2> it = inProgressRecords.iterator();
    		while (it.hasNext()) {
    			Record2 recordView = it.next();
    			
    			String name = recordView.getName();
    			Record r = new Record(name, recordView.getDate(), recordView.getKey().longValue(),
    					recordView.getStatus().intValue(), recordView.getTemplateId().longValue(), 
    					recordView.getTemplate().getIcon());

    			inProgress.add(r);
    		}
        }
        
        return inProgress;
	}
	
	/**
	 * Same conversion as buildInProgressRecords, applied to completed records.
	 */
	private List<Record> buildCompleteRecords() {
		List<Record> complete = null;
		List<Record2> completeRecords = database.getCompleteRecords(this.organizationCode);
		
		if (completeRecords == null) {
        	Log.e(TAG, "completeRecord is null");
        } else {
        	complete = new ArrayList<Record>(completeRecords.size());
        	
	        Iterator<Record2> it = completeRecords.iterator();
	        while (it.hasNext()) {
	        	Record2 recordData = it.next();
	        	Record r = new Record(recordData.getName(), recordData.getDate(), recordData.getKey().longValue(), 
	    				recordData.getStatus().intValue(), recordData.getTemplateId().longValue(), recordData.getTemplate().getIcon());	        	

	        	complete.add(r);
	        }
        }
		
		return complete;
	}
	
	private void notifyTemplates(List<Template> templateList) {
		// Holding the vector's own lock blocks its synchronized add and remove for the whole loop.
		// The for-each iterator therefore sees no concurrent change.
		synchronized (this.listeners) {
	        for (RecordListener listener: this.listeners) {
	        	if (listener instanceof RecordDataListener) {
	        		((RecordDataListener)listener).onItems(templateList);
	        	}
	        } 
	    }
	}
	
	private void notifyRecordList(List<TemplateHolder> templateItems) {
		synchronized (this.listeners) {
	        for (RecordListener listener: this.listeners) {
	        	if (listener instanceof RecordDataListener) {
	        		((RecordDataListener)listener).onOptions(templateItems);
	        	}
	        }
	    }
	}
	
	/**
	 * Only RecordTreeListener instances receive the category tree and field map, together with the
	 * record id.
	 */
	private void notifyFieldsLoaded(List<ViewItem> mTreeItems, HashMap<ViewItem, List<FieldView>> mFieldsMapped, long recordID) {
		synchronized (this.listeners) {
	        for (RecordListener listener: this.listeners) {
	        	if (listener instanceof RecordTreeListener) {
	        		((RecordTreeListener)listener).onTreeUpdated(mTreeItems, mFieldsMapped, recordID);
	        	}
	        }
	    }
	}
	
	/**
	 * FilterListener instances get the items, which may be null when the category map was empty.
	 */
	private void notifyCategoryItems(List<FilterItem> categoryItems) { 
		synchronized (this.listeners) {
	        for (RecordListener listener: this.listeners) {
	        	if (listener instanceof FilterListener) {
	        		((FilterListener)listener).onFiltersChanged(categoryItems);
	        	}
	        }
	    }
	}
	
	/**
	 * Passes the save result code and the record read after the save.
	 */
	private void notifyRecordUpdated(int result, Record2 record) {
		synchronized (this.listeners) {
	        for (RecordListener listener: this.listeners) {
	        	if (listener instanceof RecordDataListener) {
	        		((RecordDataListener)listener).onRecordItem(result, record);
	        	}
	        }
	    }
	}
	
	private void notifyRecordLoaded(Record2 record) {
		synchronized (this.listeners) {
	        for (RecordListener listener: this.listeners) {
	        	if (listener instanceof RecordDataListener) {
	        		((RecordDataListener)listener).onRecord(record);
	        	}
	        }
	    }
	}
	
	/**
	 * Create a new record. Also assigns default values as available to the new record.
	 */
	public long createRecordFromTemplate(long templateId, String orgCode, int status, boolean fillDefaults) {
		// The start date and the in-progress date share one Date instance, so they are equal. A
		// new record starts unsynced.
		Record2 record = new Record2();
		Date date = new Date();
		record.setStartDate(date);
		record.setInProgressDate(date);
		
		record.setOrganizationCode(orgCode);
		record.setStatus(status);
		record.setSynced(false);
        
		Template template = database.getTemplate(templateId);
		String templateName = null;
		
		// With no template, nothing is stored and -1 is returned.
		if (template != null) {
			// The template name is localized only when the context is a NabuApplication. Otherwise
			// templateName stays null and is stored as null below.
			if (this.context instanceof NabuApplication) {
				templateName = ((NabuApplication)this.context).getLocalizedName(template.getName());
			}
			
			record.setTemplateId(template.getId());
			
			// Stores the template name as the template's default for input field id 1.
			database.setDefaultValue(templateId, 1L, templateName, orgCode, true);
			
        	//look for the attribute for Location Type
			DefaultValue defaultLocation = database.getDefaultValue(templateId, 8L, orgCode, true);
        	
			Field field = null;
			
        	// A blank or whitespace-only default skips the field lookup. The returned DefaultValue
        	// itself is dereferenced, so the store must not return null.
        	if (defaultLocation.getValue() != null && defaultLocation.getValue().trim().length() != 0) {
        		field = database.getField(recordManager.parseRecordKey(defaultLocation.getValue()));
        	}
        	
        	// Without a matching field, the name uses the localized unknown string and the
        	// record's field id stays -1.
        	String locationName = this.context.getString(R.string.unknown);
        	long fieldPolygonId = -1;
        	if (field != null) {
        		locationName = field.getName();
        		fieldPolygonId = field.getId().longValue();
        		
        		// The area default for input field id 13 is 0.0 when the field has no area.
        		String areaAmount = String.valueOf(0.0);
        		if (field.getArea() != null) {
        			areaAmount = String.valueOf(field.getArea().doubleValue());
				}
        		
        		database.setDefaultValue(templateId, 13L, areaAmount, orgCode, true);
        	}
			
			// The same built label becomes the default for input field id 2 and the record's own
			// name.
			String name = recordManager.buildFieldLabel(locationName, templateName);
			database.setDefaultValue(templateId, 2L, name, orgCode, true);
			
			record.setName(name);
			record.setFieldId(Long.valueOf(fieldPolygonId));
			
			// The record is stored first because the attribute rows below need its generated id.
			long recordId = database.storeRecord(record);
			
			//now add all the fields that we need...
			List<TemplateCategory> categories = database.getTemplateCategoryForOrg(templateId, orgCode);
			
			if (categories == null) {
				Log.i(TAG, "getTemplateCategoryForOrg  return is null");
			} else {	//if template category found
				Iterator<TemplateCategory> it = categories.iterator();
		    	
		    	while (it.hasNext()) {
		    		TemplateCategory tc = it.next();
		    		
		    		long tcId = tc.getId();
		    		
		    		List<CategoryInputField> inputFields = database.getCategoryInputFields(tcId);
		    		Iterator<CategoryInputField> itFields = inputFields.iterator();
		    		
		    		while (itFields.hasNext()) {
		    			CategoryInputField inputField = itFields.next();
		    			
		    			InputField field1 = inputField.getInputField();
		    			
		    			String valueDefault = null;
		    			
		    			// Defaults are looked up only when fillDefaults is true and the input
		    			// field is not one of the ids listed in isSpecialField. Otherwise the
		    			// attribute starts with a null value.
		    			if (fillDefaults == true) {
		    				if (isSpecialField(field1.getId().longValue()) == false) {
		    					DefaultValue value = database.getDefaultValue(templateId, field1.getId().longValue(), orgCode, true); 
			    				valueDefault = value.getValue();
		    				}
		    			}
		    			
		    			createFieldValue(field1, recordId, valueDefault);
		    		}
		    	}
			}
			
			return recordId;
		} else {
			Log.e(TAG, "no template found for id:" + templateId);
			return -1;
		}
	}
	
	/**
	 * Returns true if the field is autofill or calculated, false otherwise
	 * @param inputFieldId - Input field ID
	 */
	private boolean isSpecialField(long inputFieldId) {
		// Returns true for exactly eight ids. For example, 17 returns true and 18 returns false.
		if (inputFieldId == 19L || 
    		inputFieldId == 17L ||
    		inputFieldId == 15L ||
    		inputFieldId == 22L ||
    		inputFieldId == 23L ||
    		inputFieldId == 24L ||
    		inputFieldId == 25L ||
    		inputFieldId == 69L) {			
			//these are autofill / default inputFieldIds that we need to make sure we do not have default values for
		return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Inserts one attribute for the input field and then, recursively, one for each of its
	 * descendants. Returns the new attribute's id, which children use as their parent.
	 */
	private long createFieldValue(InputField inputField, long recordId, String defaultValue) {
    	
    	
    	RecordAttribute attr = new RecordAttribute();
    	attr.setInputFieldId(inputField.getId());

    	attr.setValue(defaultValue);
    	attr.setRecordId(Long.valueOf(recordId));
    	long attrId = database.insertRecordAttribute(attr);

    	createChildValues(inputField, recordId, attrId);
    	return attrId;     
	};
	
	
	/**
	 * Each child is inserted first and then linked to parentId, so the row exists before
	 * setParentAttribute runs. For example, a field with two children causes three inserts and two
	 * links, both to the parent's id. Child defaults use this.fillDefaults, this.templateId and
	 * this.organizationCode, and children are not filtered through isSpecialField.
	 */
	private void createChildValues(InputField inputField, long recordId, long parentId) { 
		List<InputField> children = inputField.getChildren();
		
		if (children != null && children.size() > 0) {
			Iterator<InputField> it = children.iterator();
			while(it.hasNext()) {
				InputField childField = it.next();
				
				String value = null;
				if (fillDefaults) {
					DefaultValue v = database.getDefaultValue(this.templateId, childField.getId().longValue(), this.organizationCode, true);
					value = v.getValue();
				}
				
				long attrId = createFieldValue(childField, recordId, value);
				database.setParentAttribute(attrId, parentId);
			}
		}		
	}
	
	/**
	 * An unknown record id only logs, and listeners are not notified.
	 */
	private void loadRecordData(long recordId) {
		Record2 record = database.getRecord(recordId);
		if (record == null) {
			Log.e(TAG, "No such record id:" + recordId);
		} else {
			try {
				
				// Rebuilds when forced or when either cached part is missing. Otherwise the cached
				// tree is reused as it is.
				if (forceReload == true || 
						recordManager.getCategories() == null || 
						recordManager.getRecordsByCategory() == null) {
					long templateId = record.getTemplateId();
					String orgCode = record.getOrganizationCode();
			
					java.util.List<TemplateCategory> categories = database.getTemplateCategoryForOrg(templateId, orgCode);
			    	if (categories == null) {
			    		Log.i(TAG, "getTemplateCategoryForOrg  return is null");
			    		// Returning here still runs the finally block, so listeners receive
			    		// whatever the manager already caches.
			    		return;
			    	}
		    		
		    		/*
					 * mTreeItems holds the parent categories.
					 */
		    		List<ViewItem> mTreeItems = new ArrayList<ViewItem>(categories.size());
		    		
					
					//each entry will be list of fields to display
		    		HashMap<ViewItem, List<FieldView>> mFieldsMapped = new HashMap<ViewItem, List<FieldView>>(categories.size());
		    		
		    		//all fields that contain a value for the record
		    		List<FieldView> updatedFields = new ArrayList<FieldView>();
		    		
			    	Iterator<TemplateCategory> it = categories.iterator();
			    	
			    	while (it.hasNext()) {
			    		TemplateCategory tc = it.next();
			    		Category category = tc.getCategory();
			    		
			    		long categoryId = category.getId();
			    		long tcId = tc.getId();
			    		
			    		// Hidden template categories get no tree item and no field views.
			    		if (recordManager.isRecordHidden(tcId) == false) {
			    			List<CategoryInputField> inputFields = database.getCategoryInputFields(tcId);
				    		Iterator<CategoryInputField> itFields = inputFields.iterator();
				    		
				    		List<FieldView> views = new ArrayList<FieldView>();
				    		
				    		while (itFields.hasNext()) {
				    			CategoryInputField inputField = itFields.next();
				    			
				    			InputField field = inputField.getInputField();
				    			
				    			List<RecordAttribute> attributes = database.getRecordAttributes(recordId, field.getId());
				    			
				    			Iterator<RecordAttribute> attrIter = attributes.iterator();
				    			
				    			// cntr numbers each attribute within its input field, out of
				    			// attrSize. For example, a field with three attributes yields
				    			// positions 0, 1 and 2 of 3.
				    			int cntr = 0;
				    			int attrSize = attributes.size();
				    			
				    			while (attrIter.hasNext()) {
				    				RecordAttribute attr = attrIter.next();
				    				
				    				attr.getValues();
				    				
				    				// The template default for the field is passed to
				    				// createFieldView. That default is read from the record's
				    				// template, not this.templateId.
				    				DefaultValue defaultVal = database.getDefaultValue(templateId, field.getId().longValue(), orgCode, true);
				    				
				    				FieldView fv = recordManager.createFieldView(attr, 1, cntr, attrSize, orgCode, this.activity, defaultVal.getValue(), category.getId().longValue(), templateId);
				    				cntr++;
				    				FieldView fv2 = recordManager.populateFieldValue(fv, orgCode);
				    				
				    				views.add(fv2);
				    				
				    				// A valueIndex other than -1 marks a view holding a value.
				    				// Only those views are saved after the cache is set.
				    				if (fv2.getValueIndex() != -1) {
				    					updatedFields.add(fv2);
				    				}
				    			}
				    		}
				    		
				    		String catIfc = category.getName();
							// The count given to the tree item is the number of category input
							// fields, not the number of views built.
							ViewItem ti2 = new ViewItem(category.getName(), inputFields.size(), categoryId, catIfc);
							
							mFieldsMapped.put(ti2, views);
							mTreeItems.add(ti2);
			    		}
			    	}
			    	
			    	// The manager's cache is replaced before the values are saved, and the finally
			    	// block reads this cache back for the listeners.
			    	recordManager.setRecordsByCategory(mFieldsMapped);
			    	recordManager.setCategories(mTreeItems);
			    	
			    	saveFieldValues(updatedFields, recordId);
				} else {
					Log.i(TAG, " Get old data from cache:" + forceReload);
				}
			} finally {
				//always hand the current tree and fields to the listeners
				notifyFieldsLoaded(recordManager.getCategories(), recordManager.getRecordsByCategory(), recordId);
			}
		}
		
		
	}
	
	
	/**
	 * Saves the collected views one by one, in the order they were built, through the manager and
	 * this job's activity.
	 */
	private void saveFieldValues(List<FieldView> updatedFields, long recordId) {
		Iterator<FieldView> fIt = updatedFields.iterator();
		
		while (fIt.hasNext()) {
			FieldView fv = fIt.next();
			recordManager.saveFieldValue(fv, this.activity, recordId);
		}
	}

	

}
