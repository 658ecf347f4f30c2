/*
 * Supplies an auth token and refreshes it only when the shared CacheCleaner reports the session
 * expired. fetchToken holds a private lock while it runs an AnonymousAuthMethod with the encrypted
 * session token. Right after startRequest(false) returns, it checks the listener's captured error
 * and then the cache, so it relies on the request having finished by then. Credential failures
 * surface as InvalidCredentialsException, and any other failure surfaces as a ServiceException
 * when no token is found.
 */
package com.welvavex.geo;

import android.content.Context;

import com.welvavex.ag.R;
import com.welvavex.geo.auth.ServiceException;
import com.welvavex.geo.request.RestMethod;
import com.welvavex.geo.request.RestMethodListener;
import com.welvavex.geo.request.AnonymousAuthMethod;
import com.welvavex.mobile.android.WelvavexBaseApplication;

import org.apache.http.auth.InvalidCredentialsException;

public class SessionClient {
    private CacheCleaner cache = null;
    private Object lock = new Object();
    protected final Context context;
    protected RestMethodListener listener;
    private WelvavexBaseApplication app;
    

    public SessionClient(Context context) {

        this.context = context;
        // The context must be a WelvavexBaseApplication, otherwise this cast throws
        // ClassCastException.
        app = ((WelvavexBaseApplication)context);
        // The same CacheCleaner instance is given to AnonymousAuthMethod in fetchToken, and the
        // token is read back from it afterwards.
        this.cache = CacheCleaner.getInstance(context);
    }

    public void release() {

    }

    public void onMessage(int tag, Object data) {

       
    }

    public String fetchToken(String encrypted_session_token) throws InvalidCredentialsException, ServiceException {

        // Serialises callers, so only one refresh can run at a time.
        synchronized (lock) {

            if (cache.isExpired()) {

                // A one-element array lets the anonymous listener hand an exception back, because
                // captured locals must be effectively final.
                final InvalidCredentialsException[] credentialsError = new InvalidCredentialsException[1];
                RestMethodListener listener = new RestMethodListener() {
                    @Override
                    public void onError(RestMethod method, Exception error) {

                        // Every error resets the session key, so the next fetchToken call tries
                        // again.
                        cache.setSessionKey(-1);

                        if (error instanceof InvalidCredentialsException) {
                            credentialsError[0] = (InvalidCredentialsException) error;
                        } else if (error instanceof ServiceException
                                && "InvalidCredentialsException".equals(((ServiceException) error).getCode())) {
                            // AuthExceptionFactory reports the service's type only as the code
                            credentialsError[0] = new InvalidCredentialsException(error.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(RestMethod method) {
                    }
                };

                AnonymousAuthMethod method = new AnonymousAuthMethod(listener, cache, app);
                method.encryptQuery(encrypted_session_token);
                method.startRequest(false);

                // Only credential errors are rethrown here; other errors show up below as a
                // missing token.
                if (credentialsError[0] != null) {
                    throw credentialsError[0];
                }

                String key = cache.getAuthToken();

                // A null or empty token after the request becomes a ServiceException with the
                // localized error_getting_response message.
                if (key == null || key.isEmpty()) {
                    throw new ServiceException(context.getString(R.string.error_getting_response));
                }
            }
        }
        
        // When the session is still valid, no request is made and the cached token is returned as
        // is, which can be null if none was ever stored.
        return cache.getAuthToken();
    }

}
