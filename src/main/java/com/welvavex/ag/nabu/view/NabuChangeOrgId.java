/*
 * Fills the ChangeOrgId view with the signed-in user's organization name, opens the organization
 * picker as dialog 13 on the hosting activity, and shows a hint against changing organizations
 * when the user belongs to more than one.
 */
package com.welvavex.ag.nabu.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.Organization;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.view.ChangeOrgId;

import java.util.List;

public class NabuChangeOrgId extends ChangeOrgId {

	public NabuChangeOrgId(Context context) {
		super(context);	
	}

	public NabuChangeOrgId(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NabuChangeOrgId(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setActivity(Activity activity) {
		super.setActivity(activity);		
	}
	
	/**
	 * The activity must be an AgBaseActivity or this cast throws ClassCastException; id 13 is
	 * passed on to that activity's dialog callbacks.
	 */
	@Override
	protected void showOrganizationDialog() {
		((AgBaseActivity)activity).showDialog(13);
	}
	
	@Override
	public void refreshView() {
		// orgName stays null, which clears the text, when the session is missing or no stored
		// organization matches the key; a missing user or key shows No_Name instead.
		String orgName = null;
		if (valueText != null && context != null) {
			Session accountSession = Session.getInstance(context);
			DataManager store = DataManager.getInstance(context);
			if (accountSession != null) {
				User loggedInUser = accountSession.getUser();
				String orgId = null;
				if (loggedInUser != null)
					orgId = accountSession.getOrganizationKey();
				if (orgId != null) {
					Organization organization = store.getOrganizationById(orgId);
			    	if (organization != null) {
			    		orgName = organization.getName();
						// A blank name such as "  " falls back to No_Name as well.
						if (orgName == null || orgName.trim().length() == 0) {
							orgName = context.getString(R.string.No_Name);
						}
			    	}
				} else {
					orgName = context.getString(R.string.No_Name);
				}
			}
	    	valueText.setText(orgName);
		}
		if (hintText != null && context != null) {
			// The hint is set only for several organizations; otherwise it keeps whatever text it
			// already had.
			if (!hasSingleOrganization()) {
				hintText.setText(context.getString(R.string.dnt_change_org_id));
			}
		}
	}
	
	@Override
	protected boolean hasSingleOrganization() {
		Session session = Session.getInstance(context);
		User user = session.getUser();
		DataManager store = DataManager.getInstance(context);
		List<Organization> organizations = store
				.getOrganizationsForUser(user, session.getOrganizationId());
		return organizations == null || organizations.size() <= 1;
	}
}
