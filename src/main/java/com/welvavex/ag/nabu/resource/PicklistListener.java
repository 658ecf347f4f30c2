package com.welvavex.ag.nabu.resource;

import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.record.RecordListener;
import com.welvavex.ag.nabu.record.view.PicklistResult;

import java.util.List;

/**
 * Callbacks of PicklistManager: the items of a pick list with the record's attributes of that
 * type, a single looked-up result, and a changed value.
 */
public interface PicklistListener extends RecordListener {

	void onPicklistItems(PicklistResult items, List<RecordAttribute> attributes);

	void onPicklistSelected(PicklistResult result);

	void onValueChanged(Object value, long id);
}
