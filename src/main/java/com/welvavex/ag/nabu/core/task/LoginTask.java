package com.welvavex.ag.nabu.core.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.dialog.ChangeOrgDialog;

import java.io.IOException;

/**
 * Signs in in the background and passes the session's outcomes to the screen it was made for:
 * a screen that is itself a Session.Listener hears everything, the organisation dialog hears
 * about organisation changes. Callbacks to an activity run on its UI thread.
 */
public class LoginTask implements Session.Listener {
	private static final String TAG = "ACDC";
	public static final String THREAD_NAME = "Login thread";

	private transient Context context = null;

	public LoginTask(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Signs in with the user name and password on a background thread; the outcome comes back
	 * through onLoginComplete.
	 */
	public Thread start(final String username, final String password) {
		Thread thread = new Thread(THREAD_NAME) {
			@Override
			public void run() {
				Session session = Session.getInstance(context);
				session.addListener(LoginTask.this);
				try {
					session.login(username, password);
				} catch (IOException e) {
					Log.e(TAG, "sign-in failed", e);
					onLoginComplete(false);
				} finally {
					session.removeListener(LoginTask.this);
				}
			}
		};
		thread.start();
		return thread;
	}

	@Override
	public void onLoginComplete(final boolean success) {
		if (context instanceof Session.Listener) {
			post(new Runnable() {
				@Override
				public void run() {
					((Session.Listener) context).onLoginComplete(success);
				}
			});
		}
	}

	@Override
	public void onOrganizationChanged(final boolean success, final String orgId) {
		if (context instanceof ChangeOrgDialog) {
			post(new Runnable() {
				@Override
				public void run() {
					long org = -1;
					try {
						org = Long.parseLong(orgId);
					} catch (NumberFormatException e) {
						Log.w(TAG, "organisation id is not numeric: " + orgId);
					}
					((ChangeOrgDialog) context).onOrganizationChanged(success, org);
				}
			});
		} else if (context instanceof Session.Listener) {
			post(new Runnable() {
				@Override
				public void run() {
					((Session.Listener) context).onOrganizationChanged(success, orgId);
				}
			});
		}
	}

	@Override
	public void onDatabaseUpdate(final boolean success, final int code) {
		if (context instanceof Session.Listener) {
			post(new Runnable() {
				@Override
				public void run() {
					((Session.Listener) context).onDatabaseUpdate(success, code);
				}
			});
		}
	}

	private void post(Runnable action) {
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(action);
		} else {
			action.run();
		}
	}
}
