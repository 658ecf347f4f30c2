package com.welvavex.mobile.android.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate progress dialog kept in a fragment, so it survives rotation.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_MESSAGE_ID = "message_id";

    private String message = null;
    private ProgressDialog progressDialog = null;

    public ProgressDialogFragment() {
    }

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public static ProgressDialogFragment newInstance(int messageId) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE_ID, messageId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param context the hosting screen (its text resources resolve the message id)
     * @param cancelable whether back dismisses the dialog
     */
    public void setup(Context context, boolean cancelable) {
        setCancelable(cancelable);
        Bundle args = getArguments();
        if (message == null && args != null && args.containsKey(KEY_MESSAGE_ID) && context != null) {
            message = context.getString(args.getInt(KEY_MESSAGE_ID));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (message == null && args != null) {
            if (args.containsKey(KEY_MESSAGE)) {
                message = args.getString(KEY_MESSAGE);
            } else if (args.containsKey(KEY_MESSAGE_ID)) {
                message = getString(args.getInt(KEY_MESSAGE_ID));
            }
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * Changes the text shown, also while the dialog is up.
     */
    public void setMessage(String message) {
        this.message = message;
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public String getMessage() {
        return message;
    }

    /**
     * Removes the dialog if it is showing; safe after the state was saved.
     */
    public void hide() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
