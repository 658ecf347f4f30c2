/*
 * Splash screen that waits SPLASH_DELAY_MS and then works on a named background thread. It shows
 * the EULA if it has not been accepted, and otherwise checks whether the database and templates
 * need downloading. Offline mode, nothing to update, or a network error during the check all
 * finish with RESULT_OK. A download runs under a progress dialog and ends either by finishing or
 * with an error alert, after which the activity finishes with RESULT_CANCELED. isNewState and
 * eulaStarted are kept in the instance bundle, so a restored activity whose worker already ran
 * does not start the flow again.
 */
package com.welvavex.ag.nabu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.core.task.LoginTask;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.nabu.dialog.NabuEulaActivity;
import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.android.dialog.AlertDialogActivity;
import com.welvavex.mobile.android.dialog.ProgressDialogFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

public class SplashActivity extends FragmentActivity {

	private static final String KEY_EULA_STARTED = "eula_started";
	/**
	 * Delay before splashRunnable runs, counted from each onStart that posts it.
	 */
	private static final int SPLASH_DELAY_MS = 2000;
	private static final int REQUEST_EULA = 1;
	private static final int REQUEST_ERROR = 1000;
	/**
	 * Names the worker and is also used to detect one already running, so a second post does not
	 * start a second worker.
	 */
	private static final String SPLASH_THREAD_NAME = "Splash thread";
	private static final boolean DEBUG_FLAG = false;
	private static final String KEY_ACCEPTED = "accept";
	private static final String KEY_STATE_NEW = "state_new";
	private static final String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Static, so it is shared across recreated instances. It holds the activity only through a
	 * weak reference, which each onCreate replaces.
	 */
	private static WeakActivityHandler handler = new WeakActivityHandler();

