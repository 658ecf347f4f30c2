package com.welvavex.ag.nabu.record;

import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.record.view.FieldView;
import com.welvavex.ag.nabu.record.view.ViewItem;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Inserts a record into an existing form.
 */
public class RecordInsertThread extends Thread {
	/** Records to add to the view */
	private List<FieldView> records = null;

	/** Flag that indicates we want to duplicate the record's tree */
	private boolean cloneFlag = false;

	/**
	 * Flag that tells if only the top level item should be cloned or not.
	 */
	final boolean cloneChildren = false;

	private List<ViewItem> viewList;

	private Map<ViewItem, List<FieldView>> viewMap;

	private final RecordManager manager;

	private NabuBaseActivity activity;

	/** Number of times to replicate the record added */
	private int depth = 0;

	/** The ID's we've added if we're appending multiple modules */
	private List<Long> insertedIds = null;

	/** Entity attribute ID handed to the inserted records; always -1. */
	final long parentId = -1;

	/***
	 * <p>
	 * Used for doing a single insert.
	 * 
	 * @param activity
	 *                Context that spawned this thread.
	 * @param cloneFlag
	 *                Indicates if we're to clone children records.
	 * @param manager
	 *                The manager holding the record views.
	 * @param records
	 *                The records to insert.
	 */
	public RecordInsertThread(NabuBaseActivity activity, boolean cloneFlag, final RecordManager manager, final FieldView... records) {
		this.manager = manager;
		viewMap = manager.getRecordsByCategory();
		viewList = manager.getCategories();
		this.cloneFlag = cloneFlag;
		this.records = Arrays.asList(records);
		this.activity = activity;
	}

	/***
	 * <p>
	 * Used for doing multiple inserts, ex. create multiple empty modules.
	 * 
	 * @param activity
	 *                Context that spawned this thread.
	 * @param entityId
	 *                Entity ID of the parent.
	 * @param cloneFlag
	 *                Indicates if we're to clone children records.
	 * @param manager
	 *                The manager holding the record views.
	 * @param depth
	 *                The number of times to replicate the records.
	 * @param records
	 *                The records to insert.
	 */
	public RecordInsertThread(NabuBaseActivity activity, long entityId, boolean cloneFlag, final RecordManager manager, int depth, final FieldView... records) {
		this(activity, cloneFlag, manager, records);
		this.depth = depth;
	}

	@Override
	public void run() {
		// With depth 0 each record is inserted once and the manager gets the position of the last
		// insert. Any other depth takes the replicate branch and reports the new keys instead.
		if (depth == 0) {
			int key = 0;
			try {
				for (FieldView record : records) {
					key = insertRecord(record.getFieldTypeId(), record.getItemId(), cloneTree(record, cloneFlag), null, parentId);
				}
			} finally {
				// This runs in finally, so the manager is told even when an insert throws. Key
				// then holds the position from the last insert that completed, or 0 if none did.
				manager.notifyResult(key, false);
			}
		} else {
			try {
				// A negative depth makes this constructor throw IllegalArgumentException, and the
				// manager is then notified with a null list.
				insertedIds = new ArrayList<Long>(depth);
				for (int i = 0; i < depth; i++) {
					for (FieldView record : records) {
						RecordAttribute top = cloneTree(record, cloneFlag);
						// The key is recorded before the view insert, so it is listed even if that
						// insert then throws.
						insertedIds.add(top.getKey());
						insertRecord(record.getFieldTypeId(), record.getItemId(), top, null, parentId);
					}
				}
			} finally {
				manager.notifyIdsLoaded(insertedIds);
			}
		}
	}

	/**
	 * Saves a copy of the record attribute and, recursively, of its children.
	 * <p>
	 * When not cloning, each copied child is linked to the copied parent.
	 * 
	 * @param record
	 *                The source record attribute.
	 * @param cloneFlag
	 *                Indicates if the parent key is copied as well.
	 * @return The duplicated record attribute.
	 */
	private RecordAttribute cloneTree(final FieldView record, boolean cloneFlag) {
		final DataManager dataStore = manager.getDataStore();

		final RecordAttribute duplicate = new RecordAttribute();
		duplicate.setEntryKey(Long.valueOf(record.getFieldTypeId()));
		if (cloneFlag) {
			duplicate.setParentKey(Long.valueOf(record.getOwnerKey()));
		}
		duplicate.setRecordKey(Long.valueOf(record.getRecordKey()));
		// The store insert must come before the child loop, because the key it returns is what
		// each copied child is linked to.
		final long parentKey = dataStore.insertRecordAttribute(duplicate);

		final List<FieldView> recChildren = record.getChildren();
		// A null child list ends the recursion, and an empty one does the same.
		if (recChildren != null) {
			for (FieldView child : recChildren) {
				// Iterate through all the children and add them to the parent
				RecordAttribute newChild = cloneTree(child, cloneFlag);
				// Children are linked to the new parent only when cloneFlag is off. With it on,
				// each copy keeps its source definition ID as its parent key instead.
				if (!cloneFlag) {
					dataStore.linkRecordAttribute(newChild.getKey().longValue(), parentKey);
				}
			}
		}
		return duplicate;
	}

