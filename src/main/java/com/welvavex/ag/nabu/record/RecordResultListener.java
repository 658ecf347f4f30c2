package com.welvavex.ag.nabu.record;

/**
 * Record listener callback that receives a result position key and a success status.
 */
public interface RecordResultListener extends RecordListener {
	public void onResult(int key, boolean status);
}
