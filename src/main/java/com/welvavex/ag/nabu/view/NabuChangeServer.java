/*
 * Adapts the ChangeServer view by showing the session's server URL and opening
 * NabuServerSwitchActivity to change it.
 */
package com.welvavex.ag.nabu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.activity.NabuServerSwitchActivity;
import com.welvavex.ag.view.ChangeServer;

public class NabuChangeServer extends ChangeServer {
	
	public NabuChangeServer(Context context) {
		super(context);
	}

	public NabuChangeServer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NabuChangeServer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setActivity(Activity activity) {
		super.setActivity(activity);
	}

	@Override
	public void showServerUrl() {
		if (valueText != null && context != null) {
			Session accountSession = Session.getInstance(context);
			if (accountSession != null) {
				String serverUrl = accountSession.getServerUrl();
				valueText.setText(serverUrl);
			}
		}
	}	
	
	@Override
	protected void openServerSwitch() {
		// Request code 9 is the value the hosting activity receives in onActivityResult for this
		// switch.
		Intent serverSwitchIntent = new Intent(activity,NabuServerSwitchActivity.class);
		// Started for result so the data can be refreshed afterwards
		activity.startActivityForResult(serverSwitchIntent,9);
	}
}
