package com.welvavex.mobile.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows a message as a dialog on a screen of its own and reports the button pressed as the
 * result: RESULT_POSITIVE for the "pos" button, RESULT_CANCELED for the "neg" button or back.
 * Extras: "title" (string id), "messageText" (text) or "message" (string id), "pos" and
 * optionally "neg" (string ids of the buttons).
 */
public class AlertDialogActivity extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE_TEXT = "messageText";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_POSITIVE = "pos";
    public static final String EXTRA_NEGATIVE = "neg";

    /** The result of the positive button. */
    public static final int RESULT_POSITIVE = 2;

    private AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int title = extras.getInt(EXTRA_TITLE, 0);
        if (title != 0) {
            builder.setTitle(title);
        }
        String message = extras.getString(EXTRA_MESSAGE_TEXT);
        if (message == null && extras.getInt(EXTRA_MESSAGE, 0) != 0) {
            message = getString(extras.getInt(EXTRA_MESSAGE));
        }
        builder.setMessage(message);
        int pos = extras.getInt(EXTRA_POSITIVE, android.R.string.ok);
        builder.setPositiveButton(pos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                close(RESULT_POSITIVE);
            }
        });
        int neg = extras.getInt(EXTRA_NEGATIVE, 0);
        if (neg != 0) {
            builder.setNegativeButton(neg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    close(RESULT_CANCELED);
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                close(RESULT_CANCELED);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    private void close(int result) {
        // callers read their own extras into the answer (e.g. the record list's previous-task prompt);
        // the answer carries the request's extras, as callers read extras from every answer
        setResult(result, new Intent().putExtras(getIntent()));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
