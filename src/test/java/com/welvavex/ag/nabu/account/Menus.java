package com.welvavex.ag.nabu.account;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;

/** Taps a screen's side menu and lists as a user does. */
final class Menus {

    private Menus() {
    }

    /** Taps the toolbar's menu button (navigation icon) of a screen. */
    static void tapMenuButton(Activity screen) throws Exception {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AppDriver.settle();
    }

    /** Opens the side menu of a screen and taps its entry with this text. */
    static void tapMenuEntry(Activity screen, String text) throws Exception {
        tapMenuButton(screen);
        tapRow((ListView) screen.findViewById(R.id.left_drawer), text);
    }

    /** The texts of every row of a list, one per line. */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AppDriver.texts(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    /** Taps the row of a list that shows this text. */
    static void tapRow(ListView list, String text) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder out = new StringBuilder();
            AppDriver.texts(list.getAdapter().getView(i, null, list), out);
            if (out.toString().contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + rows(list));
    }
}
