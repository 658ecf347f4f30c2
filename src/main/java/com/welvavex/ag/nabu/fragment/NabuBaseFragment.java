package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavex.ag.nabu.account.AccountManager;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.boundary2.BoundaryManager;
import com.welvavex.ag.nabu.record.RecordManager;
import com.welvavex.ag.nabu.resource.PicklistManager;
import com.welvavex.ag.nabu.store.LocalStore;
import com.welvavex.ag.nabu.sync.SyncManager;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.dealer.DealerManager;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.WelvavexBaseFragment;

/**
 * A base nabuFragment class that contains commonly used properties, such as access
 * to the Activity and the shared managers.
 */
public class NabuBaseFragment extends WelvavexBaseFragment
{

    /** The data manager. */
    protected transient DataManager database = null;

    /** The dealer manager. */
    protected transient DealerManager dealerService = null;

    /** The boundary manager. Not set by this class. */
    protected BoundaryManager configStore = null;

    /** The link to the RecordManager */
    protected RecordManager recordManager = null;

    /** The link to the SyncManager.*/
    protected SyncManager syncManager = null;

    /** The local store. */
    protected LocalStore localStore = null;

    /** The account manager */
    protected AccountManager accountManager = null;


    /** The resource manager */
    protected PicklistManager resourceManager = null;

    /**
     * This Handler uses the looper of the thread that constructs the fragment. showMessage posts
     * here, so the toast is shown on that thread even when it is called from a sync callback.
     */
    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            String message = (String) msg.obj;
            // getBaseActivity() must still be non-null when the message is handled, or this throws
            // NullPointerException.
            Toast.makeText(getBaseActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Obtains the shared managers from the application context.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every manager is fetched through getBaseActivity(), which must already be set by
        // onAttach.
        database = DataManager.getInstance(getBaseActivity().getApplicationContext());
        dealerService = DealerManager.getInstance(getBaseActivity().getApplicationContext());
        recordManager = RecordManager.getInstance(getBaseActivity().getApplicationContext());
        syncManager = SyncManager.getInstance(getBaseActivity().getApplicationContext());
        localStore = LocalStore.getInstance(getBaseActivity().getApplicationContext());
        accountManager = AccountManager.getInstance(getBaseActivity().getApplicationContext());
        resourceManager = PicklistManager.getInstance(getBaseActivity().getApplicationContext());

    }

    /**
     * Gets the activity.
     *
     * @return the activity
     */
    @Override
    public WelvavexBaseActivity getBaseActivity()
    {
        return baseActivity;
    }

    /**
     * On attach.
     *
     * @param activity the activity
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must be a NabuBaseActivity, otherwise this cast throws
        // ClassCastException.
        this.setActivity((NabuBaseActivity) activity);
    }

    /**
     * Sets the activity.
     *
     * @param nabuActivity the new activity
     */
    public void setActivity(NabuBaseActivity nabuActivity)
    {
        this.baseActivity = nabuActivity;
    }

    /**
     * Shows the message
     * @param id id of string resource to show
     */
    protected void showMessage(int id)
    {
        // The string is resolved on the calling thread, and only the text is posted to the
        // handler.
        String message = getString(id);

        Message msg = messageHandler.obtainMessage();
        msg.obj = message;
        messageHandler.sendMessage(msg);
    }

    /**
     *
     * @param message string to show
     */
    protected void showMessage(String message)
    {
        Message msg = messageHandler.obtainMessage();
        msg.obj = message;
        messageHandler.sendMessage(msg);
    }


    /**
     * Gets the application.
     *
     * @return the application
     */
    protected WelvavexBaseApplication getNabuApplication()
    {
          // This uses getActivity(), not the baseActivity field set in onAttach.
          return (WelvavexBaseApplication) this.getActivity().getApplicationContext();
    }

    protected String joinResourceStrings(int resource, int action)
    {
        // The two strings are joined with a single space. For example, "Farm" and "deleted" give
        // "Farm deleted".
        return this.getString(resource) + " " + this.getString(action);
    }

    protected View findAndSetText(int viewId, int textId)
    {
        // This returns null when the fragment has no view. Any view found is returned, even one
        // that is not a TextView.
        View v = getView() == null ? null : getView().findViewById(viewId);
        if (v instanceof TextView)
        {
            ((TextView) v).setText(textId);
        }
        return v;
    }

    protected void setTextClickListener(int textId, int descriptionId, View.OnClickListener action)
    {
        View v = findAndSetText(textId, descriptionId);

        // The click listener is attached only when the view is a TextView.
        if (v instanceof TextView)
        {
            v.setOnClickListener(action);
        }
    }
}
