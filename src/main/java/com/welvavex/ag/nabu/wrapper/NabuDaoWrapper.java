/*
 * Stores and queries farm-management data through greenDAO: organizations, clients, farms, fields,
 * boundaries, templates, input fields, materials, units, picklists and records. Every method is
 * handed the DAO it works on, so the class holds no instance fields and all persistent state lives
 * in the database behind those DAOs. The bulk save methods bulk insert when the target table is
 * empty and otherwise upsert item by item, matching either on primary key or on a server id within
 * an organization and then copying the stored local id onto the incoming item. Lookups build
 * greenDAO queries, some as raw SQL joins on the alias T, and return the first match or null. The
 * record copy path inserts a new record, then rebuilds its attribute tree recursively while
 * clearing selected values.
 */
package com.welvavex.ag.nabu.wrapper;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.dao.AssetDao;
import com.welvavex.ag.nabu.dao.AssetIconDao;
import com.welvavex.ag.nabu.dao.BoundaryDao;
import com.welvavex.ag.nabu.dao.CategoryDao;
import com.welvavex.ag.nabu.dao.CategoryInputFieldDao;
import com.welvavex.ag.nabu.dao.ChemicalDao;
import com.welvavex.ag.nabu.dao.ClientDao;
import com.welvavex.ag.nabu.dao.CommodityDao;
import com.welvavex.ag.nabu.dao.CropDao;
import com.welvavex.ag.nabu.dao.CropSeasonsDao;
import com.welvavex.ag.nabu.dao.DependencyMappingDao;
import com.welvavex.ag.nabu.dao.FarmDao;
import com.welvavex.ag.nabu.dao.FertilizerDao;
import com.welvavex.ag.nabu.dao.FieldDao;
import com.welvavex.ag.nabu.dao.ImplementDao;
import com.welvavex.ag.nabu.dao.InputFieldDao;
import com.welvavex.ag.nabu.dao.JobTitlesDao;
import com.welvavex.ag.nabu.dao.LimeDao;
import com.welvavex.ag.nabu.dao.MaterialDao;
import com.welvavex.ag.nabu.dao.MaterialFormDao;
import com.welvavex.ag.nabu.dao.MaterialTypeDao;
import com.welvavex.ag.nabu.dao.OperatorDao;
import com.welvavex.ag.nabu.dao.OrgCropDao;
import com.welvavex.ag.nabu.dao.OrganizationDao;
import com.welvavex.ag.nabu.dao.PicklistDao;
import com.welvavex.ag.nabu.dao.RecordAttributeDao;
import com.welvavex.ag.nabu.dao.RecordDao;
import com.welvavex.ag.nabu.dao.SeedDao;
import com.welvavex.ag.nabu.dao.TankMixDao;
import com.welvavex.ag.nabu.dao.TemplateCategoryCustomizationDao;
import com.welvavex.ag.nabu.dao.TemplateCategoryDao;
import com.welvavex.ag.nabu.dao.TemplateDao;
import com.welvavex.ag.nabu.dao.UnitConversionDao;
import com.welvavex.ag.nabu.dao.UnitTypeDao;
import com.welvavex.ag.nabu.dao.UnitsDao;
import com.welvavex.ag.nabu.dao.UserDao;
import com.welvavex.ag.nabu.dao.User_OrganizationDao;
import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.entity.AssetIcon;
import com.welvavex.ag.nabu.entity.Boundary;
import com.welvavex.ag.nabu.entity.Category;
import com.welvavex.ag.nabu.entity.CategoryInputField;
import com.welvavex.ag.nabu.entity.Chemical;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Commodity;
import com.welvavex.ag.nabu.entity.Crop;
import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Fertilizer;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.InputField;
import com.welvavex.ag.nabu.entity.JobTitle;
import com.welvavex.ag.nabu.entity.Lime;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.MaterialForm;
import com.welvavex.ag.nabu.entity.MaterialType;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.entity.Organization;
import com.welvavex.ag.nabu.entity.Picklist;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.entity.Record;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.entity.Seed;
import com.welvavex.ag.nabu.entity.Setting;
import com.welvavex.ag.nabu.entity.TankMix;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.entity.TemplateCategory;
import com.welvavex.ag.nabu.entity.TemplateCategoryCustomization;
import com.welvavex.ag.nabu.entity.UnitConversion;
import com.welvavex.ag.nabu.entity.UnitType;
import com.welvavex.ag.nabu.entity.Units;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.mobile.android.NabuApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Methods read and write only through the DAOs passed in, so the caller decides which session and
 * DAO instances are used; several save methods lock on this wrapper instance.
 */
public class NabuDaoWrapper {

    /**
     * Tag shared by the log lines in the delete, clear and duplicate-match paths.
     */
    private static final String TAG = "NabuDAOWrapper";

	/**
	 * 
	 * @param list
	 */
	protected void saveOrganizations(List<Organization> list,
			OrganizationDao organizationDao) {

		// Upsert by primary key: loading by the organization key decides between insert and
		// update. Each item is its own statement with no surrounding transaction, so an exception
		// partway through leaves the earlier items written.
		for (Organization item : list) {
			if (organizationDao.load(item.getKey()) == null) {
				organizationDao.insert(item);
			} else {
				organizationDao.update(item);
			}

		}
	}

	/**
	 * Synchronized on this wrapper instance, as are saveClients, saveFarms and saveFields, so
	 * those four run one at a time per wrapper; the other save methods take no lock.
	 */
	protected synchronized void saveCrops(List<Crop> list, CropDao cropDao) {

		// An empty table takes one transactional bulk insert with no per-item lookup. Once any row
		// exists, each crop is loaded by id and then inserted or updated, so if the list holds the
		// same id twice the first is inserted and the second overwrites it.
		if (cropDao.count() == 0) {
			cropDao.insertInTx(list);
		} else {
			for (Crop item : list) {
				if (cropDao.load(item.getId()) == null) {
					cropDao.insert(item);
				} else {
					cropDao.update(item);
				}

			}
		}
	}

	protected void saveCropSeasons(List<CropSeason> list,
			CropSeasonsDao cropSeasonsDao) {

		// Same empty-table bulk insert versus per-id upsert as saveCrops, but without the lock.
		if (cropSeasonsDao.count() == 0) {
			cropSeasonsDao.insertInTx(list);
		} else {
			for (CropSeason item : list) {

				if (cropSeasonsDao.load(item.getId()) == null) {
					cropSeasonsDao.insert(item);
				} else {
					cropSeasonsDao.update(item);
				}

			}
		}
	}

	protected synchronized void saveClients(List<Client> list, ClientDao clientDao, String organizationId) {

		// With rows present, clients are not matched by primary key: the item's contact id is
		// looked up against the stored server id inside the given organization.
		if (clientDao.count() == 0) {
			clientDao.insertInTx(list);
		} else {

			for (Client item : list) {
				Client storedClient = findClientForOrg(clientDao, item.getContactId(), organizationId);
				if (storedClient == null) {
					clientDao.insert(item);
				} else {
					// Copying the stored local id onto the incoming item makes update write the
					// existing row; without it update would target whatever id the item carried.
					item.setId(storedClient.getId());
					clientDao.update(item);
				}
			}

		}

	}

	protected void deleteAllClients(ClientDao clientDao) {

		// A null DAO is tolerated and does nothing; otherwise every client of every organization
		// is removed, unlike clearClientForOrg, which removes one organization's clients.
		if (clientDao != null) {
            Log.i(TAG, "deleteAll Clients  ");
			clientDao.deleteAll();
		}
	}

	/**
	 * 
	 * @param list
	 * @param farmDao
	 */
	protected synchronized void saveFarms(List<Farm> list, FarmDao farmDao, String orgId) {

		// Same flow as saveClients: bulk insert into an empty table, otherwise each farm's contact
		// id is matched against stored server ids within orgId.
		if (farmDao.count() == 0) {
			farmDao.insertInTx(list);
		} else {
			for (Farm item : list) {

				Farm farmContact = findFarmForClient(farmDao, item.getContactId(), orgId);
				if (farmContact == null) {

					farmDao.insert(item);
				} else {
					// The stored row's local id is put on the item so the update replaces that
					// row.
					item.setId(farmContact.getId());
					farmDao.update(item);
				}
			}
		}
	}

	protected void deleteAllFarms(FarmDao farmDao) {

		if (farmDao != null) {
            // Removes farms of all organizations; a null DAO is skipped.
            Log.i(TAG, "deleteAll Farms  ");
			farmDao.deleteAll();
		}
	}

	/**
	 * 
	 * @param list
	 * @param fdao
	 */
	protected synchronized void saveFields(List<Field> list, FieldDao fdao, String orgId) {
		if (fdao.count() == 0) {
			fdao.insertInTx(list);
		} else {
			for (Field field : list) {

				// An existing field is found by matching the item's server id within the
				// organization.
				Field fieldContact = findFieldForFarm(fdao, field.getServerId(), orgId);
				if (fieldContact == null) {
					fdao.insert(field);
				} else {
					// The stored local id replaces the item's id, so the update lands on the
					// matched row rather than on the id the incoming field carried.
					field.setId(fieldContact.getId());
					fdao.update(field);
				}
			}

		}

	}

	protected void deleteAllFields(FieldDao fieldDao) {
		if (fieldDao != null) {
            // Removes fields of all organizations; a null DAO is skipped.
            Log.i(TAG, "deleteAll Fields  ");
			fieldDao.deleteAll();
		}
	}

	protected void saveBoundaries(List<Boundary> list, BoundaryDao bdao) {

		// Boundaries are matched only by primary key, with no organization filter.
		if (bdao.count() == 0) {
			bdao.insertInTx(list);
		} else {
			for (Boundary boundary : list) {
				if (bdao.load(boundary.getId()) == null) {
					bdao.insert(boundary);
				} else {
					bdao.update(boundary);
				}
			}

		}
	}

	protected void deleteAllBoundaries(BoundaryDao boundaryDao) {

		if (boundaryDao != null) {
            Log.i(TAG, "deleteAll Boundaries  ");
			boundaryDao.deleteAll();
		}
	}

