/*
 * Hosts the implement screen by inflating activity_implement after the base activity setup, with
 * result handling left to the base class.
 */
package com.welvavex.ag.nabu.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.fragment.ImplementFragment;

public class ImplementAddition extends NabuBaseActivity {
    private static final String FRAGMENT_TAG = ImplementFragment.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction();
        ImplementFragment implementfragment = (ImplementFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        setContentView(R.layout.activity_implement);
    }

    /**
     * Defers entirely to the base class, which passes results on to its fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
