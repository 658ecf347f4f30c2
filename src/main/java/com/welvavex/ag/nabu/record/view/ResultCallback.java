/*
 * Declares a callback that receives entities through onResult and a completion signal through
 * onComplete.
 */
package com.welvavex.ag.nabu.record.view;

public interface ResultCallback {
	void onResult(Object entity);
	void onComplete();
}
