package com.welvavex.ag;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.welvavex.ag.fragment.HomeMenuFragment;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.view.TypefaceLoader;

/**
 * Base of the ag app screens: the side menu (navigation drawer), the menu entry this screen
 * stands for, glyph icons from the icon font, dialogs, analytics screen names and logging out.
 */
public abstract class AgBaseActivity extends WelvavexBaseActivity {

    /** Request code of the exit confirmation; result 2 means yes. */
    public static final int REQUEST_EXIT_CONFIRM = 29;

    /** The id of the side menu entry that opened this screen (extra "Menu_Selection"). */
    protected int menuSelection = 0;

    /** The dialog made last by onCreateDialog. */
    protected Dialog currentDialog = null;

    /** The side menu when the layout declares it as fragment (see initNavigationDrawer). */
    protected HomeMenuFragment menuFragment = null;

    /** Offers newer versions of the app. */
    protected UpdateChecker updateChecker = null;

    private String analyticsKey = null;
    private boolean homeActivity = false;
    private boolean menuEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null && getIntent().hasExtra("Menu_Selection") && menuSelection == 0) {
            menuSelection = getIntent().getIntExtra("Menu_Selection", 0);
        }
        updateChecker = new UpdateChecker(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String screen = getAnalyticsScreenName();
        if (screen != null) {
            getWelvavexApplication().trackEvent("Screen", screen, analyticsKey);
        }
    }

    /**
     * Back on the home screen asks whether to leave the app (request REQUEST_EXIT_CONFIRM).
     */
    @Override
    public void onBackPressed() {
        if (isHomeActivity()) {
            showConfirmDialog(REQUEST_EXIT_CONFIRM, com.welvavex.ag.nabu.R.string.Exit_Title,
                    com.welvavex.ag.nabu.R.string.Exit_Message, com.welvavex.ag.nabu.R.string.Yes,
                    com.welvavex.ag.nabu.R.string.No);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * @return the name this screen reports to analytics, or null
     */
    protected String getAnalyticsScreenName() {
        return null;
    }

    public void setAnalyticsKey(String key) {
        this.analyticsKey = key;
    }

    public String getAnalyticsKey() {
        return analyticsKey;
    }

    public int getMenuSelection() {
        return menuSelection;
    }

    public void setHomeActivity(boolean homeActivity) {
        this.homeActivity = homeActivity;
    }

    public boolean isHomeActivity() {
        return homeActivity;
    }

    public void setMenuEnabled(boolean enabled) {
        this.menuEnabled = enabled;
    }

    public boolean isMenuEnabled() {
        return menuEnabled;
    }

    /**
     * Shows or hides the toolbar's navigation (menu) button.
     */
    public void setHomeButtonVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
            actionBar.setHomeButtonEnabled(visible);
        }
    }

    public void enableHomeButton(boolean visible) {
        setHomeButtonVisible(visible);
    }

    public void showBackButton(boolean visible) {
        setHomeButtonVisible(visible);
    }

    /**
     * @return true on a large screen
     */
    public boolean isTablet() {
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // ---------------------------------------------------------------------------------------
    // Side menu

    /**
     * Wires the side menu fragment declared in the layout under fragmentId to the layout's
     * drawer_layout and toolbar; only the first call does the work.
     */
    public void initNavigationDrawer(int fragmentId, int shadowRes, int openRes, int closeRes) {
        if (menuFragment != null) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(fragmentId);
        if (!(fragment instanceof HomeMenuFragment)) {
            return;
        }
        DrawerLayout drawerLayout = findDrawerLayout(fragment.getView());
        if (drawerLayout == null) {
            return;
        }
        menuFragment = (HomeMenuFragment) fragment;
        drawerLayout.setDrawerShadow(shadowRes, GravityCompat.START);
        Toolbar toolbar = (Toolbar) findViewById(com.welvavex.ag.nabu.R.id.toolbar);
        menuFragment.onCreateDrawer(drawerLayout, toolbar, openRes, closeRes);
    }

    private static DrawerLayout findDrawerLayout(View view) {
        while (view != null) {
            if (view instanceof DrawerLayout) {
                return (DrawerLayout) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return null;
    }

    public boolean isNavigationDrawerOpen() {
        return menuFragment != null && menuFragment.isDrawerOpen();
    }

    public void openNavigationDrawer() {
        if (menuFragment != null) {
            menuFragment.openDrawer();
        }
    }

    public void toggleNavigationDrawer() {
        if (menuFragment != null) {
            menuFragment.toggleDrawer();
        }
    }

    public void toggleMenu() {
        toggleNavigationDrawer();
    }

    public void toggleNavigationMenu() {
        toggleNavigationDrawer();
    }

    public void onMenuButtonClicked() {
        toggleNavigationDrawer();
    }

    public void setNavigationMenuEnabled(boolean enabled) {
        setMenuEnabled(enabled);
    }

    /**
     * Called after the user switched organisation; success tells whether the switch worked.
     */
    public void onOrganizationChanged(boolean success, long orgId) {
    }

    // ---------------------------------------------------------------------------------------
    // Dialogs and leaving

    @Override
    public Dialog onCreateDialog(int id) {
        currentDialog = super.onCreateDialog(id);
        return currentDialog;
    }

    /**
     * Same as showConfirmDialog: the answer comes back to onActivityResult with requestCode.
     */
    public void showAlertDialog(int requestCode, int title, int message, int yes, int no) {
        showConfirmDialog(requestCode, title, message, yes, no);
    }

    /**
     * Shows a message on AlertDialogActivity with one button; the answer comes back with requestCode.
     */
    public void showAlert(int requestCode, int title, int message, int button) {
        showAlertDialog(requestCode, title, message, button);
    }

    public void showMessageDialog(int requestCode, int title, int message, int button) {
        showAlertDialog(requestCode, title, message, button);
    }

    /**
     * @return true while the app is closing or the user is logging out: background services stop
     */
    protected boolean shouldStopServices() {
        return isClosing() || isLoggingOut();
    }

    /**
     * Ends the user's session on this device; subclasses drop their data and call this last.
     */
    public void logout(String source) {
        setLoggingOut(true);
        exitApplication(source);
    }

    /**
     * Signs the user out (the settings' sign-out row).
     */
    public void signOut() {
        clearSessionData(true);
    }

    /**
     * Drops the session's data; deviceOff tells whether the device stays signed in.
     */
    protected void clearSessionData(boolean deviceOff) {
    }

    /**
     * The splash screen returned to a screen that is not the main screen.
     */
    protected void handleLogoutResult() {
        if (isLoggingOut()) {
            finish();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Glyph icons

    /**
     * @return the glyph of the string resource glyphRes in the icon font, white, size pixels high
     */
    public Drawable getIconDrawable(int glyphRes, int size) {
        Typeface tf = TypefaceLoader.getTypeface(WelvavexBaseApplication.ICON_FONT, this);
        return createTextDrawable(new String[] {getString(glyphRes)}, this, size, size, new int[] {size},
                new int[] {Color.WHITE}, tf, new int[] {2}, -1, -1, -1, false, -1, -1);
    }

    public Drawable createIconDrawable(int glyphRes, int size) {
        return getIconDrawable(glyphRes, size);
    }

    /**
     * Draws lines of text into a bitmap drawable.
     *
     * @param texts the lines, drawn one under the other
     * @param width width in pixels
     * @param height height in pixels
     * @param textSizes text size in pixels per line (the last one repeats)
     * @param colors text colour per line (the last one repeats)
     * @param typeface the font
     * @param aligns per line: 0 left, 1 right, 2 centred
     * @param backgroundColor fill colour, -1 for none
     * @param borderColor border colour, -1 for none
     * @param cornerRadius radius of the background's corners, values below 1 for square corners
     * @param shadow draw the text with a shadow
     * @param shadowColor colour of the shadow, -1 for dark grey
     * @param shadowRadius blur of the shadow, values below 0 for 2 pixels
     */
    public Drawable createTextDrawable(String[] texts, Context context, int width, int height, int[] textSizes,
            int[] colors, Typeface typeface, int[] aligns, int backgroundColor, int borderColor, int cornerRadius,
            boolean shadow, int shadowColor, float shadowRadius) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF bounds = new RectF(0, 0, width, height);
        float radius = cornerRadius > 0 ? cornerRadius : 0;
        if (backgroundColor != -1) {
            Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
            bg.setColor(backgroundColor);
            canvas.drawRoundRect(bounds, radius, radius, bg);
        }
        if (borderColor != -1) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(borderColor);
            border.setStrokeWidth(1);
            canvas.drawRoundRect(bounds, radius, radius, border);
        }
        int lines = texts == null ? 0 : texts.length;
        float total = 0;
        for (int i = 0; i < lines; i++) {
            total += pick(textSizes, i, height);
        }
        float y = (height - total) / 2;
        for (int i = 0; i < lines; i++) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(typeface);
            paint.setTextSize(pick(textSizes, i, height));
            paint.setColor(pick(colors, i, Color.WHITE));
            if (shadow) {
                paint.setShadowLayer(shadowRadius < 0 ? 2f : shadowRadius, 1, 1,
                        shadowColor == -1 ? Color.DKGRAY : shadowColor);
            }
            int align = pick(aligns, i, 2);
            float x;
            if (align == 2) {
                paint.setTextAlign(Paint.Align.CENTER);
                x = width / 2f;
            } else if (align == 1) {
                paint.setTextAlign(Paint.Align.RIGHT);
                x = width;
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                x = 0;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            float lineHeight = paint.getTextSize();
            float baseline = y + (lineHeight - (fm.ascent + fm.descent)) / 2;
            canvas.drawText(texts[i] == null ? "" : texts[i], x, baseline, paint);
            y += lineHeight;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private static int pick(int[] values, int index, int fallback) {
        if (values == null || values.length == 0) {
            return fallback;
        }
        return values[Math.min(index, values.length - 1)];
    }

    /**
     * @return a drawable showing normal, focused or pressed by the view's state
     */
    public Drawable createStateDrawable(Drawable normal, Drawable focused, Drawable pressed) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, pressed);
        states.addState(new int[] {android.R.attr.state_focused}, focused);
        states.addState(new int[] {android.R.attr.state_selected}, focused);
        states.addState(new int[] {}, normal);
        return states;
    }
}
