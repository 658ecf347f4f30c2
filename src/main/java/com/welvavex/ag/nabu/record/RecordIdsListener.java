package com.welvavex.ag.nabu.record;

import java.util.List;

/**
 * Record listener callback that receives a list of loaded record IDs.
 */
public interface RecordIdsListener extends RecordListener {
	public void onIdsLoaded(final List<Long> ids);
}