	protected List<Boundary> getBoundaries(Long farmId, BoundaryDao bdao) {

		List<Boundary> boundaryList = null;
		// The value passed as farmId is compared with the boundary's field-id column, so only
		// boundaries whose field id equals that number come back; the result is a list, possibly
		// empty.
		QueryBuilder<Boundary> boundaryQueryBuilder = bdao.queryBuilder().where(BoundaryDao.Properties.fieldIdProperty.eq(farmId));
		if (boundaryQueryBuilder != null) {
			boundaryList = boundaryQueryBuilder.list();
		}
		return boundaryList;
	}

	/**
	 * 
	 * @param clientDao
	 * @param organizationId
	 */
	protected void clearClientForOrg(ClientDao clientDao, String organizationId) {
		if (organizationId == null) {
            Log.e(TAG, " No Organization are stored in clearClientForOrg");
		}

		// Loads every client whose orgId equals the given id and deletes them in one transaction;
		// farms and fields of those clients are left for clearFarmForOrg and clearFieldForOrg.
		QueryBuilder<Client> qb = clientDao.queryBuilder();
		qb.where(ClientDao.Properties.orgId.eq(organizationId));
		List<Client> clientList = qb.list();
		clientDao.deleteInTx(clientList);

	}

	/**
	 * 
	 * @param farmDao
	 * @param clientDao
	 * @param organizationId
	 */
	protected void clearFarmForOrg(FarmDao farmDao, ClientDao clientDao, String organizationId) {

		if (organizationId == null) {
            Log.e(TAG, " No Organization are stored in clearFarmForOrg");
		}

		// greenDAO's queryRaw appends this text after a select from the farm table aliased T, so
		// the leading comma adds CLIENT as a second table aliased U and the WHERE joins each farm
		// to a client of the organization. Example: org A owning clients 1 and 2 selects every
		// farm whose clientId is 1 or 2. Because farms are found through the client table, this
		// must run before clearClientForOrg removes those clients, or nothing matches.
		String queryBuilder = ", CLIENT U WHERE U." + ClientDao.Properties.orgId.columnName + " = ? AND T."
				+ FarmDao.Properties.clientId.columnName + " = U." + ClientDao.Properties.id.columnName;
		// The organization id binds to the single placeholder in the raw text above.
		String[] selectionValues = { organizationId };
		List<Farm> list = farmDao.queryRaw(queryBuilder, selectionValues);
		farmDao.deleteInTx(list);

	}

	/**
	 * 
	 * @param fieldDao
	 * @param organizationId
	 */
	protected void clearFieldForOrg(FieldDao fieldDao, String organizationId) {
		if (organizationId == null) {
            Log.e(TAG, " No organization is stored in clearFieldForOrg");
		}
		// Fields carry their own orgId column, so no join is needed here, unlike farms.
		QueryBuilder<Field> qb = fieldDao.queryBuilder();
		qb.where(FieldDao.Properties.orgId.eq(organizationId));
		List<Field> fields = qb.list();
		fieldDao.deleteInTx(fields);

	}

	/**
	 * 
	 * @param fieldDao
	 * @param farmId
	 * @return
	 */
	protected List<Field> getActiveFields(FieldDao fieldDao, long farmId) {

		QueryBuilder<Field> queryBuilder = fieldDao.queryBuilder();
		// Keeps fields of one farm that are not retired and whose flags differ from 4. In SQL a
		// comparison against NULL is not true, so rows with a null isRetired or null flags are
		// left out as well.
		queryBuilder.where(FieldDao.Properties.farmId.eq(farmId), FieldDao.Properties.isRetired.notEq(true),
				FieldDao.Properties.flags.notEq(4));
		// Sorted by name so lists come back in a stable, alphabetical order.
		queryBuilder.orderAsc(FieldDao.Properties.name);
		return queryBuilder.list();

	}

	/**
	 * 
	 * @param farmDao
	 * @param clientId
	 * @return
	 */
	protected List<Farm> getActiveFarms(FarmDao farmDao, long clientId) {
        // LOG_SQL and LOG_VALUES are static on greenDAO's QueryBuilder, so while they are on,
        // queries built anywhere in the process log their SQL and bound values; they are turned
        // off once the list is read.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
		QueryBuilder<Farm> queryBuilder = farmDao.queryBuilder();
		// Same active rule as getActiveFields: not retired, flags not 4, ordered by name.
		queryBuilder.where(FarmDao.Properties.clientId.eq(clientId), FarmDao.Properties.isRetired.notEq(true),
				FarmDao.Properties.flags.notEq(4));
		queryBuilder.orderAsc(FarmDao.Properties.name);
		List<Farm> list =  queryBuilder.list();
        QueryBuilder.LOG_SQL = false;
        QueryBuilder.LOG_VALUES = false;
        return list;

	}

	/**
	 * 
	 * @param userDao
	 * @param user
	 * @return
	 */
	protected List<Organization> getOrganizationsForUser(UserDao userDao, OrganizationDao organizationDao, User user, int serverMode) {

		// Raw SQL over the organization table T joined to the user-organization link table U: user
		// id and server mode bind to the two placeholders and the join is organization key equals
		// link org id. Ordering puts active organizations first, then names ignoring case.
		// Example: user 7 in mode 1 linked to an active "beta" and an inactive "Alpha" gets [beta,
		// Alpha]; if both were active, "Alpha" would come first.
		String queryBuilder = ", USER__ORGANIZATION U WHERE U."
				+ User_OrganizationDao.Properties.userIdProp.columnName + " = ? AND U."
				+ User_OrganizationDao.Properties.serverModeProp.columnName + " = ? AND T."
				+ OrganizationDao.Properties.key.columnName + " = U."
				+ User_OrganizationDao.Properties.orgIdProp.columnName + " ORDER BY "
				+ OrganizationDao.Properties.active.columnName + " DESC,"
				+ OrganizationDao.Properties.name.columnName + " COLLATE NOCASE ASC";

		// queryRaw takes String arguments, so both values are turned into text; a user whose id is
		// null throws here.
		String[] selectionValues = { user.getId().toString(), String.valueOf(serverMode) };

		List<Organization> organizationList = organizationDao.queryRaw(queryBuilder, selectionValues);

		return organizationList;
	}

	/**
	 * 
	 * @param list
	 * @param templateCategoryDao
	 */
	protected void saveTemplateCategories(List<TemplateCategory> list, TemplateCategoryDao templateCategoryDao) {

		// With rows present, each template category is matched on its natural key by
		// updateTemplateCategory instead of by primary key.
		if (templateCategoryDao.count() == 0) {
			templateCategoryDao.insertInTx(list);
		} else {
			for (TemplateCategory item : list) {

				updateTemplateCategory(item, templateCategoryDao);
			}
		}
	}

	/**
	 * 
	 * @param categoryInputField
	 * @param categoryInputFieldDao
	 */
	protected void updateCategoryInputField(CategoryInputField categoryInputField,
			CategoryInputFieldDao categoryInputFieldDao) {

		// Existing rows are found by the pair (input field id, template category org mapping id);
		// the mapping column is compared with the item's category id.
		List<CategoryInputField> categoryInputFieldList = categoryInputFieldDao.queryBuilder()
				.where(CategoryInputFieldDao.Properties.inputFieldId.eq(categoryInputField.getInputFieldId()),
						CategoryInputFieldDao.Properties.temCateOrgMappingId.eq(categoryInputField.getCategoryId()))
				.list();
		// No match inserts; exactly one copies the stored id onto the item and updates that row;
		// more than one logs and updates with whatever id the item already carries, leaving the
		// duplicates as they are.
		if (categoryInputFieldList.size() == 0) {

			categoryInputFieldDao.insert(categoryInputField);
		} else if (categoryInputFieldList.size() == 1) {
			categoryInputField.setId(categoryInputFieldList.get(0).getId());
			categoryInputFieldDao.update(categoryInputField);

		} else {
            Log.e(TAG, "updateCategoryInputField has duplicate template category org mapping");
			categoryInputFieldDao.update(categoryInputField);
		}
	}

	/**
	 * 
	 * @param templateCategory
	 * @param templateCategoryDao
	 */
	protected void updateTemplateCategory(TemplateCategory templateCategory,
			TemplateCategoryDao templateCategoryDao) {

		// The natural key is the triple (template id, org id, category id); the item's own primary
		// key is not consulted for matching.
		List<TemplateCategory> templateCategoryList = templateCategoryDao.queryBuilder()
				.where(TemplateCategoryDao.Properties.templateIdProperty.eq(templateCategory.getTemplateId()),
						TemplateCategoryDao.Properties.orgIdProperty.eq(templateCategory.getOrgId()),
						TemplateCategoryDao.Properties.categoryIdProperty.eq(templateCategory.getCategoryId()))
				.list();

		// Same zero, one or many branching as updateCategoryInputField.
		if (templateCategoryList.size() == 0) {

			templateCategoryDao.insert(templateCategory);
		} else if (templateCategoryList.size() == 1) {
			templateCategory.setId(templateCategoryList.get(0).getId());
			templateCategoryDao.update(templateCategory);

		} else {
            Log.e(TAG, "updateTemplateCategory has duplicate template category org mapping");
			templateCategoryDao.update(templateCategory);
		}
	}

	/**
	 * 
	 * @param list
	 * @param templateDao
	 */
	protected void saveTemplates(List<Template> list, TemplateDao templateDao) {

		// Templates are upserted by primary key once the table holds any row.
		if (templateDao.count() == 0) {
			templateDao.insertInTx(list);
		} else {
			for (Template item : list) {
				if (templateDao.load(item.getId()) == null) {
					templateDao.insert(item);
				} else {
					templateDao.update(item);
				}
			}
		}
	}

	/**
	 * 
	 * @param list
	 * @param categoryDao
	 */
	protected void saveCategories(List<Category> list, CategoryDao categoryDao) {

		// Categories are upserted by primary key once the table holds any row.
		if (categoryDao.count() == 0) {
			categoryDao.insertInTx(list);
		} else {
			for (Category item : list) {
				if (categoryDao.load(item.getId()) == null) {
					categoryDao.insert(item);
				} else {
					categoryDao.update(item);
				}
			}
		}
	}

