/*
 * A vertical settings row with a title line and a value line. Construction builds both text views
 * and, outside the layout editor, asks the subclass to fill the value. A tap hands off to the
 * subclass's server switch once an activity is known.
 */
package com.welvavex.ag.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;

/**
 * Settings row showing the server the app talks to; tapping it opens the server switch.
 */
public abstract class ChangeServer extends LinearLayout implements View.OnClickListener {

    protected Context context;
    protected Activity activity;
    protected TextView titleText;
    protected TextView valueText;

    public ChangeServer(Context context) {
        super(context);
        init(context);
    }

    public ChangeServer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChangeServer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The activity is taken from the context only when the context is an Activity; otherwise
        // setActivity must be called before a tap does anything.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        titleText.setText(R.string.Change_Server);
        titleText.setTextSize(16);
        addView(titleText);
        valueText = new TextView(context);
        addView(valueText);
        setClickable(true);
        setOnClickListener(this);
        // In the layout editor's preview the subclass lookup is skipped, so the row shows only its
        // title there.
        if (!isInEditMode()) {
            // This runs inside the constructor, before a subclass's own field initialisers, so
            // showServerUrl must work without them.
            showServerUrl();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Shows the current server in valueText. */
    public abstract void showServerUrl();

    /** Opens the screen that switches the server. */
    protected abstract void openServerSwitch();

    /** Shows the current server again (after a switch). */
    public void refresh() {
        showServerUrl();
    }

    @Override
    public void onClick(View v) {
        // With no activity known the tap is ignored.
        if (activity != null) {
            openServerSwitch();
        }
    }
}
