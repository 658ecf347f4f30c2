package com.welvavex.dealer.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvavex.dealer.Dealer;

/**
 * A small window over the map with a dealer's name; a click on it goes to the click listener.
 */
public class DealerPopup {

    private final Dealer dealer;
    private final PopupWindow window;
    private final TextView label;

    public DealerPopup(Context context, Dealer dealer, Activity owner) {
        this.dealer = dealer;
        label = new TextView(context);
        label.setText(dealer.getName());
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.WHITE);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        window = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
    }

    public Dealer getDealer() {
        return dealer;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        label.setOnClickListener(listener);
    }

    /**
     * Shows the popup at a screen position over the given view.
     */
    public void show(View parent, int x, int y) {
        window.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
