/*
 * Pairs a Template with its categories, keyed by Long in insertion order through a LinkedHashMap.
 * The template must be non-null, since its id is read when the holder is built.
 */
package com.welvavex.ag.nabu.record.view;

import com.welvavex.ag.nabu.entity.Category;
import com.welvavex.ag.nabu.entity.Template;

import java.util.LinkedHashMap;

public class TemplateHolder {
	
	private LinkedHashMap<Long, Category> entries = null;
	private Template template = null;
	private long id = -1;
	
	public TemplateHolder(Template template, LinkedHashMap<Long, Category> entries){
		this.template = template;
		this.entries = entries;
		// The id is read once here, so getId returns the value the template had at construction.
		this.id = template.getId();
	}

	public LinkedHashMap<Long, Category> getEntries() {
		return entries;
	}

	public Template getTemplate() {
		return template;
	}

	public long getId() {
		return id;
	}
	
	
}
