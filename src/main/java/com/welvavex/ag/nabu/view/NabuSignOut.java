/*
 * Feeds the SignOut view with the sign-in state and user name, reading both from the Session
 * singleton on every call so that they follow the current session.
 */
package com.welvavex.ag.nabu.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.view.SignOut;

public class NabuSignOut extends SignOut {
	
	
	public NabuSignOut(Context context) {
		super(context);
	}

	public NabuSignOut(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NabuSignOut(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setActivity(Activity activity) {
		super.setActivity(activity);
	}
	
	@Override
	protected boolean isSignedIn() {
		Session session = Session.getInstance(context);
		return session.isLoggedIn();
	}
	
	@Override
	protected String getUserName() {
		Session session = Session.getInstance(context);
			return session.getUserName();
	}
}
