package com.welvavex.ag.nabu.dao;

import a.a.a.c.d_2;
import a.a.a.d.a_2;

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
public class DaoSession extends a.a.a.c_2 {

    /**
     * One config and one DAO per table. Both sets of fields are final and assigned exactly once in
     * the constructor. Adding a DAO touches seven places: the config field, the DAO field, the
     * fetch-and-apply pair, the construction line, the registration line, clear(), and a getter.
     */
    private final a_2 organizationDaoConfig;
    private final a_2 userDaoConfig;
    private final a_2 userOrganizationDaoConfig;
    private final a_2 clientDaoConfig;
    private final a_2 farmDaoConfig;
    private final a_2 fieldDaoConfig;
    private final a_2 boundaryDaoConfig;
    private final a_2 stringsDaoConfig;
    private final a_2 resourceDaoConfig;
    private final a_2 picklistDaoConfig;
    private final a_2 picklistAttributeInfoDaoConfig;
    private final a_2 picklistAttributeDaoConfig;
    private final a_2 dependencyMappingDaoConfig;
    private final a_2 templateDaoConfig;
    private final a_2 categoryDaoConfig;
    private final a_2 inputFieldDaoConfig;
    private final a_2 templateCategoryDaoConfig;
    private final a_2 categoryInputFieldDaoConfig;
    private final a_2 recordDaoConfig;
    private final a_2 recordAttributeDaoConfig;
    private final a_2 recordTimingsDaoConfig;
    private final a_2 recordTransactionDaoConfig;
    private final a_2 templateCategoryCustomizationDaoConfig;
    private final a_2 categoryInputFieldCustomizationDaoConfig;
    private final a_2 cropDaoConfig;
    private final a_2 orgCropDaoConfig;
    private final a_2 cropSeasonsDaoConfig;
    private final a_2 grownCropDaoConfig;
    private final a_2 grownCropFieldMapDaoConfig;
    private final a_2 commodityDaoConfig;
    private final a_2 orgCommodityDaoConfig;
    private final a_2 assetTypeDaoConfig;
    private final a_2 assetGroupDaoConfig;
    private final a_2 assetGroupAssetMapDaoConfig;
    private final a_2 assetMakeDaoConfig;
    private final a_2 assetModelDaoConfig;
    private final a_2 assetIconDaoConfig;
    private final a_2 assetDaoConfig;
    private final a_2 deviceDaoConfig;
    private final a_2 assetStatusDaoConfig;
    private final a_2 implementDaoConfig;
    private final a_2 unitTypeDaoConfig;
    private final a_2 unitConversionDaoConfig;
    private final a_2 jobTitlesDaoConfig;
    private final a_2 operatorDaoConfig;
    private final a_2 materialFormDaoConfig;
    private final a_2 materialTypeDaoConfig;
    private final a_2 materialDaoConfig;
    private final a_2 limeDaoConfig;
    private final a_2 seedDaoConfig;
    private final a_2 fertilizerDaoConfig;
    private final a_2 nutrientFertilizerDaoConfig;
    private final a_2 chemicalDaoConfig;
    private final a_2 unitsDaoConfig;
    private final a_2 materialFormUnitDaoConfig;
    private final a_2 materialTypeFormDaoConfig;
    private final a_2 defaultValueDaoConfig;
    private final a_2 sensorDaoConfig;
    private final a_2 tankMixDaoConfig;
    private final a_2 ingredientDaoConfig;
    private final a_2 nutrientTankMixDaoConfig;
    private final a_2 lastModifiedDaoConfig;
    private final a_2 organizationSettingsDaoConfig;

