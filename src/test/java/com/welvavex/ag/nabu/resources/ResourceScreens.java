package com.welvavex.ag.nabu.resources;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.CFFEListActivity;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.activity.PickListActivity;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;
import com.welvavex.ag.nabu.sync.service.SyncBackgroundService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps shared by the resource tests: the signed-in start with the organisation's reference data on the
 * device, the pick list and the client/farm/field list opened with the extras the record editor gives them
 * (AttributeViewListener.launchPickList), and reading what a list shows.
 */
final class ResourceScreens {

    private ResourceScreens() {
    }

    /** Signs in from the launcher and loads the organisation's reference data, as after the first sync; the org id. */
    static String startWithData(AppDriver driver) throws Exception {
        driver.startSignedIn();
        Session session = Session.getInstance(AppDriver.app());
        String org = session.getOrganizationId();
        assertTrue("reference data from the stand-in", session.syncMasterData(org));
        return org;
    }

    /**
     * Signed in through the app's Session, without the start screens (they are driven in one test of each class
     * and in StartTest), with the organisation's reference data loaded; the org id.
     */
    static String signedInWithData(StubCloud cloud) throws Exception {
        Session session = cloud.signIn();
        String org = session.getOrganizationId();
        assertTrue("reference data from the stand-in", session.syncMasterData(org));
        return org;
    }

    /**
     * From the home screen as a user goes on another day (the app started again, so the templates are on the
     * device): "+ New Record", OK on the record type, then a tap on the record editor's Client field; the client
     * list it opens.
     */
    static CFFEListActivity clientListFromNewRecord(AppDriver driver) throws Exception {
        driver.relaunch();
        driver.stepTo(RecordListActivity.class);
        assertTrue(driver.tapText("+ New Record"));
        driver.step();
        assertTrue(driver.tapText("OK"));
        Activity editor = driver.stepTo(CategoryListActivity.class);
        View field = find(editor.getWindow().getDecorView(), "Client");
        while (field != null && !field.hasOnClickListeners()) {
            field = (View) field.getParent();
        }
        field.performClick();
        return driver.stepTo(CFFEListActivity.class);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The pick list of a resource type as the record editor opens it for a multi-select field that allows additions. */
    static PickListActivity openPickList(AppDriver driver, String org, int type) throws Exception {
        Intent intent = new Intent(AppDriver.app(), PickListActivity.class);
        intent.putExtra("picklist_addition", true);
        intent.putExtra("picklist_muti_select", true);
        intent.putExtra("deleted", true);
        intent.putExtra("picklist_type", type);
        intent.putExtra("record_id", -1L);
        intent.putExtra("record_attribute_id", 1L);
        intent.putExtra("picklist_item_id", -1L);
        intent.putExtra("org_id", org);
        intent.putExtra("template_id", 1L);
        return (PickListActivity) driver.open(intent, type);
    }

    /** The client (6), farm (7) or field (8) list as the record editor opens it. */
    static CFFEListActivity openCffeList(AppDriver driver, String org, int mode, long clientId, long farmId)
            throws Exception {
        Intent intent = new Intent(AppDriver.app(), CFFEListActivity.class);
        intent.putExtra("cffemode", mode);
        intent.putExtra("cfOnOff", true);
        intent.putExtra("clientId", clientId);
        intent.putExtra("farmId", farmId);
        intent.putExtra("fieldId", -1L);
        intent.putExtra("org_id", org);
        intent.putExtra("template_id", 1L);
        return (CFFEListActivity) driver.open(intent, mode);
    }

    /** Taps the toolbar's right button ("+" on a list, Done on a form) and follows the screens that follow. */
    static Activity tapRight(AppDriver driver, Activity screen) throws Exception {
        screen.findViewById(R.id.btn_right).performClick();
        return driver.step();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The screen below got its result back: as the system does, it is resumed again. */
    static void resumed(Activity screen) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        AppDriver.settle();
    }

    /** Goes back from the top screen to the one below (paused and closed, as the back key does). */
    static void back(AppDriver driver) throws Exception {
        Activity top = driver.stack.pop().activity;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
        top.finish();
        AppDriver.settle();
    }

    /** The rows a list view shows. */
    static List<String> rows(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder text = new StringBuilder();
            AppDriver.texts(adapter.getView(i, null, list), text);
            rows.add(text.toString().trim());
        }
        return rows;
    }

    /** The rows of a pick list that are checked. */
    static List<String> checked(PickListActivity pickList) {
        ListView list = (ListView) pickList.findViewById(R.id.lst_picklist);
        List<String> rows = rows(pickList, R.id.lst_picklist);
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (list.isItemChecked(i)) {
                checked.add(rows.get(i));
            }
        }
        return checked;
    }

    /** Runs the background sync service of the id and waits (bounded) for its data-update broadcast. */
    static void runSyncService(int serviceType) throws Exception {
        Intent start = new Intent(AppDriver.app(), SyncBackgroundService.class)
                .putExtra(BackgroundServiceScheduler.SERVICE_TYPE_KEY, serviceType);
        int seen = shadowOf(AppDriver.app()).getBroadcastIntents().size();
        Robolectric.buildService(SyncBackgroundService.class, start).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            List<Intent> sent = shadowOf(AppDriver.app()).getBroadcastIntents();
            if (sent.size() > seen && DataBackgroundReceiever.ACTION_DATA_UPDATE.equals(sent.get(sent.size() - 1).getAction())) {
                break;
            }
        }
    }
}
