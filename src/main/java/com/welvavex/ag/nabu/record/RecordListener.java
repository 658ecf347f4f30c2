package com.welvavex.ag.nabu.record;

/**
 * Empty marker type that the record callback interfaces extend; an activity is cast to it when
 * registered with the manager.
 */
public interface RecordListener {
}
