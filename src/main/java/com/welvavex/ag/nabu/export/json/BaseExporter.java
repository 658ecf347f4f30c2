/*
 * Shared base for the JSON exporters. The Context constructor fills the database, record manager
 * and sync manager from their singletons. It also provides attribute lookups, picklist resolution
 * and the synced test used before every export. The no-arg constructor leaves all four fields
 * null, so the helpers here depend on the Context constructor.
 */
package com.welvavex.ag.nabu.export.json;

import android.content.Context;

import com.welvavex.ag.nabu.entity.Picklist;
import com.welvavex.ag.nabu.entity.PicklistAttribute;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.record.RecordManager;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.sync.SyncManager;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.NabuApplication;

import java.util.List;

public class BaseExporter {
	protected transient DataManager database = null;
	protected transient RecordManager recordManager = null;
	protected transient SyncManager syncManager = null;
	protected transient Context context = null;

	public BaseExporter() {
		super();
	}
	
	public BaseExporter(Context c) {
		this.context = c;
		this.database = DataManager.getInstance(c);
		this.recordManager = RecordManager.getInstance(c);
		this.syncManager = SyncManager.getInstance(c);
	}

	/**
	 * Walks every cached child without stopping early, so the last match is returned, and null is
	 * returned when there are no children or none match. data itself must be non-null.
	 */
	protected RecordAttribute findLastByType(RecordAttribute data, int type) {
		RecordAttribute result = null;
		List<RecordAttribute> children = data.getCachedChildren();
		if(children != null && children.size() !=0) {
			for (RecordAttribute entry : children) {
				if(entry.getEntryKey() == type) {
					result = entry;
				}
			}
		}
		return result;
	}

	/**
	 * Returns null both when the query gives null and when it gives an empty list.
	 */
	protected RecordAttribute findFirstByType(long recordEntryId, int type) {
		List<RecordAttribute> results = queryByType(recordEntryId, type);
		if(results!=null && results.size()!=0) {
			return results.get(0);	
		}
		return null;
	}
	
	protected List<RecordAttribute> queryByType(long recordEntryId, int type) {
		return database.getRecordAttributesByType(recordEntryId, type);
	}
	
	protected List<RecordAttribute> queryByIds(long recordEntryId, List<Integer> typeIds) {
		return database.getRecordAttributesByIds(recordEntryId, typeIds);
	}
	
	/**
	 * Returns parallel arrays of entry keys and values in query order. For the picklist types, the
	 * stored value is read as a record key and replaced by the translated picklist label, found by
	 * name through NabuApplication, so the context must be that application class.
	 */
	protected PicklistResult buildPicklist(long recordEntryId, List<Integer> typeIds) {
		List<RecordAttribute> result  = queryByIds(recordEntryId, typeIds);
		long[] attrKeys = new long[result.size()];
		String[] attrValues = new String[result.size()];
		int count = 0;
		for (RecordAttribute entry : result) {
			long entryType = entry.getEntryKey();
			String value = entry.getValue();
			attrKeys[count] = entryType;
			// entry types whose stored value is a picklist key
			if(entryType==40|| entryType==41
					|| entryType==39|| entryType==42
					|| entryType==35|| entryType==34) {
				// The value is cleared first, so a key that parses to -1 or names no picklist is
				// exported as null instead of the raw key text.
				long picklistKey = recordManager.parseRecordKey(value);
				value = null;
				if(picklistKey!=-1) {
					Picklist picklist = database.getPicklistByKey(picklistKey);
					if(picklist!=null) {
						value = ((NabuApplication)context).getStringByName(picklist.getLabel());
						if(entryType==34) {
							// wind direction is exported as the picklist's angle attribute
							long angleKey = database.findRecordAttribute(34L,"angle").getKey();
							// If no attribute matches the angle key, the value stays the
							// translated label.
							for (PicklistAttribute attr : picklist.getCachedAttributes()) {
								if(attr.getAttributeInfoKey()==angleKey) {
									value = attr.getValue();
									break;
								}
							}						
						}
					}
				}
			}
			attrValues[count] = value;
			count++;
		}
		PicklistResult result2 = new PicklistResult(attrKeys, attrValues);
		return result2;
	}

	/**
	 * The key check matters because the create methods return -1 on failure. For example,
	 * isSynced(-1, 3) is false, so a failed creation is retried on the next export.
	 */
	public boolean isSynced(long key, int status) {
		// status 3 marks a synced record
		return (status==3 && key!=-1);
	}	
}
