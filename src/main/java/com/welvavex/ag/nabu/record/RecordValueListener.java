package com.welvavex.ag.nabu.record;

/**
 * Callback told when a single record's value changes.
 */
public interface RecordValueListener extends RecordListener {
	/**
	 * Notify that a record has been updated.
	 * 
	 * @param recordId
	 *                The activity's record ID.
	 * @param value
	 *                The new value.
	 */
	public abstract void onValueChanged(long recordId, String value);
}
