/*
 * Record listener callbacks for loaded record data: a whole record, one keyed record item,
 * template items, two lists of record views, and template option holders.
 */
package com.welvavex.ag.nabu.record;

import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.record.view.Record;
import com.welvavex.ag.nabu.record.view.TemplateHolder;

import java.util.List;

public interface RecordDataListener extends RecordListener {
	public void onRecord(Record2 record);
	public void onRecordItem(int key, Record2 item);
	public void onItems(List<Template> items);
	public void onViews(List<Record> views, List<Record> viewList);
	public void onOptions(List<TemplateHolder> options);
}
