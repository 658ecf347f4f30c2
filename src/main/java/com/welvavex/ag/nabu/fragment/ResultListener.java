package com.welvavex.ag.nabu.fragment;

/**
 * The listener interface for receiving result events.
 */
public interface ResultListener
{

    /**
     * Called when the operation has finished.
     *
     * @param success the success
     */
    public void onFinished(boolean success);
}
