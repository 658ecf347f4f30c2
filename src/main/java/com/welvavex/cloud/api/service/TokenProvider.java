package com.welvavex.cloud.api.service;

import android.content.Context;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.geo.SessionClient;
import com.welvavex.geo.auth.ServiceException;

import org.apache.http.auth.InvalidCredentialsException;

/**
 * Hands out the token for the geo (weather, mapping) services: the signed-in session's access
 * token is exchanged for a geo token, which SessionClient caches until it expires. The context
 * must be the application (see SessionClient).
 */
public class TokenProvider {
	private transient Context context = null;

	public TokenProvider(Context context) {
		this.context = context;
	}

	/**
	 * The geo token for the given application or method id. Throws when the session's token is
	 * refused or no token comes back.
	 */
	public String getToken(String appId) throws InvalidCredentialsException, ServiceException {
		String sessionToken = Session.getInstance(context).getAccessToken();
		return new SessionClient(context).fetchToken(sessionToken);
	}
}