	/**
	 * 
	 * @param item
	 * @param categoryDao
	 */
	protected void saveCategory(Category item, CategoryDao categoryDao) {

		if (categoryDao.count() == 0) {
			// The single item is wrapped in an array so an empty table still goes through
			// insertInTx; otherwise this matches saveCategories for one element.
			categoryDao.insertInTx(new Category[] { item });
		} else {

			if (categoryDao.load(item.getId()) == null) {
				categoryDao.insert(item);
			} else {
				categoryDao.update(item);
			}

		}
	}

	/**
	 * 
	 * @param list
	 * @param inputFieldDao
	 */
	protected void saveInputFields(List<InputField> list, InputFieldDao inputFieldDao) {

		// Input fields are upserted by primary key once the table holds any row; resetInputFields
		// relies on this to write back cleared defaults.
		if (inputFieldDao.count() == 0) {
			inputFieldDao.insertInTx(list);
		} else {
			for (InputField item : list) {
				if (inputFieldDao.load(item.getId()) == null) {
					inputFieldDao.insert(item);
				} else {
					inputFieldDao.update(item);
				}
			}
		}
	}

	/**
	 * 
	 * @param item
	 * @param inputFieldDao
	 */
	protected void saveInputField(InputField item, InputFieldDao inputFieldDao) {

		if (inputFieldDao.count() == 0) {
			// Single-item form of saveInputFields, wrapping the item in an array for the bulk
			// insert branch.
			inputFieldDao.insertInTx(new InputField[] { item });
		} else {
			if (inputFieldDao.load(item.getId()) == null) {
				inputFieldDao.insert(item);
			} else {
				inputFieldDao.update(item);
			}
		}
	}

	/**
	 * 
	 * @param organizationId
	 * @param templateCategoryDao
	 * @param templateDao
	 * @return List<Template>
	 */
	public List<Template> getTemplatesForCategory(String organizationId, TemplateCategoryDao templateCategoryDao,
			TemplateDao templateDao) {
		// queryRawCreate appends this after a select from the template table aliased T, so the
		// leading comma joins TEMPLATE_CATEGORY as TC. A template linked to the organization
		// through several template categories would otherwise appear once per link; GROUP BY
		// template id collapses it. Example: template 5 linked to three categories of org A is
		// returned once.
		List<Template> templateList = templateDao.queryRawCreate(", TEMPLATE_CATEGORY TC WHERE TC."
				+ TemplateCategoryDao.Properties.orgIdProperty.columnName + " = ? AND TC."
				+ TemplateCategoryDao.Properties.templateIdProperty.columnName + "= T."
				+ TemplateDao.Properties.templateIdProperty.columnName + " GROUP BY  T."
				+ TemplateDao.Properties.templateIdProperty.columnName, organizationId).list();

		return templateList;
	}

	/**
	 * 
	 * @param organizationId
	 * @param templateId
	 * @param templateCategoryDao
	 * @return List<TemplateCategory>
	 */
	public List<TemplateCategory> getTemplateCategories(String organizationId, long templateId,
			TemplateCategoryDao templateCategoryDao) {

		// Returns all template categories of one organization and template, with no ordering
		// clause.
		List<TemplateCategory> templateCategoryList = templateCategoryDao.queryBuilder()
				.where(TemplateCategoryDao.Properties.orgIdProperty.eq(organizationId),
						TemplateCategoryDao.Properties.templateIdProperty.eq(templateId))
				.list();
		return templateCategoryList;
	}

	/**
	 * 
	 * @param categoryId
	 * @param categoryInputFieldDao
	 * @return List<CategoryInputField>
	 */
	public List<CategoryInputField> getCategoryInputFields(long categoryId, CategoryInputFieldDao categoryInputFieldDao) {

		// The category id is compared with temCateOrgMappingId, the same column
		// updateCategoryInputField matches against getCategoryId.
		List<CategoryInputField> categoryInputFields = categoryInputFieldDao.queryBuilder()
				.where(CategoryInputFieldDao.Properties.temCateOrgMappingId.eq(categoryId)).list();
		return categoryInputFields;

	}

	/**
	 * 
	 * @param recordId
	 * @param _recordDao
	 * @param _recordAttributeDao
	 */
	public void deleteRecord(long recordId, RecordAttributeDao _recordAttributeDao,
			RecordDao _recordDao
			) {

		// The record row is deleted by key first, then every attribute whose RecordId equals it is
		// deleted in one transaction; the two deletes are separate statements, not one
		// transaction.
		_recordDao.deleteByKey(recordId);

		List<RecordAttribute> entities = _recordAttributeDao.queryBuilder().where(RecordAttributeDao.Properties.RecordId.eq(recordId)).list();

		_recordAttributeDao.deleteInTx(entities);

	}

	/**
	 * 
	 * @param recordId
	 * @param inputFieldId
	 * @param _recordAttributeDao
	 * @return List<RecordAttribute>
	 */
	public List<RecordAttribute> getRecordAttributes(long recordId, long inputFieldId,
			RecordAttributeDao _recordAttributeDao
			) {

		// Only RecordId and InputFieldId are filtered, with no ParentId condition, so nested child
		// attributes for that input field are returned too.
		return _recordAttributeDao.queryBuilder().where(RecordAttributeDao.Properties.RecordId.eq(recordId),
				RecordAttributeDao.Properties.InputFieldId.eq(inputFieldId)).list();

	}

	/**
	 * 
	 * @param recordId
	 * @param inputFieldId
	 * @param _recordAttributeDao
	 * @param ascending
	 * @return List<RecordAttribute>
	 */
	public List<RecordAttribute> getRecordAttributesSorted(long recordId, long inputFieldId,
			RecordAttributeDao _recordAttributeDao, boolean ascending
			) {

		QueryBuilder<RecordAttribute> qb = _recordAttributeDao.queryBuilder();

		// Both branches use the same filter; only the direction of the InputValue sort differs.
		if (ascending) {

			qb.where(RecordAttributeDao.Properties.RecordId.eq(recordId),
					RecordAttributeDao.Properties.InputFieldId.eq(inputFieldId))
					.orderAsc(RecordAttributeDao.Properties.InputValue);
		} else {
			qb.where(RecordAttributeDao.Properties.RecordId.eq(recordId),
					RecordAttributeDao.Properties.InputFieldId.eq(inputFieldId))
					.orderDesc(RecordAttributeDao.Properties.InputValue);
		}
		return qb.list();
	}

	/**
	 * Builds a raw condition on column T.<field> compared with a quoted literal under NOCASE
	 * collation, doubling each single quote so the value stays inside the literal. Example: O'Neil
	 * becomes 'O''Neil', and "north" matches a stored "NORTH". The field text is inserted
	 * unquoted, so it must be a real column name, as the callers pass from DAO properties.
	 */
	private WhereCondition.StringCondition buildNocaseCondition(String field, String value) {
		// the value is written as an escaped SQL string literal
		return new WhereCondition.StringCondition("T." + field + "='" + String.valueOf(value).replace("'", "''")
				+ "' COLLATE NOCASE");
	}

	/**
	 * 
	 * @param clientDao
	 * @param name
	 * @param organizationId
	 * @return boolean
	 */

	boolean hasClient(ClientDao clientDao, String name, String organizationId) {
		// True when at least one client of the organization has this name ignoring case; count
		// avoids loading any rows.
		QueryBuilder<Client> clientQueryBuilder = clientDao.queryBuilder();
		clientQueryBuilder.where(ClientDao.Properties.orgId.eq(organizationId),
				buildNocaseCondition(ClientDao.Properties.name.columnName, name));
		return clientQueryBuilder.count() > 0;
	}

	/**
	 * 
	 * @param farmDao
	 * @param clientId
	 * @param name
	 * @param organizationId
	 * @return boolean
	 */

	public boolean hasFarm(FarmDao farmDao, long clientId, String name, String organizationId) {
		QueryBuilder<Farm> farmQueryBuilder = farmDao.queryBuilder();
		// A farm counts only under the same client and organization, so an equal name under
		// another client returns false.
		farmQueryBuilder.where(FarmDao.Properties.clientId.eq(clientId),
				FarmDao.Properties.orgId.eq(organizationId),
				buildNocaseCondition(FarmDao.Properties.name.columnName, name));
		return farmQueryBuilder.count() > 0;
	}

	/**
	 * 
	 * @param fieldDao
	 * @param farmId
	 * @param name
	 * @param organizationId
	 * @return boolean
	 */
	public boolean hasField(FieldDao fieldDao, long farmId, String name, String organizationId) {
		QueryBuilder<Field> fieldQueryBuilder = fieldDao.queryBuilder();
		// A field counts only under the same farm and organization, with the name compared
		// ignoring case.
		fieldQueryBuilder.where(FieldDao.Properties.farmId.eq(farmId),
				FieldDao.Properties.orgId.eq(organizationId),
				buildNocaseCondition(FieldDao.Properties.name.columnName, name));
		return fieldQueryBuilder.count() > 0;
	}

	/**
	 * 
	 * @param fieldDao
	 * @param field
	 */
	protected void updateField(FieldDao fieldDao, Field field) {
		Field tempField = new Field();
		// Load the field from DB
		Field loadedField = fieldDao.load(field.getId());
		// Returns without writing anything when no stored field has this id; no insert takes
		// place.
		if (loadedField == null) {
			return;
		}

		// Copy the values that are set in the input onto the loaded field
		Long id = field.getId();
		if (id != null) {
			loadedField.setId(id);
		}
		String name = field.getName();
		if (name != null) {
			loadedField.setName(name);
		}
		Double area = field.getArea();
		if (area != null) {
			loadedField.setArea(area);
		}
		// Here -1, not null, marks no value, so the stored boundary area is kept whenever the
		// input reports -1.
		double boundaryArea = field.getBoundaryArea();
		if (boundaryArea != -1) {
			loadedField.setBoundaryArea(boundaryArea);
		}
		Integer bottomRightX = field.getBottomRightX();
		if (bottomRightX != null) {
			loadedField.setBottomRightX(bottomRightX);
		}
		Integer bottomRightY = field.getBottomRightY();
		if (bottomRightY != null) {
			loadedField.setBottomRightY(bottomRightY);
		}
		Integer topLeftX = field.getTopLeftX();
		if (topLeftX != null) {
			loadedField.setTopLeftX(topLeftX);
		}
		Integer topLeftY = field.getTopLeftY();
		if (topLeftY != null) {
			loadedField.setTopLeftY(topLeftY);
		}
		Long varietyId = field.getVarietyId();
		if (varietyId != null) {
			loadedField.setVarietyId(varietyId);
		}

		if (loadedField != null) {
			// Update the field
			fieldDao.update(loadedField);
		}
	}

