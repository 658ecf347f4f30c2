/*
 * Uploads pending job title and operator changes on a named background thread and broadcasts the
 * outcome. run reads both pending flags once; if either is set, the hourly interval check is
 * skipped. Job titles are processed first: deletes (state 4), then creates (state 1), through one
 * reused JobTitleData and SyncTask, followed by uploadPendingChanges. Operators follow the same
 * pattern with OperatorRecord and uploadOperatorChanges, which calls the server only when the
 * database reports the operators table as due. Every run past the gate then marks the operator
 * service updated and broadcasts a status of 1 or 0.
 */
package com.welvavex.ag.nabu.sync.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.a.m.model.JobTitleData;
import com.welvavex.ag.nabu.cloud.operator.model.OperatorRecord;
import com.welvavex.ag.nabu.entity.JobTitle;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.sync.SyncManager;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Sync operators with GEO
 */
public class OperatorSyncThread implements Runnable {
    /**
     * Collaborators come from their getInstance accessors. userId becomes ownerId, which is used
     * for every query and as the org id written into records.
     */
    public OperatorSyncThread(final Context context, final String userId) {
        this.database = DataManager.getInstance(context);
        this.webClient = Session.getInstance(context);
        this.syncManager = SyncManager.getInstance(context);
        this.context = context;
        this.ownerId = userId;
    }

    /**
     * Start operator sync thread
     */
    public void startOperatorSync() {
        // A second start while a thread with this name is running only logs, so overlapping runs
        // are dropped.
        boolean threadRunning = AndroidUtils.isThreadRunning(THREAD_NAME);
        if (threadRunning) {
            Log.e(TAG, "startOperatorSync thread already runing");
        } else {
            Thread opThread = new Thread(this, THREAD_NAME);
            opThread.start();
        }
    }

