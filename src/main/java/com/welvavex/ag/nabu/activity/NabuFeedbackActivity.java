/*
 * Feedback screen built on FeedbackActivity, adding a side drawer, a send action and a database
 * export used as the mail attachment. The home button opens or closes the drawer, and the send
 * item hands the typed text to sendFeedback. getAttachmentUris relies on exportDatabase to copy
 * the app's data store into the log directory and return its file URI. Both data-update callbacks
 * are empty, so background updates leave this screen unchanged.
 */
package com.welvavex.ag.nabu.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.sync.receiver.DataUpdateListener;
import com.welvavex.ag.nabu.wrapper.DataStoreHelper;
import com.welvavex.ag.settings.FeedbackActivity;
import com.welvavex.mobile.android.log.LogManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity for the feedback page.
 *
 */
public class NabuFeedbackActivity extends FeedbackActivity implements DataUpdateListener {

    public static final String supportEmail = "support@vendor.example";
    protected static final int DIALOG_SDCARD_ERROR = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The menu selection extra is read before super.onCreate, so menuSelection is already set
        // when the parent's setup runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            menuSelection = extras.getInt("Menu_Selection");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home closes an open drawer and returns at once. Otherwise it toggles the drawer
                // and, like send, still falls through to the parent handler.
                if (isNavigationDrawerOpen()) {
                    menuFragment.closeDrawer();
                    return true;
                }
                toggleNavigationDrawer();
                break;
            case R.id.send:
                String feedbackContent = ((TextView) findViewById(R.id.txt_feedback_content)).getText().toString();
                sendFeedback(tabletMode, feedbackContent);
                break;

        }
        return (super.onOptionsItemSelected(item));
    }

    private void setupDrawer() {

        initNavigationDrawer(R.id.fragment_navigation_drawer, R.drawable.drawer_shadow, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    }

    /**
     * Gets an array list of Uris to be used in the appended attachment.
     *
     * @return A list holding the URI of the exported database.
     */
    protected ArrayList<Uri> getAttachmentUris() {
        // The list holds one entry, which is null when the copy failed, because exportDatabase
        // then returns null.
        Uri uri = exportDatabase(DataStoreHelper.useExternalPath, "nabuDataStore.db", DataStoreHelper.databasePath);
        ArrayList<Uri> uris = new ArrayList<Uri>(3);
        uris.add(uri);
        return (uris);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return (getString(R.string.Analytics_Screen_FeedBack));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The drawer is initialised on every resume.
        setupDrawer();
    }

    @Override
    public void onDataRefresh() {
        // Do here nothing
    }

    @Override
    public void onBackgroundUpdate(int type, int successCode) {
        // Do here nothing
    }

    /**
     * Copies the specified database into the log directory
     *
     * @param toExport The flag to use the external path
     * @return The URI either null if the copy failed or it is the URI to the exported file
     */
    protected Uri exportDatabase(boolean toExport, String databaseName, String databasePath) {
        Uri uri = null;
        LogManager logger = LogManager.getInstance(this);
        // With the external flag, the file at databasePath is copied. Otherwise databasePath is
        // ignored, and the source is the app's own database of that name from getDatabasePath.
        // Either way the copy lands in the log directory under databaseName, and a failed copy
        // shows the SD-card error dialog and returns null.
        if (toExport) {
            File databaseFile = new File(logger.logDirectory, databaseName);
            if (logger.copyFile(logger.logDirectory, databaseName, databasePath, null) == false) {
                this.showErrorDialog(DIALOG_SDCARD_ERROR, R.string.error_title_sdcard, R.string.Unmount, R.string.ok);
            } else {
                uri = Uri.fromFile(databaseFile);
            }
        } else {
            File databaseFile = getDatabasePath(databaseName);
            if (logger.copyFile(logger.logDirectory, databaseName, databaseFile.getAbsolutePath(), null) == false) {
                this.showErrorDialog(DIALOG_SDCARD_ERROR, R.string.error_title_sdcard, R.string.Unmount, R.string.ok);
            } else {
                uri = Uri.fromFile(new File(logger.logDirectory, databaseName));
            }
        }
        return (uri);
    }
}
