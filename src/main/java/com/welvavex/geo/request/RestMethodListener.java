/*
 * A pair of callbacks through which a RestMethod reports its outcome: onSuccess after handling the
 * response, or onError with the failure.
 */
package com.welvavex.geo.request;

public interface RestMethodListener {
	public void onSuccess(RestMethod restMethod);
    public void onError(RestMethod restMethod, Exception e);
}
