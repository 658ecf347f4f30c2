/*
 * Sets up the feedback screen and its send menu; sendFeedback then builds one email intent and
 * opens a chooser for it. The address comes from a public static field supportEmail on the runtime
 * subclass, read by reflection; the subject comes from the app name, version and device kind; and
 * the files come from getAttachmentUris. showErrorDialog stores the dialog's texts in fields
 * before calling showDialog, so onCreateDialog can build the dialog for that id.
 */
package com.welvavex.ag.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.ag.nabu.R;

import java.util.ArrayList;

/**
 * The feedback screen: the typed text goes out in an email to the support address (the
 * subclass's public static supportEmail) with the files of getAttachmentUris attached.
 */
public abstract class FeedbackActivity extends AgBaseActivity {

    /** True on a large screen. */
    protected boolean tabletMode = false;

    private int errorTitle;
    private int errorMessage;
    private int errorButton;
    private int errorDialogId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tabletMode is set before the layout is inflated.
        tabletMode = isTablet();
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setText(R.string.Send_Feedback);
            }
            // The cast drops the fraction of the dimension, so a text size of 20.6 pixels draws
            // the icon at 20.
            toolbar.setNavigationIcon(getIconDrawable(R.string.f_menu_btn,
                    (int) getResources().getDimension(R.dimen.action_bar_action_item_text_size)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_send, menu);
        return true;
    }

    /** @return the files sent with the feedback */
    protected ArrayList<Uri> getAttachmentUris() {
        return new ArrayList<Uri>();
    }

    /** @return the address the feedback goes to */
    protected String getSupportEmail() {
        try {
            // getField finds only public fields, inherited ones included, and get(null) reads a
            // static one; a missing, non-public or non-static field throws, and the catch turns
            // that into an empty address.
            Object email = getClass().getField("supportEmail").get(null);
            return email != null ? email.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens the email app with the feedback text and the attachments.
     *
     * @param tablet whether the device is a tablet (told in the subject)
     */
    protected void sendFeedback(boolean tablet, String text) {
        ArrayList<Uri> attachments = new ArrayList<Uri>();
        // Null entries are dropped here, so the empty check below decides on real files only.
        for (Uri uri : getAttachmentUris()) {
            if (uri != null) {
                attachments.add(uri);
            }
        }
        // ACTION_SEND_MULTIPLE takes EXTRA_STREAM as a list of URIs, so it is used as soon as at
        // least one file is attached.
        Intent intent = new Intent(attachments.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getSupportEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, getWelvavexApplication().getAppName() + " " + getVersionName() + "."
                + getVersionCode() + (tablet ? " (tablet)" : " (phone)"));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!attachments.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            // The flag lets the chosen email app read the attached content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.Send_Feedback)));
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.Error);
        }
    }

    /**
     * Shows an error with one button as dialog id.
     */
    protected void showErrorDialog(int id, int title, int message, int button) {
        errorTitle = title;
        errorMessage = message;
        errorButton = button;
        errorDialogId = id;
        showDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // errorMessage stays 0 until showErrorDialog runs, and any other id falls through to the
        // base class.
        if (errorMessage != 0 && id == errorDialogId) {
            currentDialog = new AlertDialog.Builder(this).setTitle(errorTitle).setMessage(errorMessage)
                    .setPositiveButton(errorButton, null).create();
            return currentDialog;
        }
        return super.onCreateDialog(id);
    }
}
