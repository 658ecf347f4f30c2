/*
 * Map screen for the dealer view. On top of DealerMapActivity it adds the side menu drawer, a
 * font-icon menu button in the toolbar, a location-settings prompt and a full sign-out. onCreate
 * fetches the shared managers and the session after the parent has set up, then configures the
 * toolbar. The drawer fragment is looked up on each onResume until it is found, and the back key,
 * the home button and the menu button all go through it. logout tears the managers and services
 * down in sequence and then closes the whole application instead of returning to a sign-in screen.
 */
package com.welvavex.ag.nabu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.boundary2.BoundaryManager;
import com.welvavex.ag.nabu.fragment.NabuHomeMenuFragment;
import com.welvavex.ag.nabu.record.encode.Encoder;
import com.welvavex.ag.nabu.record.upload.Uploader;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.session.SyncController;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.dealer.activity.DealerMapActivity;
import com.welvavex.mobile.android.log.LogManager;

public class NabuDealerActivity extends DealerMapActivity implements View.OnClickListener {

    /**
     * Active session
     */
    public transient Session userSession = null;

    /**
     * DB interface
     */
    public DataManager dataManager = null;

    /**
     * Boundary manager providing access to the boundary data store.
     */
    public BoundaryManager storageManager = null;

    protected LogManager logger = null;

    private SyncController sessionManager = null;

    /**
     * Null until setupDrawer finds the fragment in the layout. The key, pause, destroy, options
     * and post-create handlers check for null before using it.
     */
    private NabuHomeMenuFragment homeMenuFragment = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the managers below are fetched, so anything the parent's setup triggers
        // still sees these fields as null.
        super.onCreate(savedInstanceState);

