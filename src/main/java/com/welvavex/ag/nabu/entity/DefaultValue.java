/*
 * DefaultValue is a record persisted through its DAO. It holds a text value in description for a
 * pairing of two required keys, templateId and inputFieldId, plus an optional linkId. getTemplate
 * loads an InputField by templateId and getInputField loads a Template by inputFieldId, and each
 * caches its result with the key it used. attach must run before these lookups and before insert,
 * update and delete, which throw DaoException without a session.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.DefaultValueDao;
import com.welvavex.ag.nabu.dao.InputFieldDao;
import com.welvavex.ag.nabu.dao.TemplateDao;

public class DefaultValue {

	/** Used for active entity operations. */
	private transient DefaultValueDao defaultValueDao;
	private transient DaoSession daoSession;

	private Long id;

	private String name;

	/**
	 * Primitive long, so it is never null; the related-object setters enforce the same by
	 * rejecting null.
	 */
	private long templateId;

	private long inputFieldId;

	private Long linkId;
	private String description;

	private InputField template;

    private Template inputField;

	/**
	 * Boxed copy of the templateId the cached template was loaded for; null until the first load
	 * or setTemplate.
	 */
	private transient Long template__resolvedKey;

	private transient Long inputField__resolvedKey;

	public DefaultValue(Long id, String name, long templateId, long inputFieldId, Long linkId, String description) {
		this.id = id;
		this.name = name;
		this.templateId = templateId;
		this.inputFieldId = inputFieldId;
		this.linkId = linkId;
		this.description = description;
	}

	public DefaultValue() {
	}

	public DefaultValue(Long id) {
		this.id = id;
	}

	/** Binds this entity to a session so relations and persistence calls can be used. */
	public void attach(DaoSession daoSession) {
		this.daoSession = daoSession;
		defaultValueDao = this.daoSession != null ? this.daoSession.getDefaultValueDao() : null;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTemplateId() {
		return this.templateId;
	}

	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}

	public long getInputFieldId() {
		return this.inputFieldId;
	}

	public void setInputFieldId(long inputFieldId) {
		this.inputFieldId = inputFieldId;
	}

	public Long getLinkId() {
		return this.linkId;
	}

	public void setLinkId(Long linkId) {
		this.linkId = linkId;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The default value text. */
	public String getValue() {
		// Same field as getDescription, so setValue and setDescription overwrite each other.
		return this.description;
	}

	public void setValue(String value) {
		this.description = value;
	}

	/** To-one relationship, resolved on first access. */
	public InputField getTemplate() {
		long __key = this.templateId;
		// Example: the first call with templateId 9 finds the key null, loads, and stores 9; later
		// calls reuse template until templateId changes.
		if (template__resolvedKey == null || !template__resolvedKey.equals(__key)) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
			}
			InputFieldDao targetDao = daoSession.getInputFieldDao();
			InputField templateNew = targetDao.load(__key);
			synchronized (this) {
				template = templateNew;
				template__resolvedKey = __key;
			}
		}
		return template;
	}

	public void setTemplate(InputField template) {
		// The check comes before the lock, so a rejected call leaves template, templateId and the
		// cached key unchanged.
		if (template == null) {
			throw new de.greenrobot.dao.DaoException(
					"To-one property 'templateId' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.template = template;
			// Unboxes the related id into a primitive long, so an object whose getId() is null
			// throws NullPointerException here.
			templateId = template.getId();
			template__resolvedKey = templateId;
		}
	}

	/** To-one relationship, resolved on first access. */
	public Template getInputField() {
		long __key = this.inputFieldId;
		// Same caching rule as getTemplate, keyed on inputFieldId and loaded through the Template
		// DAO.
		if (inputField__resolvedKey == null || !inputField__resolvedKey.equals(__key)) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
			}
			TemplateDao targetDao = daoSession.getTemplateDao();
			Template inputFieldNew = targetDao.load(__key);
			synchronized (this) {
				inputField = inputFieldNew;
				inputField__resolvedKey = __key;
			}
		}
		return inputField;
	}

	public void setInputField(Template inputField) {
		if (inputField == null) {
			throw new de.greenrobot.dao.DaoException(
					"To-one property 'inputFieldId' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.inputField = inputField;
			// Updating the resolved key with the id lets a later getInputField return this object
			// without a query.
			inputFieldId = inputField.getId();
			inputField__resolvedKey = inputFieldId;
		}
	}

	public void insert() {
		if (defaultValueDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		defaultValueDao.insert(this);
	}

	public void update() {
		if (defaultValueDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		defaultValueDao.update(this);
	}

	public void delete() {
		if (defaultValueDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		defaultValueDao.delete(this);
	}

}
