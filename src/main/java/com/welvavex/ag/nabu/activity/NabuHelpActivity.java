/*
 * Help screen that, on top of HelpActivity, sends a launch analytics event and reports its own
 * analytics screen name.
 */
package com.welvavex.ag.nabu.activity;

import android.os.Bundle;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.settings.HelpActivity;

/**
 * The help view
 *
 */
public class NabuHelpActivity extends HelpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch event is sent only when analytics is enabled, and only after the parent's
        // setup has run.
        if(analyticsEnabled) {
            sendAnalyticsEvent(R.string.Analytics_Category_Settings, R.string.Analytics_Action_Launch_Help);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return (getString(R.string.Analytics_Screen_Help));
    }
}
