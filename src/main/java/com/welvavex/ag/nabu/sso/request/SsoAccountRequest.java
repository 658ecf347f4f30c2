/*
 * Immutable holder of the nine values needed to create an SSO account, turned into a JSON body by
 * toJson for SsoAccountClient.
 */
package com.welvavex.ag.nabu.sso.request;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoAccountRequest {
	private final String email;
	private final String password;
	private final String firstName;
	private final String lastName;
	private final String organization;
	private final String countryCode;
	private final String culture;
	private final String timezone;
	private final boolean legalTermsAccepted;
	

	/**
	 * These names are the JSON keys the server reads; email goes out as "emailAddress", and the
	 * others go under their field names.
	 */
	private static final String EMAIL_KEY = "emailAddress";
	private static final String PASSWORD_KEY = "password";
	private static final String FIRST_NAME_KEY = "firstName";
	private static final String LAST_NAME_KEY = "lastName";
	private static final String ORGANIZATION_KEY = "organization";
	private static final String COUNTRY_CODE_KEY = "countryCode";
	private static final String CULTURE_KEY = "culture";
	private static final String TIMEZONE_KEY = "timezone";
	private static final String LEGAL_TERMS_ACCEPTED_KEY = "legalTermsAccepted";

	public SsoAccountRequest(String email, String password, String firstName,String lastName, String organization, String countryCode,
			String culture, String timezone, boolean legalTermsAccepted) {
		this.email = email;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.organization = organization;
		this.countryCode = countryCode;
		this.culture = culture;
		this.timezone = timezone;
		this.legalTermsAccepted = legalTermsAccepted;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(EMAIL_KEY, this.email);
			json.put(PASSWORD_KEY, this.password);
			json.put(FIRST_NAME_KEY, this.firstName);
			json.put(LAST_NAME_KEY, this.lastName);
			json.put(ORGANIZATION_KEY, this.organization);
			json.put(COUNTRY_CODE_KEY, this.countryCode);
			json.put(CULTURE_KEY, this.culture);
			json.put(TIMEZONE_KEY, this.timezone);
			json.put(LEGAL_TERMS_ACCEPTED_KEY, this.legalTermsAccepted);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
