package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.core.asset.model.AssetRecord;
import com.welvavex.ag.nabu.field.sync.ClientRequest;
import com.welvavex.ag.nabu.field.sync.FarmRequest;
import com.welvavex.ag.nabu.field.sync.FieldRecord;
import com.welvavex.ag.nabu.model.item.CostItem;
import com.welvavex.ag.nabu.a.m.model.JobTitleData;
import com.welvavex.ag.nabu.sync.model.MaterialRecord;
import com.welvavex.ag.nabu.cloud.operator.model.OperatorRecord;
import com.welvavex.ag.nabu.sync.SyncListener;
import com.welvavex.ag.nabu.sync.SyncTask;

/**
 * Fragment without a view that deletes a resource through the sync manager and finishes the
 * hosting activity with the result.
 */
public class DeleteResourceFragment extends NabuBaseFragment implements SyncListener
{
    /**
     * Extras keys written into the argument bundle by newInstance. onAttach reads them back into
     * the fields below, which drive all behaviour.
     */
    public static final String ARG_DELETE_MODE = "delete_mode";
    public static final String ARG_DELETE_ID = "delete_id";

    /**
     * Both fields start at -1 and are set by newInstance and onAttach. With mode -1, deleteResource does
     * nothing and getTitleResId returns -1.
     */
    private long resourceId = -1;
    private int deleteMode = -1;

    public DeleteResourceFragment()
    {
    }

    private DeleteResourceFragment(long id, int mode)
    {
        resourceId = id;
        deleteMode = mode;
    }

    public static DeleteResourceFragment newInstance(long id, int mode)
    {
        DeleteResourceFragment fragment = new DeleteResourceFragment(id, mode);
        // The id and mode are also stored in the argument bundle, under ARG_DELETE_ID and
        // ARG_DELETE_MODE.
        Bundle args = new Bundle();
        args.putLong(ARG_DELETE_ID, id);
        args.putInt(ARG_DELETE_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null)
        {
            resourceId = args.getLong(ARG_DELETE_ID, resourceId);
            deleteMode = args.getInt(ARG_DELETE_MODE, deleteMode);
        }
    }

    @Override
    public void onSyncStart()
    {

    }

    /**
     * Removes the resource
     */
    public void deleteResource() throws Exception
    {
        // An unlisted mode falls through to default. Then no listener is added, no wait dialog is
        // shown and the activity is not finished. New modes must also be added to getTitleResId
        // and, if needed, to the "deleted" check in onSyncComplete.
        switch (deleteMode)
        {
        case 19: // operator
            deleteOperator();
            break;

        case 22: // material types
        case 23:
        case 24:
        case 25:
            deleteMaterial();
            break;

        case 17: // implement
            deleteImplement();
            break;

        case 15: // vehicle
            deleteVehicle();
            break;

        case 8: // field
            deleteField();
            break;

        case 1000: // operator title
            deleteOperatorTitle();
            break;

        case 6: // client
            deleteClient();
            break;

        case 7: // farm
            deleteFarm();
            break;
        default:
            break;
        }
    }

    /**
     * Performs the delete for an operator title. This method also displays the wait dialog and
     * starts the sync task.
     * @throws Exception Thrown if any error occurred during the delete attempt.
     */
    private void deleteOperatorTitle() throws Exception
    {
        NabuBaseActivity activity = (NabuBaseActivity) this.getBaseActivity();
        JobTitleData opTitle = new JobTitleData(resourceId, 4);
        // Every delete method uses the same order. The listener is added before the task starts so
        // onSyncComplete cannot be missed. The wait dialog is shown before start and is hidden in
        // onSyncComplete.
        syncManager.addListener(this);
        SyncTask syncTask = new SyncTask(syncManager, opTitle, activity.getOrgId());
        activity.showWaitDialog(R.string.Processing);
        syncTask.start(true);
    }

    /**
     * Performs the delete for a operator. This method also displays the wait dialog and
     * starts the sync task.
     * @throws Exception Thrown if any error occurred during the delete attempt.
     */
    private void deleteOperator() throws Exception
    {
        NabuBaseActivity activity = (NabuBaseActivity) this.getBaseActivity();
        OperatorRecord operator = new OperatorRecord(resourceId, 4);
        syncManager.addListener(this);
        SyncTask syncTask = new SyncTask(syncManager, operator, activity.getOrgId());
        activity.showWaitDialog(R.string.Processing);
        syncTask.start(true);
    }

    /**
     * Performs the delete for a material. This method also displays the wait dialog and
     * starts the sync task.
     * @throws Exception Thrown if any error occurred during the delete attempt.
     */
    private void deleteMaterial() throws Exception
    {
        NabuBaseActivity activity = (NabuBaseActivity) this.getBaseActivity();
        MaterialRecord material = new MaterialRecord(resourceId, 4);
        syncManager.addListener(this);
        SyncTask syncTask = new SyncTask(syncManager, material, activity.getOrgId());
        activity.showWaitDialog(R.string.Processing);
        syncTask.start(true);
    }