	/**
	 * 
	 * @param organizationId
	 * @param fieldDao
	 * @return QueryBuilder<Field>
	 */
	protected QueryBuilder<Field> buildFieldQuery(String organizationId, FieldDao fieldDao) {
		QueryBuilder<Field> queryBuilder = null;
		// A null DAO yields a null builder. The builder is returned unexecuted so callers can add
		// conditions, limits or offsets before listing; it keeps fields of the organization that
		// are not retired and whose flags differ from 4, ordered by name.
		if (fieldDao != null) {
			queryBuilder = fieldDao.queryBuilder();
			queryBuilder.where(FieldDao.Properties.orgId.eq(organizationId),
					FieldDao.Properties.isRetired.notEq(true), FieldDao.Properties.flags.notEq(4));
			queryBuilder.orderAsc(FieldDao.Properties.name);

		}
		return queryBuilder;
	}

	/**
	 * 
	 * @param organizationId
	 * @param clientDao
	 * @return QueryBuilder<Client>
	 */

	protected QueryBuilder<Client> buildClientQuery(String organizationId, ClientDao clientDao) {
		// Same active filter and name ordering as buildFieldQuery, for clients; there is no null
		// DAO check here.
		QueryBuilder<Client> queryBuilder = clientDao.queryBuilder();
		queryBuilder.where(ClientDao.Properties.orgId.eq(organizationId),
				ClientDao.Properties.isRetired.notEq(true), ClientDao.Properties.flags.notEq(4));
		queryBuilder.orderAsc(ClientDao.Properties.name);

		return queryBuilder;

	}

