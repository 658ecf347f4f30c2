/*
 * Record listener callback that receives a single picklist result.
 */
package com.welvavex.ag.nabu.record;

import com.welvavex.ag.nabu.record.view.PicklistResult;

public interface PicklistListener extends RecordListener {
	public abstract void onPicklistResult(PicklistResult item);
}
