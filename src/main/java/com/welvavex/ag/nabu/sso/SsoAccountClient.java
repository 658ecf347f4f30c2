/*
 * Sends a new SSO account request as JSON to the organization administration service and returns
 * the downloaded response body. The URL is built from the session's scheme and host, and no ticket
 * is attached.
 */
package com.welvavex.ag.nabu.sso;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.sso.request.SsoAccountRequest;
import com.welvavex.ag.nabu.user.profile.UserInfo;
import com.welvavex.ag.nabu.transport.ServerResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

public class SsoAccountClient {

	private static final String TAG = "ACDC";
	private static final String SSO_URL_FORMAT = "%s://%s/OrgAdministration/v1/SsoAccount";

	public synchronized String createSsoAccount(
			Session session, Context context, SsoAccountRequest ssoAccountRequest) throws UnknownHostException, IOException {
		String url = String.format(SSO_URL_FORMAT, session.getScheme(),
				session.getHost());
		HttpClient client = new HttpClient(context);
		Log.i(TAG, "createSSOAccount  URL:" + url);
		ServerResponse response = client.execute(new HttpRequest(url,ssoAccountRequest.toJson(),2,1,null,false));
		
		// Content is null when the download yields nothing; the method then returns null without
		// logging.
		String content = client.download(response.url);
		if (content != null) {
			Log.i(TAG, "createSSOAccount  Response code:"+ response.statusCode);
			Log.i(TAG, "createSSOAccount  Response:"+ content);
			UserInfo userinfo = new UserInfo();
			// Only a 201 replaces content with the result of UserInfo.parseEmail; any other status
			// returns the raw body unchanged. Parsing uses the session's context, not the context
			// argument, which serves only the HttpClient.
			if (HttpURLConnection.HTTP_CREATED == response.statusCode) {
			    content = userinfo.parseEmail(content, session.getContext());
			}else {
				Log.i(TAG, "createSSOAccount Exception-ErrorCode:"+ response.statusCode);
			}
			String info = userinfo.toString();
			Log.i(TAG, "createSSOAccount -Responsecode:"+ response.statusCode + ";Response:" + info);
		}
		return content;
	}
}
