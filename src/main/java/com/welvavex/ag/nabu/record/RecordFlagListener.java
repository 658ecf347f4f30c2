package com.welvavex.ag.nabu.record;

/**
 * Record listener callback that reports a toggle's new on or off state.
 */
public interface RecordFlagListener extends RecordListener {
	public void onToggle(boolean isOn);
}
