/*
 * Farm is a record persisted through its DAO. It has two to-one links, an owner Client by ownerId
 * and an Organization type by the string typeCode, and a to-many list of Field rows fetched by the
 * farm's id. Several accessors alias fields: getLocalId reads id, getSyncId and setSyncId use
 * contactId, getClientId reads ownerId, and setSynced writes status. attach must run before any
 * relation getter and before insert, update and delete, which throw DaoException without a
 * session.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.ClientDao;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.FarmDao;
import com.welvavex.ag.nabu.dao.FieldDao;
import com.welvavex.ag.nabu.dao.OrganizationDao;

import java.util.List;

public class Farm {

	/** Used for active entity operations. */
	private transient FarmDao farmDao;
	private transient DaoSession daoSession;

	private Long id;
	private String name;
	private Long contactId;
	private Integer status;
	private Boolean archived;

    private Long ownerId;

	private String typeCode;

	private List<Field> fields;

	private Client owner;

	private Organization type;

	private transient Long owner__resolvedKey;

	private transient String type__resolvedKey;

	public Farm(Long id, String name, Long contactId, Integer status, Boolean archived, Long ownerId,
			String typeCode) {
		this.id = id;
		this.name = name;
		this.contactId = contactId;
		this.status = status;
		this.archived = archived;
		this.ownerId = ownerId;
		this.typeCode = typeCode;
	}

	public Farm() {
	}

	public Farm(Long id) {
		this.id = id;
	}

	/** Binds this entity to a session so relations and persistence calls can be used. */
	public void attach(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session clears the DAO as well, so persistence calls throw afterwards.
		farmDao = this.daoSession != null ? this.daoSession.getFarmDao() : null;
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

	public Long getContactId() {
		return this.contactId;
	}

	public void setContactId(Long contactId) {
		this.contactId = contactId;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/** Synced is sync status 3 in the same column (FLAGS); not synced is 1, new or changed. */
	public void setSynced(boolean synced) {
		// Example: setSynced(true) stores 3, after which isNotClosed returns false;
		// setSynced(false) stores 1, and isNotClosed then returns true.
		this.status = synced ? 3 : 1;
	}

	public Boolean getArchived() {
		return this.archived;
	}

	public void setArchived(Boolean archived) {
		this.archived = archived;
	}

	public Long getOwnerId() {
		return this.ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public String getTypeCode() {
		return this.typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public Long getLocalId() {
		// Same field as getId, so setLocalId and setId overwrite each other.
		return this.id;
	}

	public void setLocalId(Long localId) {
		this.id = localId;
	}

	/** Server id (column SERVER_ID); -1 while the farm is not on the server. */
	public Long getSyncId() {
		// Reads contactId, so setSyncId and setContactId change the same value.
		return this.contactId;
	}

	public void setSyncId(Long syncId) {
		this.contactId = syncId;
	}

	public Long getClientId() {
		return this.ownerId;
	}

	/** To-one relationship, resolved on first access. */
	public Client getOwner() {
		Long __key = this.ownerId;
		// Example: after a load with ownerId 12, the resolved key is 12 and later calls reuse
		// owner until ownerId changes. A null ownerId keeps the key null, so every call reloads.
		if (owner__resolvedKey == null || !owner__resolvedKey.equals(__key)) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
			}
			ClientDao targetDao = daoSession.getClientDao();
			Client ownerNew = targetDao.load(__key);
			synchronized (this) {
				owner = ownerNew;
				owner__resolvedKey = __key;
			}
		}
		return owner;
	}

	public void setOwner(Client owner) {
		synchronized (this) {
			this.owner = owner;
			// Key and id are set together, so the next getOwner returns this client without a
			// query; null clears the owner.
			ownerId = owner == null ? null : owner.getId();
			owner__resolvedKey = ownerId;
		}
	}

	public void setClient(Client client) {
		// Same effect as setOwner: it updates ownerId and the cached owner.
		setOwner(client);
	}

	/** To-one relationship, resolved on first access. */
	public Organization getType() {
		String __key = this.typeCode;
		// Same caching as getOwner, keyed on typeCode and loaded through the Organization DAO.
		if (type__resolvedKey == null || type__resolvedKey != __key) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
			}
			OrganizationDao targetDao = daoSession.getOrganizationDao();
			Organization typeNew = targetDao.load(__key);
			synchronized (this) {
				type = typeNew;
				type__resolvedKey = __key;
			}
		}
		return type;
	}

	public void setType(Organization type) {
		synchronized (this) {
			this.type = type;
			typeCode = type == null ? null : type.getKey();
			type__resolvedKey = typeCode;
		}
	}

	/**
	 * To-many relationship, resolved on first access (and after reset).
	 */
	public List<Field> getFields() {
		if (fields == null) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
			}
			FieldDao targetDao = daoSession.getFieldDao();
			// The query runs outside the lock. The recheck keeps the first stored list if two
			// threads load at once, and that list stays until resetFields.
			List<Field> fieldsNew = targetDao.queryByFarmId(id);
			synchronized (this) {
				if (fields == null) {
					fields = fieldsNew;
				}
			}
		}
		return fields;
	}

	/**
	 * Resets a to-many relationship, making the next get call to query for a
	 * fresh result.
	 */
	public synchronized void resetFields() {
		fields = null;
	}

	public void insert() {
		if (farmDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		farmDao.insert(this);
	}

	public void update() {
		if (farmDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		farmDao.update(this);
	}

	public void delete() {
		if (farmDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		farmDao.delete(this);
	}

	/** True when a status is set and it is not 3. */
	public boolean isNotClosed() {
		Integer farmStatus = getStatus();
		// A null status gives false, as does status 3.
		return farmStatus != null && farmStatus != 3;
	}

}
