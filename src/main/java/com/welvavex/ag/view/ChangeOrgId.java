package com.welvavex.ag.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;

/**
 * Settings row showing the organisation the user works for; tapping it lets the user pick another
 * one when there is more than one.
 */
public abstract class ChangeOrgId extends LinearLayout implements View.OnClickListener {

    protected Context context;
    protected Activity activity;
    protected TextView titleText;
    protected TextView valueText;
    protected TextView hintText;

    public ChangeOrgId(Context context) {
        super(context);
        init(context);
    }

    public ChangeOrgId(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChangeOrgId(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        titleText.setText(R.string.Change_Org_Title);
        titleText.setTextSize(16);
        addView(titleText);
        valueText = new TextView(context);
        addView(valueText);
        hintText = new TextView(context);
        addView(hintText);
        setClickable(true);
        setOnClickListener(this);
        if (!isInEditMode()) {
            refreshView();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Shows the organisation in valueText (and a hint in hintText). */
    public abstract void refreshView();

    /** Lets the user pick an organisation. */
    protected abstract void showOrganizationDialog();

    /** @return true when the user has one organisation only (nothing to pick) */
    protected abstract boolean hasSingleOrganization();

    /** Shows the organisation again (after a change). */
    public void refresh() {
        refreshView();
    }

    @Override
    public void onClick(View v) {
        if (activity != null && !hasSingleOrganization()) {
            showOrganizationDialog();
        }
    }
}
