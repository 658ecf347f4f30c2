/*
 * Callback that receives the full list of filter items when the filters change; unlike the others
 * here, it does not extend RecordListener.
 */
package com.welvavex.ag.nabu.record;

import com.welvavex.ag.nabu.record.filter.FilterItem;

import java.util.List;

public interface FilterListener {
	public void onFiltersChanged(final List<FilterItem> filters);

}