	private transient DataManager dataStore = null;
	/**
	 * True on a fresh start and false once state has been saved. Subclasses read it after
	 * super.onCreate.
	 */
	protected transient boolean isNewState = true;
	/**
	 * Set once the worker has shown the EULA or run the check. Together with isNewState false, it
	 * stops onStart from posting the delay again.
	 */
	private transient boolean eulaStarted = false;
	private transient Session syncManager = null;
	private transient LoginTask syncListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The portrait lock is applied before super.onCreate, and only when the application
		// enables the splash.
		if (((OutdoorsApplication) getApplication()).isSplashEnabled()) {
			lockPortraitOnPhone();
		}

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		dataStore = DataManager.getInstance(getApplicationContext());
		syncManager = Session.getInstance(getApplicationContext());
		handler.setActivity(this);
		syncListener = new LoginTask(this);
		setContentView(R.layout.splash);
		initViews();
		if (savedInstanceState != null) {
			// Missing keys default to false, so a restored activity counts as not new.
			isNewState = savedInstanceState.getBoolean(KEY_STATE_NEW, false);
			eulaStarted = savedInstanceState.getBoolean(KEY_EULA_STARTED, false);
		}
	}

	public void lockPortraitOnPhone() {
		if (!this.getResources().getBoolean(R.bool.isTablet)) {
			// Lock the screen to portrait
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Runs on a worker thread because the session may use the network. For example, online with
	 * isDBUpdated false, isTemplateStored true and isTemplateUpdate false finishes at once. The
	 * same state with isTemplateUpdate true calls loadDatabase.
	 */
	private void checkDatabaseAndTemplates() {
		boolean isDBUpdated = dataStore.isDbOpen();
		boolean isTemplateStored = dataStore.getBoolean2("tempate_stored", true);
		try {
			String orgId = syncManager.getOrganizationId();
			// Offline is tested first, so no network call is made then.
			boolean isTemplateUpdate = !syncManager.isOfflineMode() && syncManager.isTemplateUpdateAvailable(orgId);
			Log.i(TAG, "isDBUpdated:" + isDBUpdated + ",isTemplateStored:" + isTemplateStored + ",isTemplateUpdate:" + isTemplateUpdate);
			// Finishes at once when offline, or when the database needs no update, templates are
			// stored and no template update is available. Otherwise it downloads. A network error
			// here is logged and the app goes on with the data it has.
			if (syncManager.isOfflineMode() || (!isDBUpdated && isTemplateStored && !isTemplateUpdate)) {
				finishSplash();
			} else {
				loadDatabase(false);
			}
		} catch (UnknownHostException e) {
			Log.e(TAG, e.getMessage(), e);
			finishSplash();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			finishSplash();
		}
	}

	protected void initViews() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!isNewState && eulaStarted) {
			Log.e(TAG, "Handler not running");
		} else {
			// A restored activity whose worker already ran posts nothing. Every other start posts
			// the delayed runnable. The session listener is added on each start and removed in
			// onStop.
			handler.postDelayed(splashRunnable, SPLASH_DELAY_MS);
		}

		syncManager.addListener(syncListener);
	
	}
	/**
	 * Builds an AlertDialogActivity intent with title, message and button resources, and starts it
	 * only when activity is null. That is how loadDatabase calls it, so the reply returns under
	 * requestcode.
	 */
	public void showAlertDialog(Activity activity, int requestcode, int title, String messageText, int pos) {
		Intent i = new Intent(this, AlertDialogActivity.class);
		i.putExtra("title", title);
		i.putExtra("messageText", messageText);
		i.putExtra("pos", pos);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (null == activity) {
			startActivityForResult(i, requestcode);
		}
	}

	@Override
	protected void onStop() {
		// Dropping the pending post means a splash left before the delay never starts its worker;
		// the next onStart posts it again.
		handler.removeCallbacks(splashRunnable);
		syncManager.removeListener();
		super.onStop();
	}

	private Runnable splashRunnable = new Runnable() {
		@Override
		public void run() {
			// A live thread with this name means an earlier worker is still running, so no second
			// one starts.
			if (AndroidUtils.isThreadRunning(SPLASH_THREAD_NAME)) {
				Log.i(TAG, "SPLASH_THREAD thread alread running");
			} else {
				Thread thread = new Thread() {
					@Override
					public void run() {
						// The activity may have been finished between the post and the worker
						// starting, so this is checked on the worker.
						if (!isFinishing()) {
							if (!isEulaAccepted()) {
								startEula();
							} else {
								checkDatabaseAndTemplates();
							}
							// Set after either branch, whether the EULA was shown or the check
							// ran.
							eulaStarted = true;
						} else {
							Log.i(TAG, "showEULAPage activity finish");
						}
					}
				};
				thread.setName(SPLASH_THREAD_NAME);
				thread.start();
			}
		}
	};

	private void startEula() {
		// startActivityForResult is handed to the main thread from the worker. The answer returns
		// in onActivityResult under REQUEST_EULA.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivityForResult(new Intent(SplashActivity.this, NabuEulaActivity.class), REQUEST_EULA);
			}
		});
	}

	private void finishSplash() {
		// RESULT_OK tells the caller the splash completed. overridePendingTransition(0, 0) removes
		// the exit animation.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Saving state marks the activity as not new; onStart and the subclass's launch event both
		// check this.
		isNewState = false;
		savedInstanceState.putBoolean(KEY_STATE_NEW, isNewState);
		savedInstanceState.putBoolean(KEY_EULA_STARTED, eulaStarted);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getBoolean gives false for a missing key, the same default onCreate uses.
		isNewState = savedInstanceState.getBoolean(KEY_STATE_NEW);
		eulaStarted = savedInstanceState.getBoolean(KEY_EULA_STARTED);
	}

	/**
	 * Changes the text only when the fragment tagged "dialogFragment" is a ProgressDialogFragment;
	 * otherwise nothing happens.
	 */
	public void updateDialogMessage(int message) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment dialog = fragmentManager.findFragmentByTag("dialogFragment");
		if (dialog instanceof ProgressDialogFragment) {
			ProgressDialogFragment progressDialog = (ProgressDialogFragment) dialog;
			progressDialog.setMessage(getString(message));
		}
	}

	/**
	 * Only one dialog exists at a time, because the shared "dialogFragment" tag blocks a second
	 * add. commitAllowingStateLoss allows the add after state is saved. Pending transactions run
	 * now on the main thread, or are posted there when called from a worker.
	 */
	public void showProgressDialog(final String msg) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment prev = fragmentManager.findFragmentByTag("dialogFragment");

		if (prev == null) {
			ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(msg);
			dialog.setup(this, false);
			Log.i(LOG_TAG, "showProgressDialogFragment");
			fragmentTransaction.add(dialog, "dialogFragment");
			fragmentTransaction.commitAllowingStateLoss();
		}

		if (Looper.myLooper() == Looper.getMainLooper()) {
			getSupportFragmentManager().executePendingTransactions();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getSupportFragmentManager().executePendingTransactions();
				}
			});
		}
	}

	/**
	 * Same as showProgressDialog but takes a string resource. An IllegalStateException from the
	 * fragment manager is logged instead of thrown.
	 */
	public void showProgressDialogById(final int msgId) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment prev = fragmentManager.findFragmentByTag("dialogFragment");
		try {
			if (prev == null) {
				ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(msgId);
				dialog.setup(this, false);
				Log.i(LOG_TAG, "showProgressDialogFragment");
				fragmentTransaction.add(dialog, "dialogFragment");
				fragmentTransaction.commitAllowingStateLoss();
			}

			if (Looper.myLooper() == Looper.getMainLooper()) {
				getSupportFragmentManager().executePendingTransactions();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getSupportFragmentManager().executePendingTransactions();
					}
				});
			}
		} catch (IllegalStateException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	public void dismissProgressDialog() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment prev = fragmentManager.findFragmentByTag("dialogFragment");
		if (prev != null) {
			if (prev instanceof ProgressDialogFragment) {
				ProgressDialogFragment dialog = (ProgressDialogFragment) prev;
				Log.i(LOG_TAG, "dialog dismissed");
				dialog.dismiss();
			}
		}
	}

	/**
	 * Runs on the worker thread. updateResult starts at 1, so an I/O exception leaves it as a
	 * network error. The finally block always dismisses the dialog, then finishes on 0 or shows an
	 * error alert under REQUEST_ERROR on 1 or 2.
	 */
	private void loadDatabase(boolean fullUpdate) {
		// 0 = updated, 1 = network error, 2 = update failed
		int updateResult = 1;
		try {
			showProgressDialogById(R.string.Db_Upgrading);
			syncManager.addListener(syncListener);

			int[] updateCode = new int[1];
			if (!syncManager.updateDatabase(updateCode)) {
				updateResult = 2;
			} else {
				updateResult = 0;
			}
		} catch (UnknownHostException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			dismissProgressDialog();

			if (updateResult == 0) {
				finishSplash();
			} else if (updateResult == 1) {
				showAlertDialog(null, REQUEST_ERROR, R.string.No_Network, getString(R.string.networkError), R.string.ok);
			} else {
				showAlertDialog(null, REQUEST_ERROR, R.string.Error, getString(R.string.Error_downloading_OperationType), R.string.ok);
			}
		}
	}

	/**
	 * False until setEulaAccepted stores true in default shared preferences.
	 */
	private boolean isEulaAccepted() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return preferences.getBoolean(KEY_ACCEPTED, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepting stores true and goes on with the database and template check, which finishes
		// the splash. Any other result stores false and finishes with RESULT_CANCELED, so the EULA
		// is shown again on the next launch.
		if (requestCode == REQUEST_EULA) {
			if (resultCode == RESULT_OK) {
				setEulaAccepted(this, true);
				// The check may download, so it runs on a new named worker rather than on the main
				// thread.
				Thread thread = new Thread() {
					@Override
					public void run() {
						checkDatabaseAndTemplates();
					}
				};
				thread.setName(SPLASH_THREAD_NAME);
				thread.start();
			} else {
				setEulaAccepted(this, false);
				setResult(RESULT_CANCELED);
				finish();
			}
		} else if (requestCode == REQUEST_ERROR) {
			// Closing the error alert always finishes with RESULT_CANCELED, whichever button was
			// pressed.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	public static void setEulaAccepted(Context context, boolean eulaAccepted) {
		SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
		preferences.putBoolean(KEY_ACCEPTED, eulaAccepted);
		preferences.commit();
	}

	protected int getRootViewId() {
		return R.id.rootview;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Views are recycled only when a root id is given and found. Clearing drawable callbacks
		// and removing children drops the references that tie drawables to the view tree before
		// garbage collection is requested.
		if (getRootViewId() > 0) {
			View root = findViewById(getRootViewId());
			if (root != null) {
				recycleViews(root);
			}
			System.gc();
		}
		System.gc();
		System.runFinalization();
		System.gc();
	}

	/**
	 * Recurses depth-first, so every child is cleared before its parent removes it. AdapterView
	 * subclasses throw UnsupportedOperationException from removeAllViews, and that is ignored.
	 */
	private void recycleViews(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				recycleViews(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
				// Intentionally left blank
			}
		}
	}
	private static final String LOG_TAG = SplashActivity.class.getSimpleName();
	/**
	 * When a message arrives and the activity is still reachable, removes the managed dialog whose
	 * id is msg.what.
	 */
	private static class WeakActivityHandler extends Handler {

		private WeakReference<Activity> activityRef = null;

		private void setActivity(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		public Activity getActivity() {
			// Returns null once the activity has been garbage-collected.
			return activityRef.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Activity activity = activityRef.get();
			if (activity != null) {
				activity.removeDialog(msg.what);
			}
		}
	}

}
