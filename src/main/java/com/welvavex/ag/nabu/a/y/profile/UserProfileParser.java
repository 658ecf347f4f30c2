/*
 * Reads a raw profile JSON string in three ways: finding the primary organization's id, checking
 * whether any organization lists the UserImpersonation feature, and copying the name and metric
 * preference into the session user and the app. Each method parses the string again, so they share
 * no state and can be called in any order. A JSONException is printed and swallowed, and the
 * method falls back to its default result.
 */
package com.welvavex.ag.nabu.a.y.profile;

import android.content.Context;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.NabuApplication;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import org.json.JSONException;

public class UserProfileParser extends BaseParser {
    private static final String FIRST_NAME_KEY = "firstName";
    private static final String LAST_NAME_KEY = "lastName";
    private static final String IS_METRIC_KEY = "isMetric";
    private static final String ORGANIZATIONS_KEY = "organizations";
    private static final String FEATURES_KEY = "features";
    private static final String FEATURE_KEY = "feature";
    private static final String USER_IMPERSONATION_FEATURE = "UserImpersonation";
    private static final String IS_PRIMARY_KEY = "isPrimary";
    private static final String ID_KEY = "id";

    public long getPrimaryOrganizationId(String rawProfile) {
        // -1 is returned when there is no organizations array, no entry has isPrimary true, or
        // parsing fails. Otherwise the first primary entry wins:
        // [{isPrimary:false,id:7},{isPrimary:true,id:9},{isPrimary:true,id:4}] gives 9.
        long primaryOrganizationId = -1;

        try {
            JsonObjectWrapper profile = new JsonObjectWrapper(rawProfile);
            JsonArrayWrapper organizations = profile.getJsonArray(ORGANIZATIONS_KEY);

            // A null array counts as zero organizations, so the loop is skipped instead of
            // dereferencing null.
            int numOrganizations = organizations == null ? 0 : organizations.length();

            for (int i = 0; i < numOrganizations; ++i) {
                JsonObjectWrapper organization = organizations.getObject(i);

                if (organization.getBoolean(IS_PRIMARY_KEY)) {
                    primaryOrganizationId = organization.getLong(ID_KEY);
                    break;
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return primaryOrganizationId;
    }
  
    public boolean hasUserImpersonation(String rawProfile) {
        boolean hasUserImpersonation = false;

        try {
            JsonObjectWrapper profile = new JsonObjectWrapper(rawProfile);
            JsonArrayWrapper organizations = profile.getJsonArray(ORGANIZATIONS_KEY);

            if(organizations != null) {
	            int numOrganizations = organizations.length();
	
	            for (int i = 0; i < numOrganizations; ++i) {
	                JsonObjectWrapper organization = organizations.getObject(i);
	                JsonArrayWrapper features = organization.getJsonArray(FEATURES_KEY);
	
	                // An organization without a features array is skipped, and the scan goes on to
	                // the next one.
	                if(features == null) {
	                    continue;
	                }
	
	                int numFeatures = features.length();
	
	                for (int j = 0; j < numFeatures; ++j) {
	                    JsonObjectWrapper feature = features.getObject(j);
	                    String featureName = feature.getString(FEATURE_KEY);
	
	                    if (featureName != null) {
	                        // Both loops break as soon as the flag becomes true, so this line only
	                        // runs while it is false, and a later non-matching feature cannot
	                        // reset it. A null feature name leaves the flag as it was.
	                        hasUserImpersonation = featureName.equals(USER_IMPERSONATION_FEATURE);
	                    }
	
	                    if (hasUserImpersonation) {
	                        break;
	                    }
	                }
	
	                if (hasUserImpersonation) {
	                    break;
	                }
	            }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return hasUserImpersonation;
    }
    
    public void applyUserProfile(String rawProfile, Context context) {
        try {
            JsonObjectWrapper profile = new JsonObjectWrapper(rawProfile);
            // All three values are read before any state is touched, so a JSONException here
            // changes neither the user nor the metric setting.
            String firstName = profile.getString(FIRST_NAME_KEY);
            String lastName = profile.getString(LAST_NAME_KEY);
            boolean isMetric = profile.getBoolean(IS_METRIC_KEY);
            Session session = Session.getInstance(context);
            DataManager dataManager = DataManager.getInstance(context);
            User user = session.getUser();
            // With no session user, the names are dropped, but the metric preference below is
            // still applied.
            if(user != null) {
                user.setFirstName(firstName);
                user.setLastName(lastName);
                dataManager.saveUser(user);
            }

            // only apply the measurement system if there's not already a user defined measurement system
            if (!((NabuApplication)context).isMetricSet()) {
                // context must be the NabuApplication instance, or the casts throw
                // ClassCastException. isMetric true maps to 1 and false to 0. The flag is written
                // only when isMetricSet() reports no existing setting.
                int metricFlag = isMetric ? 1 : 0;
                ((NabuApplication)context).setMetric(metricFlag, context);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
