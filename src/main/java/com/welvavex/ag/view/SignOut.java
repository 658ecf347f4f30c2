/*
 * A vertical settings row with a title and the signed-in user's name. refresh reads the sign-in
 * state from the subclass, fills the name and enables the row only while someone is signed in. A
 * tap hands the sign-out to the hosting screen.
 */
package com.welvavex.ag.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.ag.nabu.R;

/**
 * Settings row showing who is signed in; tapping it signs the user out (the screen's
 * clearSessionData) and sign-in opens.
 */
public abstract class SignOut extends LinearLayout implements View.OnClickListener {

    protected Context context;
    protected Activity activity;
    protected TextView titleText;
    protected TextView valueText;

    public SignOut(Context context) {
        super(context);
        init(context);
    }

    public SignOut(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignOut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Only an Activity context sets the activity here; for any other context, setActivity must
        // supply it, or taps do nothing.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        titleText.setText(R.string.Log_Out);
        titleText.setTextSize(16);
        addView(titleText);
        valueText = new TextView(context);
        addView(valueText);
        setClickable(true);
        setOnClickListener(this);
        // refresh runs from the constructor, before a subclass's fields are set, so isSignedIn and
        // getUserName must work without them.
        if (!isInEditMode()) {
            refresh();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected abstract boolean isSignedIn();

    protected abstract String getUserName();

    /** Shows the signed-in user; the row is disabled while nobody is signed in. */
    public void refresh() {
        boolean signedIn = isSignedIn();
        // When nobody is signed in the name is blanked, not left from an earlier user.
        valueText.setText(signedIn ? getUserName() : "");
        setEnabled(signedIn);
    }

    @Override
    public void onClick(View v) {
        // Sign-in is checked again at tap time. The tap acts only when the host is an
        // AgBaseActivity; for any other activity, or none, nothing happens.
        if (isSignedIn() && activity instanceof AgBaseActivity) {
            ((AgBaseActivity) activity).signOut();
        }
    }
}