    @Override
    public void run() {
        boolean success = false;
        // Both flags are read once, before any work. They decide the gate below and which branches
        // upload rows.
        boolean userWebDataExists = this.database.hasPendingJobTitles(this.ownerId);
        boolean operatorWebDataExists = this.database.hasPendingOperators(this.ownerId);

        // Check is there any operator records to be uploaded
        BackgroundServiceScheduler scheduler = BackgroundServiceScheduler.getInstance(this.context);
        // Either flag bypasses the interval check. With neither set, a false result from
        // isServiceCanRun ends the run with no marking and no broadcast.
        if (operatorWebDataExists || userWebDataExists) {
            // Ignore get service from GEO time
            Log.i(TAG, "OperatorSync thread need to run");
        } else if (!scheduler.isServiceCanRun(BackgroundServiceScheduler.OPERATOR_SERVICE_TYPE)) {
            Log.i(TAG, "OperatorSync thread not need to run");
            return;
        }

        try {
            success = this.webClient.refreshSession(this.ownerId);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (userWebDataExists) {
            SyncTask task = null;
            // Job titles in state 4 are the deletes. They are sent before the creates fetched
            // below.
            List<JobTitle> velList = this.database.getJobTitles(this.ownerId, 4);
            if (velList.size() > 0) {
                Log.i(TAG, "JobTitle Delete count:" + velList.size());
            }
            JobTitleData record = null;

            try { // Delete (sync state 4)
                for (JobTitle jobTitle : velList) {

                    // One JobTitleData and one task serve every row in both loops. Each row resets
                    // id and source before start(false).
                    if (record == null) {
                        record = new JobTitleData(jobTitle.getId().longValue(),
                                4);
                    } else {
                        record.setId(jobTitle.getId().longValue());
                        record.setSource(4);
                    }

                    if (task == null) {
                        task = new SyncTask(this.syncManager, record, this.ownerId);
                    } else {
                        task.setJobTitleData(record);
                    }
                    task.start(false);
                }
                // Create (sync state 1)
                List<JobTitle> jobTitleList = this.database.getJobTitles(this.ownerId,
                        1);
                if (jobTitleList.size() > 0) {
                    Log.i(TAG, "JobTitle Create count:" + jobTitleList.size());
                }
                for (JobTitle jobTitle : jobTitleList) {

                    // The constructor is used only if no delete created the record. Otherwise the
                    // setters refill org, title and id and set source to 1.
                    if (record == null) {
                        record = new JobTitleData(jobTitle.getId().longValue(), this.ownerId,
                                jobTitle.getTitle(), 1);
                    } else {
                        record.setOrgId(this.ownerId);
                        record.setTitle(jobTitle.getTitle());
                        record.setId(jobTitle.getId().longValue());
                        record.setSource(1);
                    }
                    if (task == null) {
                        task = new SyncTask(this.syncManager, record, this.ownerId);
                    } else {
                        task.setJobTitleData(record);
                    }
                    task.start(false);
                }
                // This result is overwritten later by the operator step.
                success = uploadPendingChanges();

            } catch (Exception exp) {
                Log.e(TAG, "Exception ", exp);
            } finally {
            }
        }

        else {
            // With no pending job titles, the upload call is still made, and its result is also
            // overwritten below.
            success = uploadPendingChanges();
        }

        if (operatorWebDataExists) {
            SyncTask task = null;
            List<Operator> deletedOperatorList = this.database.getOperators(this.ownerId,
                    4);
            OperatorRecord record = null;

            try { // Delete (sync state 4)
                for (Operator operator : deletedOperatorList) {

                    // A delete record is built from the operator id and state 4 only.
                    if (record == null) {
                        record = new OperatorRecord(operator.getOperatorId().longValue(), 4);
                    } else {
                        record.setOwnerId(operator.getOperatorId().longValue());
                        record.setSourceType(4);
                    }

                    if (task == null) {
                        task = new SyncTask(this.syncManager, record, this.ownerId);
                    } else {
                        task.setOperatorRecord(record);
                    }
                    task.start(false);
                }
                // Create (sync state 1)
                List<Operator> operatorList = this.database.getOperators(this.ownerId,
                        1);
                for (Operator operator : operatorList) {
                    // The first operator record built in this run reads the organization title
                    // only when an organization is attached. Later rows are refilled through the
                    // setters below.
                    if (record == null) {
                        String organizationName = null;

                        if (operator.getOrganization() != null) {
                            organizationName = operator.getOrganization().getTitle();
                        }

                        // The entity keeps login, first and last name and EPA number in its last
                        // name, email, phone and language slots (OperatorRecord.toEntity).
                        record = new OperatorRecord(this.ownerId, operator.getLastName(), operator.getEmail(),
                                operator.getPhone(), operator.getActive().booleanValue(), operator.getLanguage(),
                                organizationName, operator.getOperatorId().longValue(), 1, operator
                                        .getRate().doubleValue());
                    } else {
                        // This setter path reuses the record from a delete or an earlier create,
                        // and it sets the source type back to 1.
                        record.setOrgId(this.ownerId);
                        record.setOperatorLogin(operator.getLastName());
                        record.setEpaNum(operator.getLanguage());
                        record.setFirstName(operator.getEmail());
                        record.setActive(operator.getActive().booleanValue());
                        record.setLastName(operator.getPhone());
                        record.setLocalId(operator.getOrganizationId().longValue());
                        record.setTitle(operator.getOrganization() != null ? operator.getOrganization().getTitle() : null);
                        record.setSourceType(1);
                        record.setOwnerId(operator.getOperatorId().longValue());
                        record.setUnitCost(operator.getRate().doubleValue());
                    }

                    if (task == null) {

                        task = new SyncTask(this.syncManager, record, this.ownerId);
                    } else {
                        task.setOperatorRecord(record);
                    }
                    task.start(false);
                }
                // An exception before this line skips the operator upload and reports false.
                success = uploadOperatorChanges();
            } catch (Exception exp) {
                Log.e(TAG, "Exception ", exp);
                success = false;
            } finally {
            }
        }

        else {
            // Both operator paths reassign success, so the broadcast reflects only the operator
            // upload. The session refresh and job title results never reach it.
            success = uploadOperatorChanges();
        }

        // Passing false schedules the next operator alarm one hour after the current elapsed time,
        // and it stores that time for the interval check.
        scheduler.markServiceUpdated(BackgroundServiceScheduler.OPERATOR_SERVICE_TYPE, false);
        sendSyncBroadcast(this.context, success ? 1 : 0);
    }

    /**
     * The OPERATOR_SERVICE_TYPE extra tells this broadcast apart from the other sync threads,
     * which use the same action.
     */
    private static void sendSyncBroadcast(final Context c, final int status) {
        Intent intent = new Intent(DataBackgroundReceiever.ACTION_DATA_UPDATE);
        intent.putExtra("success_status", status);
        intent.putExtra(BackgroundServiceScheduler.SERVICE_TYPE_KEY,
                BackgroundServiceScheduler.OPERATOR_SERVICE_TYPE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        c.sendBroadcast(intent);
    }

    /**
     * Upload job title to GEO
     * 
     * @return true if success
     */
    private boolean uploadPendingChanges() {
        // Network errors are logged and returned as false instead of propagating out of run.
        boolean result = false;
        try {
            result = this.webClient.uploadJobTitles(this.ownerId);

        } catch (UnknownHostException ex) {
            Log.e(TAG, "Exception ", ex);

        } catch (IOException ex) {
            Log.e(TAG, "Exception ", ex);
        } finally {

        }
        return result;
    }

    /**
     * Upload operator to GEO
     * 
     * @return true if success
     */
    private boolean uploadOperatorChanges() {
        // An IOException from isRecordDue, the upload or markSynced also lands in the catches, and
        // result stays as set before the failure.
        boolean result = false;
        try {
            // When no operators update is due, no network call is made and success is reported.
            if (!this.database.isRecordDue("operators", this.ownerId)) {
                return true;
            }

            result = this.webClient.uploadOperators(this.ownerId);
            if (result) {
                // The table is marked synced only after a successful upload, so after a failure it
                // stays due for the next run.
                this.database.markSynced("operators", this.ownerId);
            }

        } catch (UnknownHostException ex) {
            Log.e(TAG, "Exception ", ex);

        } catch (IOException ex) {
            Log.e(TAG, "Exception ", ex);
        } finally {

        }
        return result;
    }

    private final static String TAG = OperatorSyncThread.class.getSimpleName();

    /**
     * BackgroundServiceScheduler.stopSyncThreads joins this thread by this name.
     */
    public static final String THREAD_NAME = "Operator sync thread";

    private final transient String ownerId;
    private transient DataManager database = null;
    private transient Session webClient = null;
    private transient SyncManager syncManager = null;
    private transient Context context = null;
}
