package com.welvavex.ag.nabu.record;

import com.welvavex.ag.nabu.record.view.FieldView;
import com.welvavex.ag.nabu.record.view.ViewItem;

import java.util.HashMap;
import java.util.List;

/**
 * Record tree callbacks: one receives the category list, each category's field views and a record
 * ID, and the other signals loading with no data.
 */
public interface RecordTreeListener extends RecordListener {
	public void onTreeUpdated(final List<ViewItem> itemList, final HashMap<ViewItem, List<FieldView>> itemViews, final long recordId);
	public void onTreeLoaded();
}
