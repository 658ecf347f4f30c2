/*
 * Starts a delete by hosting a DeleteResourceFragment built from the intent's "delete_id" and
 * "delete_mode" extras, then calling its deleteResource method right away. The fragment is created
 * only on a fresh launch with no fragment already under the same tag, so a recreated activity does
 * not run the delete again.
 */
package com.welvavex.ag.nabu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welvavex.ag.nabu.fragment.DeleteResourceFragment;

/**
 * Activity holds the delete data 
 */
public class DeleteDataActivity extends NabuBaseActivity {

    /** The Constant fragmentTag. */
    private static final String fragmentTag = DeleteResourceFragment.class.getSimpleName();

    /*
     * (non-Javadoc)
     * @see
     * com.welvavex.ag.nabu.activity.NabuBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            DeleteResourceFragment frag = (DeleteResourceFragment) manager.findFragmentByTag(fragmentTag);
            if (frag == null) {
                FragmentTransaction transaction = manager.beginTransaction();
                // Missing extras default to -1 for both the id and the mode, and the fragment
                // receives them unchanged.
                frag = DeleteResourceFragment.newInstance(getIntent().getLongExtra("delete_id", -1), getIntent().getIntExtra("delete_mode", -1));
                transaction.add(android.R.id.content, frag, fragmentTag).commit();
                // commit only schedules the add; executing pending transactions attaches the
                // fragment before deleteResource is called on it.
                manager.executePendingTransactions();
                try {
                    frag.deleteResource();
                } catch (Exception e) {
                    // Any exception from the delete is only printed, and nothing here finishes the
                    // activity.
                    e.printStackTrace();
                }
            }
        }
    }
}
