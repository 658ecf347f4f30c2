package com.welvavex.ag.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.ag.menu.HomeMenuAdapter;
import com.welvavex.ag.menu.HomeMenuItem;
import com.welvavex.ag.nabu.R;

/**
 * The side menu (navigation drawer): a logo, the signed-in organisation or user, and the menu
 * entries. Tapping an entry opens its screen with extras "Menu_Selection" (the entry's id) and
 * "org_id"; the sign-out entry signs out.
 *
 * It is either declared in the layout (a fragment inside the DrawerLayout) or made in code and
 * handed the DrawerLayout, whose ListView left_drawer then shows the entries.
 */
public abstract class HomeMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    /** Id of the sign-out entry. */
    public static final int SIGN_OUT_ITEM_ID = 16;

    private static final String TAG_HEADLESS = "homeMenuFragment";

    protected HomeMenuItem[] menuItems = null;
    protected HomeMenuAdapter menuAdapter = null;

    protected DrawerLayout drawerLayout = null;
    protected Toolbar toolbar = null;
    private ListView menuList = null;
    private View drawerView = null;
    private boolean wasOpen = false;

    protected abstract String getOrgId();

    protected abstract String getUserId();

    protected abstract Drawable getLogoDrawable();

    /** Shows the signed-in name in the view ssoid. */
    public abstract void loadSsoId();

    /** Loads the organisations of the user when they are not known yet. */
    protected abstract void checkOrganizations();

    protected abstract String getUserName();

    protected abstract void signOut();

    protected abstract String getSubtitle();

    protected abstract String getAppName();

    /** Builds the entries (fills menuItems and menuAdapter). */
    protected abstract HomeMenuAdapter createMenuAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkOrganizations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_menu, container, false);
        ImageView logo = (ImageView) view.findViewById(R.id.home_menu_logo);
        if (logo != null) {
            logo.setImageDrawable(getLogoDrawable());
        }
        ListView list = (ListView) view.findViewById(R.id.home_menu_list);
        if (list != null && menuList == null) {
            bindList(list);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSsoId();
    }

    /**
     * Connects the menu to drawerLayout; the toolbar's navigation button toggles it.
     */
    public void onCreateDrawer(DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        if (!isAdded() && drawerLayout.getContext() instanceof FragmentActivity) {
            // made in code: attach to the screen without a container of its own
            ((FragmentActivity) drawerLayout.getContext()).getSupportFragmentManager().beginTransaction()
                    .add(this, TAG_HEADLESS).commitNowAllowingStateLoss();
        }
        ListView leftDrawer = (ListView) drawerLayout.findViewById(R.id.left_drawer);
        if (leftDrawer != null) {
            bindList(leftDrawer);
            drawerView = leftDrawer;
        } else if (getView() != null) {
            drawerView = findDrawerChild(getView());
        }
        if (toolbar != null) {
            toolbar.setNavigationContentDescription(closeDrawerContentDescRes);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDrawer();
                }
            });
        }
    }

    private View findDrawerChild(View view) {
        while (view != null && view.getParent() != drawerLayout) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private void bindList(ListView list) {
        menuList = list;
        refreshMenu();
        menuList.setOnItemClickListener(this);
    }

    /**
     * Rebuilds the entries (e.g. after the organisations were loaded).
     */
    public void refreshMenu() {
        if (menuList != null && getActivity() != null) {
            menuList.setAdapter(createMenuAdapter());
            if (getActivity() instanceof AgBaseActivity && menuAdapter != null) {
                menuAdapter.setSelectedId(((AgBaseActivity) getActivity()).getMenuSelection());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomeMenuItem item = (HomeMenuItem) parent.getItemAtPosition(position);
        closeDrawer();
        if (item == null || getActivity() == null) {
            return;
        }
        if (item.id == SIGN_OUT_ITEM_ID) {
            signOut();
            return;
        }
        if (getActivity() instanceof AgBaseActivity && ((AgBaseActivity) getActivity()).getMenuSelection() == item.id
                && getActivity().getClass().equals(item.activityClass)) {
            return;
        }
        if (item.activityClass != null) {
            Intent intent = new Intent(getActivity(), item.activityClass);
            intent.putExtra("Menu_Selection", item.id);
            intent.putExtra("org_id", getOrgId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private int getGravity() {
        return GravityCompat.START;
    }

    public boolean isDrawerOpen() {
        if (drawerLayout == null) {
            return false;
        }
        return drawerView != null ? drawerLayout.isDrawerOpen(drawerView) : drawerLayout.isDrawerOpen(getGravity());
    }

    public void openDrawer() {
        if (drawerLayout != null) {
            refreshMenu();
            if (drawerView != null) {
                drawerLayout.openDrawer(drawerView);
            } else {
                drawerLayout.openDrawer(getGravity());
            }
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            if (drawerView != null) {
                drawerLayout.closeDrawer(drawerView);
            } else {
                drawerLayout.closeDrawer(getGravity());
            }
        }
    }

    public void toggleDrawer() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /**
     * Remembers whether the drawer was open and lets go of the screen's views.
     */
    public void release() {
        wasOpen = isDrawerOpen();
        drawerLayout = null;
        toolbar = null;
        drawerView = null;
    }

    /**
     * Opens the drawer again if it was open before release.
     */
    public void restoreDrawerState() {
        if (wasOpen) {
            openDrawer();
        }
    }

    protected void setSubtitleText(TextView view) {
        if (view != null) {
            view.setText(getSubtitle());
        }
    }
}
