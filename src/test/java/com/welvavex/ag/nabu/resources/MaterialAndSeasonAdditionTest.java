/*
 * Tests run under Robolectric that add resources through the add forms a record's pick list opens,
 * then check both what the server received and what the list shows afterwards. Each test signs in
 * with the organisation's reference data loaded and opens a pick list by type number. It taps "+"
 * to reach a form, fills its fields, and taps Done. lastPosted reads the newest item the server
 * holds under an endpoint. The offline case runs the material sync service by hand once the
 * network is back, and the last test checks that forms refuse blank required fields without
 * posting anything.
 */
package com.welvavex.ag.nabu.resources;

import static com.welvavex.ag.nabu.resources.ResourceScreens.checked;
import static com.welvavex.ag.nabu.resources.ResourceScreens.openPickList;
import static com.welvavex.ag.nabu.resources.ResourceScreens.rows;
import static com.welvavex.ag.nabu.resources.ResourceScreens.runSyncService;
import static com.welvavex.ag.nabu.resources.ResourceScreens.signedInWithData;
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
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.Spinner;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.CropYearPickerActivity;
import com.welvavex.ag.nabu.activity.PickListActivity;
import com.welvavex.ag.nabu.dialog.CropSeasonAddition;
import com.welvavex.ag.nabu.dialog.MaterialAddition;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * Adding a material or a crop season (with its crop and year, and the organisation's crops) from a record's
 * pick list, and the add forms' own checks of required fields.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialAndSeasonAdditionTest {

    /**
     * A fresh rule for each test; its server field is read back to see what the app posted.
     */
    @Rule
    public StubCloud cloud = new StubCloud();

    /**
     * Steps through the screens the tests open; the asserts compare the screens it returns by
     * identity.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * The last item under the path is taken to be the app's latest post. On an empty list, get(-1)
     * throws IndexOutOfBoundsException, so call this only where a post is expected.
     */
    private Map<String, Object> lastPosted(String path) {
        List<Map<String, Object>> items = cloud.server.getItems(path);
        return items.get(items.size() - 1);
    }

    @Test
    public void chemicalIsPostedAndListedAmongChemicalsOnly() throws Exception {
        String org = signedInWithData(cloud);
        // Pick list type 22 is the one these tests add chemicals to; the fertilizer row must be
        // absent before anything is added.
        PickListActivity pickList = openPickList(driver, org, 22);
        assertFalse("fertilizers are not chemicals", rows(pickList, R.id.lst_picklist).contains("Urea 46-0-0"));
        Activity addition = tapRight(driver, pickList);
        assertTrue(addition instanceof MaterialAddition);
        type(addition, R.id.edMaterialName, "Weed Out");
        ((Spinner) addition.findViewById(R.id.spinner_MaterialAppliedUom)).setSelection(1);
        ((Spinner) addition.findViewById(R.id.spinner_MaterialPurchasedUoM)).setSelection(1);
        // Lets the work queued by the spinner selections run before Done reads the form.
        AppDriver.settle();

        // Done closes the form and returns to the very same pick list instance, not a new one.
        assertSame(pickList, tapRight(driver, addition));
        Map<String, Object> posted = lastPosted("/FarmResources/v1/Materials");
        assertEquals("Weed Out", posted.get("name"));
        // The test expects typeID 4 for a material added from this list.
        assertEquals(4L, ((Number) posted.get("typeID")).longValue());
        // The form's result selects the new material, so it is the only checked row.
        assertEquals(java.util.Collections.singletonList("Weed Out"), checked(pickList));
    }

    @Test
    public void chemicalAddedOfflineIsPostedByTheMaterialService() throws Exception {
        String org = signedInWithData(cloud);
        PickListActivity pickList = openPickList(driver, org, 22);
        Activity addition = tapRight(driver, pickList);
        type(addition, R.id.edMaterialName, "Weed Out");
        ((Spinner) addition.findViewById(R.id.spinner_MaterialAppliedUom)).setSelection(1);
        ((Spinner) addition.findViewById(R.id.spinner_MaterialPurchasedUoM)).setSelection(1);
        AppDriver.settle();
        // The current NetworkInfo is kept so the same object can be restored after the offline
        // step.
        ConnectivityManager network = (ConnectivityManager) pickList.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the device reports being offline, so the form must save without
        // posting.
        shadowOf(network).setActiveNetworkInfo(null);
        assertSame(pickList, tapRight(driver, addition));
        // Even offline, the form still returns to the list, and nothing named "Weed Out" has
        // reached the server.
        assertFalse(cloud.server.getItems("/FarmResources/v1/Materials").toString().contains("Weed Out"));

        // back online, the material service uploads it and then broadcasts its result
        shadowOf(network).setActiveNetworkInfo(online);
        // Waits up to 20 seconds for the service's data-update broadcast, so the asserts below run
        // after the upload or after the wait runs out.
        runSyncService(BackgroundServiceScheduler.MATERIAL_SERVICE_TYPE);
        assertEquals("Weed Out", lastPosted("/FarmResources/v1/Materials").get("name"));
        assertEquals(4L, ((Number) lastPosted("/FarmResources/v1/Materials").get("typeID")).longValue());
    }

    @Test
    public void seedWithItsCropIsPostedAndListedAmongSeeds() throws Exception {
        String org = signedInWithData(cloud);
        // Pick list type 25 holds seeds; before the addition it shows the one seed in the
        // reference data.
        PickListActivity pickList = openPickList(driver, org, 25);
        assertEquals(java.util.Collections.singletonList("Corn Hybrid 1197"), rows(pickList, R.id.lst_picklist));
        Activity addition = tapRight(driver, pickList);
        assertTrue(addition instanceof MaterialAddition);
        type(addition, R.id.edMaterialName, "Bean Seed 22");
        // applied in seeds, bought by the pound (the seed form's units: seed, bag, pound, kilogram)
        ((Spinner) addition.findViewById(R.id.spinner_MaterialAppliedUom)).setSelection(1);
        ((Spinner) addition.findViewById(R.id.spinner_MaterialPurchasedUoM)).setSelection(3);
        // the organisation's crops: Corn, Soybeans
        ((Spinner) addition.findViewById(R.id.spinner_crop)).setSelection(1);
        AppDriver.settle();
        // With seeds applied and pounds purchased, the conversion-factor field is enabled so seeds
        // per pound can be typed.
        assertTrue("seeds per pound are typed", addition.findViewById(R.id.edMaterialConversionFactor).isEnabled());
        type(addition, R.id.edMaterialConversionFactor, "1200");

        assertSame(pickList, tapRight(driver, addition));
        Map<String, Object> posted = lastPosted("/FarmResources/v1/Materials");
        assertEquals("Bean Seed 22", posted.get("name"));
        assertEquals(1L, ((Number) posted.get("typeID")).longValue());
        // Index 1 of Corn, Soybeans picks Soybeans, which is posted as masterCropID 2.
        assertEquals("Soybeans", 2L, ((Number) posted.get("masterCropID")).longValue());
        // The typed text "1200" is posted as the number 1200.0, compared within 1e-9.
        assertEquals(1200.0, ((Number) posted.get("conversionFactor")).doubleValue(), 1e-9);
        assertEquals(java.util.Collections.singletonList("Bean Seed 22"), checked(pickList));
    }

    @Test
    public void cropSeasonWithCropAndYearIsPostedListedAndSelected() throws Exception {
        String org = signedInWithData(cloud);
        PickListActivity pickList = openPickList(driver, org, 14);
        // The row count is taken first, so the new season must show up as exactly one more row.
        int before = rows(pickList, R.id.lst_picklist).size();
        Activity addition = tapRight(driver, pickList);
        assertTrue(addition instanceof CropSeasonAddition);

        // The season field opens the crop-and-year picker. Done is tapped without turning the
        // wheels, so the form gets the picker's initial choice.
        addition.findViewById(R.id.crop_season_value).performClick();
        Activity picker = driver.step();
        assertTrue(picker instanceof CropYearPickerActivity);
        assertSame(addition, tapRight(driver, picker));

        assertSame(pickList, tapRight(driver, addition));
        Map<String, Object> posted = lastPosted("/FarmResources/v1/CropSeasons");
        assertEquals(1L, ((Number) posted.get("masterCropID")).longValue());
        // The expected harvest year is read from the device clock when the test runs.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        assertEquals(year, ((Number) posted.get("harvestYear")).intValue());
        assertEquals(before + 1, rows(pickList, R.id.lst_picklist).size());
        // The new row reads as the crop name, a space and the year, and it is the only checked
        // row.
        assertEquals(java.util.Collections.singletonList("Corn " + year), checked(pickList));
    }

    @Test
    public void organisationCropsChosenFromTheCropSeasonFormAreSaved() throws Exception {
        String org = signedInWithData(cloud);
        Activity addition = tapRight(driver, openPickList(driver, org, 14));
        addition.findViewById(R.id.add_crops_label).performClick();
        // The crop list opened from the form is a pick list of every crop, not only the
        // organisation's.
        PickListActivity crops = (PickListActivity) driver.step();
        List<String> all = rows(crops, R.id.lst_picklist);
        assertTrue(all.toString(), all.contains("Wheat"));
        // On opening, the organisation's current crops are the checked rows.
        assertEquals("the organisation's crops", java.util.Arrays.asList("Corn", "Soybeans"), checked(crops));

        ListView list = (ListView) crops.findViewById(R.id.lst_picklist);
        int wheat = all.indexOf("Wheat");
        // Clicking Wheat checks it. getChildAt(wheat) finds the row only while the child index
        // equals the position, that is, while the list is unscrolled.
        list.performItemClick(list.getChildAt(wheat), wheat, wheat);
        // The left button closes the crop list and saves the choice before the form is back on
        // top.
        crops.findViewById(R.id.btn_left).performClick();
        assertSame(addition, driver.step());
        List<Object> orgCrops = new java.util.ArrayList<>();
        for (Map<String, Object> crop : cloud.server.getItems("/FarmResources/v1/orgcrops")) {
            orgCrops.add(crop.get("name"));
        }
        // the chosen crop joins the organisation's crops, which stay
        assertEquals(3, orgCrops.size());
        assertTrue(orgCrops.containsAll(java.util.Arrays.asList("Corn", "Soybeans", "Wheat")));
        assertEquals(AppDriver.app().getString(R.string.resource_sucessfully_added), ShadowToast.getTextOfLatestToast());
        // and is offered by the crop picker
        addition.findViewById(R.id.crop_season_value).performClick();
        Activity picker = driver.step();
        WheelViewAdapter offered = ((WheelView) picker.findViewById(R.id.wheel_crop)).getViewAdapter();
        // The picker's crop wheel now offers the three organisation crops, with Wheat third at
        // index 2.
        assertEquals(3, offered.getItemsCount());
        assertEquals("Wheat", ((ArrayWheelAdapter<?>) offered).getItemText(2).toString());
    }

    @Test
    public void emptyRequiredFieldsAreRefusedByTheForm() throws Exception {
        String org = signedInWithData(cloud);
        PickListActivity pickList = openPickList(driver, org, 17);
        // The server count is taken first, so the refusal can be shown to post no implement.
        int implementsBefore = cloud.server.getItems("/FarmResources/v1/Implements").size();
        Activity implement = tapRight(driver, pickList);
        // A name of spaces only is treated like an empty name.
        type(implement, R.id.edImplementName, "   ");
        // Done is refused, so the same form stays on top with the empty-name toast.
        assertSame(implement, tapRight(driver, implement));
        assertEquals(AppDriver.app().getString(R.string.Implement_Name_Empty), ShadowToast.getTextOfLatestToast());
        assertEquals(implementsBefore, cloud.server.getItems("/FarmResources/v1/Implements").size());

        // The left button leaves the implement form and returns to the pick list.
        implement.findViewById(R.id.btn_left).performClick();
        assertSame(pickList, driver.step());
        // Operators (type 19): the form is filled with a first name and a login name only, and
        // Done is refused.
        Activity operator = tapRight(driver, openPickList(driver, org, 19));
        type(operator, R.id.edFirstName, "Ann");
        type(operator, R.id.edLoginName, "ann");
        assertSame(operator, tapRight(driver, operator));
        assertEquals(AppDriver.app().getString(R.string.Enter_Valid_Data), ShadowToast.getTextOfLatestToast());
        // The server still holds just the two operators from the reference data.
        assertEquals(2, cloud.server.getItems("/OperatorManagement/v1/Operators").size());
    }
}
