/*
 * Parses job-title JSON from the server into JobTitle entities and writes them through
 * DataManager, either as a full list for an organization or as one record. parseJobTitle is the
 * shared step that builds one entity from a JSON object. Both store methods then look up the same
 * id locally and, when a row exists, keep the locally stored title in place of the incoming one.
 * storeJobTitles replaces the organization's titles with the parsed list and then removes local
 * titles that are not in that list.
 */
package com.welvavex.ag.nabu.a.m.jobtitle;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.a.m.model.JobTitleData;
import com.welvavex.ag.nabu.entity.JobTitle;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class JobTitleSyncer extends BaseParser {
    private static final String TAG = "ACDC";
    /**
     * Upper-case keys; parseJobTitle reads only RETIRED_KEY from this group and uses the
     * lower-case keys below for id, org id and title.
     */
    public static final String TITLE_KEY = "Title";
    public static final String ID_KEY = "ID";
    public static final String ORG_ID_KEY = "OrgID";
    public static final String RETIRED_KEY = "isRetired";

    public final static String ID_LOWER_KEY = "iD";
    public final static String ORG_ID_LOWER_KEY = "orgID";
    public final static String TITLE_LOWER_KEY = "title";

    public String defaultTitle = "JobTitleNotAvailable";

    public void storeJobTitles(String jsonString, Context context,
                               String orgId) {

        // Null or empty input, or a missing username, returns before any database access.
        if (jsonString == null || jsonString.length() == 0) {
            Log.i(TAG, "readAllJobTitle json string is null");
            return;
        }

        try {
            String userName = Session.getInstance(context).getUsername();
            if (userName == null) {
                Log.e(TAG, "readAllJobTitle of JobTitlesResponse no user name found");
                return;
            }

            DataManager dm = DataManager.getInstance(context);
            // The body must be a JSON array; each element is fetched as a string and parsed on its
            // own by parseJobTitle.
            JsonArrayWrapper jsonArray = new JsonArrayWrapper(jsonString);
            int count = jsonArray.length();
            List<JobTitle> arrayOfJobTitles = new ArrayList<JobTitle>(count);

            for (int i = 0; i < count; i++) {
                // For an element whose string form is "null", parseJobTitle returns null; that
                // null still goes into the list, and only non-null entries get the local-title
                // lookup.
                JobTitle jobTitle = parseJobTitle(jsonArray.getString(i));
                if (jobTitle != null) {
                    // Example: if the server sends id 12 titled "Driver" and the local row 12 is
                    // titled "Lead", the stored entity keeps "Lead".
                    JobTitle localJobTitle = dm.getJobTitleById(jobTitle.getId().longValue());
                    if (localJobTitle != null) {
                        jobTitle.setTitle(localJobTitle.getTitle());
                    }
                }
                arrayOfJobTitles.add(jobTitle);
            }

            // insert into db
            dm.replaceJobTitles(arrayOfJobTitles, orgId);
            // Runs after replaceJobTitles with the same list, so local titles that are absent from
            // this response are removed.
            dm.deleteJobTitlesNotInList(arrayOfJobTitles);

        } catch (JSONException e) {
            Log.e(TAG, "paser error", e);
        }
    }

    /**
     * Stores one title from a single-object reply. It copies org id, title and record id from the
     * JobTitleData that was sent and sets source 3, as parseJobTitle does.
     */
    public void storeJobTitle(String jsonString, Context context,
                              JobTitleData data) {
        JobTitle jobTitle = parseJobTitle(jsonString);
        if (jobTitle != null) {
            DataManager dm = DataManager.getInstance(context);
            jobTitle.setOrgId(data.getOrgId());
            jobTitle.setTitle(data.getTitle());
            jobTitle.setRecordId(data.getId());
            jobTitle.setSource(3);

            // A local row with the same id wins even over the title just copied from data.
            JobTitle localJobTitle = dm.getJobTitleById(jobTitle.getId().longValue());
            if (localJobTitle != null) {
                jobTitle.setTitle(localJobTitle.getTitle());
            }

            // insert into db
            dm.saveJobTitle(jobTitle);

        }

    }

    public JobTitle parseJobTitle(String jsonString) {
        JobTitle jobTitle = null;

        // The literal text "null" is treated as no data, in the same way as null or empty input.
        if (jsonString == null || jsonString.length() == 0
                || jsonString.equals("null")) {
            Log.i(TAG, "readJobTitle json string is null");
            return jobTitle;
        }

        // The entity is created before parsing, so a JSONException partway through returns a
        // partly filled JobTitle instead of null.
        jobTitle = new JobTitle();
        try {
            JsonObjectWrapper jsonObj = new JsonObjectWrapper(jsonString);
            // When isStored() reports a stored id, that id is used instead of the one in the
            // JSON.
            jobTitle.setId(isStored() ? registrationId : jsonObj.getLong(ID_LOWER_KEY));
            // The server id mirrors whichever id was chosen above, including a stored
            // registrationId.
            jobTitle.setServerId(jobTitle.getId());
            jobTitle.setOrgId(jsonObj.getString(ORG_ID_LOWER_KEY));
            jobTitle.setTitle(jsonObj.getString(TITLE_LOWER_KEY));
            jobTitle.setSource(3);
            // The retired flag is read with RETIRED_KEY, the only key from the upper-case group
            // used here.
            jobTitle.setRetired(jsonObj.getBoolean(RETIRED_KEY));

        } catch (JSONException e) {
            Log.e(TAG, "paser error", e);
        }

        return jobTitle;

    }


}
