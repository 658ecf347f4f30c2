/*
 * Checks the reference tables that one call to Session.syncMasterData fills for organisation 5001,
 * one test per group of related tables. The shared setup signs in through the StubCloud rule,
 * requires the session to report that organisation, runs the sync and keeps the DataManager and
 * its DaoSession for the tests. Each test reads rows back either through DataManager lookups by
 * server id and organisation or by loading whole DAO tables. Name lists are checked with
 * containsAll, so extra rows pass; counts are checked exactly. The last test deletes an operator
 * on the server and syncs again.
 */
package com.welvavex.ag.nabu.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.dao.BoundaryDao;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.WelvavexBaseApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** After a sign-in against the stand-in, Session.syncMasterData fills each reference table from the server's data. */
@RunWith(RobolectricTestRunner.class)
public class MasterDataSyncTest {

    private static final String ORG = "5001";

    @Rule
    public StubCloud cloud = new StubCloud();

    private Session session;
    private DataManager dm;
    private DaoSession dao;

    @Before
    public void signInAndSync() throws Exception {
        session = cloud.signIn();
        assertEquals(ORG, session.getOrgId());
        // The sync must report success; a false result stops each test here, before any table is
        // read.
        assertTrue(session.syncMasterData(ORG));
        Context context = RuntimeEnvironment.getApplication();
        dm = DataManager.getInstance(context);
        dao = dm.getDaoSession();
    }

    /** The values a getter gives for each row, e.g. values(rows, "getName"). */
    private static List<Object> values(List<?> rows, String getter) throws Exception {
        // Reflection: the getter must be public and take no arguments, or getMethod throws; empty
        // rows give an empty list.
        List<Object> out = new ArrayList<Object>();
        for (Object row : rows) {
            out.add(row.getClass().getMethod(getter).invoke(row));
        }
        return out;
    }

    @Test
    public void cropsOrgCropsSeasonsAndCommodities() throws Exception {
        // containsAll lets the table hold more crops than the three named.
        assertTrue(values(dao.getCropDao().loadAll(), "getName").containsAll(java.util.Arrays.asList("Corn", "Soybeans", "Wheat")));
        assertEquals(2, dm.getOrgCropRecords(ORG).size());
        assertEquals(Integer.valueOf(2026), dm.getCropSeasonByServerId(401, ORG).getYear());
        assertEquals(Long.valueOf(1), dm.getCropSeasonByServerId(401, ORG).getCropId());
        assertEquals(2, dao.getCropSeasonsDao().loadAll().size());
        assertEquals("Yellow Corn", dm.getCommodityById(1, ORG).getName());
        // An exact count of 25 last-modified rows, so adding or removing a synced table changes
        // it.
        assertEquals(25, dao.getLastModifiedDao().loadAll().size());
    }

    @Test
    public void unitsAndMaterialsWithTypesFormsNutrientsAndTankMixes() throws Exception {
        assertEquals("gallon", dm.getUnitsById(3, ORG).getSingular());
        assertTrue(values(dao.getMaterialTypeDao().loadAll(), "getName").containsAll(
                java.util.Arrays.asList("Seed", "Fertilizer", "Lime", "Chemical")));
        assertTrue(values(dao.getMaterialFormDao().loadAll(), "getName").containsAll(java.util.Arrays.asList("Liquid", "Dry")));
        assertFalse(dao.getMaterialFormUnitDao().loadAll().isEmpty());

        Material urea = dm.getMaterialByServerId(701, ORG);
        assertNotNull(urea);
        // The fertilizer row for urea is found through the material's local id, and its first
        // nutrient must have an amount of 46.0.
        assertEquals(Double.valueOf(46.0), dm.getNutrientFertilizers(dm.getFertilizer(ORG, 1, urea.getId()).getId(), ORG)
                .get(0).getAmount());
        assertNotNull("tank mix", dm.getMaterialByServerId(751, ORG));
        // seed manufacturers come from the bundled pick list
        assertTrue(values(dm.getPicklists(), "getLabel").contains("Northfield Seed Co."));
    }

