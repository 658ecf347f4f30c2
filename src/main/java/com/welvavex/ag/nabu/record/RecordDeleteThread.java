/*
 * Deletes record attributes from the data store on a background thread and removes the matching
 * views from the manager's in-memory category tree. Each constructor captures the manager's
 * category list and its per-category view map. run then handles every record in two steps:
 * deleteRecord deletes the attribute and its descendants in the store, and
 * removeRecord/removeFromList removes the view from the tree. A repeatCount of zero means one pass
 * with a count check; any other value repeats the whole list that many times. The manager is given
 * the last position and the completion flag in a finally block, so it is notified even when a step
 * throws.
 */
package com.welvavex.ag.nabu.record;

import com.welvavex.ag.nabu.record.view.FieldView;
import com.welvavex.ag.nabu.record.view.ViewItem;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RecordDeleteThread extends Thread {
	private List<FieldView> records;
	/**
	 * Zero selects the single pass; a positive value gives that many full passes over records.
	 */
	private int repeatCount = 0;
	private final RecordManager manager;
	private List<ViewItem> viewList;
	/**
	 * Lists fetched from this map are edited in place when views are removed.
	 */
	private Map<ViewItem, List<FieldView>> viewMap;
	private boolean completed = false;
	
	public RecordDeleteThread(final RecordManager manager) {
		this.manager = manager;
		viewMap = manager.getRecordsByCategory();
		viewList = manager.getCategories();
	}

	public RecordDeleteThread(final RecordManager manager, final FieldView... records) {
		this(manager);
		this.records = Arrays.asList(records);
	}

	public RecordDeleteThread(final RecordManager manager, final int repeatCount, final FieldView... records) {
		this(manager);
		this.records = Arrays.asList(records);
		this.repeatCount = repeatCount;
	}

	public RecordDeleteThread(final RecordManager manager, final int repeatCount, final List<FieldView> records) {
		this(manager);
		this.records = records;
		this.repeatCount = repeatCount;
	}

	@Override
	public void run() {
		// Holds the position of the last removed record; it stays 0 if records is empty.
		int key = 0;
		if (repeatCount == 0) {
			try {
				long count = 0;
				for (FieldView record : records) {
					String text = record.getValue();
					// Entity IDs 9 and 10 carry a numeric count value
					if ((record.getFieldTypeId() == 9L || record.getFieldTypeId() == 10L) && text != null && text.trim().length() != 0) {
						// Running absolute difference of the numeric values: "5" then "3" gives 5,
						// then 2, so completed is set. "4" then "4" ends at 0, so it is not. A
						// non-numeric value throws, and the finally block reports false.
						count = Math.abs(count - Long.parseLong(text));
					}
					deleteRecord(record);
					key = removeRecord(record.getId());
				}
				if (count != 0) {
					completed = true;
				}
			} finally {
				manager.notifyResult(key, completed);				
			}
		} else {
			try {
				for (int i = 0; i < repeatCount; i++) {
					for (FieldView record : records) {
						deleteRecord(record);
						key = removeRecord(record.getId());
					}
				}
				// The repeat branch counts as complete whenever every pass finishes without
				// throwing.
				completed = true;
			} finally {
				manager.notifyResult(key, completed);				
			}
		}
	}

	/**
	 * Recursively deletes the child nodes of the specified record.
	 * 
	 * @param record
	 *            Top-level record to drill down on.
	 */
	private void deleteRecord(final FieldView record) {
		// The parent is deleted before its children, and the child list must not be null for the
		// recursion.
		manager.getDataStore().deleteRecordAttribute(record.getId());

		List<FieldView> attributes = record.getChildren();
		for (FieldView attribute : attributes) {
			deleteRecord(attribute);
		}
	}

	/**
	 * Removes a record from the tree of its category.
	 * 
	 * @param attributeId
	 *            Key of the record being removed.
	 * @return The position of the removed record.
	 */
	private int removeRecord(final long attributeId) {
		// A one-element array lets the recursive search hand back a position as well as its
		// boolean result.
		int[] key = new int[] { 0 };

		for (ViewItem view : viewList) {
			if (view == null) {
				continue;
			}
			List<FieldView> items = viewMap.get(view);
			if (removeFromList(null, items, attributeId, key)) {
				// The search stops at the first category whose tree handled the id.
				break;
			}
		}
		return key[0];
	}

	private boolean removeFromList(final FieldView parentView, final List<FieldView> elements, final long attributeId, final int[] key) {
		boolean rc = false;
		if (elements != null) {
			int count = elements.size();
	
			// The list is scanned from the end, so the last match is removed first.
			for (int i = count - 1; i >= 0; i--) {
				FieldView field = elements.get(i);
				if (field.getId() == attributeId) {
					elements.remove(field);
					if (parentView != null) {
						// After a child is removed from a nested list, the owning view's column
						// value drops by one.
						parentView.setColumn(parentView.getColumn() - 1);
					}
					// The reported position is one less than the row: a view in row 3 gives 2.
					key[0] = field.getRow() - 1;
					return true;
				} else {
					// Check if this is the parent element
					List<FieldView> parent = field.getChildren();
					// Direct children are matched here; deeper levels are searched by recursing
					// with the child as the new parent.
					for (int j = parent.size() - 1; j >= 0; j--) {
						FieldView child = parent.get(j);
						if (child.getId() == attributeId) {
							parent.remove(j);
							// The direct parent's column value is lowered to match the removed
							// child.
							field.setColumn(field.getColumn() - 1);
							key[0] = child.getRow() - 1;
							return true;
						} else {
							rc = removeFromList(child, child.getChildren(), attributeId, key);
							if (rc) {
								return true;
							}
						}
					}
				}
			}
		} else {
			rc = true;
		}
		return rc;
	}
}