    /**
     * Performs the delete for a implement. This method also displays the wait dialog and
     * starts the sync task.
     * @throws Exception Thrown if any error occurred during the delete attempt.
     */
    private void deleteImplement() throws Exception
    {
        NabuBaseActivity activity = (NabuBaseActivity) this.getBaseActivity();
        CostItem cItem = new CostItem(resourceId, 4);
        syncManager.addListener(this);
        SyncTask syncTask = new SyncTask(syncManager, cItem, activity.getOrgId());
        activity.showWaitDialog(R.string.Processing);
        syncTask.start(true);
    }

    /**
     * Performs the delete for a vehicle. This method also displays the wait dialog and
     * starts the sync task.
     * @throws Exception Thrown if any error occurred during the delete attempt.
     */
    private void deleteVehicle() throws Exception
    {
        NabuBaseActivity activity = (NabuBaseActivity) this.getBaseActivity();
        AssetRecord vehicle = new AssetRecord(resourceId, 4);
        syncManager.addListener(this);
        SyncTask syncTask = new SyncTask(syncManager, vehicle, activity.getOrgId());
        activity.showWaitDialog(R.string.Processing);
        syncTask.start(true);
    }

    /**
     * Performs the delete for a field. This method also displays the wait dialog and
     * starts the sync task.
     * @throws Exception Thrown if any error occurred during the delete attempt.
     */
    private void deleteField() throws Exception
    {
        NabuBaseActivity activity = (NabuBaseActivity) this.getBaseActivity();
        FieldRecord field = new FieldRecord(resourceId, 4);
        syncManager.addListener(this);
        SyncTask syncTask = new SyncTask(syncManager, field, activity.getOrgId());
        activity.showWaitDialog(R.string.Processing);
        syncTask.start(true);
    }

    /**
     * Performs the delete for a client. This method also displays the wait dialog and
     * starts the sync task.
     * @throws Exception Thrown if any error occurred during the delete attempt.
     */
    private void deleteClient() throws Exception
    {
        NabuBaseActivity activity = (NabuBaseActivity) this.getBaseActivity();
        ClientRequest resource = new ClientRequest(resourceId, 4);
        syncManager.addListener(this);
        SyncTask syncTask = new SyncTask(syncManager, resource, activity.getOrgId());
        activity.showWaitDialog(R.string.Processing);
        syncTask.start(true);
    }

    /**
     * Performs the delete for a farm. This method also displays the wait dialog and
     * starts the sync task.
     * @throws Exception Thrown if any error occurred during the delete attempt.
     */
    private void deleteFarm() throws Exception
    {
        NabuBaseActivity activity = (NabuBaseActivity) this.getBaseActivity();
        FarmRequest resource = new FarmRequest(resourceId, 4);
        syncManager.addListener(this);
        SyncTask syncTask = new SyncTask(syncManager, resource, activity.getOrgId());
        activity.showWaitDialog(R.string.Processing);
        syncTask.start(true);
    }


    @Override
    public void onSyncProgress(Object o, int percentComplete)
    {
        // no action
    }

    @Override
    public void onSyncComplete(boolean success, int numPostResponse)
    {
        // The listener is removed first, so later syncs on the shared manager do not reach this
        // fragment or finish the activity again.
        syncManager.removeListener(this);
        final NabuBaseActivity activity = (NabuBaseActivity)this.getBaseActivity();
        // The dialog is hidden via runOnUiThread because this callback may arrive off the UI
        // thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.hideWaitDialog();
            }
        });
        Intent i = new Intent();
        // Messages are chosen by numPostResponse: 0 with success gives "deleted", 2 gives a
        // response error, and 1 gives "deleted on the device". Any other combination, such as
        // success false with 0, shows no message. The activity still finishes either way.
        if (success && numPostResponse == 0)
        {
            showMessage(joinResourceStrings(getTitleResId(), R.string.resource_successfully_deleted));
        }
        else if (numPostResponse == 2)
        {
            showMessage(R.string.error_getting_response);
        }
        else if (numPostResponse == 1)
        {
            // deleted on the device only
            showMessage(joinResourceStrings(getTitleResId(), R.string.resource_locally_deleted));
        }

        // Only the operator, operator title, material, implement and vehicle modes set "deleted".
        // Field, client and farm finish without the extra.
        if (deleteMode == 19 || deleteMode == 1000 ||
                deleteMode == 22 || deleteMode == 23 ||
                deleteMode == 24 || deleteMode == 25 ||
                deleteMode == 17 || deleteMode == 15)
        {
            i.putExtra("deleted", true);
        }
        // The result is always RESULT_OK, whatever success and numPostResponse were.
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();

    }

    /**
     * Maps each mode handled by deleteResource to its display name, and returns -1 for any other
     * mode. Keep it in step with the switch in deleteResource.
     */
    private int getTitleResId()
    {
        switch (deleteMode)
        {
        case 19:
        return R.string.InputField_Operator;
        case 22:
        case 23:
        case 24:
        case 25:
        return R.string.Material;
        case 17:
        return R.string.InputField_Implement;
        case 15:
        return R.string.InputField_Vehicle;
        case 8:
        return R.string.InputField_Field;
        case 1000:
        return R.string.Operator_Title;
        case 6:
        return R.string.InputField_Client;
        case 7:
        return R.string.InputField_Farm;
        }
        return -1;
    }
}
