package com.welvavex.mobile.android.location;

/**
 * The device's location service as GpsService.getInstance() hands it out.
 */
public class AndroidGpsService extends AndroidLocationService {
}
