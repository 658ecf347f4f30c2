/*
 * Shows asset icons grouped by category and returns the chosen icon's id and URL to the calling
 * activity as its result. newInstance places the current id and URL in the arguments, and onCreate
 * reads them from there or from saved state. onResume registers for icon callbacks and requests
 * loading; onIconsLoaded sorts the group names, puts the Generic group last and hands display over
 * to the UI thread. showIconGroups fills the title list and the grid, grid clicks change the
 * selection, OK returns it and Cancel returns RESULT_CANCELED.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.entity.AssetIcon;
import com.welvavex.ag.nabu.fragment.assetIcon.AssetIconAdapter;
import com.welvavex.ag.nabu.fragment.assetIcon.AssetIconManager;
import com.welvavex.ag.nabu.fragment.assetIcon.AssetImageLoader;
import com.welvavex.ag.nabu.fragment.assetIcon.IconTitleAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class VehicleIconSelectorFragment extends NabuBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AssetIconManager.AssetIconListener {
    /**
     * These keys are shared by the arguments, the saved state and the result intent.
     */
    public static final String KEY_SELECTED_ID = "selected_id";
    public static final String KEY_SELECTED_URL = "selected_url";

    private AssetIconManager iconManager = null;

    /**
     * The icon currently picked; it is saved across recreation and returned when OK is pressed.
     */
    private transient long selectedId = 0;
    private transient String selectedUrl = null;

    private AssetImageLoader iconLoader = null;

    /**
     * The framework recreates fragments with this public no-argument constructor, which is why the
     * values also travel in the arguments.
     */
    public VehicleIconSelectorFragment() {
    }

    /**
     * Sets the fields directly, but onCreate overwrites them with the values from the arguments or
     * the saved state.
     */
    private VehicleIconSelectorFragment(long currentIconId, String currentIconUrl) {
        this.selectedId = currentIconId;
        this.selectedUrl = currentIconUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconManager = AssetIconManager.getInstance(getActivity());
        // Read once per instance, so a grid pick survives a view rebuild and a recreation.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        // getLong yields 0 when the key is absent.
        selectedId = state.getLong(KEY_SELECTED_ID);
        selectedUrl = state.getString(KEY_SELECTED_URL);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_SELECTED_ID, selectedId);
        outState.putString(KEY_SELECTED_URL, selectedUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_icon_selector, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = ((ViewStub) getView().findViewById(R.id.vehicleiconlistheaderstub)).inflate();
        TextView titleText = (TextView) v.findViewById(R.id.titletext);
        // The application context lets the loader outlive this activity instance until onDestroy() shuts
        // it down.
        iconLoader = new AssetImageLoader(getActivity().getApplicationContext());

        titleText.setText(getString(R.string.Select_Icon));

        ((Button) getView().findViewById(R.id.menu_btn)).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.ok_vehicle_icon).setOnClickListener(this);
        getView().findViewById(R.id.cancel_vehicle_icon).setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        // The listener is registered before loading is requested and removed again in onPause().
        iconManager.addListener(this);
        NabuBaseActivity activity = (NabuBaseActivity) getActivity();
        // Passing the current pick lets the manager report which category and asset are selected.
        iconManager.loadIcons(activity.getOrgId(), selectedId);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        iconManager.removeListener(this);
    }

    @Override
    public void onAssetUpdated(AssetIcon icon) {
    }

    @Override
    public void onIconsLoaded(final LinkedHashMap<String, List<AssetIcon>> assetCategories,
                              final String selectedCategory, final long selectedAssetId) {
        // Group names are sorted, then the generic one is moved last. For example, Trucks, G and
        // Cars, where G is the Generic string, become Cars, Trucks, G.
        Set<String> catNames = assetCategories.keySet();
        final List<String> titles = new ArrayList<>();
        Set<String> sortedSet = new TreeSet<>(catNames);
        for (String cat : sortedSet) {
            titles.add(cat);
        }

        int index = titles.indexOf(getString(R.string.Generic));

        // the generic group goes to the end of the list
        if (index != -1) {
            String generic = titles.remove(index);
            titles.add(generic);
        }

        final NabuBaseActivity activity = (NabuBaseActivity) getActivity();
        // The view updates are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the update when isAdded() is false by the time the runnable runs.
                if (isAdded()) {
                    showIconGroups(titles, assetCategories, selectedCategory, selectedAssetId);
                }
            }
        });
    }

    private void showIconGroups(final List<String> titles,
                                final LinkedHashMap<String, List<AssetIcon>> iconGroups, String selectedCategory,
                                final long selectedAssetId) {
        if (!isAdded()) {
            return;
        }

        ListView titleList = (ListView) getView().findViewById(R.id.icon_title_list);
        IconTitleAdapter titleAdapter;
        // The adapter is created only once. Later calls swap the adapter's titles, and the click
        // listener is attached on every call with the current lists.
        if (titleList.getAdapter() == null) {
            titleAdapter = new IconTitleAdapter(titles, getActivity());
            titleList.setAdapter(titleAdapter);
            titleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            titleAdapter = (IconTitleAdapter) titleList.getAdapter();
            titleAdapter.setTitles(titles);
        }

        titleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // The listener uses the titles and groups captured by this call.
                String category = titles.get(position);
                List<AssetIcon> icons = iconGroups.get(category);
                // Passes the user's current pick rather than selectedAssetId, so a grid choice
                // stays highlighted while groups are switched.
                showIcons(icons, selectedId);
                ((IconTitleAdapter) parent.getAdapter()).setSelectedPosition(position);
            }
        });

        // Yields -1 when the category is not among the titles. iconGroups.get then returns null
        // for a missing category, and showIcons does nothing.
        int selectedIndex = titles.indexOf(selectedCategory);

        titleList.setSelection(selectedIndex);
        titleAdapter.setSelectedPosition(selectedIndex);

        List<AssetIcon> icons = iconGroups.get(selectedCategory);
        showIcons(icons, selectedAssetId);
    }

    /**
     * Shows one group in the grid and highlights the selected id; a null group is ignored. The
     * adapter is created once and reused afterwards.
     */
    private void showIcons(List<AssetIcon> icons, long selectedAssetId) {
        if (!isAdded() || icons == null) {
            return;
        }
        GridView gridView = (GridView) getView().findViewById(R.id.icon_gridview);
        AssetIconAdapter iconAdapter;
        if (gridView.getAdapter() == null) {
            iconAdapter = new AssetIconAdapter(icons, getActivity(), iconLoader);
            gridView.setAdapter(iconAdapter);
            gridView.setOnItemClickListener(this);
        } else {
            iconAdapter = (AssetIconAdapter) gridView.getAdapter();
            iconAdapter.setAssets(icons);
        }
        int i = 0;
        // Scrolls to the first icon with the selected id. For example, a match at the third icon
        // scrolls to position 2; with no match the grid stays where it is.
        for (AssetIcon icon : icons) {
            if (selectedAssetId == icon.getId()) {
                gridView.smoothScrollToPosition(i);
                break;
            }
            i++;
        }
        iconAdapter.setSelectedId(selectedAssetId);
    }

    /**
     * The values go to both the constructor and the arguments, but onCreate reads only the
     * arguments or the saved state.
     */
    public static VehicleIconSelectorFragment newInstance(long a_currentIconId, String a_currentIconUrl) {
        VehicleIconSelectorFragment fragment = new VehicleIconSelectorFragment(a_currentIconId, a_currentIconUrl);

        Bundle args = new Bundle();
        args.putLong(KEY_SELECTED_ID, a_currentIconId);
        args.putString(KEY_SELECTED_URL, a_currentIconUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        Adapter adapter = adapterView.getAdapter();

        // Only grid clicks reach this listener's selection logic, since the title list has its own
        // listener.
        if (adapter instanceof AssetIconAdapter) {
            AssetIconAdapter iconAdapter = (AssetIconAdapter) adapter;

            selectedId = iconAdapter.getAssetAt(position).getId();
            selectedUrl = iconAdapter.getAssetAt(position).getUrl();

            iconAdapter.setSelectedId(selectedId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_vehicle_icon: {
                // The activity that started this screen receives the selected id and URL in this
                // intent.
                Intent output = new Intent();
                output.putExtra(KEY_SELECTED_ID, selectedId);
                output.putExtra(KEY_SELECTED_URL, selectedUrl);
                getActivity().setResult(Activity.RESULT_OK, output);
                getActivity().finish();
                break;
            }
            case R.id.cancel_vehicle_icon:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // iconLoader is created in onActivityCreated(Bundle), so it can still be null here.
        if (iconLoader != null) {
            iconLoader.shutdown();
        }
    }
}