    @Test
    public void assetTypesMakesModelsIconsAssetsAndStatuses() throws Exception {
        // Exactly three asset types for the organisation.
        assertEquals(3, dm.getAssetTypes(ORG).size());
        assertEquals("Acme", dm.getAssetMake("ACME", ORG).getName());
        assertEquals(4, dao.getAssetModelDao().loadAll().size());
        assertFalse(dm.getAssetIconsForMake(ORG, "ACME").isEmpty());
        assertEquals("Tractor 1", dm.getAssetByServerId(1401, ORG).getLabel());
        assertEquals("Sprayer 1", dm.getAssetByServerId(1402, ORG).getLabel());
        assertEquals(2, dao.getAssetStatusDao().loadAll().size());
    }

    @Test
    public void jobTitlesOperatorsAndImplements() throws Exception {
        assertTrue(values(dm.getJobTitles(ORG), "getTitle").containsAll(java.util.Arrays.asList("Operator", "Agronomist")));
        Operator lee = dm.getOperatorByServerId(1201, ORG);
        // With these arguments the name is formatted last name first, separated by a comma.
        assertEquals("Driver, Lee", dm.formatOperatorName(lee, null, true));
        assertEquals("Operator", dm.getJobTitle(lee.getOrganizationId()).getTitle());
        assertEquals("24-row Planter", dm.findImplement(801, ORG).getName());
        assertEquals("120 ft Sprayer Boom", dm.findImplement(802, ORG).getName());
    }

    @Test
    public void clientsFarmsAndFieldsWithBoundaries() throws Exception {
        assertEquals(2, dm.getClients(ORG).size());
        // Called with -1, the lookup must return all three fields of the organisation.
        List<Field> fields = dm.getFields(ORG, -1);
        assertEquals(3, fields.size());
        Field backForty = dm.getFieldByServerId(301, ORG);
        assertEquals("Back Forty", backForty.getName());
        assertEquals("North Farm", dm.getFarm(backForty.getFarmId()).getName());
        // each field with its boundary, the multipolygon one included
        assertEquals(1, dm.getBoundariesForField(backForty.getId()).size());
        assertEquals(1, dm.getBoundariesForField(dm.getFieldByServerId(302, ORG).getId()).size());
        // Counting boundaries by organisation, three in all, means no field got a second boundary.
        assertEquals(3, dao.getBoundaryDao().queryBuilder().where(BoundaryDao.Properties.orgIdProperty.eq(ORG)).list().size());
    }

    @Test
    public void organisationSettingsAndUserProfile() throws Exception {
        assertEquals("USD", dm.getCurrencyCode(ORG).getName());
        // Organisation 5002 gets its own currency, so currency codes are stored per organisation.
        assertEquals("CAD", dm.getCurrencyCode("5002").getName());
        assertEquals("Pat", session.getUser().getFirstName());
        // the profile's measurement system (metric) becomes the app's unit system
        assertEquals(WelvavexBaseApplication.UNIT_SYSTEM_METRIC, PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).getInt(WelvavexBaseApplication.PREF_UNIT_SYSTEM, -1));
    }

    @Test
    public void anOperatorRemovedOnTheServerIsRemovedByTheNextSync() throws Exception {
        // The operator is deleted on the server with the session's bearer token, and 204 confirms
        // the deletion.
        HttpURLConnection delete = (HttpURLConnection) new URL(cloud.server.getBaseUrl()
                + "/OperatorManagement/v1/Operators/1202").openConnection();
        delete.setRequestMethod("DELETE");
        delete.setRequestProperty("Authorization", "Bearer " + session.getAccessToken());
        assertEquals(204, delete.getResponseCode());

        // A second sync must drop the deleted operator and keep 1201, so rows missing from the
        // server are removed, not just left alone.
        assertTrue(session.syncMasterData(ORG));
        assertNull(dm.getOperatorByServerId(1202, ORG));
        assertNotNull(dm.getOperatorByServerId(1201, ORG));
    }
}