    /**
     * Declared in the same order as the configs above. The constructor, the registration block and
     * clear() all follow this same order.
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
     * The database is handed to the superclass, and `type` is applied to every config.
     * daoConfigMap must hold an entry keyed by each DAO class fetched below. Entries for other
     * classes are never read.
     */
    public DaoSession(SQLiteDatabase db, d_2 type, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // Map.get returns null when a DAO class has no entry. Any DAO class missing from the map
        // therefore makes this constructor fail with a NullPointerException at the chained a()
        // call. The field stores whatever a() returns, and a(type) is then applied to that stored
        // object. The same pattern repeats for every DAO below.
        organizationDaoConfig = daoConfigMap.get(OrganizationDao.class).a();
        organizationDaoConfig.a(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).a();
        userDaoConfig.a(type);

        userOrganizationDaoConfig = daoConfigMap.get(User_OrganizationDao.class).a();
        userOrganizationDaoConfig.a(type);

        clientDaoConfig = daoConfigMap.get(ClientDao.class).a();
        clientDaoConfig.a(type);

        farmDaoConfig = daoConfigMap.get(FarmDao.class).a();
        farmDaoConfig.a(type);

        fieldDaoConfig = daoConfigMap.get(FieldDao.class).a();
        fieldDaoConfig.a(type);

        boundaryDaoConfig = daoConfigMap.get(BoundaryDao.class).a();
        boundaryDaoConfig.a(type);

        stringsDaoConfig = daoConfigMap.get(StringsDao.class).a();
        stringsDaoConfig.a(type);

        resourceDaoConfig = daoConfigMap.get(ResourceDao.class).a();
        resourceDaoConfig.a(type);

        picklistDaoConfig = daoConfigMap.get(PicklistDao.class).a();
        picklistDaoConfig.a(type);

        picklistAttributeInfoDaoConfig = daoConfigMap.get(PicklistAttributeInfoDao.class).a();
        picklistAttributeInfoDaoConfig.a(type);

        picklistAttributeDaoConfig = daoConfigMap.get(PicklistAttributeDao.class).a();
        picklistAttributeDaoConfig.a(type);

        dependencyMappingDaoConfig = daoConfigMap.get(DependencyMappingDao.class).a();
        dependencyMappingDaoConfig.a(type);

        templateDaoConfig = daoConfigMap.get(TemplateDao.class).a();
        templateDaoConfig.a(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).a();
        categoryDaoConfig.a(type);

        inputFieldDaoConfig = daoConfigMap.get(InputFieldDao.class).a();
        inputFieldDaoConfig.a(type);

        templateCategoryDaoConfig = daoConfigMap.get(TemplateCategoryDao.class).a();
        templateCategoryDaoConfig.a(type);

        categoryInputFieldDaoConfig = daoConfigMap.get(CategoryInputFieldDao.class).a();
        categoryInputFieldDaoConfig.a(type);

        recordDaoConfig = daoConfigMap.get(RecordDao.class).a();
        recordDaoConfig.a(type);

        recordAttributeDaoConfig = daoConfigMap.get(RecordAttributeDao.class).a();
        recordAttributeDaoConfig.a(type);

        recordTimingsDaoConfig = daoConfigMap.get(RecordTimingsDao.class).a();
        recordTimingsDaoConfig.a(type);

        recordTransactionDaoConfig = daoConfigMap.get(RecordTransactionDao.class).a();
        recordTransactionDaoConfig.a(type);

        templateCategoryCustomizationDaoConfig = daoConfigMap.get(TemplateCategoryCustomizationDao.class).a();
        templateCategoryCustomizationDaoConfig.a(type);

        categoryInputFieldCustomizationDaoConfig = daoConfigMap.get(CategoryInputFieldCustomizationDao.class).a();
        categoryInputFieldCustomizationDaoConfig.a(type);

        cropDaoConfig = daoConfigMap.get(CropDao.class).a();
        cropDaoConfig.a(type);

        orgCropDaoConfig = daoConfigMap.get(OrgCropDao.class).a();
        orgCropDaoConfig.a(type);

        cropSeasonsDaoConfig = daoConfigMap.get(CropSeasonsDao.class).a();
        cropSeasonsDaoConfig.a(type);

        grownCropDaoConfig = daoConfigMap.get(GrownCropDao.class).a();
        grownCropDaoConfig.a(type);

        grownCropFieldMapDaoConfig = daoConfigMap.get(GrownCrop_FieldMapDao.class).a();
        grownCropFieldMapDaoConfig.a(type);

        commodityDaoConfig = daoConfigMap.get(CommodityDao.class).a();
        commodityDaoConfig.a(type);

        orgCommodityDaoConfig = daoConfigMap.get(OrgCommodityDao.class).a();
        orgCommodityDaoConfig.a(type);

        assetTypeDaoConfig = daoConfigMap.get(AssetTypeDao.class).a();
        assetTypeDaoConfig.a(type);

        assetGroupDaoConfig = daoConfigMap.get(AssetGroupDao.class).a();
        assetGroupDaoConfig.a(type);

        assetGroupAssetMapDaoConfig = daoConfigMap.get(AssetGroupAssetMapDao.class).a();
        assetGroupAssetMapDaoConfig.a(type);

        assetMakeDaoConfig = daoConfigMap.get(AssetMakeDao.class).a();
        assetMakeDaoConfig.a(type);

        assetModelDaoConfig = daoConfigMap.get(AssetModelDao.class).a();
        assetModelDaoConfig.a(type);

        assetIconDaoConfig = daoConfigMap.get(AssetIconDao.class).a();
        assetIconDaoConfig.a(type);

        assetDaoConfig = daoConfigMap.get(AssetDao.class).a();
        assetDaoConfig.a(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).a();
        deviceDaoConfig.a(type);

        assetStatusDaoConfig = daoConfigMap.get(AssetStatusDao.class).a();
        assetStatusDaoConfig.a(type);

        implementDaoConfig = daoConfigMap.get(ImplementDao.class).a();
        implementDaoConfig.a(type);

        unitTypeDaoConfig = daoConfigMap.get(UnitTypeDao.class).a();
        unitTypeDaoConfig.a(type);

        unitConversionDaoConfig = daoConfigMap.get(UnitConversionDao.class).a();
        unitConversionDaoConfig.a(type);

        jobTitlesDaoConfig = daoConfigMap.get(JobTitlesDao.class).a();
        jobTitlesDaoConfig.a(type);

        operatorDaoConfig = daoConfigMap.get(OperatorDao.class).a();
        operatorDaoConfig.a(type);

        materialFormDaoConfig = daoConfigMap.get(MaterialFormDao.class).a();
        materialFormDaoConfig.a(type);

        materialTypeDaoConfig = daoConfigMap.get(MaterialTypeDao.class).a();
        materialTypeDaoConfig.a(type);

        materialDaoConfig = daoConfigMap.get(MaterialDao.class).a();
        materialDaoConfig.a(type);

        limeDaoConfig = daoConfigMap.get(LimeDao.class).a();
        limeDaoConfig.a(type);

        seedDaoConfig = daoConfigMap.get(SeedDao.class).a();
        seedDaoConfig.a(type);

        fertilizerDaoConfig = daoConfigMap.get(FertilizerDao.class).a();
        fertilizerDaoConfig.a(type);

        nutrientFertilizerDaoConfig = daoConfigMap.get(Nutrient_FertilizerDao.class).a();
        nutrientFertilizerDaoConfig.a(type);

        chemicalDaoConfig = daoConfigMap.get(ChemicalDao.class).a();
        chemicalDaoConfig.a(type);

        unitsDaoConfig = daoConfigMap.get(UnitsDao.class).a();
        unitsDaoConfig.a(type);

        materialFormUnitDaoConfig = daoConfigMap.get(MaterialForm_UnitDao.class).a();
        materialFormUnitDaoConfig.a(type);

        materialTypeFormDaoConfig = daoConfigMap.get(MaterialType_FormDao.class).a();
        materialTypeFormDaoConfig.a(type);

        defaultValueDaoConfig = daoConfigMap.get(DefaultValueDao.class).a();
        defaultValueDaoConfig.a(type);

        sensorDaoConfig = daoConfigMap.get(SensorDao.class).a();
        sensorDaoConfig.a(type);

        tankMixDaoConfig = daoConfigMap.get(TankMixDao.class).a();
        tankMixDaoConfig.a(type);

        ingredientDaoConfig = daoConfigMap.get(IngredientDao.class).a();
        ingredientDaoConfig.a(type);

        nutrientTankMixDaoConfig = daoConfigMap.get(Nutrient_TankMixDao.class).a();
        nutrientTankMixDaoConfig.a(type);

        lastModifiedDaoConfig = daoConfigMap.get(LastModifiedDao.class).a();
        lastModifiedDaoConfig.a(type);

        organizationSettingsDaoConfig = daoConfigMap.get(OrganizationSettingsDao.class).a();
        organizationSettingsDaoConfig.a(type);

        // Every config has been fetched and given `type` before the first DAO is built, so each
        // DAO constructor receives a config that already carries it. Each DAO also receives this
        // session while the session's constructor is still running. If a DAO read another DAO
        // through this session during its own construction, it would get null for any DAO assigned
        // further down this list.
        organizationDao = new OrganizationDao(organizationDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        userOrganizationDao = new User_OrganizationDao(userOrganizationDaoConfig, this);
        clientDao = new ClientDao(clientDaoConfig, this);
        farmDao = new FarmDao(farmDaoConfig, this);
        fieldDao = new FieldDao(fieldDaoConfig, this);
        boundaryDao = new BoundaryDao(boundaryDaoConfig, this);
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
        recordDao = new RecordDao(recordDaoConfig, this);
        recordAttributeDao = new RecordAttributeDao(recordAttributeDaoConfig, this);
        recordTimingsDao = new RecordTimingsDao(recordTimingsDaoConfig, this);
        recordTransactionDao = new RecordTransactionDao(recordTransactionDaoConfig, this);
        templateCategoryCustomizationDao = new TemplateCategoryCustomizationDao(templateCategoryCustomizationDaoConfig, this);
        categoryInputFieldCustomizationDao = new CategoryInputFieldCustomizationDao(categoryInputFieldCustomizationDaoConfig, this);
        cropDao = new CropDao(cropDaoConfig, this);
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
        sensorDao = new SensorDao(sensorDaoConfig, this);
        tankMixDao = new TankMixDao(tankMixDaoConfig, this);
        ingredientDao = new IngredientDao(ingredientDaoConfig, this);
        nutrientTankMixDao = new Nutrient_TankMixDao(nutrientTankMixDaoConfig, this);
        lastModifiedDao = new LastModifiedDao(lastModifiedDaoConfig, this);
        organizationSettingsDao = new OrganizationSettingsDao(organizationSettingsDaoConfig, this);

        // Each entity class is registered with the DAO built for it in the block above. The class
        // literal is the key, and the entity class name does not have to match the DAO name.
        // Registration runs only after every DAO field has been assigned, so no null DAO is passed
        // here.
        a(Organization.class, organizationDao);
        a(User.class, userDao);
        a(UserOrganization.class, userOrganizationDao);
        a(Client.class, clientDao);
        a(Farm.class, farmDao);
        a(Field.class, fieldDao);
        a(Boundary.class, boundaryDao);
        a(Contact.class, stringsDao);
        a(Resource.class, resourceDao);
        a(Picklist.class, picklistDao);
        a(PicklistAttributeInfo.class, picklistAttributeInfoDao);
        a(PicklistAttribute.class, picklistAttributeDao);
        a(Setting.class, dependencyMappingDao);
        a(Template.class, templateDao);
        a(Category.class, categoryDao);
        a(InputField.class, inputFieldDao);
        a(TemplateCategory.class, templateCategoryDao);
        a(CategoryInputField.class, categoryInputFieldDao);
        a(Record2.class, recordDao);
        a(RecordAttribute.class, recordAttributeDao);
        a(RecordTimings.class, recordTimingsDao);
        a(RecordTransaction.class, recordTransactionDao);
        a(TemplateCategoryCustomization.class, templateCategoryCustomizationDao);
        a(CategoryInputFieldCustomization.class, categoryInputFieldCustomizationDao);
        a(Crop.class, cropDao);
        a(Record.class, orgCropDao);
        a(CropSeason.class, cropSeasonsDao);
        a(GrownCrop.class, grownCropDao);
        a(GrownCropFieldMap.class, grownCropFieldMapDao);
        a(Commodity.class, commodityDao);
        a(OrgCommodity.class, orgCommodityDao);
        a(AssetType.class, assetTypeDao);
        a(AssetGroup.class, assetGroupDao);
        a(AssetGroupAssetMap.class, assetGroupAssetMapDao);
        a(AssetMake.class, assetMakeDao);
        a(AssetModel.class, assetModelDao);
        a(AssetIcon.class, assetIconDao);
        a(Asset.class, assetDao);
        a(Device.class, deviceDao);
        a(AssetStatus.class, assetStatusDao);
        a(Product.class, implementDao);
        a(UnitType.class, unitTypeDao);
        a(UnitConversion.class, unitConversionDao);
        a(JobTitle.class, jobTitlesDao);
        a(Operator.class, operatorDao);
        a(MaterialForm.class, materialFormDao);
        a(MaterialType.class, materialTypeDao);
        a(Material.class, materialDao);
        a(Lime.class, limeDao);
        a(Seed.class, seedDao);
        a(Fertilizer.class, fertilizerDao);
        a(NutrientFertilizer.class, nutrientFertilizerDao);
        a(Chemical.class, chemicalDao);
        a(Units.class, unitsDao);
        a(MaterialFormUnit.class, materialFormUnitDao);
        a(MaterialTypeForm.class, materialTypeFormDao);
        a(DefaultValue.class, defaultValueDao);
        a(Position.class, sensorDao);
        a(TankMix.class, tankMixDao);
        a(Ingredient.class, ingredientDao);
        a(NutrientTankMix.class, nutrientTankMixDao);
        a(LastModified.class, lastModifiedDao);
        a(Currency2.class, organizationSettingsDao);
    }

    /**
     * Makes the same chained call on every config, in the order the config fields are declared. A
     * DAO added to this session needs its own line here as well; otherwise its config is skipped
     * when the session is cleared.
     */
    public void clear() {
        organizationDaoConfig.b().a();
        userDaoConfig.b().a();
        userOrganizationDaoConfig.b().a();
        clientDaoConfig.b().a();
        farmDaoConfig.b().a();
        fieldDaoConfig.b().a();
        boundaryDaoConfig.b().a();
        stringsDaoConfig.b().a();
        resourceDaoConfig.b().a();
        picklistDaoConfig.b().a();
        picklistAttributeInfoDaoConfig.b().a();
        picklistAttributeDaoConfig.b().a();
        dependencyMappingDaoConfig.b().a();
        templateDaoConfig.b().a();
        categoryDaoConfig.b().a();
        inputFieldDaoConfig.b().a();
        templateCategoryDaoConfig.b().a();
        categoryInputFieldDaoConfig.b().a();
        recordDaoConfig.b().a();
        recordAttributeDaoConfig.b().a();
        recordTimingsDaoConfig.b().a();
        recordTransactionDaoConfig.b().a();
        templateCategoryCustomizationDaoConfig.b().a();
        categoryInputFieldCustomizationDaoConfig.b().a();
        cropDaoConfig.b().a();
        orgCropDaoConfig.b().a();
        cropSeasonsDaoConfig.b().a();
        grownCropDaoConfig.b().a();
        grownCropFieldMapDaoConfig.b().a();
        commodityDaoConfig.b().a();
        orgCommodityDaoConfig.b().a();
        assetTypeDaoConfig.b().a();
        assetGroupDaoConfig.b().a();
        assetGroupAssetMapDaoConfig.b().a();
        assetMakeDaoConfig.b().a();
        assetModelDaoConfig.b().a();
        assetIconDaoConfig.b().a();
        assetDaoConfig.b().a();
        deviceDaoConfig.b().a();
        assetStatusDaoConfig.b().a();
        implementDaoConfig.b().a();
        unitTypeDaoConfig.b().a();
        unitConversionDaoConfig.b().a();
        jobTitlesDaoConfig.b().a();
        operatorDaoConfig.b().a();
        materialFormDaoConfig.b().a();
        materialTypeDaoConfig.b().a();
        materialDaoConfig.b().a();
        limeDaoConfig.b().a();
        seedDaoConfig.b().a();
        fertilizerDaoConfig.b().a();
        nutrientFertilizerDaoConfig.b().a();
        chemicalDaoConfig.b().a();
        unitsDaoConfig.b().a();
        materialFormUnitDaoConfig.b().a();
        materialTypeFormDaoConfig.b().a();
        defaultValueDaoConfig.b().a();
        sensorDaoConfig.b().a();
        tankMixDaoConfig.b().a();
        ingredientDaoConfig.b().a();
        nutrientTankMixDaoConfig.b().a();
        lastModifiedDaoConfig.b().a();
        organizationSettingsDaoConfig.b().a();
    }

    /**
     * Each getter returns the single instance built in the constructor, so repeated calls return
     * the same object for the life of the session.
     */
    public OrganizationDao getOrganizationDao() {
        return organizationDao;
    }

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

    public OrgCropDao getOrgCropDao() {
        return orgCropDao;
    }

    public CropSeasonsDao getCropSeasonsDao() {
        return cropSeasonsDao;
    }

    public GrownCropDao getGrownCropDao() {
        return grownCropDao;
    }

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

    public LastModifiedDao getLastModifiedDao() {
        return lastModifiedDao;
    }

    public OrganizationSettingsDao getOrganizationSettingsDao() {
        return organizationSettingsDao;
    }

}
