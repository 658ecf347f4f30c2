package com.welvavex.ag.nabu.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.dao.RecordDao;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.fragment.RecordListFragment;
import com.welvavex.ag.nabu.record.RecordManager;
import com.welvavex.ag.nabu.records.RecordScreens;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Task download: pull to refresh on the home list starts service 1007, which reads the cloud's tasks in
 * pages of 30 and stores each as a record of the home list, with its notes and weather.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class TaskDownloadTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    private final AppDriver driver = new AppDriver();

    private static List<Record2> downloaded() {
        DataManager dm = DataManager.getInstance(AppDriver.app());
        dm.getDaoSession().clear();
        return dm.getDaoSession().getRecordDao().queryBuilder().where(RecordDao.Properties.TaskId.isNotNull()).list();
    }

    /** Pulls the home list down and lets the task download it starts run. */
    private void pullToRefresh(RecordListActivity home) throws Exception {
        RecordListFragment list = (RecordListFragment) home.getSupportFragmentManager()
                .findFragmentByTag("recordlistFragment");
        list.onRefresh();
        FinishSupport.runDueService(1007);
    }

    @Test
    public void tasksPostedToTheCloudComeDownIntoTheHomeListPageByPageOnce() throws Exception {
        RecordListActivity home = FinishSupport.startWithTemplates(driver);
        assertTrue(driver.screenText().contains("No records found"));
        // 31 tasks of today: one more than a page
        for (int i = 1; i <= 31; i++) {
            assertEquals(201, FinishSupport.postTask(cloud, "Spray beans " + i, FinishSupport.utc(-3), FinishSupport.utc(-1)));
        }

        pullToRefresh(home);
        assertTrue(FinishSupport.waitFor(() -> downloaded().size() == 31
                && driver.screenText().contains("In progress (31)")));
        assertTrue(driver.screenText().contains("Spray beans "));
        for (Record2 record : downloaded()) {
            assertTrue(record.getName().startsWith("Spray beans "));
        }

        // the same tasks again: they are up to date, nothing is added
        pullToRefresh(home);
        AppDriver.settle();
        assertEquals(31, downloaded().size());

        // a downloaded task opens with its notes
        RecordScreens.tapRow(home, R.id.record_progress_list, 0);
        CategoryListActivity record = FinishSupport.loaded(driver.stepTo(CategoryListActivity.class));
        assertEquals("Rinse the tank after", RecordManager.getInstance(record).getFieldById(43L).getValue());
        // and its weather under the editor's labels
        RecordScreens.tapCategory(record, "Weather");
        assertEquals("-2.5", RecordScreens.editFor(record, "Temperature").getText().toString());
        assertEquals("27", RecordScreens.editFor(record, "Wind speed").getText().toString());
        assertEquals("88", RecordScreens.editFor(record, "Relative humidity").getText().toString());
        assertTrue(driver.screenText().contains("Sky conditions\nClear\n"));
    }
}
