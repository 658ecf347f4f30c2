package com.welvavex.ag.nabu.fragment;

import android.view.View;

/**
 * Base of the add screens' fragments (crop season, implement, job title): the shared managers
 * of NabuBaseFragment (syncManager, database, ...) plus access to the fragment's own root view.
 */
public class BaseFragment extends NabuBaseFragment
{

    /**
     * @return the view made by onCreateView, or null before it or after onDestroyView
     */
    protected View getRootView()
    {
        return getView();
    }
}
