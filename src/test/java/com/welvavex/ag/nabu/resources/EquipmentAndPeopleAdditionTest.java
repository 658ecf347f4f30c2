/*
 * Exercises the pick-list addition screens. Each test opens a PickListActivity with a numeric list
 * code, taps its right-hand action to open an Addition screen, fills that screen and taps its
 * right-hand action to submit. A successful submit shows up as tapRight returning the same pick
 * list; the test then checks the last body the StubCloud server recorded on the resource's path,
 * along with the list's rows and checked entries. A refusal shows up as tapRight returning the
 * addition screen itself, together with a toast. Operators are covered twice: once with a job
 * title created from inside the operator form, and once added offline and then uploaded by running
 * the operator sync service.
 */
package com.welvavex.ag.nabu.resources;

import static com.welvavex.ag.nabu.resources.ResourceScreens.back;
import static com.welvavex.ag.nabu.resources.ResourceScreens.checked;
import static com.welvavex.ag.nabu.resources.ResourceScreens.openPickList;
import static com.welvavex.ag.nabu.resources.ResourceScreens.resumed;
import static com.welvavex.ag.nabu.resources.ResourceScreens.rows;
import static com.welvavex.ag.nabu.resources.ResourceScreens.runSyncService;
import static com.welvavex.ag.nabu.resources.ResourceScreens.signedInWithData;
import static com.welvavex.ag.nabu.resources.ResourceScreens.startWithData;
import static com.welvavex.ag.nabu.resources.ResourceScreens.tapRight;
import static com.welvavex.ag.nabu.resources.ResourceScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.PickListActivity;
import com.welvavex.ag.nabu.dialog.ImplementAddition;
import com.welvavex.ag.nabu.dialog.JobTitleAddition;
import com.welvavex.ag.nabu.dialog.OperatorAddition;
import com.welvavex.ag.nabu.dialog.VehicleAddition;
import com.welvavex.ag.nabu.fragment.assetIcon.AssetIconSelectionActivity;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;
import com.welvavex.ag.nabu.wrapper.DataManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * Adding an implement, an operator, a job title or a vehicle from a record's pick list: "+" opens the type's
 * Addition screen, Done posts the new resource to the stand-in, stores it on the device, and the pick list
 * reloads with the new row selected.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentAndPeopleAdditionTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    private final AppDriver driver = new AppDriver();

    /**
     * Returns the newest body on this path. With nothing posted there, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private Map<String, Object> lastPosted(String path) {
        List<Map<String, Object>> items = cloud.server.getItems(path);
        return items.get(items.size() - 1);
    }

    @Test
    public void implementWithCostIsPostedListedAndSelected() throws Exception {
        // The list opened with code 17 is expected to lead to ImplementAddition, which the next
        // lines check.
        String org = startWithData(driver);
        PickListActivity pickList = openPickList(driver, org, 17);
        Activity addition = tapRight(driver, pickList);
        assertTrue(addition instanceof ImplementAddition);
        // The name is typed with spaces around it, and the posted name must come back trimmed to
        // "Disc Harrow".
        type(addition, R.id.edImplementName, "  Disc Harrow ");
        type(addition, R.id.edImplementUo, "12.5");

        // Tapping right on the addition submits it. Getting the pick list back means the add went
        // through and the form closed.
        assertSame(pickList, tapRight(driver, addition));
        Map<String, Object> posted = lastPosted("/FarmResources/v1/Implements");
        assertEquals("Disc Harrow", posted.get("name"));
        // unitCost is read through Number, so the check does not depend on which numeric type the
        // parsed body holds.
        assertEquals(12.5, ((Number) posted.get("unitCost")).doubleValue(), 1e-9);
        assertTrue(rows(pickList, R.id.lst_picklist).contains("Disc Harrow"));
        // The new implement is the only selected row after the list reloads.
        assertEquals(java.util.Collections.singletonList("Disc Harrow"), checked(pickList));
    }

    @Test
    public void implementWithALoneDotCostIsRefusedAndIsAddedAfterTheTicketExpired() throws Exception {
        String org = startWithData(driver);
        PickListActivity pickList = openPickList(driver, org, 17);
        Activity addition = tapRight(driver, pickList);
        type(addition, R.id.edImplementName, "Disc Harrow");
        // A lone "." is not a valid cost. tapRight returns the addition itself, and the generic
        // invalid-data toast shows.
        type(addition, R.id.edImplementUo, ".");
        assertSame(addition, tapRight(driver, addition));
        assertEquals("Please enter valid data", ShadowToast.getTextOfLatestToast());

        type(addition, R.id.edImplementUo, "12.5");
        // The server's tokens expire before the retry. The retry must still succeed, and the loop
        // below must find exactly one "Disc Harrow" body.
        cloud.server.expireTokens();
        assertSame(pickList, tapRight(driver, addition));
        assertEquals("Implement successfully added", ShadowToast.getTextOfLatestToast());
        int posted = 0;
        for (Map<String, Object> item : cloud.server.getItems("/FarmResources/v1/Implements")) {
            posted += "Disc Harrow".equals(item.get("name")) ? 1 : 0;
        }
        assertEquals(1, posted);
        assertEquals(java.util.Collections.singletonList("Disc Harrow"), checked(pickList));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void operatorWithATitleAddedOnTheDeviceIsPostedListedAndSelected() throws Exception {
        String org = signedInWithData(cloud);
        PickListActivity pickList = openPickList(driver, org, 19);
        Activity addition = tapRight(driver, pickList);
        assertTrue(addition instanceof OperatorAddition);
        // the organisation's currency (USD), not the last one stored
        assertEquals("$/hr", ((TextView) addition.findViewById(R.id.cost_unit)).getText().toString());
        type(addition, R.id.edFirstName, "Ann");
        type(addition, R.id.edLastName, "Field");
        type(addition, R.id.edLoginName, "ann.field");
        // a new job title from the form's title list
        addition.findViewById(R.id.managerjob).performClick();
        // The title list opened from the form's job button is itself a PickListActivity, and its
        // right-hand action leads to the title form.
        PickListActivity titles = (PickListActivity) driver.step();
        Activity title = tapRight(driver, titles);
        type(title, R.id.edjobtitle, "Scout");
        assertSame(titles, tapRight(driver, title));
        // The new title's server id, read from its posted body, must later appear as the
        // operator's title id.
        long titleId = ((Number) lastPosted("/OperatorManagement/v1/JobTitles").get("iD")).longValue();
        // back closes the title list, so the operator form is on top again.
        back(driver);
        // the form was below the title list: paused, then resumed
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(addition);
        resumed(addition);
        Spinner titleSpinner = (Spinner) addition.findViewById(R.id.edTitle);
        // Picks the spinner entry equal to "Scout". Spinner items are compared as plain title
        // strings.
        for (int i = 0; i < titleSpinner.getCount(); i++) {
            if ("Scout".equals(titleSpinner.getItemAtPosition(i))) {
                titleSpinner.setSelection(i);
            }
        }
        AppDriver.settle();
        assertEquals("Scout", titleSpinner.getSelectedItem());

        assertSame(pickList, tapRight(driver, addition));
        Map<String, Object> posted = lastPosted("/OperatorManagement/v1/Operators");
        assertEquals("Ann", posted.get("firstName"));
        assertEquals("Field", posted.get("lastName"));
        // The operator body nests its title as a map, and that map's "iD" must equal the title's
        // server id.
        assertEquals("the title's cloud id", titleId,
                ((Number) ((Map<String, Object>) posted.get("title")).get("iD")).longValue());
        assertEquals(java.util.Collections.singletonList("Ann Field"), checked(pickList));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void operatorsAddedOfflineArePostedWithTheirOwnNamesAndTitlesByTheOperatorService() throws Exception {
        String org = signedInWithData(cloud);
        PickListActivity pickList = openPickList(driver, org, 19);
        ConnectivityManager network = (ConnectivityManager) pickList.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so this same one can be restored before the sync run.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Each row holds first name, last name, job title and login, at indices 0 to 3. The titles
        // are picked from the form's existing spinner entries.
        String[][] operators = { { "Ann", "Field", "Operator", "ann.field" }, { "Bo", "Stone", "Agronomist", "bo.stone" } };
        for (String[] operator : operators) {
            Activity addition = tapRight(driver, pickList);
            type(addition, R.id.edFirstName, operator[0]);
            type(addition, R.id.edLastName, operator[1]);
            type(addition, R.id.edLoginName, operator[3]);
            Spinner titleSpinner = (Spinner) addition.findViewById(R.id.edTitle);
            for (int i = 0; i < titleSpinner.getCount(); i++) {
                if (operator[2].equals(titleSpinner.getItemAtPosition(i))) {
                    titleSpinner.setSelection(i);
                }
            }
            AppDriver.settle();
            assertSame(pickList, tapRight(driver, addition));
        }
        // Counted after the offline adds, so the sync run must add exactly two bodies on top of
        // this.
        int before = cloud.server.getItems("/OperatorManagement/v1/Operators").size();

        // back online, the operator service uploads both and then broadcasts its result
        shadowOf(network).setActiveNetworkInfo(online);
        // Runs the operator service of this type directly, without waiting for an alarm.
        runSyncService(BackgroundServiceScheduler.OPERATOR_SERVICE_TYPE);
        List<Map<String, Object>> posted = cloud.server.getItems("/OperatorManagement/v1/Operators");
        assertEquals(before + 2, posted.size());
        DataManager dm = DataManager.getInstance(AppDriver.app());
        // The uploads must arrive in the order the operators were added, each with its own names,
        // login and the server id of its own title as stored on the device.
        for (int i = 0; i < 2; i++) {
            Map<String, Object> operator = posted.get(before + i);
            assertEquals(operators[i][0], operator.get("firstName"));
            assertEquals(operators[i][1], operator.get("lastName"));
            assertEquals(operators[i][3], operator.get("operatorLogin"));
            assertEquals(operators[i][2], dm.getJobTitleByName(operators[i][2], org).getServerId().longValue(),
                    ((Number) ((Map<String, Object>) operator.get("title")).get("iD")).longValue());
        }
    }

    @Test
    public void jobTitleIsPostedAndListed() throws Exception {
        String org = signedInWithData(cloud);
        // Opened with code 1000, the list is expected to lead to JobTitleAddition.
        PickListActivity pickList = openPickList(driver, org, 1000);
        Activity addition = tapRight(driver, pickList);
        assertTrue(addition instanceof JobTitleAddition);
        type(addition, R.id.edjobtitle, "Scout");

        assertSame(pickList, tapRight(driver, addition));
        assertEquals("Scout", lastPosted("/OperatorManagement/v1/JobTitles").get("title"));
        // The exact order expected: the two existing titles, then "Scout".
        assertEquals(java.util.Arrays.asList("Agronomist", "Operator", "Scout"), rows(pickList, R.id.lst_picklist));
    }

    @Test
    public void vehicleWithMakeTypeAndIconIsPostedListedAndSelected() throws Exception {
        String org = signedInWithData(cloud);
        PickListActivity pickList = openPickList(driver, org, 15);
        Activity addition = tapRight(driver, pickList);
        assertTrue(addition instanceof VehicleAddition);
        type(addition, R.id.vehicle_name, "Big Red");
        ((Spinner) addition.findViewById(R.id.spinner_manufacturer)).setSelection(1);
        AppDriver.settle();
        ((Spinner) addition.findViewById(R.id.spinner_vehicle_type)).setSelection(1);
        AppDriver.settle();

        // the icon: a group, then an icon of it, then OK
        addition.findViewById(R.id.spinner_icon).performClick();
        Activity icons = driver.step();
        assertTrue(icons instanceof AssetIconSelectionActivity);
        ListView groups = (ListView) icons.findViewById(R.id.icon_title_list);
        // performItemClick with a null view: position 2 and id 2 choose the third group.
        groups.performItemClick(null, 2, 2);
        AppDriver.settle();
        GridView grid = (GridView) icons.findViewById(R.id.icon_gridview);
        grid.performItemClick(null, 0, 0);
        // The first icon of the chosen group is the one clicked above, so its id must be the
        // posted iconID.
        long iconId = ((com.welvavex.ag.nabu.entity.AssetIcon) grid.getAdapter().getItem(0)).getId();
        icons.findViewById(R.id.ok_vehicle_icon).performClick();
        assertSame(addition, driver.step());

        assertSame(pickList, tapRight(driver, addition));
        Map<String, Object> posted = lastPosted("/VehicleManagement/v2/Assets");
        assertEquals("Big Red", posted.get("name"));
        assertEquals("the make's code", "ACME", posted.get("makeCode"));
        assertEquals(iconId, ((Number) posted.get("iconID")).longValue());
        assertEquals(java.util.Collections.singletonList("Big Red"), checked(pickList));
        // Three rows after the add: the new vehicle plus two rows already in the list.
        assertEquals(3, rows(pickList, R.id.lst_picklist).size());
    }
}