	/**
	 * 
	 * @param fieldDao
	 * @param fieldName
	 * @param orgId
	 * @return Field
	 */
	protected Field findField(FieldDao fieldDao, String fieldName, String orgId) {
		// First field in the organization whose name matches ignoring case; with equal names the
		// query has no ordering, so which one is first is up to the database.
		List<Field> list = fieldDao.queryBuilder()
				.where(buildNocaseCondition(FieldDao.Properties.name.columnName, fieldName),
						FieldDao.Properties.orgId.eq(orgId))
				.list();
		if ((list == null) || (list.size() == 0)) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * 
	 * @param clientDao
	 * @param clientName
	 * @param orgId
	 * @return Client
	 */
	protected Client findClient(ClientDao clientDao, String clientName, String orgId) {

		// First client of the organization whose name matches ignoring case, or null.
		List<Client> list = clientDao.queryBuilder()
				.where(buildNocaseCondition(ClientDao.Properties.name.columnName, clientName),
						ClientDao.Properties.orgId.eq(orgId))
				.list();
		if ((list == null) || (list.size() == 0)) {
			return null;
		}
		return list.get(0);

	}

	/**
	 * 
	 * @param farmDao
	 * @param farmName
	 * @param orgId
	 * @param client
	 * @return Farm
	 */
	protected Farm findFarm(FarmDao farmDao, String farmName, String orgId, Client client) {

		// Requires a non-null client, whose id is read for the filter; matches name ignoring case
		// within both the organization and that client.
		List<Farm> list = farmDao.queryBuilder()
				.where(buildNocaseCondition(FarmDao.Properties.name.columnName, farmName),
						FarmDao.Properties.orgId.eq(orgId), FarmDao.Properties.clientId.eq(client.getId()))
				.list();
		if ((list == null) || (list.size() == 0)) {
			return null;
		}
		return list.get(0);

	}

	/**
	 * 
	 * @param list
	 * @param assetDao
	 */
	protected void saveAssets(List<Asset> list, AssetDao assetDao) {

		// With rows present each asset goes through saveAsset, matching on the asset id.
		if (assetDao.count() == 0) {
			assetDao.insertInTx(list);
		} else {
			for (Asset item : list) {
				saveAsset(assetDao, item);
			}
		}
	}

	/**
	 * 
	 * @param assetDao
	 * @param item
	 */
	protected void saveAsset(AssetDao assetDao, Asset item) {
		// The primary key used for the lookup is taken from getAssetId.
		if (assetDao.load(item.getAssetId()) == null) {
			assetDao.insert(item);
		} else {
			assetDao.update(item);
		}
	}

	/**
	 * 
	 * @param assetDao
	 * @param assetName
	 * @return Asset
	 */
	protected Asset findAsset(AssetDao assetDao, String assetName) {
		// Plain eq, so this name match is case-sensitive, unlike findClient and findField, and it
		// has no organization filter.
		List<Asset> list = assetDao.queryBuilder().where(AssetDao.Properties.name.eq(assetName)).list();
		if ((list == null) || (list.size() == 0)) {
			return null;
		}
		return list.get(0);

	}

	/**
	 * 
	 * @param mappingId
	 * @param pickListDao
	 * @return List<Picklist>
	 */
	public List<Picklist> getPicklists(long mappingId, PicklistDao pickListDao) {

		// Picklist rows are selected by their resourceId column.
		return pickListDao.queryBuilder().where(PicklistDao.Properties.resourceId.eq(mappingId)).list();
	}

	/**
	 * 
	 * @param cropName
	 * @param cropDao
	 * @param resourceId
	 * @param dependencyMappingDao
	 * @param pickListDao
	 * @param application
	 * @param addNoneValue
	 * @return PicklistResult
	 */
	public PicklistResult getPicklistResult(String cropName, CropDao cropDao, int resourceId,
			DependencyMappingDao dependencyMappingDao, PicklistDao pickListDao,
			final NabuApplication application, boolean addNoneValue) {
		// offset is the next array slot to fill; it starts at 1 instead of 0 when a none entry
		// takes slot 0.
		int offset = 0;

		// Crop name to id, then id as text: an unknown name gives -1, so the dependency lookup
		// searches for the text "-1".
		String cropId = String.valueOf(getCropIdByName(cropName, cropDao));
		long dependencyId = getDependencyId(cropId, resourceId, dependencyMappingDao);

		// The dependency id chosen above is the picklist group whose rows are listed.
		List<Picklist> picklistReturnValue = getPicklistsByMapping(dependencyId, pickListDao);

		String[] mValueArray = null;
		long[] mKeyArray = null;
		// A null or empty picklist leaves both arrays null, and PicklistResult receives nulls
		// rather than empty arrays.
		if ((picklistReturnValue != null) && (picklistReturnValue.size() > 0)) {
			
			// Rows are ordered by the localized text getStringByName returns for each label,
			// ignoring case, while the arrays below store the raw labels. Example: labels b_key →
			// "Apple" and a_key → "Banana" sort as [b_key, a_key].
			Collections.sort(picklistReturnValue, new Comparator<Object>() {

				@Override
				public int compare(Object lhs, Object rhs) {
					return compareByLabel((Picklist) lhs, (Picklist) rhs);
				}

				public int compareByLabel(Picklist lhs, Picklist rhs) {
					String lhsLabel = application.getStringByName(lhs.getLabel());
					String rhsLabel = application.getStringByName(rhs.getLabel());
					return lhsLabel.compareToIgnoreCase(rhsLabel);

				}

			});

			// Example: three picklist rows with addNoneValue true give arrays of length 4, slot 0
			// for none and the rows in slots 1 to 3.
			int len = picklistReturnValue.size();
			// one for none option
			if (addNoneValue) {
				offset = 1;
				len++;
			}

			mValueArray = new String[len];
			mKeyArray = new long[len];

			if (addNoneValue) {
				final String noneLabel = getNoneLabel(application);
				mValueArray[0] = noneLabel;
				// -1 is the key paired with the none label so callers can tell it from real
				// picklist keys.
				mKeyArray[0] = -1;
			}

			for (Picklist picklist : picklistReturnValue) {
				// Keys and labels are written at the same offset, so index i of both arrays always
				// describes the same entry.
				mValueArray[offset] = picklist.getLabel();
				mKeyArray[offset] = picklist.getKey();
				offset++;
			}
		}
		return new PicklistResult(mKeyArray, mValueArray);
	}

    /**
     * Reads the None string resource; any Context can be passed, not only the application.
     */
    protected String getNoneLabel(Context application) {
        final String none = application.getString(R.string.None);
        return none;
    }

    /**
	 * 
	 * @param cropName
	 * @param cropDao
	 * @return long
	 */
	protected long getCropIdByName(String cropName, CropDao cropDao) {
		// Returns -1 when no crop has exactly this name (case-sensitive); with several matches the
		// first returned row wins.
		long Id = -1;

		List<Crop> cropList = cropDao.queryBuilder().where(CropDao.Properties.name.eq(cropName)).list();
		if (cropList.size() > 0) {
			Crop crop = cropList.get(0);
			Id = crop.getId();
		}
		return Id;
	}

	/**
	 * 
	 * @param dependencyValue
	 * @param mappingId
	 * @param dependencyMappingDao
	 * @return long
	 */

	private long getDependencyId(String dependencyValue, int mappingId, DependencyMappingDao dependencyMappingDao) {

		// Two-step lookup. First an exact rule: this mapping id, no regex condition and a
		// selection value equal to dependencyValue. Only when none exists is a wildcard rule used:
		// this mapping id, no selection value and a regex condition of "*".
		long Id = -1;
		QueryBuilder<Setting> qb = dependencyMappingDao.queryBuilder();

		qb.where(DependencyMappingDao.Properties.dependencyMappingId.eq(mappingId),
				DependencyMappingDao.Properties.regExCondition.isNull(),
				DependencyMappingDao.Properties.selectionPicklistIdList.eq(dependencyValue));

		List<Setting> settingsList = qb.list();

		if (settingsList.size() == 0) {

			qb = dependencyMappingDao.queryBuilder();

			String  regExValue = "*";
			qb.where(DependencyMappingDao.Properties.dependencyMappingId.eq(mappingId),
					DependencyMappingDao.Properties.selectionPicklistIdList.isNull(),
					DependencyMappingDao.Properties.regExCondition.eq(regExValue));

			settingsList = qb.list();
		}

		if (settingsList.size() > 0) {
			Setting setting = settingsList.get(0);
			// The result is the rule's unit text parsed as a long; non-numeric text throws
			// NumberFormatException. Example: crop id 12 and mapping 40 with an exact rule (40,
			// "12") whose unit is "301" give 301; without it the (40, "*") rule is used; with
			// neither the result is -1.
			Id = Long.valueOf(setting.getUnit());
		}
		return Id;
	}

	/**
	 * 
	 * @param dependencyId
	 * @param pickListDao
	 * @return List<Picklist>
	 */
	private List<Picklist> getPicklistsByMapping(long dependencyId, PicklistDao pickListDao) {

		// Rows are selected by picklistGroupId, which getPicklistResult fills with the dependency
		// id.
		List<Picklist> list = pickListDao.queryBuilder().where(PicklistDao.Properties.picklistGroupId.eq(dependencyId))
				.list();
		return list;
	}

	/**
	 * 
	 * @param _inputFieldDao
	 */
	protected void resetInputFields(InputFieldDao _inputFieldDao) {

		// data types whose default values are cleared
		ArrayList<Integer> selectionIdList = new ArrayList<>(Arrays.asList(1, 16, 4, 9, 2, 3, 19, 21, 20, 15));

		// Only input fields whose data type code is in the list above are loaded.
		List<InputField> inputFields = _inputFieldDao.queryBuilder()
				.where(InputFieldDao.Properties.DataType.in(selectionIdList)).list();

		// Defaults are cleared in memory only; nothing is stored until the save below.
		for (InputField field : inputFields) {
			field.setDefaultValue(null);
		}

		// The loaded fields already exist in the table, so saveInputFields takes its per-item
		// branch and updates each one by id.
		saveInputFields(inputFields, _inputFieldDao);
	}

	/**
	 * 
	 * @param templateCategoryCustomizationDao
	 * @param templateCategoryCustomizationList
	 */
	protected void saveTemplateCategoryCustomizations(
			TemplateCategoryCustomizationDao templateCategoryCustomizationDao,
			List<TemplateCategoryCustomization> templateCategoryCustomizationList) {

		// With rows present, each customization is matched by category id in
		// saveTemplateCategoryCustomization.
		if (templateCategoryCustomizationDao.count() == 0) {
			templateCategoryCustomizationDao.insertInTx(templateCategoryCustomizationList);
		} else {
			for (TemplateCategoryCustomization item : templateCategoryCustomizationList) {

				saveTemplateCategoryCustomization(templateCategoryCustomizationDao, item);
			}
		}
	}

	/**
	 * 
	 * @param templateCategoryCustomizationDao
	 * @param templateCategoryCustomization
	 */
	protected void saveTemplateCategoryCustomization(
			TemplateCategoryCustomizationDao templateCategoryCustomizationDao,
			TemplateCategoryCustomization templateCategoryCustomization) {

		// Matching uses only the category id, without the org id that
		// findTemplateCategoryCustomization also filters on.
		Long categoryId = templateCategoryCustomization.getCategoryId();
		QueryBuilder<TemplateCategoryCustomization> builder = templateCategoryCustomizationDao.queryBuilder()
				.where(TemplateCategoryCustomizationDao.Properties.categoryId.eq(categoryId));

		// count and then list issue two queries over the same condition.
		if (builder.count() == 0) {

			templateCategoryCustomizationDao.insert(templateCategoryCustomization);
		} else {
			List<TemplateCategoryCustomization> list = builder.list();
			if (list.size() == 1) {

				templateCategoryCustomization.setId(list.get(0).getId());
				templateCategoryCustomizationDao.update(templateCategoryCustomization);
			} else {

                // With several matches nothing is written; the incoming item is dropped apart from
                // this log line.
                Log.i(TAG, "update_TemplateCategoryCustomizationList list  has more then one entry");
			}
		}
	}

	/**
	 * 
	 * @param categoryId
	 * @param orgId
	 * @param templateCategoryCustomizationDao
	 * @return TemplateCategoryCustomization
	 */
	protected TemplateCategoryCustomization findTemplateCategoryCustomization(long categoryId, String orgId,
			TemplateCategoryCustomizationDao templateCategoryCustomizationDao) {

		// Chained where calls are combined with AND, so both category id and org id must match.
		List<TemplateCategoryCustomization> list = templateCategoryCustomizationDao.queryBuilder()
				.where(TemplateCategoryCustomizationDao.Properties.categoryId.eq(categoryId))
				.where(TemplateCategoryCustomizationDao.Properties.orgId.eq(orgId)).list();

		if ((list == null) || (list.size() == 0)) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * 
	 * @param list
	 * @param unitTypeDao
	 */
	 protected void saveUnitTypes(List<UnitType> list, UnitTypeDao unitTypeDao) {

			// Unit types are upserted by primary key once the table holds any row.
			if (unitTypeDao.count() == 0) {
				unitTypeDao.insertInTx(list);
			} else {
				for (UnitType item : list) {
					if (unitTypeDao.load(item.getId()) == null) {
						unitTypeDao.insert(item);
					} else {
						unitTypeDao.update(item);
					}
				}
			}
			
			
		}

		/**
		 * 
		 * @param list
		 * @param unitConversionDao
		 */
		 protected void saveUnitConversions(List<UnitConversion> list, UnitConversionDao unitConversionDao) {

			// Unit conversions are upserted by primary key once the table holds any row.
			if (unitConversionDao.count() == 0) {
					unitConversionDao.insertInTx(list);
			} else {
				
				for (UnitConversion item : list) {
					if (unitConversionDao.load(item.getId()) == null) {
						unitConversionDao.insert(item);
					} else {
						unitConversionDao.update(item);
					}
				}
			}
			
		}

		/**
		 * 
		 * @param unitType
		 * @param unitConversionDao
		 * @return List<UnitConversion>
		 */
		 protected List<UnitConversion> getUnitConversionsForType(UnitType unitType, UnitConversionDao unitConversionDao) {
			// Raw WHERE on alias T with the unit type id bound to the placeholder; GROUP BY from
			// unit key returns one row per distinct source unit, with the database choosing which
			// row of each group. Example: kg→lb, kg→g and lb→kg in one type yield two rows, one
			// for kg and one for lb.
			String queryBuilder = " WHERE T." + UnitConversionDao.Properties.unitTypeId.columnName
					+ " = ?  GROUP BY  T." + UnitConversionDao.Properties.fromUnitKey.columnName;
			List<UnitConversion> unitConversionList = unitConversionDao.queryRawCreate(queryBuilder, unitType.getId())
					.list();
			return unitConversionList;
		}

		/**
		 * 
		 * @param convUnitKey
		 * @param unitConversionDao
		 * @param application
		 * @return List<UnitConversion>
		 */
		 protected List<UnitConversion> getUnitConversionsSorted(String convUnitKey, UnitConversionDao unitConversionDao,
				final NabuApplication application) {

			// All conversions from one unit, then sorted by the localized name of each target
			// unit, ignoring case.
			List<UnitConversion> list = unitConversionDao.queryBuilder()
					.where(UnitConversionDao.Properties.fromUnitKey.eq(convUnitKey)).list();
			if ((list != null) && (list.size() > 0)) {
				 Collections.sort(list, new Comparator<Object>() {

					@Override
					public int compare(Object lhs, Object rhs) {
						return compareByToUnitKey((UnitConversion) lhs, (UnitConversion) rhs);
					}

					public int compareByToUnitKey(UnitConversion lhs, UnitConversion rhs) {
						String lhsLabel = application.getStringByName(lhs.getToUnitKey());
						String rhsLabel = application.getStringByName(rhs.getToUnitKey());
						return lhsLabel.compareToIgnoreCase(rhsLabel);

					}
				});
			}
			return list;
		}

		/**
		 * 
		 * @param convUnitKey
		 * @param unitConversionDao
		 * @param application
		 * @return List<UnitConversion>
		 */
		 protected List<UnitConversion> getUnitConversionsToUnitSorted(String convUnitKey, UnitConversionDao unitConversionDao,
				final NabuApplication application) {

			// Reverse of getUnitConversionsSorted: conversions into a unit, ordered by the
			// localized name of each source unit.
			List<UnitConversion> list = unitConversionDao.queryBuilder()
					.where(UnitConversionDao.Properties.toUnitKey.eq(convUnitKey)).list();

			if ((list != null) && (list.size() > 0)) {

				Collections.sort(list, new Comparator<Object>() {

					@Override
					public int compare(Object lhs, Object rhs) {
						return compareByFromUnitKey((UnitConversion) lhs, (UnitConversion) rhs);
					}

					public int compareByFromUnitKey(UnitConversion lhs, UnitConversion rhs) {
						String lhsLabel = application.getStringByName(lhs.getFromUnitKey());
						String rhsLabel = application.getStringByName(rhs.getFromUnitKey());
						return lhsLabel.compareToIgnoreCase(rhsLabel);

					}
				});
			}
			return list;
		}

		/**
		 * 
		 * @param convUnitKey
		 * @param queryUnitKey
		 * @param unitConversionDao
		 * @return UnitConversion
		 */
		 protected UnitConversion findUnitConversion(String convUnitKey, String queryUnitKey,
				UnitConversionDao unitConversionDao) {

			// A null key on either side returns null without running a query.
			if ((convUnitKey == null) || (queryUnitKey == null)) {
				return null;
			}

			// First conversion whose source is convUnitKey and target is queryUnitKey, or null.
			List<UnitConversion> list = unitConversionDao.queryBuilder()
					.where(UnitConversionDao.Properties.toUnitKey.eq(queryUnitKey),
							UnitConversionDao.Properties.fromUnitKey.eq(convUnitKey))
					.list();
			if ((list == null) || (list.size() == 0)) {
				return null;
			}
			return list.get(0);
		}

		/**
		 * 
		 * @param _recordAttributeDao
		 * @param attr
		 * @return long
		 */
		 protected long saveRecordAttribute(RecordAttributeDao _recordAttributeDao, RecordAttribute attr) {

			if (attr != null) {
				// Returns the key of the row written: the attribute's own key when a row already
				// exists, otherwise the row id produced by insert; a null attribute gives -1.
				long up = attr.getKey();
				RecordAttribute attrX = _recordAttributeDao.load(attr.getKey());
				if (attrX != null) {
					_recordAttributeDao.update(attr);
				} else {
					up = _recordAttributeDao.insert(attr);
				}
				return up;
			}
			return -1;
		}

		/**
		 * 
		 * @param _recordAttributeDao
		 * @param recordKey
		 * @param parentKey
		 * @param children
		 */
		 private void saveAttributeChildren(RecordAttributeDao _recordAttributeDao, long recordKey, long parentKey,
				List<RecordAttribute> children) {
			// proceed is local to one sibling list; each recursive call starts again with true, so
			// a stop in one list does not affect its parent's or children's lists.
			boolean proceed = true;
			for (RecordAttribute recordAttr : children) {

				List<RecordAttribute> recordChilds = recordAttr.getCachedChildren();
				// Clearing the key makes insert create a fresh row; record key and parent key
				// point the copy at the new record and its newly inserted parent.
				recordAttr.setEnabled(null);
				recordAttr.setKey(null);
				recordAttr.setRecordKey(recordKey);
				recordAttr.setParentKey(parentKey);

				if (proceed) {
					// Example: siblings with entry keys 5, 10, 7. Key 5 is inserted, key 10 is
					// inserted with its value cleared and turns proceed off, and key 7 with its
					// whole subtree is skipped.
					proceed = resetSpecialAttribute(recordAttr, proceed);
					long pKey = _recordAttributeDao.insert(recordAttr);
					// The row id from the insert becomes the parent key for this attribute's
					// cached children, so the tree is copied depth first.
					saveAttributeChildren(_recordAttributeDao, recordKey, pKey, recordChilds);
				}

			}

		}

		/**
		 * 
		 * @param recordAttr
		 * @param proceed
		 * @return boolean
		 */
		 private boolean resetSpecialAttribute(RecordAttribute recordAttr, boolean proceed) {
			// Entry keys 9 and 10 lose their value; only 10 also tells the caller to stop copying
			// later siblings.
			long eKey = recordAttr.getEntryKey();
			if (eKey == 9 || eKey == 10) {
				recordAttr.setValue(null);
				if (eKey == 10) {
					proceed = false;
				}
			}
			return proceed;
		}

		/**
		 * 
		 * @param _recordDao
		 * @param _recordAttributeDao
		 * @param recordKey
		 * @param label
		 * @return Record2
		 */
		 protected Record2 copyRecord(RecordDao _recordDao, RecordAttributeDao _recordAttributeDao, long recordKey,
				String label) {

			// The source record is loaded by key and its notes are read below, so the key must
			// exist.
			Record2 record = _recordDao.load(recordKey);

			// query attributes
			List<RecordAttribute> attrs = _recordAttributeDao.queryBuilder()
					.where(RecordAttributeDao.Properties.RecordId.eq(recordKey),
							RecordAttributeDao.Properties.ParentId.isNull())
					.list();

			// setup new record
			Record2 recordNew = new Record2();
			recordNew.setModifiedDate(new Date());

			// New notes are label, a space, then the source notes. Example: label "Copy" and notes
			// "Spray" give "Copy Spray".
			StringBuilder txt = new StringBuilder(label);
			txt.append(" ");
			txt.append(record.getNotes());

			String text = txt.toString();
			recordNew.setNotes(text);
			recordNew.setCount(3);

			// The new record is inserted before any attribute so its generated key can be set on
			// every copied attribute.
			long recordKeyNew = _recordDao.insert(recordNew);
			// record now available

			boolean prod = false;
			boolean rate = false;
			boolean inst = false;
			boolean harv = false;
			// First pass: marks which of entry codes 22 to 25 already have an attribute without a
			// sequence (null or -1); those are copied unchanged in the second pass.
			for (RecordAttribute recordAttr : attrs) {
				// find original product
				if (recordAttr.getSequence() == null || recordAttr.getSequence() == -1) {
					int code = recordAttr.getEntryKey().intValue();
					switch (code) {
					case 22:
						prod = true;
						break;
					case 23:
						rate = true;
						break;
					case 24:
						inst = true;
						break;
					case 25:
						harv = true;
						break;
					default:
						break;
					}
				}
			}

			boolean keepGoing = true;
			// carry process attributes over
			for (RecordAttribute recordAttr : attrs) {
				List<RecordAttribute> recordChilds = recordAttr.getCachedChildren();

				int code = recordAttr.getEntryKey().intValue();

				// Second pass, sequenced attributes: for codes 22 to 25 only the first one is
				// kept, with its value cleared, and only when no unsequenced attribute of that
				// code exists; every other sequenced attribute is skipped. Example: [22/-1, 22/1,
				// 23/1, 23/2] copies 22/-1 as is, skips 22/1, copies 23/1 cleared and skips 23/2.
				if (recordAttr.getSequence() != null && recordAttr.getSequence() != -1) {
					if (code == 22 && !prod) {
						recordAttr.setValue(null);
						prod = true;

					} else if (code == 23 && !rate) {
						recordAttr.setValue(null);
						rate = true;

					} else if (code == 24 && !inst) {
						recordAttr.setValue(null);
						inst = true;

					} else if (code == 25 && !harv) {
						recordAttr.setValue(null);
						harv = true;

					} else {
						continue;
					}
				}

				// Codes 9, 10 and 11 always lose their value; once the first 11 has been copied,
				// later 9, 10 and 11 attributes are skipped. Example: [9, 11, 10, 9] copies 9 and
				// 11 cleared and skips the last two.
				if (code == 9 || code == 10 || code == 11) {
					recordAttr.setValue(null);

					if (!keepGoing) {
						continue;
					} else if (code == 11) {
						keepGoing = false;
					}
				}

				// A null key makes the insert create a new row tied to the new record.
				recordAttr.setEnabled(null);
				recordAttr.setKey(null);
				recordAttr.setRecordKey(recordKeyNew);

				// An attribute with entry key 2 receives the new notes text in place of its copied
				// value.
				if (recordAttr.getEntryKey() == 2) {
					recordAttr.setValue(txt.toString());
				}

				long parentKey = _recordAttributeDao.insert(recordAttr);
				// Children are copied with saveAttributeChildren, which applies its own 9 and 10
				// rules rather than the rules above.
				saveAttributeChildren(_recordAttributeDao, recordKeyNew, parentKey, recordChilds);
			}

			// These fields are set after the attributes are copied, so the update below is needed
			// to store them; count was 3 at insert and ends at 0.
			recordNew.setOrganizationCode(record.getOrganizationCode());
			recordNew.setGroupKey(record.getGroupKey());
			recordNew.setDefinitionKey(record.getDefinitionKey());
			recordNew.setParentKey(-1L);
			recordNew.setFlagged(false);
            recordNew.setLabel(null);
			recordNew.setSyncDate(null);
            recordNew.setAccuracy(null);
			recordNew.setCount(0);
			// Created and start dates share one timestamp, while the modified date was taken
			// before the insert.
			Date currentDate = new Date();
			recordNew.setCreatedDate(currentDate);
			recordNew.setStartDate(currentDate);
			_recordDao.update(recordNew);

			return recordNew;
		}
		
		
		public Field findFieldForFarm(FieldDao fieldDao, long serverId, String orgId) {
			// First field with this server id inside the organization, or null.
			List<Field> list = fieldDao.queryBuilder().where(FieldDao.Properties.serverId.eq(serverId), FieldDao.Properties.orgId.eq(orgId)).list();

			if (list == null || list.size() <= 0) {
				return null;
			}
			return list.get(0);

		}

		public Farm findFarmForClient(FarmDao farmDao, long serverId, String orgId) {

			// First farm with this server id inside the organization, or null; saveFarms passes a
			// contact id here.
			List<Farm> farmList = farmDao.queryBuilder().where(FarmDao.Properties.serverId.eq(serverId), FarmDao.Properties.orgId.eq(orgId)).list();

			if (farmList == null || farmList.size() <= 0) {
				return null;
			}
			return farmList.get(0);

		}

		public Client findClientForOrg(ClientDao clientDao, long serverId, String orgId) {


			// First client with this server id inside the organization, or null; saveClients
			// passes a contact id here.
			List<Client> clientlist = clientDao.queryBuilder().where(ClientDao.Properties.serverId.eq(serverId), ClientDao.Properties.orgId.eq(orgId)).list();

			if (clientlist == null || clientlist.size() <= 0) {
				return null;
			}
			return clientlist.get(0);

		}

		protected void saveMaterials(List<Material> list, MaterialDao materialDao, String orgId) {

			// Same flow as saveFields: bulk insert into an empty table, otherwise match each
			// material by server id within orgId and copy the stored id before updating.
			if (materialDao.count() == 0) {
				materialDao.insertInTx(list);
			} else {

				for (Material material : list) {
					Material materialContact = findMaterial(materialDao, material.getServerId(), orgId);

					if (materialContact == null) {
						materialDao.insert(material);
					} else {
						material.setId(materialContact.getId());
						materialDao.update(material);
					}
				}
			}

		}

		public Material findMaterial(MaterialDao materialDao, long serverId, String orgId) {

			// First material with this server id inside the organization, or null.
			List<Material> materialsList = materialDao.queryBuilder()
					.where(MaterialDao.Properties.serverIdProperty.eq(serverId), MaterialDao.Properties.orgIdProperty.eq(orgId)).list();

			if (materialsList == null || materialsList.size() <= 0) {
				return null;
			}
			return materialsList.get(0);

		}

		public Lime findLime(LimeDao limeMaterialDao, long limeId, String orgId) {

			// First lime row whose material id equals limeId, or null.
			List<Lime> limeList = limeMaterialDao.queryBuilder().where(LimeDao.Properties.materialIdProperty.eq(limeId)).list();

			if (limeList == null || limeList.size() <= 0) {
				return null;
			}
			return limeList.get(0);

		}

		public TankMix findTankMix(TankMixDao limeMaterialDao, long tankId, String orgId) {

			// First tank mix row whose tank id equals tankId, or null.
			List<TankMix> limeList = limeMaterialDao.queryBuilder().where(TankMixDao.Properties.tankId.eq(tankId)).list();

			if (limeList == null || limeList.size() <= 0) {
				return null;
			}
			return limeList.get(0);

		}

		public Operator findOperator(long operatorId, OperatorDao operatorDao) {


			// First operator with this server id across all organizations, or null.
			List<Operator> operatorlist = operatorDao.queryBuilder().where(OperatorDao.Properties.ServerId.eq(operatorId)).list();

			if (operatorlist.size() > 0) {
				return operatorlist.get(0);
			}

			return null;
		}

		public CropSeason findCropSeason(long operatorId, CropSeasonsDao cropSeasonDao, String orgId) {

			// First crop season with this server id inside the organization, or null.
			List<CropSeason> cropSeasonlist = cropSeasonDao.queryBuilder()
					.where(CropSeasonsDao.Properties.serverId.eq(operatorId), CropSeasonsDao.Properties.orgId.eq(orgId)).list();

			if (cropSeasonlist.size() > 0) {
				return cropSeasonlist.get(0);
			}

			return null;
		}

		public Asset findAssetForOrg(long operatorId, AssetDao assetDao, String orgId) {

			// First asset with this server id inside the organization, or null.
			List<Asset> assetlist = assetDao.queryBuilder().where(AssetDao.Properties.serverId.eq(operatorId), AssetDao.Properties.orgId.eq(orgId)).list();

			if (assetlist.size() > 0) {
				return assetlist.get(0);
			}

			return null;
		}

		public JobTitle findJobTitle(long jobTitleId, JobTitlesDao jobTitleDao) {


			// First job title with this server id across all organizations, or null.
			List<JobTitle> jobTitlelist = jobTitleDao.queryBuilder().where(JobTitlesDao.Properties.serverId.eq(jobTitleId)).list();


			if (jobTitlelist.size() > 0) {
				return jobTitlelist.get(0);
			}

			return null;
		}

		protected Product findImplement(long implementId, ImplementDao implementDao, String orgId) {


			// Implement rows are read as Product entities, matched on server id within the
			// organization.
			List<Product> implementlist = implementDao.queryBuilder().where(ImplementDao.Properties.serverId.eq(implementId), ImplementDao.Properties.orgId.eq(orgId)).list();


			if (implementlist.size() > 0) {
				return implementlist.get(0);
			}

			return null;
		}

		public Fertilizer findFertilizer(FertilizerDao fertilizerMaterialDao, long fertilizerId, String orgId) {

			// An id of -1 returns null before any query.
			if (fertilizerId == -1) {
				return null;
			}

			// Fertilizer rows are matched on material id only.
			List<Fertilizer> fertilizerList = fertilizerMaterialDao.queryBuilder().where(FertilizerDao.Properties.materialId.eq(fertilizerId)).list();

			if (fertilizerList == null || fertilizerList.size() <= 0) {
				return null;
			}
			return fertilizerList.get(0);

		}

		public Chemical findChemical(ChemicalDao chemicalMaterialDao, long chemicalId, String orgId) {

			// First chemical row whose material id equals chemicalId, or null.
			List<Chemical> chemicalList = chemicalMaterialDao.queryBuilder().where(ChemicalDao.Properties.materialId.eq(chemicalId)).list();

			if (chemicalList != null && chemicalList.size() > 0) {

				return chemicalList.get(0);
			}
			return null;

		}

		public Seed findSeed(SeedDao seedMaterialDao, long seedId, String orgId) {

			// First seed row whose material id equals seedId, or null.
			List<Seed> seedList = seedMaterialDao.queryBuilder().where(SeedDao.Properties.materialId.eq(seedId)).list();

			if (seedList != null && seedList.size() > 0) {

				return seedList.get(0);
			}
			return null;

		}

		public Operator findOperatorByName(OperatorDao operatorDao, long operatorId, String orgId) {


			// Despite the method name, the match is on server id and org id, not on a name.
			List<Operator> operatorlist = operatorDao.queryBuilder().where(OperatorDao.Properties.ServerId.eq(operatorId), OperatorDao.Properties.OrgId.eq(orgId)).list();

			if ((operatorlist != null) && (operatorlist.size() > 0)) {
				return operatorlist.get(0);
			}
			return null;
		}

		public Units findUnit(UnitsDao unitsDao, long id, String orgId) {


			// Units are matched on their static server id within the organization.
			List<Units> unitList = unitsDao.queryBuilder().where(UnitsDao.Properties.staticServerId.eq(id), UnitsDao.Properties.orgId.eq(orgId)).list();

			if ((unitList != null) && (unitList.size() > 0)) {
				return unitList.get(0);
			}
			return null;
		}

		public List<AssetIcon> getAssetIcons(AssetIconDao assetIconDao, String orgId, String queryText) {
			// All icons of the organization, ordered by url.
			QueryBuilder<AssetIcon> qb = assetIconDao.queryBuilder().where(AssetIconDao.Properties.orgId.eq(orgId));
			qb.orderAsc(AssetIconDao.Properties.url);
			return qb.list();

		}

		public boolean hasActiveClient(String orgId, ClientDao clientDao) {
			QueryBuilder<Client> qb = clientDao.queryBuilder();
			// True when the organization has a client whose flags differ from 3 and whose server
			// id is not -2; rows with null flags fail the comparison and are not counted.
			qb.where(ClientDao.Properties.orgId.eq(orgId), ClientDao.Properties.flags.notEq(3), ClientDao.Properties.serverId.notEq(-2L));

			return qb.count() > 0;
		}

		public boolean hasActiveFarm(String orgId, FarmDao farmDao) {
			QueryBuilder<Farm> qb = farmDao.queryBuilder();
			// Same rule as hasActiveClient, for farms.
			qb.where(FarmDao.Properties.orgId.eq(orgId), FarmDao.Properties.flags.notEq(3), FarmDao.Properties.serverId.notEq(-2L));

			return qb.count() > 0;
		}

		public boolean hasActiveField(String orgId, FieldDao fieldDao) {
			QueryBuilder<Field> qb = fieldDao.queryBuilder();
			// Fields are checked only on flags, with no server id condition.
			qb.where(FieldDao.Properties.orgId.eq(orgId), FieldDao.Properties.flags.notEq(3));

			return qb.count() > 0;
		}

		public boolean hasActiveMaterial(String orgId, MaterialDao materialDao) {
			QueryBuilder<Material> qb = materialDao.queryBuilder();
			// True when any material of the organization has flags other than 3.
			qb.where(MaterialDao.Properties.orgIdProperty.eq(orgId), MaterialDao.Properties.flagsProperty.notEq(3));

			return qb.count() > 0;
		}

		public boolean hasActiveCropSeason(String orgId, CropSeasonsDao cropSeasonDao) {
			QueryBuilder<CropSeason> qb = cropSeasonDao.queryBuilder();
			// True when any crop season of the organization has flags other than 3.
			qb.where(CropSeasonsDao.Properties.orgId.eq(orgId), CropSeasonsDao.Properties.flags.notEq(3));

			return qb.count() > 0;
		}

		public boolean hasActiveJobTitle(String orgId, JobTitlesDao jobTitleDao) {
			QueryBuilder<JobTitle> qb = jobTitleDao.queryBuilder();
			// True when any job title of the organization has flags other than 3.
			qb.where(JobTitlesDao.Properties.orgId.eq(orgId), JobTitlesDao.Properties.flags.notEq(3));

			return qb.count() > 0;
		}

		public boolean hasActiveOperator(String orgId, OperatorDao operatorDao) {
			QueryBuilder<Operator> qb = operatorDao.queryBuilder();
			// True when any operator of the organization has flags other than 3.
			qb.where(OperatorDao.Properties.OrgId.eq(orgId), OperatorDao.Properties.Flags.notEq(3));

			return qb.count() > 0;
		}

		public boolean hasActiveOrgCrop(String orgId, OrgCropDao orgCropDao) {
			QueryBuilder<Record> qb = orgCropDao.queryBuilder();
			// Organization crops are read as Record entities; true when any has flags other than
			// 3.
			qb.where(OrgCropDao.Properties.orgId.eq(orgId), OrgCropDao.Properties.flags.notEq(3));

			return qb.count() > 0;
		}

		public boolean hasActiveImplement(String orgId, ImplementDao implementDao) {
			QueryBuilder<Product> qb = implementDao.queryBuilder();
			// True when any implement of the organization has flags other than 3.
			qb.where(ImplementDao.Properties.orgId.eq(orgId), ImplementDao.Properties.flags.notEq(3));

			return qb.count() > 0;
		}

		public boolean hasActiveAsset(String orgId, AssetDao assetDao) {
			QueryBuilder<Asset> qb = assetDao.queryBuilder();
			// True when any asset of the organization has flags other than 3.
			qb.where(AssetDao.Properties.orgId.eq(orgId), AssetDao.Properties.flags.notEq(3));

			return qb.count() > 0;
		}

		public List<Client> getClientsByType(String orgId, ClientDao clientDao, int flags) {

			QueryBuilder<Client> clientQueryBuilder = clientDao.queryBuilder();
			// Exact flags match within the organization, excluding clients whose server id is -2,
			// as hasActiveClient does.
			clientQueryBuilder.where(ClientDao.Properties.orgId.eq(orgId),
					ClientDao.Properties.flags.eq(flags), ClientDao.Properties.serverId.notEq(-2L));
			return clientQueryBuilder.list();
		}

		public List<Farm> getFarmsByType(String orgId, FarmDao farmDao, int flags) {

			QueryBuilder<Farm> farmQueryBuilder = farmDao.queryBuilder();
			// Exact flags match within the organization, excluding farms whose server id is -2.
			farmQueryBuilder.where(FarmDao.Properties.orgId.eq(orgId),
					FarmDao.Properties.flags.eq(flags), FarmDao.Properties.serverId.notEq(-2L));
			return farmQueryBuilder.list();
		}

		public List<Field> getFieldsByType(String orgId, FieldDao fieldDao, int flags) {

			QueryBuilder<Field> fieldQueryBuilder = fieldDao.queryBuilder();
			// Exact flags match within the organization; fields have no server id exclusion.
			fieldQueryBuilder.where(FieldDao.Properties.orgId.eq(orgId),
					FieldDao.Properties.flags.eq(flags));
			return fieldQueryBuilder.list();
		}

		public List<Operator> getOperatorsByType(String orgId, OperatorDao operatorDao, int flags) {

			QueryBuilder<Operator> qb = operatorDao.queryBuilder();
			// Operators of the organization whose flags equal the given value.
			qb.where(OperatorDao.Properties.OrgId.eq(orgId), OperatorDao.Properties.Flags.eq(flags));

			return qb.list();
		}

		public List<JobTitle> getJobTitlesByType(String orgId, JobTitlesDao jobTitleDao, int flags) {

			QueryBuilder<JobTitle> qb = jobTitleDao.queryBuilder();
			// Job titles of the organization whose flags equal the given value.
			qb.where(JobTitlesDao.Properties.orgId.eq(orgId), JobTitlesDao.Properties.flags.eq(flags));

			return qb.list();
		}

		public List<JobTitle> getJobTitlesSorted(String orgId, JobTitlesDao jobTitleDao) {

			QueryBuilder<JobTitle> qb = jobTitleDao.queryBuilder();
			// Same active rule as the field and client queries (not retired, flags not 4), ordered
			// by title.
			qb.where(JobTitlesDao.Properties.orgId.eq(orgId), JobTitlesDao.Properties.isRetired.notEq(true),
					JobTitlesDao.Properties.flags.notEq(4));
			qb.orderAsc(JobTitlesDao.Properties.title);
			return qb.list();
		}

		public List<CropSeason> getCropSeasonsByType(String orgId, CropSeasonsDao cropSeasonDao, int flags) {

			QueryBuilder<CropSeason> qb = cropSeasonDao.queryBuilder();
			// Crop seasons of the organization whose flags equal the given value.
			qb.where(CropSeasonsDao.Properties.orgId.eq(orgId), CropSeasonsDao.Properties.flags.eq(flags));

			return qb.list();

		}

		public List<Asset> getAssetsByType(String orgId, AssetDao assetDao, int flags) {

			QueryBuilder<Asset> qb = assetDao.queryBuilder();
			// Assets of the organization whose flags equal the given value.
			qb.where(AssetDao.Properties.orgId.eq(orgId), AssetDao.Properties.flags.eq(flags));

			return qb.list();

		}

		public List<Product> getImplementsByType(String orgId, ImplementDao implementDao, int flags) {

			QueryBuilder<Product> qb = implementDao.queryBuilder();
			// Implements of the organization whose flags equal the given value.
			qb.where(ImplementDao.Properties.orgId.eq(orgId), ImplementDao.Properties.flags.eq(flags));

			return qb.list();

		}

		public List<Material> getMaterialsByType(String orgId, MaterialDao materialDao, int flags) {

			QueryBuilder<Material> qb = materialDao.queryBuilder();
			// Materials of the organization whose flags equal the given value.
			qb.where(MaterialDao.Properties.orgIdProperty.eq(orgId), MaterialDao.Properties.flagsProperty.eq(flags));

			return qb.list();
		}

		public Chemical findChemicalByType(ChemicalDao chemicalMaterialDao, int chemicalId) {

			QueryBuilder<Chemical> queryBuilder = chemicalMaterialDao.queryBuilder();
			// The ByType lookups take an int material id and no organization, returning the first
			// matching row or null.
			queryBuilder.where(ChemicalDao.Properties.materialId.eq(chemicalId));
			List<Chemical> list = queryBuilder.list();

			if (list.size() > 0) {
				return list.get(0);
			}
			return null; 
		}

		public Seed findSeedByType(SeedDao seedMaterialDao, int seedId) {

			QueryBuilder<Seed> queryBuilder = seedMaterialDao.queryBuilder();
			// First seed row whose material id equals seedId, or null.
			queryBuilder.where(SeedDao.Properties.materialId.eq(seedId));
			List<Seed> list = queryBuilder.list();
			if (list.size() > 0) {
				return list.get(0);
			}
			return null;
		}

		public Fertilizer findFertilizerByType(FertilizerDao fertilizerMaterialDao, int fertilizerId) {


			QueryBuilder<Fertilizer> queryBuilder = fertilizerMaterialDao.queryBuilder();
			// Unlike findFertilizer, -1 is not short-circuited here and is queried like any other
			// id.
			queryBuilder.where(FertilizerDao.Properties.materialId.eq(fertilizerId));
			List<Fertilizer> list = queryBuilder.list();
			if (list.size() > 0) {
				return list.get(0);
			}
			return null;
		}

		public Lime findLimeByType(LimeDao limeMaterialDao, int limeId) {

			QueryBuilder<Lime> queryBuilder = limeMaterialDao.queryBuilder();
			// First lime row whose material id equals limeId, or null.
			queryBuilder.where(LimeDao.Properties.materialIdProperty.eq(limeId));
			List<Lime> list = queryBuilder.list();
			if (list.size() > 0) {
				return list.get(0);
			}
			return null;
		}

		public MaterialType findMaterialType(MaterialTypeDao materialsTypeAndFormDao, long materialTypeId, String orgId) {

			// Matches material type id and org id, returning the first row or null.
			List<MaterialType> materialsTypeAndFormDaoList = materialsTypeAndFormDao.queryBuilder()
					.where(MaterialTypeDao.Properties.materialTypeIdProperty.eq(materialTypeId)
							, MaterialTypeDao.Properties.orgIdProperty.eq(orgId))
					.list();

			if (materialsTypeAndFormDaoList == null || materialsTypeAndFormDaoList.size() <= 0) {
				return null;
			}
			return materialsTypeAndFormDaoList.get(0);

		}

		public MaterialForm findMaterialForm(MaterialFormDao materialFormDao, long serverId, String orgId) {

			// The serverId argument is compared with the material form id column, within the
			// organization.
			List<MaterialForm> formList = materialFormDao.queryBuilder()
					.where(MaterialFormDao.Properties.materialFormIdProperty.eq(serverId)
							, MaterialFormDao.Properties.orgIdProperty.eq(orgId))
					.list();

			if (formList == null || formList.size() <= 0) {
				return null;
			}
			return formList.get(0);

		}

		public boolean hasOperator(String orgId, OperatorDao operatorDao, long jobTitleId) {
			QueryBuilder<Operator> qb = operatorDao.queryBuilder();
			// True when any operator of the organization has this job title, whatever its flags.
			qb.where(OperatorDao.Properties.OrgId.eq(orgId), OperatorDao.Properties.JobTitleId.eq(jobTitleId));

			return qb.count() > 0;
		}

		public List<RecordAttribute> getRecordAttributesByCodes(long recordId, RecordAttributeDao _recordAttributeDao, List<Integer> selectionIdList) {

			// Attributes of one record whose input field id is in the given list, at every nesting
			// level.
			return _recordAttributeDao.queryBuilder()
					.where(RecordAttributeDao.Properties.RecordId.eq(recordId)
							,RecordAttributeDao.Properties.InputFieldId.in(selectionIdList)).list();
		}

		public Commodity findCommodity(CommodityDao commodityDao, long masterCropId, String orgId) {

			// First commodity for this master crop inside the organization, or null.
			List<Commodity> commodityList = commodityDao.queryBuilder()
					.where(CommodityDao.Properties.masterCropId.eq(masterCropId), CommodityDao.Properties.orgId.eq(orgId)).list();

			if (commodityList == null || commodityList.size() <= 0) {
				return null;
			}
			return commodityList.get(0);

		}

		protected Record findOrgCrop(long cropId, String orgId, OrgCropDao orgCropDao) {

			// First organization crop row for this crop id inside the organization, or null.
			List<Record> organizationCropList = orgCropDao.queryBuilder()
					.where(OrgCropDao.Properties.cropId.eq(cropId),
							OrgCropDao.Properties.orgId.eq(orgId)).list();

			if (organizationCropList == null || organizationCropList.size() <= 0) {
				return null;
			}
			return organizationCropList.get(0);

		}

		public List<Record> getOrgCropsByType(String orgId, OrgCropDao orgCropDao, int flag) {

			QueryBuilder<Record> qb = orgCropDao.queryBuilder();
			// Organization crops of the organization whose flags equal the given value.
			qb.where(OrgCropDao.Properties.orgId.eq(orgId), OrgCropDao.Properties.flags.eq(flag));

			return qb.list();
		}

		protected Crop findCrop(long cropId, String orgId, CropDao cropDao) {

			// The cropId argument is compared with the master crop id column, not the primary key.
			List<Crop> cropList = cropDao.queryBuilder()
					.where(CropDao.Properties.masterCropId.eq(cropId),
							CropDao.Properties.orgId.eq(orgId)).list();

			if (cropList == null || cropList.size() <= 0) {
				return null;
			}
			return cropList.get(0);

		}

		protected void saveOrgCrops(List<Record> list, OrgCropDao orgCropDao) {
			// Organization crops use the empty-table bulk insert, then upsert by the primary key
			// read from getRecordId.
			if (orgCropDao.count() == 0) {
				orgCropDao.insertInTx(list);
			} else {

				for (Record item : list) {

					if (orgCropDao.load(item.getRecordId()) == null) {
						orgCropDao.insert(item);
					} else {
						orgCropDao.update(item);
					}

				}
			}
		}
}
