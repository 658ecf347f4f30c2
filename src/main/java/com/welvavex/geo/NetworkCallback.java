/*
 * One-method listener that receives an Android NetworkRequest.
 */
package com.welvavex.geo;

import android.net.NetworkRequest;

public interface NetworkCallback {
    
    void onNetworkRequest(NetworkRequest networkRequest);
}
