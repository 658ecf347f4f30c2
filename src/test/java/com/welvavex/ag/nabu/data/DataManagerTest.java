package com.welvavex.ag.nabu.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.commodity.fetch.CommodityFetcher;
import com.welvavex.ag.nabu.crops.request.CropsFetcher;
import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.entity.AssetIcon;
import com.welvavex.ag.nabu.entity.AssetMake;
import com.welvavex.ag.nabu.entity.AssetType;
import com.welvavex.ag.nabu.entity.CategoryInputField;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Crop;
import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Fertilizer;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.JobTitle;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.NutrientFertilizer;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.entity.Organization;
import com.welvavex.ag.nabu.entity.Record;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.entity.TemplateCategory;
import com.welvavex.ag.nabu.entity.UnitConversion;
import com.welvavex.ag.nabu.entity.UnitType;
import com.welvavex.ag.nabu.entity.Units;
import com.welvavex.ag.nabu.record.RecordQueryJob;
import com.welvavex.ag.nabu.units.UnitsFetcher;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Each job group of the store: what the app downloads from the (stand-in) cloud through its own sync code is
 * stored through DataManager and reads back through the calls the screens make.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    private Context context;
    private Session session;
    private String orgId;
    private DataManager store;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        session = cloud.signIn();
        orgId = session.getOrganizationId();
        store = DataManager.getInstance(context);
    }

    @Test
    public void signInStoresTheUsersOrganizations() throws Exception {
        assertEquals("5001", orgId);
        List<Organization> organizations = store.getOrganizationsForUser(session.getUser(), orgId);
        assertEquals(2, organizations.size());
        assertEquals("Green Acres", organizations.get(0).getName());
        assertEquals("River Bend", organizations.get(1).getName());
        assertEquals("Green Acres", store.getOrganizationById("5001").getName());
    }

    @Test
    public void signingInAgainKeepsOneUserAndItsLinks() throws Exception {
        cloud.signIn();
        assertEquals(1, store.getDaoSession().getUserDao().count());
        assertEquals(2, store.getDaoSession().getUserOrganizationDao().count());
        assertEquals(2, store.getOrganizationsForUser(session.getUser(), orgId).size());
    }

    @Test
    public void noUserHasNoOrganizations() throws Exception {
        assertTrue(store.getOrganizationsForUser(null, orgId).isEmpty());
    }

    @Test
    public void clientsFarmsAndFieldsReadBackByParent() throws Exception {
        assertTrue(session.syncCffb(orgId, true));
        List<String> clients = new ArrayList<String>();
        Client holdings = null;
        for (Client client : store.getClients(orgId)) {
            clients.add(client.getName());
            if (client.getContactId() == 101L) {
                holdings = client;
            }
        }
        assertTrue(clients.toString(), clients.contains("Green Acres Holdings") && clients.contains("Miller Family"));
        assertNotNull(holdings);
        List<String> farms = new ArrayList<String>();
        Farm north = null;
        for (Farm farm : store.getFarmsForClient(holdings.getId())) {
            farms.add(farm.getName());
            if ("North Farm".equals(farm.getName())) {
                north = farm;
            }
        }
        assertEquals(2, farms.size());
        assertTrue(farms.toString(), farms.contains("South Farm"));
        List<Field> fields = store.getFields(orgId, north.getId());
        assertEquals(1, fields.size());
        Field backForty = fields.get(0);
        assertEquals("Back Forty", backForty.getName());
        assertEquals("square metres", 183600.0, backForty.getArea(), 0.001);
        assertFalse(store.getBoundariesForField(backForty.getLocalId()).isEmpty());
    }

    @Test
    public void resyncReplacesWhatTheServerChanged() throws Exception {
        assertTrue(session.syncCffb(orgId, true));
        assertNotNull(store.getClientByServerId(102L, orgId));
        Field backForty = store.getFieldByServerId(301L, orgId);
        deleteOnServer("/FarmResources/v1/Clients/102");

        assertTrue(session.syncCffb(orgId, true));
        assertEquals(null, store.getClientByServerId(102L, orgId));
        for (Client client : store.getClients(orgId)) {
            assertFalse("Miller Family".equals(client.getName()));
        }
        // The field keeps its local id and its one boundary.
        assertEquals(backForty.getId(), store.getFieldByServerId(301L, orgId).getId());
        assertEquals(1, store.getBoundariesForField(backForty.getId()).size());
    }

    /** Removes an item from the stand-in cloud, as another device of the organization would. */
    private void deleteOnServer(String path) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                cloud.server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("DELETE");
        connection.setRequestProperty("Authorization", "Bearer " + session.getTicket().getToken());
        assertEquals(204, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void templatesCategoriesAndInputFieldsReadBack() throws Exception {
        assertTrue(session.updateDatabase(null));
        List<Template> templates = store.getTemplates(orgId);
        assertFalse(templates.isEmpty());
        Template template = templates.get(0);
        List<TemplateCategory> categories = store.getTemplateCategoryForOrg(template.getId(), orgId);
        assertFalse(categories.isEmpty());
        int fields = 0;
        for (TemplateCategory category : categories) {
            for (CategoryInputField inputField : store.getCategoryInputFields(category.getId())) {
                assertNotNull(inputField.getInputField().getName());
                fields++;
            }
        }
        assertTrue(fields > 0);
    }

    @Test
    public void recordFromTemplateKeepsItsAttributes() throws Exception {
        assertTrue(session.updateDatabase(null));
        Template template = store.getTemplates(orgId).get(0);
        long recordId = new RecordQueryJob(orgId, context).createRecordFromTemplate(template.getId(), orgId, 7, false);
        assertTrue(recordId > 0);
        List<Record2> inProgress = store.getInProgressRecords(orgId);
        assertEquals(1, inProgress.size());
        assertEquals(recordId, inProgress.get(0).getId().longValue());
        assertTrue(store.getCompleteRecords(orgId).isEmpty());

        // Input field 2 holds the record's name, field 3 a value the user enters.
        assertEquals(1, store.getRecordAttributes(recordId, 2L).size());
        store.saveAttributeValue(recordId, 3L, "42.5", null, true);
        List<RecordAttribute> attributes = store.getRecordAttributes(recordId, 3L);
        assertEquals(1, attributes.size());
        assertEquals("42.5", attributes.get(0).getValue());

        // A clone copies the values onto a new record and names itself after the source.
        Record2 clone = store.cloneRecord(recordId, "Clone");
        assertTrue(clone.getId() != recordId);
        assertEquals("42.5", store.getRecordAttributes(clone.getId(), 3L).get(0).getValue());
        assertEquals("Clone " + inProgress.get(0).getName(), store.getRecordAttributes(clone.getId(), 2L).get(0).getValue());
        assertEquals(2, store.getInProgressRecords(orgId).size());

        // Sent by the user: the record leaves the in-progress list and waits for the encoder.
        Record2 sent = store.getRecord(recordId);
        sent.setStatus(1);
        store.updateRecord(sent);
        assertEquals(1, store.getInProgressRecords(orgId).size());
        assertEquals(recordId, store.getCompleteRecords(orgId).get(0).getId().longValue());
        assertEquals(recordId, store.getRecordsToEncode(orgId).get(0).getId().longValue());
        assertTrue(store.getRecordsToUpload(orgId).isEmpty());
    }

    @Test
    public void cropsAndSeasonsReadBack() throws Exception {
        assertTrue(new CropsFetcher(context).fetchCrops(session, session.getUsername()));
        assertTrue(session.syncOrgCrops(orgId));
        assertTrue(session.syncCropSeasons(orgId));
        assertTrue(new CommodityFetcher(context).fetchCommodities(session, orgId));
        CropSeason season = store.getCropSeasonByServerId(401L, orgId);
        assertNotNull(season);
        assertEquals("Corn 2026", store.getCropSeasonLabel(season, orgId));
        Crop corn = store.getCrop(season.getCropId(), orgId);
        assertEquals(1, corn.getCommodities().size());
        assertEquals("Yellow Corn", corn.getCommodities().get(0).getName());
        List<String> orgCrops = new ArrayList<String>();
        for (Record orgCrop : store.getOrgCropRecords(orgId)) {
            orgCrops.add(orgCrop.getName());
        }
        assertEquals(2, orgCrops.size());
        assertTrue(orgCrops.toString(), orgCrops.contains("Corn") && orgCrops.contains("Soybeans"));
    }

    @Test
    public void assetsWithTypesAndMakesReadBack() throws Exception {
        assertTrue(session.refreshAssets(orgId));
        List<String> types = new ArrayList<String>();
        for (AssetType type : store.getAssetTypes(orgId)) {
            types.add(type.getName());
        }
        assertTrue(types.toString(), types.contains("Tractor") && types.contains("Combine"));
        List<String> makes = new ArrayList<String>();
        for (AssetMake make : store.getAssetMakes(orgId)) {
            makes.add(make.getCode());
        }
        assertTrue(makes.toString(), makes.contains("ACME") && makes.contains("FIELDCO"));
        Asset tractor = store.getAssetByServerId(1401L, orgId);
        assertEquals("Tractor 1", tractor.getName());
        assertEquals("Tractor 1", store.getAsset(tractor.getId()).getName());
        List<AssetIcon> icons = store.getAssetIconsForMake(orgId, "ACME");
        assertFalse(icons.isEmpty());
        for (AssetIcon icon : icons) {
            assertEquals("ACME", icon.getMakeCode());
        }
    }

    @Test
    public void operatorsWithTheirJobTitlesReadBack() throws Exception {
        assertTrue(session.syncJobTitles(orgId));
        assertTrue(session.syncOperators(orgId));
        List<String> titles = new ArrayList<String>();
        for (JobTitle title : store.getJobTitles(orgId)) {
            titles.add(title.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Operator") && titles.contains("Agronomist"));
        Operator lee = store.getOperator(store.getOperatorByServerId(1201L, orgId).getId());
        assertNotNull(lee);
        assertEquals("Lee Driver", store.formatOperatorName(lee, null, false));
        assertEquals("Operator", lee.getOrganization().getTitle());
    }

    @Test
    public void materialsWithNutrientsReadBack() throws Exception {
        assertTrue(session.syncMaterials(orgId));
        Material urea = store.getMaterialByServerId(701L, orgId);
        assertNotNull(urea);
        assertEquals("Urea 46-0-0", urea.getName());
        assertEquals(450.0, urea.getPrice(), 0.001);
        Fertilizer fertilizer = store.getFertilizer(orgId, 1, urea.getId());
        List<NutrientFertilizer> nutrients = store.getNutrientFertilizers(fertilizer.getId(), orgId);
        assertEquals(1, nutrients.size());
        assertEquals(46.0, nutrients.get(0).getAmount(), 0.001);
    }

    @Test
    public void unitsAndConversionsReadBack() throws Exception {
        assertTrue(new UnitsFetcher(context).fetchUnits(session, orgId));
        // The conversion list comes with the templates' resources.
        assertTrue(session.updateDatabase(null));
        Units acre = store.getUnitById(1L, orgId);
        assertEquals("acre", acre.getSingular());
        assertEquals("ac", acre.getAbbreviation());
        List<UnitType> types = store.getUnitTypes();
        assertFalse(types.isEmpty());
        int conversions = 0;
        for (UnitType type : types) {
            for (UnitConversion conversion : store.getUnitConversions(type)) {
                assertNotNull(conversion.getFromUnitKey());
                conversions++;
            }
        }
        assertTrue(conversions > 0);
    }
}
