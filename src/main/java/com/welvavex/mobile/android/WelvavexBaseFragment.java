package com.welvavex.mobile.android;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: knows its screen as a WelvavexBaseActivity.
 */
public class WelvavexBaseFragment extends Fragment {

    /** The screen this fragment is attached to. */
    protected WelvavexBaseActivity baseActivity = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WelvavexBaseActivity) {
            baseActivity = (WelvavexBaseActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        baseActivity = null;
    }

    public WelvavexBaseActivity getBaseActivity() {
        return baseActivity;
    }

    public WelvavexBaseApplication getWelvavexApplication() {
        return getActivity() == null ? null : (WelvavexBaseApplication) getActivity().getApplication();
    }
}
