package com.welvavex.ag.nabu.resource;

import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.record.PicklistListener;

import java.util.Vector;

/**
 * Callbacks of the client / farm / field lookups of PicklistManager (and of
 * RecordManager.loadRecord for a CFF entry). onPicklistResult receives the chosen entry.
 */
public interface ResourceListener extends PicklistListener {

	void onValuesLoaded(Vector<RecordField> values);

	void onRecordLoaded(Client client, Farm farm);

	void onRecordLoadedWithStatus(Client client, Farm farm, Field field);
}
