/*
 * Builds and holds one data-access object (DAO) per table for a single database session, and hands
 * them out through getters. The constructor takes the shared SQLiteDatabase, an IdentityScopeType
 * and a map from DAO class to a prototype DaoConfig. For each DAO it clones that config, gives the
 * clone an identity scope of the requested type, and builds the DAO from the clone with a
 * reference back to this session. Last, it registers each DAO under an entity class so the
 * inherited generic session methods can route entities to it. The configs stay as fields because
 * clear() later empties their identity scopes, which drops cached entity objects without touching
 * the database.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.sqlite.SQLiteDatabase;

import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.entity.AssetGroup;
import com.welvavex.ag.nabu.entity.AssetGroupAssetMap;
import com.welvavex.ag.nabu.entity.AssetIcon;
import com.welvavex.ag.nabu.entity.AssetMake;
import com.welvavex.ag.nabu.entity.AssetModel;
import com.welvavex.ag.nabu.entity.AssetStatus;
import com.welvavex.ag.nabu.entity.AssetType;
import com.welvavex.ag.nabu.entity.Boundary;
import com.welvavex.ag.nabu.entity.Category;
import com.welvavex.ag.nabu.entity.CategoryInputField;
import com.welvavex.ag.nabu.entity.CategoryInputFieldCustomization;
import com.welvavex.ag.nabu.entity.Chemical;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Commodity;
import com.welvavex.ag.nabu.entity.Contact;
import com.welvavex.ag.nabu.entity.Crop;
import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Currency2;
import com.welvavex.ag.nabu.entity.DefaultValue;
import com.welvavex.ag.nabu.entity.Device;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Fertilizer;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.GrownCrop;
import com.welvavex.ag.nabu.entity.GrownCropFieldMap;
import com.welvavex.ag.nabu.entity.InputField;
import com.welvavex.ag.nabu.entity.Ingredient;
import com.welvavex.ag.nabu.entity.JobTitle;
import com.welvavex.ag.nabu.entity.LastModified;
import com.welvavex.ag.nabu.entity.Lime;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.MaterialForm;
import com.welvavex.ag.nabu.entity.MaterialFormUnit;
import com.welvavex.ag.nabu.entity.MaterialType;
import com.welvavex.ag.nabu.entity.MaterialTypeForm;
import com.welvavex.ag.nabu.entity.NutrientFertilizer;
import com.welvavex.ag.nabu.entity.NutrientTankMix;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.entity.OrgCommodity;
import com.welvavex.ag.nabu.entity.Organization;
import com.welvavex.ag.nabu.entity.Picklist;
import com.welvavex.ag.nabu.entity.PicklistAttribute;
import com.welvavex.ag.nabu.entity.PicklistAttributeInfo;
import com.welvavex.ag.nabu.entity.Position;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.entity.Record;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.entity.RecordTimings;
import com.welvavex.ag.nabu.entity.RecordTransaction;
import com.welvavex.ag.nabu.entity.Resource;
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
import com.welvavex.ag.nabu.entity.UserOrganization;

import java.util.Map;

/**
 * Holds one configured DAO per entity type and registers each DAO with its entity class.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * These are this session's own copies of the configs taken from the constructor's map. Each
     * one is used in two places: by the DAO built from it, and by clear(), which empties its
     * identity scope. The field and its DAO must therefore keep pointing at the same config
     * object, or clear() would no longer affect what that DAO caches. Every field is final, so
     * each must be assigned exactly once in the constructor.
     */
    private final DaoConfig organizationDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig userOrganizationDaoConfig;
    private final DaoConfig clientDaoConfig;
    private final DaoConfig farmDaoConfig;
    private final DaoConfig fieldDaoConfig;
    private final DaoConfig boundaryDaoConfig;
    /**
     * This is the config for stringsDao. The constructor registers that DAO under the Contact
     * entity class, so any change to this config, its DAO or that registration must be kept in
     * step with the other two.
     */
    private final DaoConfig stringsDaoConfig;
    private final DaoConfig resourceDaoConfig;
    private final DaoConfig picklistDaoConfig;
    private final DaoConfig picklistAttributeInfoDaoConfig;
    private final DaoConfig picklistAttributeDaoConfig;
    /**
     * This config builds dependencyMappingDao, which the constructor registers under the Setting
     * entity class, not a class of a matching name.
     */
    private final DaoConfig dependencyMappingDaoConfig;
    private final DaoConfig templateDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig inputFieldDaoConfig;
    private final DaoConfig templateCategoryDaoConfig;
    private final DaoConfig categoryInputFieldDaoConfig;
    /**
     * This config builds recordDao, which is registered under Record2. The Record class itself is
     * registered under orgCropDao, so the two names do not pair up the way they read.
     */
    private final DaoConfig recordDaoConfig;
    private final DaoConfig recordAttributeDaoConfig;
    private final DaoConfig recordTimingsDaoConfig;
    private final DaoConfig recordTransactionDaoConfig;
    private final DaoConfig templateCategoryCustomizationDaoConfig;
    private final DaoConfig categoryInputFieldCustomizationDaoConfig;
    private final DaoConfig cropDaoConfig;
    /**
     * This config builds orgCropDao. The constructor registers that DAO for the Record entity
     * class.
     */
    private final DaoConfig orgCropDaoConfig;
    private final DaoConfig cropSeasonsDaoConfig;
    private final DaoConfig grownCropDaoConfig;
    private final DaoConfig grownCropFieldMapDaoConfig;
    private final DaoConfig commodityDaoConfig;
    private final DaoConfig orgCommodityDaoConfig;
    private final DaoConfig assetTypeDaoConfig;
    private final DaoConfig assetGroupDaoConfig;
    private final DaoConfig assetGroupAssetMapDaoConfig;
    private final DaoConfig assetMakeDaoConfig;
    private final DaoConfig assetModelDaoConfig;
    private final DaoConfig assetIconDaoConfig;
    private final DaoConfig assetDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig assetStatusDaoConfig;
    /**
     * This config builds implementDao. Its DAO is registered under the Product entity class.
     */
    private final DaoConfig implementDaoConfig;
    private final DaoConfig unitTypeDaoConfig;
    private final DaoConfig unitConversionDaoConfig;
    private final DaoConfig jobTitlesDaoConfig;
    private final DaoConfig operatorDaoConfig;
    private final DaoConfig materialFormDaoConfig;
    private final DaoConfig materialTypeDaoConfig;
    private final DaoConfig materialDaoConfig;
    private final DaoConfig limeDaoConfig;
    private final DaoConfig seedDaoConfig;
    private final DaoConfig fertilizerDaoConfig;
    private final DaoConfig nutrientFertilizerDaoConfig;
    private final DaoConfig chemicalDaoConfig;
    private final DaoConfig unitsDaoConfig;
    private final DaoConfig materialFormUnitDaoConfig;
    private final DaoConfig materialTypeFormDaoConfig;
    private final DaoConfig defaultValueDaoConfig;
    /**
     * This config builds sensorDao, which is registered under the Position entity class.
     */
    private final DaoConfig sensorDaoConfig;
    private final DaoConfig tankMixDaoConfig;
    private final DaoConfig ingredientDaoConfig;
    private final DaoConfig nutrientTankMixDaoConfig;
    private final DaoConfig lastModifiedDaoConfig;
    /**
     * This is the last config field. Its DAO, organizationSettingsDao, is registered under the
     * Currency2 entity class.
     */
    private final DaoConfig organizationSettingsDaoConfig;

    /**
     * There is one DAO per config above, declared in the same order. Each is created once in the
     * constructor, and its getter returns it unchanged, so all callers of a getter share one
     * instance and, through its config, one identity scope. The declared type is the concrete DAO
     * class, so callers reach its own methods without a cast.
     */
    private final OrganizationDao organizationDao;
    private final UserDao userDao;
    private final User_OrganizationDao userOrganizationDao;
    private final ClientDao clientDao;
    private final FarmDao farmDao;
    private final FieldDao fieldDao;
    private final BoundaryDao boundaryDao;
    private final StringsDao stringsDao;
    private final ResourceDao resourceDao;
    private final PicklistDao picklistDao;
    private final PicklistAttributeInfoDao picklistAttributeInfoDao;
    private final PicklistAttributeDao picklistAttributeDao;
    private final DependencyMappingDao dependencyMappingDao;
    private final TemplateDao templateDao;
    private final CategoryDao categoryDao;
    private final InputFieldDao inputFieldDao;
    private final TemplateCategoryDao templateCategoryDao;
    private final CategoryInputFieldDao categoryInputFieldDao;
    private final RecordDao recordDao;
    private final RecordAttributeDao recordAttributeDao;
    private final RecordTimingsDao recordTimingsDao;
    private final RecordTransactionDao recordTransactionDao;
    private final TemplateCategoryCustomizationDao templateCategoryCustomizationDao;
    private final CategoryInputFieldCustomizationDao categoryInputFieldCustomizationDao;
    private final CropDao cropDao;
    private final OrgCropDao orgCropDao;
    private final CropSeasonsDao cropSeasonsDao;
    private final GrownCropDao grownCropDao;
    private final GrownCrop_FieldMapDao grownCropFieldMapDao;
    private final CommodityDao commodityDao;
    private final OrgCommodityDao orgCommodityDao;
    private final AssetTypeDao assetTypeDao;
    private final AssetGroupDao assetGroupDao;
    private final AssetGroupAssetMapDao assetGroupAssetMapDao;
    private final AssetMakeDao assetMakeDao;
    private final AssetModelDao assetModelDao;
    private final AssetIconDao assetIconDao;
    private final AssetDao assetDao;
    private final DeviceDao deviceDao;
    private final AssetStatusDao assetStatusDao;
    private final ImplementDao implementDao;
    private final UnitTypeDao unitTypeDao;
    private final UnitConversionDao unitConversionDao;
    private final JobTitlesDao jobTitlesDao;
    private final OperatorDao operatorDao;
    private final MaterialFormDao materialFormDao;
    private final MaterialTypeDao materialTypeDao;
    private final MaterialDao materialDao;
    private final LimeDao limeDao;
    private final SeedDao seedDao;
    private final FertilizerDao fertilizerDao;
    private final Nutrient_FertilizerDao nutrientFertilizerDao;
    private final ChemicalDao chemicalDao;
    private final UnitsDao unitsDao;
    private final MaterialForm_UnitDao materialFormUnitDao;
    private final MaterialType_FormDao materialTypeFormDao;
    private final DefaultValueDao defaultValueDao;
    private final SensorDao sensorDao;
    private final TankMixDao tankMixDao;
    private final IngredientDao ingredientDao;
    private final Nutrient_TankMixDao nutrientTankMixDao;
    private final LastModifiedDao lastModifiedDao;
    private final OrganizationSettingsDao organizationSettingsDao;

    /**
     * The map is only read here, and every DaoConfig taken from it is cloned before
     * initIdentityScope is called. With greenDAO's DaoConfig, clone() yields a separate config, so
     * the map's entries stay unchanged and can seed further sessions. The same type is applied to
     * every config, which gives all DAOs in one session the same caching policy. Any DAO class
     * missing from the map makes this constructor throw, so no partially built session is ever
     * returned.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Java requires the superclass constructor to run first. Each registerDao call further
        // down adds to the registry owned by AbstractDaoSession, so the superclass must be set up
        // before them.
        super(db);

        // Map.get returns null when a DAO class has no entry. Any DAO class missing from the map
        // therefore makes this constructor fail with a NullPointerException at the chained clone()
        // call. The field stores whatever clone() returns, and initIdentityScope(type) is then
        // applied to that stored object. The same pattern repeats for every DAO below.
        organizationDaoConfig = daoConfigMap.get(OrganizationDao.class).clone();
        // With IdentityScopeType.Session, greenDAO creates a cache here keyed by the entity's
        // primary key, so loading the same key twice through this DAO returns one Java object.
        // Every block below repeats this clone-then-init pair. Swapping the two calls would run
        // initIdentityScope on the map's shared entry rather than on this session's copy.
        organizationDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userOrganizationDaoConfig = daoConfigMap.get(User_OrganizationDao.class).clone();
        userOrganizationDaoConfig.initIdentityScope(type);

        clientDaoConfig = daoConfigMap.get(ClientDao.class).clone();
        clientDaoConfig.initIdentityScope(type);

        farmDaoConfig = daoConfigMap.get(FarmDao.class).clone();
        farmDaoConfig.initIdentityScope(type);

        fieldDaoConfig = daoConfigMap.get(FieldDao.class).clone();
        fieldDaoConfig.initIdentityScope(type);

        boundaryDaoConfig = daoConfigMap.get(BoundaryDao.class).clone();
        boundaryDaoConfig.initIdentityScope(type);

        // This block looks up the StringsDao.class key. The DAO built from the resulting config is
        // the one registered for Contact, so a map without a StringsDao entry stops construction
        // even for callers that only use Contact objects.
        stringsDaoConfig = daoConfigMap.get(StringsDao.class).clone();
        stringsDaoConfig.initIdentityScope(type);

        resourceDaoConfig = daoConfigMap.get(ResourceDao.class).clone();
        resourceDaoConfig.initIdentityScope(type);

        picklistDaoConfig = daoConfigMap.get(PicklistDao.class).clone();
        picklistDaoConfig.initIdentityScope(type);

        picklistAttributeInfoDaoConfig = daoConfigMap.get(PicklistAttributeInfoDao.class).clone();
        picklistAttributeInfoDaoConfig.initIdentityScope(type);

        picklistAttributeDaoConfig = daoConfigMap.get(PicklistAttributeDao.class).clone();
        picklistAttributeDaoConfig.initIdentityScope(type);

        // This block looks up the DependencyMappingDao.class key. The resulting DAO later serves
        // the Setting entity class.
        dependencyMappingDaoConfig = daoConfigMap.get(DependencyMappingDao.class).clone();
        dependencyMappingDaoConfig.initIdentityScope(type);

        templateDaoConfig = daoConfigMap.get(TemplateDao.class).clone();
        templateDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        inputFieldDaoConfig = daoConfigMap.get(InputFieldDao.class).clone();
        inputFieldDaoConfig.initIdentityScope(type);

        templateCategoryDaoConfig = daoConfigMap.get(TemplateCategoryDao.class).clone();
        templateCategoryDaoConfig.initIdentityScope(type);

        categoryInputFieldDaoConfig = daoConfigMap.get(CategoryInputFieldDao.class).clone();
        categoryInputFieldDaoConfig.initIdentityScope(type);

        // This block looks up the RecordDao.class key. The DAO built from this config handles
        // Record2 objects through the session's generic methods.
        recordDaoConfig = daoConfigMap.get(RecordDao.class).clone();
        recordDaoConfig.initIdentityScope(type);

        recordAttributeDaoConfig = daoConfigMap.get(RecordAttributeDao.class).clone();
        recordAttributeDaoConfig.initIdentityScope(type);

        recordTimingsDaoConfig = daoConfigMap.get(RecordTimingsDao.class).clone();
        recordTimingsDaoConfig.initIdentityScope(type);

        recordTransactionDaoConfig = daoConfigMap.get(RecordTransactionDao.class).clone();
        recordTransactionDaoConfig.initIdentityScope(type);

        templateCategoryCustomizationDaoConfig = daoConfigMap.get(TemplateCategoryCustomizationDao.class).clone();
        templateCategoryCustomizationDaoConfig.initIdentityScope(type);

        categoryInputFieldCustomizationDaoConfig = daoConfigMap.get(CategoryInputFieldCustomizationDao.class).clone();
        categoryInputFieldCustomizationDaoConfig.initIdentityScope(type);

        cropDaoConfig = daoConfigMap.get(CropDao.class).clone();
        cropDaoConfig.initIdentityScope(type);

        // This block looks up the OrgCropDao.class key. The DAO built from this config handles
        // Record objects, as set by the registration below.
        orgCropDaoConfig = daoConfigMap.get(OrgCropDao.class).clone();
        orgCropDaoConfig.initIdentityScope(type);

        cropSeasonsDaoConfig = daoConfigMap.get(CropSeasonsDao.class).clone();
        cropSeasonsDaoConfig.initIdentityScope(type);

        grownCropDaoConfig = daoConfigMap.get(GrownCropDao.class).clone();
        grownCropDaoConfig.initIdentityScope(type);

        grownCropFieldMapDaoConfig = daoConfigMap.get(GrownCrop_FieldMapDao.class).clone();
        grownCropFieldMapDaoConfig.initIdentityScope(type);

        commodityDaoConfig = daoConfigMap.get(CommodityDao.class).clone();
        commodityDaoConfig.initIdentityScope(type);

        orgCommodityDaoConfig = daoConfigMap.get(OrgCommodityDao.class).clone();
        orgCommodityDaoConfig.initIdentityScope(type);

        assetTypeDaoConfig = daoConfigMap.get(AssetTypeDao.class).clone();
        assetTypeDaoConfig.initIdentityScope(type);

        assetGroupDaoConfig = daoConfigMap.get(AssetGroupDao.class).clone();
        assetGroupDaoConfig.initIdentityScope(type);

        assetGroupAssetMapDaoConfig = daoConfigMap.get(AssetGroupAssetMapDao.class).clone();
        assetGroupAssetMapDaoConfig.initIdentityScope(type);

        assetMakeDaoConfig = daoConfigMap.get(AssetMakeDao.class).clone();
        assetMakeDaoConfig.initIdentityScope(type);

        assetModelDaoConfig = daoConfigMap.get(AssetModelDao.class).clone();
        assetModelDaoConfig.initIdentityScope(type);

        assetIconDaoConfig = daoConfigMap.get(AssetIconDao.class).clone();
        assetIconDaoConfig.initIdentityScope(type);

        assetDaoConfig = daoConfigMap.get(AssetDao.class).clone();
        assetDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        assetStatusDaoConfig = daoConfigMap.get(AssetStatusDao.class).clone();
        assetStatusDaoConfig.initIdentityScope(type);

        // This block looks up the ImplementDao.class key. The resulting DAO is registered for
        // Product.
        implementDaoConfig = daoConfigMap.get(ImplementDao.class).clone();
        implementDaoConfig.initIdentityScope(type);

        unitTypeDaoConfig = daoConfigMap.get(UnitTypeDao.class).clone();
        unitTypeDaoConfig.initIdentityScope(type);

        unitConversionDaoConfig = daoConfigMap.get(UnitConversionDao.class).clone();
        unitConversionDaoConfig.initIdentityScope(type);

        jobTitlesDaoConfig = daoConfigMap.get(JobTitlesDao.class).clone();
        jobTitlesDaoConfig.initIdentityScope(type);

        operatorDaoConfig = daoConfigMap.get(OperatorDao.class).clone();
        operatorDaoConfig.initIdentityScope(type);

        materialFormDaoConfig = daoConfigMap.get(MaterialFormDao.class).clone();
        materialFormDaoConfig.initIdentityScope(type);

        materialTypeDaoConfig = daoConfigMap.get(MaterialTypeDao.class).clone();
        materialTypeDaoConfig.initIdentityScope(type);

        materialDaoConfig = daoConfigMap.get(MaterialDao.class).clone();
        materialDaoConfig.initIdentityScope(type);

        limeDaoConfig = daoConfigMap.get(LimeDao.class).clone();
        limeDaoConfig.initIdentityScope(type);

        seedDaoConfig = daoConfigMap.get(SeedDao.class).clone();
        seedDaoConfig.initIdentityScope(type);

        fertilizerDaoConfig = daoConfigMap.get(FertilizerDao.class).clone();
        fertilizerDaoConfig.initIdentityScope(type);

        nutrientFertilizerDaoConfig = daoConfigMap.get(Nutrient_FertilizerDao.class).clone();
        nutrientFertilizerDaoConfig.initIdentityScope(type);

        chemicalDaoConfig = daoConfigMap.get(ChemicalDao.class).clone();
        chemicalDaoConfig.initIdentityScope(type);

        unitsDaoConfig = daoConfigMap.get(UnitsDao.class).clone();
        unitsDaoConfig.initIdentityScope(type);

        materialFormUnitDaoConfig = daoConfigMap.get(MaterialForm_UnitDao.class).clone();
        materialFormUnitDaoConfig.initIdentityScope(type);

        materialTypeFormDaoConfig = daoConfigMap.get(MaterialType_FormDao.class).clone();
        materialTypeFormDaoConfig.initIdentityScope(type);

        defaultValueDaoConfig = daoConfigMap.get(DefaultValueDao.class).clone();
        defaultValueDaoConfig.initIdentityScope(type);

        // This block looks up the SensorDao.class key. The resulting DAO is registered for
        // Position.
        sensorDaoConfig = daoConfigMap.get(SensorDao.class).clone();
        sensorDaoConfig.initIdentityScope(type);

        tankMixDaoConfig = daoConfigMap.get(TankMixDao.class).clone();
        tankMixDaoConfig.initIdentityScope(type);

        ingredientDaoConfig = daoConfigMap.get(IngredientDao.class).clone();
        ingredientDaoConfig.initIdentityScope(type);

        nutrientTankMixDaoConfig = daoConfigMap.get(Nutrient_TankMixDao.class).clone();
        nutrientTankMixDaoConfig.initIdentityScope(type);

        lastModifiedDaoConfig = daoConfigMap.get(LastModifiedDao.class).clone();
        lastModifiedDaoConfig.initIdentityScope(type);

        // This is the last config prepared. No DAO is constructed before this point, and each DAO
        // constructor below receives only its own config, so this ordering keeps every config
        // scoped before any DAO reads it.
        organizationSettingsDaoConfig = daoConfigMap.get(OrganizationSettingsDao.class).clone();
        organizationSettingsDaoConfig.initIdentityScope(type);

        // DAO construction starts only after every config has been cloned and scoped. A greenDAO
        // DAO takes the identity scope its config holds at construction time, so a scope set
        // afterwards would not reach it. Passing this hands over the session while its constructor
        // is still running. DAO fields assigned on later lines are still null at that moment:
        // while OrganizationDao is being built, userDao has not been assigned yet.
        organizationDao = new OrganizationDao(organizationDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        userOrganizationDao = new User_OrganizationDao(userOrganizationDaoConfig, this);
        clientDao = new ClientDao(clientDaoConfig, this);
        farmDao = new FarmDao(farmDaoConfig, this);
        fieldDao = new FieldDao(fieldDaoConfig, this);
        boundaryDao = new BoundaryDao(boundaryDaoConfig, this);
        // This DAO is built from stringsDaoConfig. The same instance is registered for Contact
        // below and returned by getStringsDao, so both paths share one identity scope.
        stringsDao = new StringsDao(stringsDaoConfig, this);
        resourceDao = new ResourceDao(resourceDaoConfig, this);
        picklistDao = new PicklistDao(picklistDaoConfig, this);
        picklistAttributeInfoDao = new PicklistAttributeInfoDao(picklistAttributeInfoDaoConfig, this);
        picklistAttributeDao = new PicklistAttributeDao(picklistAttributeDaoConfig, this);
        dependencyMappingDao = new DependencyMappingDao(dependencyMappingDaoConfig, this);
        templateDao = new TemplateDao(templateDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        inputFieldDao = new InputFieldDao(inputFieldDaoConfig, this);
        templateCategoryDao = new TemplateCategoryDao(templateCategoryDaoConfig, this);
        categoryInputFieldDao = new CategoryInputFieldDao(categoryInputFieldDaoConfig, this);
        // recordDao is built from recordDaoConfig. Later it is registered under Record2, not
        // Record.
        recordDao = new RecordDao(recordDaoConfig, this);
        recordAttributeDao = new RecordAttributeDao(recordAttributeDaoConfig, this);
        recordTimingsDao = new RecordTimingsDao(recordTimingsDaoConfig, this);
        recordTransactionDao = new RecordTransactionDao(recordTransactionDaoConfig, this);
        templateCategoryCustomizationDao = new TemplateCategoryCustomizationDao(templateCategoryCustomizationDaoConfig, this);
        categoryInputFieldCustomizationDao = new CategoryInputFieldCustomizationDao(categoryInputFieldCustomizationDaoConfig, this);
        cropDao = new CropDao(cropDaoConfig, this);
        // orgCropDao is built from orgCropDaoConfig. It is the DAO that generic session calls use
        // for Record entities.
        orgCropDao = new OrgCropDao(orgCropDaoConfig, this);
        cropSeasonsDao = new CropSeasonsDao(cropSeasonsDaoConfig, this);
        grownCropDao = new GrownCropDao(grownCropDaoConfig, this);
        grownCropFieldMapDao = new GrownCrop_FieldMapDao(grownCropFieldMapDaoConfig, this);
        commodityDao = new CommodityDao(commodityDaoConfig, this);
        orgCommodityDao = new OrgCommodityDao(orgCommodityDaoConfig, this);
        assetTypeDao = new AssetTypeDao(assetTypeDaoConfig, this);
        assetGroupDao = new AssetGroupDao(assetGroupDaoConfig, this);
        assetGroupAssetMapDao = new AssetGroupAssetMapDao(assetGroupAssetMapDaoConfig, this);
        assetMakeDao = new AssetMakeDao(assetMakeDaoConfig, this);
        assetModelDao = new AssetModelDao(assetModelDaoConfig, this);
        assetIconDao = new AssetIconDao(assetIconDaoConfig, this);
        assetDao = new AssetDao(assetDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        assetStatusDao = new AssetStatusDao(assetStatusDaoConfig, this);
        // implementDao is built from implementDaoConfig. Generic session calls that pass a Product
        // land here.
        implementDao = new ImplementDao(implementDaoConfig, this);
        unitTypeDao = new UnitTypeDao(unitTypeDaoConfig, this);
        unitConversionDao = new UnitConversionDao(unitConversionDaoConfig, this);
        jobTitlesDao = new JobTitlesDao(jobTitlesDaoConfig, this);
        operatorDao = new OperatorDao(operatorDaoConfig, this);
        materialFormDao = new MaterialFormDao(materialFormDaoConfig, this);
        materialTypeDao = new MaterialTypeDao(materialTypeDaoConfig, this);
        materialDao = new MaterialDao(materialDaoConfig, this);
        limeDao = new LimeDao(limeDaoConfig, this);
        seedDao = new SeedDao(seedDaoConfig, this);
        fertilizerDao = new FertilizerDao(fertilizerDaoConfig, this);
        nutrientFertilizerDao = new Nutrient_FertilizerDao(nutrientFertilizerDaoConfig, this);
        chemicalDao = new ChemicalDao(chemicalDaoConfig, this);
        unitsDao = new UnitsDao(unitsDaoConfig, this);
        materialFormUnitDao = new MaterialForm_UnitDao(materialFormUnitDaoConfig, this);
        materialTypeFormDao = new MaterialType_FormDao(materialTypeFormDaoConfig, this);
        defaultValueDao = new DefaultValueDao(defaultValueDaoConfig, this);
        // sensorDao is built from sensorDaoConfig. Generic session calls that pass a Position land
        // here.
        sensorDao = new SensorDao(sensorDaoConfig, this);
        tankMixDao = new TankMixDao(tankMixDaoConfig, this);
        ingredientDao = new IngredientDao(ingredientDaoConfig, this);
        nutrientTankMixDao = new Nutrient_TankMixDao(nutrientTankMixDaoConfig, this);
        lastModifiedDao = new LastModifiedDao(lastModifiedDaoConfig, this);
        // This is the last DAO created. Registration can now use every DAO field, since none of
        // them is null from here on.
        organizationSettingsDao = new OrganizationSettingsDao(organizationSettingsDaoConfig, this);

        // Registration pairs each entity class with the DAO that handles it in the superclass's
        // generic operations, such as insert(entity), load(Class, key) or queryBuilder(Class).
        // Those methods find the DAO by the entity's class. Each entity class appears exactly once
        // in this list, so no registration replaces another. An entity class not listed here can
        // still be used through a DAO getter, but the generic session methods do not route it.
        registerDao(Organization.class, organizationDao);
        registerDao(User.class, userDao);
        registerDao(UserOrganization.class, userOrganizationDao);
        registerDao(Client.class, clientDao);
        registerDao(Farm.class, farmDao);
        registerDao(Field.class, fieldDao);
        registerDao(Boundary.class, boundaryDao);
        // Contact objects go to stringsDao. A session-level insert of a Contact is written by the
        // DAO built from stringsDaoConfig, which getStringsDao also returns.
        registerDao(Contact.class, stringsDao);
        registerDao(Resource.class, resourceDao);
        registerDao(Picklist.class, picklistDao);
        registerDao(PicklistAttributeInfo.class, picklistAttributeInfoDao);
        registerDao(PicklistAttribute.class, picklistAttributeDao);
        // Setting objects go to dependencyMappingDao. A generic load of a Setting by key is served
        // by that DAO's identity scope and table.
        registerDao(Setting.class, dependencyMappingDao);
        registerDao(Template.class, templateDao);
        registerDao(Category.class, categoryDao);
        registerDao(InputField.class, inputFieldDao);
        registerDao(TemplateCategory.class, templateCategoryDao);
        registerDao(CategoryInputField.class, categoryInputFieldDao);
        // Record2 is routed to recordDao. The lookup uses the class as written, so Record and
        // Record2 are separate keys with different DAOs.
        registerDao(Record2.class, recordDao);
        registerDao(RecordAttribute.class, recordAttributeDao);
        registerDao(RecordTimings.class, recordTimingsDao);
        registerDao(RecordTransaction.class, recordTransactionDao);
        registerDao(TemplateCategoryCustomization.class, templateCategoryCustomizationDao);
        registerDao(CategoryInputFieldCustomization.class, categoryInputFieldCustomizationDao);
        registerDao(Crop.class, cropDao);
        // Record is routed to orgCropDao rather than recordDao. For example, session.insert on a
        // Record instance is executed by orgCropDao, while the same call on a Record2 goes to
        // recordDao.
        registerDao(Record.class, orgCropDao);
        registerDao(CropSeason.class, cropSeasonsDao);
        registerDao(GrownCrop.class, grownCropDao);
        registerDao(GrownCropFieldMap.class, grownCropFieldMapDao);
        registerDao(Commodity.class, commodityDao);
        registerDao(OrgCommodity.class, orgCommodityDao);
        registerDao(AssetType.class, assetTypeDao);
        registerDao(AssetGroup.class, assetGroupDao);
        registerDao(AssetGroupAssetMap.class, assetGroupAssetMapDao);
        registerDao(AssetMake.class, assetMakeDao);
        registerDao(AssetModel.class, assetModelDao);
        registerDao(AssetIcon.class, assetIconDao);
        registerDao(Asset.class, assetDao);
        registerDao(Device.class, deviceDao);
        registerDao(AssetStatus.class, assetStatusDao);
        // Product objects are handled by implementDao in the generic session operations.
        registerDao(Product.class, implementDao);
        registerDao(UnitType.class, unitTypeDao);
        registerDao(UnitConversion.class, unitConversionDao);
        registerDao(JobTitle.class, jobTitlesDao);
        registerDao(Operator.class, operatorDao);
        registerDao(MaterialForm.class, materialFormDao);
        registerDao(MaterialType.class, materialTypeDao);
        registerDao(Material.class, materialDao);
        registerDao(Lime.class, limeDao);
        registerDao(Seed.class, seedDao);
        registerDao(Fertilizer.class, fertilizerDao);
        registerDao(NutrientFertilizer.class, nutrientFertilizerDao);
        registerDao(Chemical.class, chemicalDao);
        registerDao(Units.class, unitsDao);
        registerDao(MaterialFormUnit.class, materialFormUnitDao);
        registerDao(MaterialTypeForm.class, materialTypeFormDao);
        registerDao(DefaultValue.class, defaultValueDao);
        // Position objects are handled by sensorDao in the generic session operations.
        registerDao(Position.class, sensorDao);
        registerDao(TankMix.class, tankMixDao);
        registerDao(Ingredient.class, ingredientDao);
        registerDao(NutrientTankMix.class, nutrientTankMixDao);
        registerDao(LastModified.class, lastModifiedDao);
        // This is the final registration. The constructor finishes only after it, so any session
        // that is returned normally has all of these pairings in place.
        registerDao(Currency2.class, organizationSettingsDao);
    }

    /**
     * Empties the in-memory identity scope of every config, so cached entity objects are forgotten
     * while the rows in the database stay as they are. Example with a Session scope: loading Farm
     * key 5 twice returns one object; after clear(), a third load reads the row again and builds a
     * new object. The earlier object and the new one are then independent, so changes to one are
     * not seen on the other. Each line reaches the scope its DAO took at construction, which is
     * why the configs are kept as fields.
     */
    public void clear() {
        // The scopes are independent of each other, so the order of these calls has no effect. A
        // config added to the constructor needs a matching line here, or its DAO keeps handing out
        // cached objects after clear().
        organizationDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        userOrganizationDaoConfig.getIdentityScope().clear();
        clientDaoConfig.getIdentityScope().clear();
        farmDaoConfig.getIdentityScope().clear();
        fieldDaoConfig.getIdentityScope().clear();
        boundaryDaoConfig.getIdentityScope().clear();
        // This clears the cache behind stringsDao, and with it any Contact objects loaded through
        // the generic session methods.
        stringsDaoConfig.getIdentityScope().clear();
        resourceDaoConfig.getIdentityScope().clear();
        picklistDaoConfig.getIdentityScope().clear();
        picklistAttributeInfoDaoConfig.getIdentityScope().clear();
        picklistAttributeDaoConfig.getIdentityScope().clear();
        dependencyMappingDaoConfig.getIdentityScope().clear();
        templateDaoConfig.getIdentityScope().clear();
        categoryDaoConfig.getIdentityScope().clear();
        inputFieldDaoConfig.getIdentityScope().clear();
        templateCategoryDaoConfig.getIdentityScope().clear();
        categoryInputFieldDaoConfig.getIdentityScope().clear();
        // Clearing recordDaoConfig forgets cached Record2 objects. The cache for Record objects is
        // cleared on the orgCropDaoConfig line, not this one.
        recordDaoConfig.getIdentityScope().clear();
        recordAttributeDaoConfig.getIdentityScope().clear();
        recordTimingsDaoConfig.getIdentityScope().clear();
        recordTransactionDaoConfig.getIdentityScope().clear();
        templateCategoryCustomizationDaoConfig.getIdentityScope().clear();
        categoryInputFieldCustomizationDaoConfig.getIdentityScope().clear();
        cropDaoConfig.getIdentityScope().clear();
        orgCropDaoConfig.getIdentityScope().clear();
        cropSeasonsDaoConfig.getIdentityScope().clear();
        grownCropDaoConfig.getIdentityScope().clear();
        grownCropFieldMapDaoConfig.getIdentityScope().clear();
        commodityDaoConfig.getIdentityScope().clear();
        orgCommodityDaoConfig.getIdentityScope().clear();
        assetTypeDaoConfig.getIdentityScope().clear();
        assetGroupDaoConfig.getIdentityScope().clear();
        assetGroupAssetMapDaoConfig.getIdentityScope().clear();
        assetMakeDaoConfig.getIdentityScope().clear();
        assetModelDaoConfig.getIdentityScope().clear();
        assetIconDaoConfig.getIdentityScope().clear();
        assetDaoConfig.getIdentityScope().clear();
        deviceDaoConfig.getIdentityScope().clear();
        assetStatusDaoConfig.getIdentityScope().clear();
        implementDaoConfig.getIdentityScope().clear();
        unitTypeDaoConfig.getIdentityScope().clear();
        unitConversionDaoConfig.getIdentityScope().clear();
        jobTitlesDaoConfig.getIdentityScope().clear();
        operatorDaoConfig.getIdentityScope().clear();
        materialFormDaoConfig.getIdentityScope().clear();
        materialTypeDaoConfig.getIdentityScope().clear();
        materialDaoConfig.getIdentityScope().clear();
        limeDaoConfig.getIdentityScope().clear();
        seedDaoConfig.getIdentityScope().clear();
        fertilizerDaoConfig.getIdentityScope().clear();
        nutrientFertilizerDaoConfig.getIdentityScope().clear();
        chemicalDaoConfig.getIdentityScope().clear();
        unitsDaoConfig.getIdentityScope().clear();
        materialFormUnitDaoConfig.getIdentityScope().clear();
        materialTypeFormDaoConfig.getIdentityScope().clear();
        defaultValueDaoConfig.getIdentityScope().clear();
        sensorDaoConfig.getIdentityScope().clear();
        tankMixDaoConfig.getIdentityScope().clear();
        ingredientDaoConfig.getIdentityScope().clear();
        nutrientTankMixDaoConfig.getIdentityScope().clear();
        lastModifiedDaoConfig.getIdentityScope().clear();
        // This is the last scope cleared. It covers organizationSettingsDao and therefore the
        // Currency2 objects routed to it.
        organizationSettingsDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the instance created in the constructor, never a new one. The field is final and
     * assigned from a new expression before the constructor returns, so this getter cannot return
     * null on a constructed session.
     */
    public OrganizationDao getOrganizationDao() {
        return organizationDao;
    }

    /**
     * Every call returns the same UserDao, so entities loaded through it share that DAO's identity
     * scope until clear() runs.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public User_OrganizationDao getUserOrganizationDao() {
        return userOrganizationDao;
    }

    public ClientDao getClientDao() {
        return clientDao;
    }

    public FarmDao getFarmDao() {
        return farmDao;
    }

    public FieldDao getFieldDao() {
        return fieldDao;
    }

    public BoundaryDao getBoundaryDao() {
        return boundaryDao;
    }

    /**
     * Returns the DAO that the session also uses for Contact entities. Work done through this
     * getter and through generic Contact calls hits the same cache.
     */
    public StringsDao getStringsDao() {
        return stringsDao;
    }

    public ResourceDao getResourceDao() {
        return resourceDao;
    }

    public PicklistDao getPicklistDao() {
        return picklistDao;
    }

    public PicklistAttributeInfoDao getPicklistAttributeInfoDao() {
        return picklistAttributeInfoDao;
    }

    public PicklistAttributeDao getPicklistAttributeDao() {
        return picklistAttributeDao;
    }

    /**
     * Returns the DAO that is registered for the Setting entity class.
     */
    public DependencyMappingDao getDependencyMappingDao() {
        return dependencyMappingDao;
    }

    public TemplateDao getTemplateDao() {
        return templateDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public InputFieldDao getInputFieldDao() {
        return inputFieldDao;
    }

    public TemplateCategoryDao getTemplateCategoryDao() {
        return templateCategoryDao;
    }

    public CategoryInputFieldDao getCategoryInputFieldDao() {
        return categoryInputFieldDao;
    }

    /**
     * Returns the DAO registered for Record2. Record entities are handled by getOrgCropDao
     * instead.
     */
    public RecordDao getRecordDao() {
        return recordDao;
    }

    public RecordAttributeDao getRecordAttributeDao() {
        return recordAttributeDao;
    }

    public RecordTimingsDao getRecordTimingsDao() {
        return recordTimingsDao;
    }

    public RecordTransactionDao getRecordTransactionDao() {
        return recordTransactionDao;
    }

    public TemplateCategoryCustomizationDao getTemplateCategoryCustomizationDao() {
        return templateCategoryCustomizationDao;
    }

    public CategoryInputFieldCustomizationDao getCategoryInputFieldCustomizationDao() {
        return categoryInputFieldCustomizationDao;
    }

    public CropDao getCropDao() {
        return cropDao;
    }

    /**
     * Returns the DAO that generic session operations use for Record entities.
     */
    public OrgCropDao getOrgCropDao() {
        return orgCropDao;
    }

    public CropSeasonsDao getCropSeasonsDao() {
        return cropSeasonsDao;
    }

    public GrownCropDao getGrownCropDao() {
        return grownCropDao;
    }

    /**
     * Returns the DAO built from grownCropFieldMapDaoConfig, which is registered under
     * GrownCropFieldMap.
     */
    public GrownCrop_FieldMapDao getGrownCropFieldMapDao() {
        return grownCropFieldMapDao;
    }

    public CommodityDao getCommodityDao() {
        return commodityDao;
    }

    public OrgCommodityDao getOrgCommodityDao() {
        return orgCommodityDao;
    }

    public AssetTypeDao getAssetTypeDao() {
        return assetTypeDao;
    }

    public AssetGroupDao getAssetGroupDao() {
        return assetGroupDao;
    }

    public AssetGroupAssetMapDao getAssetGroupAssetMapDao() {
        return assetGroupAssetMapDao;
    }

    public AssetMakeDao getAssetMakeDao() {
        return assetMakeDao;
    }

    public AssetModelDao getAssetModelDao() {
        return assetModelDao;
    }

    public AssetIconDao getAssetIconDao() {
        return assetIconDao;
    }

    public AssetDao getAssetDao() {
        return assetDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public AssetStatusDao getAssetStatusDao() {
        return assetStatusDao;
    }

    /**
     * Returns the DAO that the session registers for the Product entity class.
     */
    public ImplementDao getImplementDao() {
        return implementDao;
    }

    public UnitTypeDao getUnitTypeDao() {
        return unitTypeDao;
    }

    public UnitConversionDao getUnitConversionDao() {
        return unitConversionDao;
    }

    public JobTitlesDao getJobTitlesDao() {
        return jobTitlesDao;
    }

    public OperatorDao getOperatorDao() {
        return operatorDao;
    }

    public MaterialFormDao getMaterialFormDao() {
        return materialFormDao;
    }

    public MaterialTypeDao getMaterialTypeDao() {
        return materialTypeDao;
    }

    public MaterialDao getMaterialDao() {
        return materialDao;
    }

    public LimeDao getLimeDao() {
        return limeDao;
    }

    public SeedDao getSeedDao() {
        return seedDao;
    }

    public FertilizerDao getFertilizerDao() {
        return fertilizerDao;
    }

    public Nutrient_FertilizerDao getNutrientFertilizerDao() {
        return nutrientFertilizerDao;
    }

    public ChemicalDao getChemicalDao() {
        return chemicalDao;
    }

    public UnitsDao getUnitsDao() {
        return unitsDao;
    }

    public MaterialForm_UnitDao getMaterialFormUnitDao() {
        return materialFormUnitDao;
    }

    public MaterialType_FormDao getMaterialTypeFormDao() {
        return materialTypeFormDao;
    }

    public DefaultValueDao getDefaultValueDao() {
        return defaultValueDao;
    }

    /**
     * Returns the DAO that the session registers for the Position entity class.
     */
    public SensorDao getSensorDao() {
        return sensorDao;
    }

    public TankMixDao getTankMixDao() {
        return tankMixDao;
    }

    public IngredientDao getIngredientDao() {
        return ingredientDao;
    }

    public Nutrient_TankMixDao getNutrientTankMixDao() {
        return nutrientTankMixDao;
    }

    /**
     * Returns the DAO registered for LastModified. Its cache is emptied by clear() like every
     * other DAO's.
     */
    public LastModifiedDao getLastModifiedDao() {
        return lastModifiedDao;
    }

    /**
     * Returns the DAO registered for Currency2. It is the last DAO built, registered and cleared,
     * so code that adds a new DAO usually extends all four lists after it.
     */
    public OrganizationSettingsDao getOrganizationSettingsDao() {
        return organizationSettingsDao;
    }

}
