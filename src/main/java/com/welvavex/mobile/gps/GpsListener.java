package com.welvavex.mobile.gps;

/**
 * Receives position fixes and receiver status changes.
 */
public interface GpsListener {

    int STATUS_AVAILABLE = 1;
    int STATUS_UNAVAILABLE = 0;
    /** The provider was switched off. */
    int STATUS_DISABLED = -7;

    void onStatusChanged(int status, long lastStatusUpdateTimestamp);

    void onFix(GpsFix fix);
}