        storageManager = BoundaryManager.getInstance(getApplicationContext());
        sessionManager = SyncController.getInstance(getApplication());
        logger = LogManager.getInstance(getApplicationContext());
        dataManager = DataManager.getInstance(getApplicationContext());
        userSession = Session.getInstance(getApplicationContext());
        setupToolbar();
        setUserBasicLocation(true);
        setShowSetMapExtentButton(false);
    }
    
    private void setBoundaryVisibility(int visibility) {
        RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.show_boundary_rl);
        frameLayout.setVisibility(visibility);
    }
    
    private void setupToolbar() {
        
        ActionBar actionBar = getSupportActionBar();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Both branches switch the home/up button off. Only on a phone does the toolbar get the
        // font-icon menu drawable as its navigation icon, sized by the action-bar text-size
        // dimension.
        if (tabletMode) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            mToolbar.setNavigationIcon(createMenuIcon(R.string.f_menu_btn, (int) getResources().getDimension(R.dimen.action_bar_action_item_text_size)));
        }
    }

    /**
     * Draws the glyph for the given string resource with the cf-font-icons asset font on a square
     * of the action-bar item size. It is drawn once in white and twice in the yellow colour
     * resource, and the three drawables go to createStateDrawable in that order.
     */
    public Drawable createMenuIcon(int icon, int size) {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/cf-font-icons.ttf");

        int actionBarItemSize = (int) getResources().getDimension(R.dimen.action_bar_action_item_size);

        Drawable normalDrawable = createTextDrawable(new String[]{getString(icon)}, this, actionBarItemSize, actionBarItemSize, new int[]{size}, new int[]{Color.WHITE}, tf, new int[]{2}, -1, -1, -1, false,
                -1, -1.0f);
        Drawable selectedDrawable = createTextDrawable(new String[]{getString(icon)}, this, actionBarItemSize, actionBarItemSize, new int[]{size}, new int[]{getResources()
                .getColor(R.color.welvavex_yellow)}, tf, new int[]{2}, -1, -1, -1, false, -1, -1.0f);

        Drawable states = createStateDrawable(normalDrawable,
                createTextDrawable(new String[]{getString(icon)}, this, actionBarItemSize, actionBarItemSize, new int[]{size}, new int[]{getResources().getColor(R.color.welvavex_yellow)}, tf,
                        new int[]{2}, -1, -1, -1, false, -1, -1.0f), selectedDrawable);

        return states;
    }

    /**
     * Closes the drawer on key press if it is open
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, closes an open drawer and is then consumed. When the drawer is
        // shut, the key goes to the parent.
        boolean handled = false;
        if (homeMenuFragment != null && homeMenuFragment.isDrawerOpen()) {
            homeMenuFragment.closeDrawer();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Handles the incoming activity results. This will inspect and respond to specific activity result codes and pass
     * the remaining to the superclass method. You should always call the superclass method for non-explicitly handled
     * action request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 29 with result code 2 signs the user out. Request 29 with any other result
        // is dropped without reaching the parent, and all other requests go to the parent.
        if (requestCode == 29) {
            if (resultCode == 2) {
                logout(NabuDealerActivity.class.getSimpleName());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles all the basic button clicks.
     */
    @Override
    public void onClick(View v) {
        // Only the menu button is handled here; clicks on any other view do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.menu_btn: {
                toggleMenu();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Requires setupDrawer to have found the drawer fragment first.
     */
    public void toggleMenu() {
        homeMenuFragment.toggleDrawer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (homeMenuFragment != null) {
            homeMenuFragment.closeDrawer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every resume. It finds the drawer fragment the first time the layout has one,
        // and it reapplies the tablet lock.
        setupDrawer();
    }

	@Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Builds the location prompt: the app name is filled into the Gps_Disabled text. The
            // positive button only dismisses the dialog, and the negative button also opens the
            // system location-source settings.
            case 79:
                AlertDialog.Builder gpsBuilder = new AlertDialog.Builder(this);
                AlertDialog gpsAlert = null;
                gpsBuilder
                    .setTitle(R.string.Gps_Title)
                    .setMessage(String.format(getString(R.string.Gps_Disabled), getString(R.string.app_name)))
                    .setCancelable(true)
                    .setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.Settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(gpsIntent);
                        }
                    });
                gpsAlert = gpsBuilder.create();
                dialog = gpsAlert;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return (dialog);
    }

	/**
	 * Tears everything down in a fixed order. The inherited background monitor stops first, and
	 * session data is cleared only while still logged in. Then the sync controller, worker
	 * threads, dialog flag, boundary store, caches, services, encoder and uploader are stopped or
	 * cleared. The boundary is hidden and the drawer locked before the session ends, the logger
	 * closes last, and the app is closed in place of a parent logout.
	 */
	@Override
	public void logout(String source){

		// Stop the background monitor if it is running
		if (backgroundMonitor != null) {
			backgroundMonitor.stop();
		}

		if (userSession.isLoggedIn()) {
			NabuSettingsActivity.clearSessionData(getApplicationContext(),false);
		}
		if(sessionManager != null) {
		    sessionManager.shutdown();
		}
        NabuSettingsActivity.interruptThreadsOnClose();
        // reset the visible map dialog to false
        RecordListActivity.setDialogShown(false, this);
        storageManager.clear();
        dataManager.clearAllCache();
        // stop all services
        BackgroundServiceScheduler.getInstance(getApplicationContext()).stopAllServices();
        Encoder.getInstance(getApplicationContext()).stop();
        Uploader.getInstance(getApplicationContext()).stop();
        hideBoundary(true);
        setupDrawerLockMode(true);
        Session.endSession();
    
        // kill the application
        Log.i(source, "close app");
        if (logger != null) {
            logger.close();
        }


        getWelvavexApplication().closeApplication(this);
    }

    /**
     * Closes up the ui and calls into the parent
     */
    @Override
    protected void onDestroy() {
        // The parent is destroyed first; the drawer fragment is then released if it was ever
        // found.
        super.onDestroy();
        if (homeMenuFragment != null) {
            homeMenuFragment.release();
        }
    }

	@Override
	protected String getAnalyticsScreenName() {

		return getString(R.string.Analytics_Screen_DealerMap);
	}

	/**
	 * @return whether the drawer is open
	 */
	public boolean isDrawerOpen(){
        return (homeMenuFragment != null && homeMenuFragment.isDrawerOpen());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home closes the drawer when it is open and toggles it otherwise. Other items go to the
		// parent, but true is returned in every case, so each item counts as handled.
		final int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home: {
				if (isDrawerOpen()) {
					homeMenuFragment.closeDrawer();
				} else {
					toggleMenu();
				}
			}
			break;
			default: {
				super.onOptionsItemSelected(item);
			}
		}

		return (true);
	}

    /**
     * setupDrawer will set the drawer lock mode and the home menu fragment
     */

	private void setupDrawer(){

        // The fragment is looked up only while the field is null. If the layout has no
        // drawer_layout, the method returns and tries again on the next resume.
        if(homeMenuFragment == null){
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            if(mDrawerLayout == null){
                return;
            }
            homeMenuFragment = (NabuHomeMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            // The shadow is set even when the layout holds no drawer fragment. The fragment is
            // wired to the toolbar only when it is found.
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            if (homeMenuFragment != null) {

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                homeMenuFragment.onCreateDrawer(mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            }
        }

        // On tablets the drawer is locked closed on every resume, so it cannot be swiped open.
        if(tabletMode){
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (homeMenuFragment != null) {
			homeMenuFragment.restoreDrawerState();				
		}
	}
	

	
	/**
	 * Asks the drawer fragment to reload its login id; requires that fragment to be set.
	 */
	@Override
	public void updateLoginId() {
    	//update loginid
        homeMenuFragment.loadSsoId();
	}
	
	
	private void resetDrawer() {
		setupDrawer();
	}
}
