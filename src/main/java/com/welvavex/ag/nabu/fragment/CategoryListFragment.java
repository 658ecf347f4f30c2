/*
 * Shows categories (ViewItem groups, each with a list of FieldView children) in one of two modes,
 * chosen in onActivityCreated from the hosting CategoryListActivity. The simple mode is a flat
 * ListView that shows one group's children through a ChildListAdapter, which reads from a
 * CategoryListAdapter. The other mode is an ExpandableListView of all groups. Callers push data
 * through setListItems, while refresh, refreshList and selectIndex route to whichever mode is
 * active. The mode flag is false until onActivityCreated runs, so earlier calls take the
 * expandable path. In expandable mode, tapping a group collapses the others, expanding may raise
 * an alert, and expand, collapse and touch-scrolling hide the soft keyboard.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.record.view.CategoryListAdapter;
import com.welvavex.ag.nabu.record.view.ChildListAdapter;
import com.welvavex.ag.nabu.record.view.FieldView;
import com.welvavex.ag.nabu.record.view.RecordFieldViewFactory;
import com.welvavex.ag.nabu.record.view.ViewItem;

import java.util.List;
import java.util.Map;

public class CategoryListFragment extends NabuBaseFragment
        implements View.OnClickListener {

    private static final String TAG = CategoryListFragment.class.getSimpleName();

    public static final String IS_PREVIEW = "isPreview";

    /**
     * Stays false until onActivityCreated reads it from the host activity; every data method
     * branches on it to pick the simple or the expandable view.
     */
    private boolean          useSimpleList    = false;

    private transient TextView titleView        = null;
    private transient ListView simpleListView   = null;
    /**
     * In simple mode this holds all groups, and the ChildListAdapter reads one group from it. In
     * expandable mode it is only a fallback for getExpandableAdapter, used when the list has no
     * adapter yet.
     */
    private transient CategoryListAdapter groupAdapter = null;

    /**
     * In expandable mode it makes the first adapter build expand group 0 once. setGroupedItems
     * also clears it, so after a simple-mode load no later expandable load would auto-expand.
     */
    private transient boolean  firstLoad           = true;

    /**
     * Index of the group shown in simple mode. It is kept so that setGroupedItems and refresh()
     * can rebind the same group after the data changes.
     */
    private transient int      groupPosition       = 0;

    private transient GroupExpandListener    expandListener      = null;
    private transient GroupCollapseListener  collapseListener    = null;
    /**
     * Copied from the host activity; when true, checkGrowthStageAlert does nothing.
     */
    private transient boolean  skipGrowthAlert     = false;
    /**
     * Saved in onPause() and reapplied on every expandable-mode call to setListItems.
     */
    private transient Parcelable listState         = null;

    
    public static CategoryListFragment newInstance() {
        CategoryListFragment fragment = new CategoryListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_categorylist, container,
                false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        groupAdapter = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both flags are read only when hosted by CategoryListActivity. Any other host keeps the
        // expandable mode with the alert enabled.
        if (getActivity() instanceof CategoryListActivity) {
            useSimpleList = ((CategoryListActivity) getActivity()).isSimpleList();
            skipGrowthAlert = ((CategoryListActivity) getActivity()).isSkipGrowthAlert();
        }

        if (useSimpleList) {
            // The cast requires category_details_root to be a ListView in this layout;
            // simpleListView stays null in expandable mode.
            simpleListView = (ListView) getView().findViewById(
                    R.id.category_details_root);
            // Hide the root background in the simple list layout.
            getView().findViewById(R.id.rootview).setBackgroundDrawable(null);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * Forwards dialog id 1 to the host's showDialog; the cast requires the host to be a
     * NabuBaseActivity.
     */
    public void showDialog2() {
        ((NabuBaseActivity) getActivity()).showDialog(1);

        
    }

    private void setGroupedItems(List<ViewItem> items,
            Map<ViewItem, List<FieldView>> children) {
        if (firstLoad) {
            firstLoad = false;
        }
        // The adapter is created once and later refilled with setData. onDetach() and onDestroyView() drop it, so the
        // next call builds a fresh one.
        if (groupAdapter == null) {
            groupAdapter = (CategoryListAdapter) new CategoryListAdapter(
                    (NabuBaseActivity) getBaseActivity(), children, items);
        } else {
            groupAdapter.setData(children, items);
        }
        // Reuses the stored index, so if group 2 was shown before new data arrived, group 2 of the
        // new data is shown.
        updateGroupPosition(groupPosition);
    }

    /**
     * Meant for simple mode, since simpleListView is only assigned there. The first call sets a
     * new ChildListAdapter on the list; later calls repoint that same adapter with setGroup, so
     * the ListView keeps one adapter instance.
     */
    public void updateGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
        ListAdapter adapter = simpleListView.getAdapter();

        if (adapter == null) {
            ChildListAdapter childInvariant = new ChildListAdapter(
                    groupAdapter, groupPosition);
            simpleListView.setAdapter(childInvariant);
        } else
            ((ChildListAdapter) adapter).setGroup(groupAdapter, groupPosition);
    }

    public void setListItems(List<ViewItem> items,
            Map<ViewItem, List<FieldView>> uiComponentsMap) {
        // Calls made while isAdded() is false are dropped with an error log.
        if (!isAdded()) {
            Log.e(TAG, "setListItem invoke before add !!!");
            return;
        }
        if (useSimpleList) {
            setGroupedItems(items, uiComponentsMap);
        } else {

            // Returns the adapter already on the expandable list, else groupAdapter. It is null
            // only before the first expandable load, when no simple-mode data was loaded either.
            CategoryListAdapter adapter = getExpandableAdapter();
            final ExpandableListView listView = (ExpandableListView) getView()
                    .findViewById(R.id.category_list_view);
            // A new scroll listener and group-click listener replace the old ones on every call,
            // while the expand and collapse listeners are created once and reused.
            listView.setOnScrollListener(new ScrollListener());
            if (adapter == null) {
                adapter = new CategoryListAdapter((NabuBaseActivity) getBaseActivity(),
                        uiComponentsMap, items);
                listView.setAdapter(adapter);
                if (firstLoad) {
                    firstLoad = false;
                    // Group 0 is expanded only on the very first adapter build, so later data
                    // refreshes do not reopen it.
                    listView.expandGroup(0);
                }
            } else {
                adapter.setData(uiComponentsMap, items);
            }

            if (expandListener == null) {
                expandListener = new GroupExpandListener();
            }
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent,
                        View v, final int groupPosition, long id) {

                    // With groups 0 to 3 and group 1 open, tapping group 3 collapses 0, 1 and 2,
                    // then expands 3. The loop bound is the list's row count, which counts every
                    // group row, so every group index is covered.
                    if (listView.isGroupExpanded(groupPosition))

                        listView.collapseGroup(groupPosition);

                    else {
                        // Keep only the tapped group expanded.
                        for (int i = 0; i < listView.getCount(); i++) {
                            if (i != groupPosition) {
                                listView.collapseGroup(i);
                            }

                        }

                        listView.expandGroup(groupPosition);
                        // The alert check runs only when a group opens, not when it closes.
                        checkGrowthStageAlert(groupPosition);

                        // Posted so the selection runs after this click handling and the expand
                        // have been processed by the view.
                        listView.post(new Runnable() {

                            @Override
                            public void run() {
                                listView.setSelectedGroup(groupPosition);

                            }
                        });
                    }

                    // Returning true consumes the click, so ExpandableListView does not also apply
                    // its own toggle and undo the change above.
                    return true;
                }

            });

            listView.setOnGroupExpandListener(expandListener);
            if (collapseListener == null) {
                collapseListener = new GroupCollapseListener();
            }
            listView.setOnGroupCollapseListener(collapseListener);

            listView.setClickable(true);

            // Restored after the adapter is in place, so the saved expansion and scroll state is
            // applied to the current data.
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }

        }
    }

    /**
     * Acts only when some view holds focus; it hides the soft keyboard for that view's window and
     * then drops the focus.
     */
    private void hideKeyboard() {
        final Activity activity = getActivity();
        if (activity != null && isAdded()) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
        }
    }

    /**
     * A null title is ignored. Without titleView, the title goes to the CategoryListActivity
     * toolbar, and with any other host it is dropped.
     */
    public void setTitle(String title) {

        if (title != null) {
            if (titleView != null) {
                titleView.setText(title);
            } else if (getBaseActivity() instanceof CategoryListActivity) {
                ((CategoryListActivity) getBaseActivity()).setToolbarTitle(title);
            }

        }
    }

    private class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

        @Override
        public void onGroupExpand(int groupPosition) {
            // Expanding hides the keyboard only in expandable mode, while collapsing always does.
            if (!useSimpleList) {
                onGroupChanged();
            }
        }

    }

    private class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

        @Override
        public void onGroupCollapse(int groupPosition) {
            onGroupChanged();
        }

    }

    /**
     * The alert shows only when all of these hold: alerts are not skipped, an adapter exists, the
     * group's key is 8, and isUnitConfigured returns false.
     */
    private void checkGrowthStageAlert(int groupPosition) {
        if (!skipGrowthAlert) {
            CategoryListAdapter adapter = getExpandableAdapter();
            if (adapter != null) {
                ViewItem item = (ViewItem) adapter.getGroup(groupPosition);
                if (item != null && item.getKey() == 8L) {
                    if (!RecordFieldViewFactory.isUnitConfigured(getBaseActivity()
                            .getApplicationContext(), true)) {
                        getBaseActivity().showAlertDialog(1006,R.string.warning ,R.string.Growth_Stage_Alert_Empty_Crop_Season,R.string.Ok);
                   
                    }
                }
            }
        }
    }

    protected class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only finger-driven scrolling hides the keyboard; fling and idle states do not.
            if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                hideKeyboard();
            }

        }

    }

    private void onGroupChanged() {
        hideKeyboard();

    }

    @Override
    public void onPause() {
        super.onPause();

        // findViewById returns null when the layout has no category_list_view, and then listState
        // keeps its previous value.
        ExpandableListView elv = (ExpandableListView) getView().findViewById(
                R.id.category_list_view);
        if (elv != null)
            listState = elv.onSaveInstanceState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        groupAdapter = null;
    }

    /**
     * The cast assumes that whatever adapter is on the expandable list is a CategoryListAdapter.
     */
    private CategoryListAdapter getExpandableAdapter() {
        ExpandableListView listView = (ExpandableListView) getView().findViewById(
                R.id.category_list_view);
        if (listView != null) {
            ExpandableListAdapter adapter = listView.getExpandableListAdapter();
            if (adapter != null) {
                return (CategoryListAdapter) adapter;
            }
        }
        return groupAdapter;
    }

    public void refreshList(int listScrollPosition) {
        if (useSimpleList) {
            // Assumes updateGroupPosition has already set the ChildListAdapter. It refreshes the
            // rows and then smoothly scrolls to the given row.
            ChildListAdapter adapter = (ChildListAdapter) simpleListView
                    .getAdapter();
            adapter.notifyDataSetChanged();
            simpleListView.smoothScrollToPosition(listScrollPosition);
        } else {
            notifyAdapterChanged();
        }
    }

    private void notifyAdapterChanged() {
        CategoryListAdapter adapter = getExpandableAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the category at index: in simple mode its children, otherwise the group is expanded
     * and scrolled to.
     */
    public void selectIndex(int index) {
        if (useSimpleList) {
            updateGroupPosition(index);
        } else {
            ExpandableListView listView = (ExpandableListView) getView().findViewById(
                    R.id.category_list_view);
            if (listView != null) {
                listView.expandGroup(index);
                listView.setSelectedGroup(index);
            }
        }
    }

    public void refresh() {
        if (useSimpleList) {
            // Simple mode rebinds through setGroup rather than only notifying, so the child list
            // picks up groupAdapter's current data for the stored group.
            updateGroupPosition(groupPosition);
        } else {
            notifyAdapterChanged();
        }
    }

}
