/*
 * Shows categories in a single-choice ListView and keeps the clicked row's index across recreation
 * through the saved state. A host that implements OnIndexSelectedListener is told of each clicked
 * index. setCategoryList must be called after the fragment is added. Its first call builds the
 * adapter and the click listener, and later calls only swap the list. Each call then replays a
 * click on the stored index, so the host hears about the current selection again.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.record.view.CategoryHeaderAdapter;
import com.welvavex.ag.nabu.record.view.RecordFieldViewFactory;
import com.welvavex.ag.nabu.record.view.ViewItem;

import java.util.List;

public class CategoryListFragment2 extends NabuBaseFragment implements
		View.OnClickListener {

	private static final String tag = CategoryListFragment2.class
			.getSimpleName();

	/**
	 * Read from CategoryListActivity in onActivityCreated, and stays false under any other host.
	 */
	private transient boolean isTablet = false;
	/**
	 * Position of the last clicked row, saved under selectIndexKey and read back in onCreateView,
	 * so the same row is clicked again when the list is next set.
	 */
	private transient int selectedIndex = 0;
	/**
	 * Rewritten on each setCategoryList call and read by the click listener when a click happens,
	 * so the listener built on the first call sees the latest flag.
	 */
	private boolean allowSelection = false;
	private static final String selectIndexKey = "SELECT_INDEX";

	public static CategoryListFragment2 newInstance() {
		CategoryListFragment2 f = new CategoryListFragment2();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}
	
	public interface OnIndexSelectedListener {
		public void onIndexSelected(int index);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i(tag, "onCreateView");
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			// A missing key gives row 0.
			selectedIndex = savedInstanceState.getInt(selectIndexKey, 0);
		}
		return inflater.inflate(R.layout.fragment_tablet_categorylist,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() instanceof CategoryListActivity) {
			isTablet = ((CategoryListActivity) getActivity()).isTablet();
		}

		if (isTablet) {
			getView().findViewById(R.id.rootview).setBackgroundDrawable(null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(selectIndexKey, selectedIndex);
	}

	public void setCategoryList(final List<ViewItem> categoryList,
			final boolean allowSelection) {
		// When not added, getView() cannot supply the list view, so nothing is done and
		// allowSelection keeps its old value.
		if (!isAdded()) {
			Log.e(tag, "setListItem invoke before add !!!");
			return;
		}
		this.allowSelection = allowSelection;
		
		if (categoryList == null) {
			Log.e(tag, "setListItem is null");
			return;
		}
		final int listSize = categoryList.size();
		ListView categoryView = (ListView) getView().findViewById(R.id.tab_category_list_view);
		ListAdapter listAdapter = categoryView.getAdapter();
		// An existing CategoryHeaderAdapter just takes the new list and keeps its one listener. A
		// non-null adapter of another type goes through neither branch, and only the replay below
		// runs.
		if (listAdapter instanceof CategoryHeaderAdapter) {
			((CategoryHeaderAdapter) listAdapter).setHeaderList(categoryList);
		} else if(listAdapter == null) {
			final CategoryHeaderAdapter headerAdapter = new CategoryHeaderAdapter(
					(NabuBaseActivity) getBaseActivity(), categoryList);

			categoryView.setAdapter(headerAdapter);
			categoryView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			categoryView
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// The bound is read from the adapter on each click, so later lists that reuse
					// this listener are covered too.
					if (position < parent.getCount()) {
						selectedIndex = position;
						ViewItem item = (ViewItem) headerAdapter
								.getItem(position);
						// The alert does not stop the click: with selection not allowed, key 8 and
						// no unit configured, the warning shows and the index is still stored and
						// reported below.
						if (item != null && !CategoryListFragment2.this.allowSelection
								&& item.getKey() == 8L
								&& !RecordFieldViewFactory
										.isUnitConfigured(getBaseActivity().getApplicationContext(), true)) {
							getBaseActivity().showAlertDialog(1006, R.string.warning,
									R.string.Growth_Stage_Alert_Empty_Crop_Season, R.string.Ok);
						}

						parent.setSelection(selectedIndex);
						if (getBaseActivity() instanceof OnIndexSelectedListener) {
							OnIndexSelectedListener listener = (OnIndexSelectedListener) getBaseActivity();
							// The keyboard is hidden before the host hears of the new index.
							notifyCategorySelected();
							listener.onIndexSelected(selectedIndex);
						}
					}
				}
			});	
		}
		
		// The stored click is replayed only when it fits the new list: a restored index of 3 with
		// a two-item list skips the replay, while index 0 with any non-empty list replays row 0.
		if (selectedIndex < listSize) {
			categoryView.performItemClick(
					categoryView.getChildAt(selectedIndex), selectedIndex, 0);
			categoryView.setSelection(selectedIndex);
		}
	}

	public void resetSelection() {
		// The next setCategoryList then replays row 0.
		selectedIndex = 0;
	}

	private void notifyCategorySelected() {
		if (getBaseActivity() instanceof CategoryListActivity) {
			((CategoryListActivity) getBaseActivity()).hideKeyboard();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The menu button is forwarded only when the host is a CategoryListActivity.
		case R.id.menu_btn:
			if (getActivity() instanceof CategoryListActivity) {
				((CategoryListActivity) getActivity()).onMenuButtonClicked();
			}
			break;
		}
	}
}
