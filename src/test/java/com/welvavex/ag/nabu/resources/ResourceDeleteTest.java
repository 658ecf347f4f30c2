/*
 * Tests that delete resources, both from the client list's long-press menu and from pick lists
 * through the row-then-delete-button path. Each deletion is checked on the server and in the
 * device's DataManager store. Each is also checked in the reloaded list, which must be the same
 * activity instance returned to. The client case also checks that deleting a client removes its
 * farms on the device.
 */
package com.welvavex.ag.nabu.resources;

import static com.welvavex.ag.nabu.resources.ResourceScreens.openCffeList;
import static com.welvavex.ag.nabu.resources.ResourceScreens.openPickList;
import static com.welvavex.ag.nabu.resources.ResourceScreens.rows;
import static com.welvavex.ag.nabu.resources.ResourceScreens.signedInWithData;
import static com.welvavex.ag.nabu.resources.ResourceScreens.startWithData;
import static com.welvavex.ag.nabu.resources.ResourceScreens.tapRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.CFFEListActivity;
import com.welvavex.ag.nabu.activity.DeleteDataActivity;
import com.welvavex.ag.nabu.activity.PickListActivity;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.Map;

/**
 * Deleting a resource: long-press a row of the client/farm/field list, Delete -> DeleteDataActivity with
 * DeleteResourceFragment -> DELETE on the stand-in -> removed on the device, and the list reloads without it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDeleteTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    private final AppDriver driver = new AppDriver();

    /** Long-press on a row and Delete from its context menu (the menu the list registers, item R.id.delete). */
    private Activity deleteRow(final CFFEListActivity list, final int position) throws Exception {
        final ListView rowsView = (ListView) list.findViewById(R.id.cffelist);
        // The menu item carries the menu info a long-press would supply: the row's view, its
        // position and the adapter's id. getChildAt(position) matches the row only while the list
        // is unscrolled.
        RoboMenuItem delete = new RoboMenuItem(R.id.delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(rowsView.getChildAt(position), position,
                        rowsView.getAdapter().getItemId(position));
            }
        };
        // The list's handler is called directly with that item, and step() returns the screen left
        // after the deletion.
        list.onContextItemSelected(delete);
        return driver.step();
    }

    @Test
    public void clientIsDeletedOnTheServerAndOnTheDeviceWithItsFarms() throws Exception {
        // Goes through the launcher sign-in rather than the session shortcut, then loads the
        // reference data.
        String org = startWithData(driver);
        DataManager data = DataManager.getInstance(AppDriver.app());
        CFFEListActivity clients = openCffeList(driver, org, 6, -1, -1);
        List<String> before = rows(clients, R.id.cffelist);
        assertEquals("Green Acres Holdings", before.get(0));
        // The id is kept before deleting so the farms can still be looked up afterwards. This
        // assumes the device's first client is the list's first row.
        long clientId = data.getClients(org).get(0).getId();
        // The client must have farms to begin with, or the emptiness check at the end would prove
        // nothing.
        assertFalse(data.getFarmsForClient(clientId).isEmpty());

        // After the deletion the same list is on top again, reloaded with only the other client.
        assertSame(clients, deleteRow(clients, 0));
        assertEquals(java.util.Collections.singletonList("Miller Family"), rows(clients, R.id.cffelist));
        for (Map<String, Object> c : cloud.server.getItems("/FarmResources/v1/Clients")) {
            assertFalse("deleted on the server", "Green Acres Holdings".equals(c.get("name")));
        }
        for (Client c : data.getClients(org)) {
            assertFalse("deleted on the device", "Green Acres Holdings".equals(c.getName()));
        }
        assertTrue(data.getFarmsForClient(clientId).isEmpty());
    }

    /** Taps the row, then the list's delete button; back on the list, reloaded. */
    private List<String> deleteFromPickList(PickListActivity pickList, String row) throws Exception {
        ListView list = (ListView) pickList.findViewById(R.id.lst_picklist);
        // The row must be present and visible: a missing row gives index -1 and no child view to
        // click.
        int index = rows(pickList, R.id.lst_picklist).indexOf(row);
        list.performItemClick(list.getChildAt(index), index, index);
        pickList.findViewById(R.id.delete_btn).performClick();
        assertSame(pickList, driver.step());
        return rows(pickList, R.id.lst_picklist);
    }

    @Test
    public void vehicleOperatorAndJobTitleAreDeletedFromTheirPickListsOnTheServerAndOnTheDevice() throws Exception {
        String org = signedInWithData(cloud);
        DataManager data = DataManager.getInstance(AppDriver.app());
        // Pick list 15 holds the vehicles. After deleting "Sprayer 1" only "Tractor 1" is left,
        // and the server's assets agree.
        assertEquals(java.util.Collections.singletonList("Tractor 1"),
                deleteFromPickList(openPickList(driver, org, 15), "Sprayer 1"));
        assertEquals("Tractor 1", cloud.server.getItems("/VehicleManagement/v2/Assets").get(0).get("name"));
        assertEquals(1, cloud.server.getItems("/VehicleManagement/v2/Assets").size());
        // The device's pick list for the type keeps one id, so the deletion reached local storage
        // too.
        assertEquals(1, data.getPicklist(15, org).getIds().length);

        PickListActivity operators = openPickList(driver, org, 19);
        assertEquals(java.util.Collections.singletonList("Lee Driver"), deleteFromPickList(operators, "Kim Scout"));
        assertEquals(1, cloud.server.getItems("/OperatorManagement/v1/Operators").size());
        assertEquals(1, data.getPicklist(19, org).getIds().length);

        // the job titles, from the operator form's title list
        tapRight(driver, operators).findViewById(R.id.managerjob).performClick();
        // The job-title pick list is opened from the managerjob field of the operator form that
        // "+" opened.
        PickListActivity titles = (PickListActivity) driver.step();
        assertEquals(java.util.Collections.singletonList("Operator"), deleteFromPickList(titles, "Agronomist"));
        // Job titles are stored under "title" rather than "name".
        assertEquals("Operator", cloud.server.getItems("/OperatorManagement/v1/JobTitles").get(0).get("title"));
        assertEquals(1, cloud.server.getItems("/OperatorManagement/v1/JobTitles").size());
        assertEquals(1, data.getJobTitles(org).size());
    }
}