	/**
	 * Finds the specific record, and the associate parent.
	 * 
	 * @param recordId
	 *                Record being added.
	 * @param parentId
	 *                ID of the parent element.
	 * @param attribute
	 *                New record attribute value to add to the view.
	 * @param itemName
	 *                The new/updated value of the element.
	 * @return The position of the inserted record.
	 */
	private int insertRecord(final long recordId, final long parentId, final RecordAttribute attribute, final String itemName, final long entityAttrId) {
		// The one-element array lets the recursive insertIntoList hand back a position alongside
		// its boolean result.
		final int[] key = new int[] { 0 };

		// Categories are scanned in order and the first list that takes the record stops the
		// search. Null categories are skipped, and 0 is returned if nothing matches.
		for (ViewItem view : viewList) {
			if (view == null) {
				continue;
			}

			// Every non-null category needs a list in viewMap, since insertIntoList reads its size
			// without a null check.
			final List<FieldView> items = viewMap.get(view);
			if (insertIntoList(items, recordId, parentId, attribute, key, itemName, entityAttrId)) {
				break;
			}
		}
		return key[0];

	}

	/**
	 * Looks for the given record Id, if found we add the record attribute to the list.
	 * 
	 * @param elements
	 *                The list of elements to check.
	 * @param recordId
	 *                The item id being added.
	 * @param parentId
	 *                ID of the parent element.
	 * @param attribute
	 *                The new record attribute to add to the view.
	 * @param key
	 *                Receives the position of the inserted record.
	 * @param itemName
	 *                The name of the selected item.
	 * @return <code>true</code> if the record was found.
	 */
	private boolean insertIntoList(final List<FieldView> elements, final long recordId, final long parentId, final RecordAttribute attribute, final int[] key, final String itemName, final long entityAttrId) {
		boolean rc = false;
		int count = elements.size();

		// Scanning from the end finds the last view with a matching entity ID, so the copy goes
		// right after the latest one.
		for (int i = count - 1; i >= 0; i--) {
			FieldView field = elements.get(i);
			if (field.getFieldTypeId() == recordId) {
				int section = field.getLevel();
				int row = field.getRow();
				int column = field.getColumn();
				// The copy sits one row and one column past the match. For example, a match at row
				// 2, column 3 gives row 3, column 4, and the match's column becomes 4, which is
				// also the returned position.
				FieldView inserted = manager.createFieldView(attribute, section, row + 1, column + 1, activity.getDefaultName(), activity, itemName, field.getCategoryId(), entityAttrId);
				if (i == count - 1) {
					elements.add(inserted);
				} else {
					elements.add(i + 1, inserted);
				}
				field.setColumn(column + 1);
				key[0] = column + 1;
				rc = true;
				break;
			} else {
				// Check if this is the parent element
				final List<FieldView> parent = field.getChildren();
				for (int j = parent.size() - 1; j >= 0; j--) {
					FieldView child = parent.get(j);
					// Only a child matching the record under a field matching the parent gets the
					// copy. Every other child is searched recursively, so children lists must not
					// be null.
					if (field.getFieldTypeId() != parentId || child.getFieldTypeId() != recordId) {
						rc = insertIntoList(child.getChildren(), recordId, parentId, attribute, key, itemName, entityAttrId);
						if (rc) {
							return true;
						}
					} else {
						int section = child.getLevel();
						int row = child.getRow();
						int column = child.getColumn();
						FieldView inserted = manager.createFieldView(attribute, section, row, column, activity.getDefaultName(), activity, itemName, child.getCategoryId(), entityAttrId);
						// Here the copy takes the child's own cell and is appended to the parent's
						// children. The returned position is the new last index.
						parent.add(inserted);
						key[0] = parent.size() - 1;
						return true;
					}
				}

			}
		}
		return rc;
	}
}
