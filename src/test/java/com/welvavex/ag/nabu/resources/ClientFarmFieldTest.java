/*
 * Covers adding clients, farms and fields: each test opens a CFFEListActivity, adds through the
 * CffeEntryActivity form, then checks the rows the list shows and the bodies the StubCloud server
 * recorded on each POST path. The fill helper requires that OK closes the form and brings back the
 * very same list instance, which it then resumes so the list reloads. The first test chains the
 * three levels, passing the new client's local id and then the farm's local id into the next list,
 * and checks that server ids link the posted bodies. The other tests cover adding while offline,
 * and the form refusing a blank name or a name already present.
 */
package com.welvavex.ag.nabu.resources;

import static com.welvavex.ag.nabu.resources.ResourceScreens.back;
import static com.welvavex.ag.nabu.resources.ResourceScreens.clientListFromNewRecord;
import static com.welvavex.ag.nabu.resources.ResourceScreens.openCffeList;
import static com.welvavex.ag.nabu.resources.ResourceScreens.resumed;
import static com.welvavex.ag.nabu.resources.ResourceScreens.rows;
import static com.welvavex.ag.nabu.resources.ResourceScreens.signedInWithData;
import static com.welvavex.ag.nabu.resources.ResourceScreens.startWithData;
import static com.welvavex.ag.nabu.resources.ResourceScreens.tapRight;
import static com.welvavex.ag.nabu.resources.ResourceScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.CFFEListActivity;
import com.welvavex.ag.nabu.dialog.CffeEntryActivity;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * Adding a client (reached from a new record's Client field), a farm of it and a field of that farm from the
 * client/farm/field list (CFFEListActivity -> CffeEntryActivity -> POST /FarmResources/v1/Clients|Farms,
 * v2/Fields), each listed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientFarmFieldTest {

    /**
     * Each test gets its own StubCloud, so the counts of posted items below start from the seeded
     * data only.
     */
    @Rule
    public StubCloud cloud = new StubCloud();

    /**
     * A field, so that add and fill can step through screens without taking the driver as a
     * parameter.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Returns the newest body the server received on this path. With nothing posted there, get(-1)
     * throws IndexOutOfBoundsException.
     */
    private Map<String, Object> lastPosted(String path) {
        List<Map<String, Object>> items = cloud.server.getItems(path);
        return items.get(items.size() - 1);
    }

    /** Opens the entry form from the list's "+", types the name (and area), taps OK; back on the list. */
    private void add(CFFEListActivity list, String name, String area) throws Exception {
        // tapRight returns the screen opened by the list's right-hand action. fill then checks
        // that this screen is the entry form.
        fill(list, tapRight(driver, list), name, area);
    }

    private void fill(CFFEListActivity list, Activity entry, String name, String area) throws Exception {
        assertTrue(entry instanceof CffeEntryActivity);
        type(entry, R.id.et_value, name);
        // Only fields take an area; clients and farms pass null.
        if (area != null) {
            type(entry, R.id.et_field_area, area);
        }
        entry.findViewById(R.id.ok).performClick();
        // OK must close the form and return this same list instance. Resuming it makes the list
        // reload its rows.
        assertSame(list, driver.step());
        resumed(list);
    }

    @Test
    public void clientThenItsFarmThenItsFieldAreAddedAndListed() throws Exception {
        // startWithData returns the organisation id, used below both to query DataManager and to
        // open lists.
        String org = startWithData(driver);
        DataManager data = DataManager.getInstance(AppDriver.app());

        CFFEListActivity clients = clientListFromNewRecord(driver);
        // The seeded data holds exactly these two clients before any is added.
        assertEquals(java.util.Arrays.asList("Green Acres Holdings", "Miller Family"), rows(clients, R.id.cffelist));
        add(clients, "Hill Farms Ltd", null);
        assertTrue(rows(clients, R.id.cffelist).contains("Hill Farms Ltd"));
        // Kept for later: its server "iD" must show up on the farm and field bodies.
        Map<String, Object> client = lastPosted("/FarmResources/v1/Clients");
        assertEquals("Hill Farms Ltd", client.get("name"));
        // Scans every client for the name. It stays -1 if none matches, and the last match wins if
        // there are several.
        long clientId = -1;
        for (Client c : data.getClients(org)) {
            clientId = "Hill Farms Ltd".equals(c.getName()) ? c.getId() : clientId;
        }

        back(driver);
        // the new client has no farms: its empty farm list opens the entry form by itself
        CFFEListActivity farms = openCffeList(driver, org, 7, clientId, -1);
        fill(farms, driver.step(), "North Place", null);
        assertEquals(java.util.Collections.singletonList("North Place"), rows(farms, R.id.cffelist));
        Map<String, Object> farm = lastPosted("/FarmResources/v1/Farms");
        assertEquals("the farm is posted under its client's server id", client.get("iD"), farm.get("clientID"));
        // The farm's local id, which opens its field list, comes from the device store, not from
        // the server body.
        Farm localFarm = data.getFarmsForClient(clientId).get(0);

        back(driver);
        CFFEListActivity fields = openCffeList(driver, org, 8, clientId, localFarm.getId());
        fill(fields, driver.step(), "Creek Bend", "12.5");
        // shown in the user's unit, hectares
        assertEquals(java.util.Collections.singletonList("Creek Bend\n12.5"), rows(fields, R.id.cffelist));
        // 12.5 ha times 10,000 square metres per ha gives the 125000.0 checked below. The field
        // body also carries both its farm's and its client's server ids.
        Map<String, Object> field = lastPosted("/FarmResources/v2/Fields");
        assertEquals(farm.get("iD"), field.get("farmID"));
        assertEquals(client.get("iD"), field.get("clientID"));
        // 12.5 ha in square metres
        assertEquals(125000.0, ((Number) field.get("area")).doubleValue(), 1e-6);
    }

    @Test
    public void clientAndFarmAddedOfflineAreListedAtOnce() throws Exception {
        String org = signedInWithData(cloud);
        CFFEListActivity clients = openCffeList(driver, org, 6, -1, -1);
        // The network goes away only after the list has opened, so both adds below happen offline.
        shadowOf((ConnectivityManager) clients.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        add(clients, "Hill Farms Ltd", null);
        assertTrue(rows(clients, R.id.cffelist).toString(), rows(clients, R.id.cffelist).contains("Hill Farms Ltd"));
        long clientId = -1;
        for (Client c : DataManager.getInstance(AppDriver.app()).getClients(org)) {
            clientId = "Hill Farms Ltd".equals(c.getName()) ? c.getId() : clientId;
        }
        back(driver);
        CFFEListActivity farms = openCffeList(driver, org, 7, clientId, -1);
        fill(farms, driver.step(), "North Place", null);
        assertEquals(java.util.Collections.singletonList("North Place"), rows(farms, R.id.cffelist));
        // The server still holds only the two seeded client bodies, so the offline client was
        // never posted. Even so, the list and the device store already show it and its farm.
        assertEquals(2, cloud.server.getItems("/FarmResources/v1/Clients").size());
    }

    @Test
    public void blankNameIsRefusedAndATakenNameIsNotPostedAgain() throws Exception {
        String org = signedInWithData(cloud);
        CFFEListActivity clients = openCffeList(driver, org, 6, -1, -1);
        Activity entry = tapRight(driver, clients);
        // A name of only spaces counts as blank: the Cffe_Enter_Valid text shows and the form
        // stays open.
        type(entry, R.id.et_value, "  ");
        entry.findViewById(R.id.ok).performClick();
        AppDriver.settle();
        assertTrue(driver.screenText().contains(AppDriver.app().getString(R.string.Cffe_Enter_Valid)));
        assertFalse(entry.isFinishing());

        // "Miller Family" is already a client of the organisation. The form stays open, a toast
        // ending in the already-exists text shows, and no third client body reaches the server.
        type(entry, R.id.et_value, "Miller Family");
        entry.findViewById(R.id.ok).performClick();
        AppDriver.settle();
        assertFalse(entry.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(
                AppDriver.app().getString(R.string.resource_already_exists)));
        assertEquals(2, cloud.server.getItems("/FarmResources/v1/Clients").size());
    }
}
