/*
 * Reads operator JSON from the server and stores it through DataManager. parseOperator maps one
 * operator object onto an Operator entity. When the body has a title it inserts that job title
 * first, and it takes the operatorId of any operator that getOperatorById finds for the same
 * remote id and org. parseOperatorList runs it over an array, then hands the whole batch to
 * replaceOperators and then pruneOperators. updateOperator runs it on a create or delete response
 * and overlays the values from the request's OperatorRecord before saving.
 */
package com.welvavex.ag.nabu.cloud.operator.parser;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.a.m.jobtitle.JobTitleSyncer;
import com.welvavex.ag.nabu.entity.JobTitle;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.cloud.operator.model.OperatorRecord;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * This class parses all kinds of Operator response
 */
public class OperatorResponseParser extends BaseParser {


    /**
     * Key names read from each operator object in the server's JSON.
     */
    public static final String ID_KEY = "iD";
    public static final String ORG_ID_KEY = "orgID";
    public static final String OPERATOR_LOGIN_KEY = "operatorLogin";
    public static final String FIRST_NAME_KEY = "firstName";
    public static final String LAST_NAME_KEY = "lastName";
    public static final String UNIT_COST_KEY = "unitCost";
    public static final String IS_ACTIVE_KEY = "isActive";
    public static final String EPA_NUM_KEY = "ePANum";
    public static final String IS_RETIRED_KEY = "isRetired";
    public static final String TITLE_KEY = "title";


    private static final String TAG = "ACDC";


    public String loginTakenMessage = "OperatorLoginAlreadyAssigned";

    public void parseOperatorList(String jsonBodyStr, Context context, String orgId) {

        if (jsonBodyStr == null || jsonBodyStr.length() == 0) {
            Log.i(TAG, "readAllOperator json string is null");
            return;
        }

        try {

            // The user name only gates the sync: without one nothing is parsed or stored.
            String username = Session.getInstance(context).getUserName();

            if (username == null) {
                Log.e(TAG, "readAllOperator of OperatorResponse no user name found");
                return;
            }

            // Each array element is read back as a string and parsed as its own object.
            JsonArrayWrapper list = new JsonArrayWrapper(jsonBodyStr);
            List<Operator> operators = null;

            int size = list.length();
            operators = new ArrayList<Operator>(size);

            // An empty or unreadable element stops the list before replace and prune.
            for (int counter = 0; counter < size; ++counter) {
                // handle each operator
                Operator operator = parseOperator(list.getString(counter),context,orgId);
                if (operator == null) {
                    Log.e(TAG, "readAllOperator of operator entry could not be parsed");
                    return;
                }
                operators.add(operator);
            }

            // start for pruning and replacing
            DataManager mgr = DataManager.getInstance(context);
            // Replace gets the full parsed list before prune gets the same list. Both run only if
            // every element parsed.
            mgr.replaceOperators(operators, orgId);
            mgr.pruneOperators(operators);

        }
        catch (JSONException e) {
            Log.e(TAG, "paser error", e);
        }
    }

    public void updateOperator(String jsonBodyStr, Context context, OperatorRecord operatorReq) {

        // Get the operator entity from the server response.
        Operator operator = parseOperator(jsonBodyStr, context, operatorReq.getOrgId());

        // Null for an empty body or after a parse error.
        if (operator != null) {
            DataManager mgr = DataManager.getInstance(context);


            // The server id is written into the caller's record here, and deleteOperator later
            // puts that id into its URL.
            operatorReq.setRemoteId(operator.getUserId());
            // Links the entity to the caller's local row. The lines below overwrite the parsed
            // fields with the values the client sent. The user id, job title id, enabled flag and
            // status stay as parsed.
            operator.setOperatorId(operatorReq.getOwnerId());
            operator.setEmail(operatorReq.getFirstName());
            operator.setPhone(operatorReq.getLastName());
            operator.setLastName(operatorReq.getOperatorLogin());

            double unitCost = operatorReq.getUnitCost();
            // Example: a record built without a cost holds -1 and is saved with rate 0, while 12.5
            // is kept as is.
            if (unitCost == -1) {
                unitCost = 0;
            }
            operator.setRate(unitCost);

            operator.setLanguage(operatorReq.getEpaNum());
            operator.setActive(operatorReq.getActive());

            operator.setFirstName(operatorReq.getOrgId());

            mgr.saveOperator(operator);
        }
    }

    /**
     * Given a JSON string that is in the Operator format convert it to a Operator object
     */
    public Operator parseOperator(String jsonBodyStr, Context context, String orgId) {

        if (jsonBodyStr == null || jsonBodyStr.length() == 0) {
            Log.i(TAG, "readOperator json string is null");
            return null;
        }

        Operator operator = new Operator();

        try {
            DataManager mgr = DataManager.getInstance(context);
            JsonObjectWrapper oper = new JsonObjectWrapper(jsonBodyStr);


            long remoteId = -1;

            // When the inherited isStored() is true, the id comes from the inherited
            // registrationId instead of the iD key in the body.
            if (isStored()) {
                remoteId = this.registrationId;
            } else {
                remoteId = oper.getLong(ID_KEY);
            }

            operator.setUserId(remoteId);
            // Same slot layout as OperatorRecord.toEntity, so an entity from either path reads the
            // same way.
            operator.setEmail(oper.getString(FIRST_NAME_KEY));
            operator.setPhone(oper.getString(LAST_NAME_KEY));
            operator.setLastName(oper.getString(OPERATOR_LOGIN_KEY));
            operator.setLanguage(oper.getString(EPA_NUM_KEY));


            double unitCost = oper.getDouble(UNIT_COST_KEY);
            // A -1 from the server is stored as 0, the same handling that updateOperator gives the
            // request's cost.
            if (unitCost == -1) {
                unitCost = 0;
            }
            operator.setRate(unitCost);

            operator.setActive(oper.getBoolean(IS_ACTIVE_KEY));
            // The enabled flag takes the isRetired value directly.
            operator.setEnabled(oper.getBoolean(IS_RETIRED_KEY));
            operator.setFirstName(oper.getString(ORG_ID_KEY));
            operator.setStatus(3);

            // -1 stays when the title does not parse into a job title. Otherwise it is replaced by
            // the id that insertJobTitle returns.
            operator.setOrganizationId(Long.valueOf(-1));


            JobTitleSyncer jobTitleSyncer = new JobTitleSyncer();

            JobTitle jobTitle = jobTitleSyncer.parseJobTitle(oper.getString(TITLE_KEY));

            long jobTitleId = -1;

            if (jobTitle != null) {

                // A job title already stored under the same id passes on its remoteId, so the
                // inserted title carries the remoteId already on record.
                JobTitle localJobTitle = mgr.getJobTitleById(jobTitle.getId().longValue());
                if (localJobTitle != null) {
                    jobTitle.setRemoteId(localJobTitle.getRemoteId());
                }

                jobTitleId = mgr.insertJobTitle(jobTitle);
                operator.setOrganizationId(Long.valueOf(jobTitleId));
            }


            // Looked up by remote id and the caller's orgId. With no match, operatorId keeps the
            // new entity's default.
            Operator exstOperator = mgr.getOperatorById(remoteId, orgId);

            if (exstOperator != null) {
                operator.setOperatorId(exstOperator.getOperatorId());
            }

        }
        catch (JSONException e) {
            // On a parse error null is returned instead of the partly filled operator.
            Log.e(TAG, "paser error", e);
            return null;
        }

        return operator;
    }

}
