/*
 * Holds fixed location helpers. Both clear methods report success to the callback with a null
 * result, newLocation returns a new WeatherReport, and createSampleTrack builds a five-entry track
 * from fixed coordinates.
 */
package com.welvavex.geo;

import com.welvavex.geo.request.RestMethodListener;

public class LocationFactory {
	
	public void clearPending(RestMethodListener callback) {
		callback.onSuccess(null);
	}
	
	public WeatherReport newLocation(double lat, double lon) {
		WeatherReport location = new WeatherReport();
		return location;
	}

	public LocationSample[] createSampleTrack(double lat, double lon) {
		LocationSample[] track = new LocationSample[5];
		LocationSample sample = new LocationSample();
		sample.setLongitude(20.6);
		sample.setLatitude(41.1);
		sample.setAccuracy(16);
		sample.setSource(1);
		// Start and end times are epoch seconds cast to int and come from two separate clock
		// reads, so they can differ by one second.
		sample.setStartTime((int)(System.currentTimeMillis() / 1000));
		sample.setEndTime((int)(System.currentTimeMillis() / 1000));
		
		sample.setType(2);
		
		// All five slots refer to the same LocationSample object, so a change made through one
		// entry shows in every entry.
		track[0] = sample;
		track[1] = sample;
		track[2] = sample;
		track[3] = sample;
		track[4] = sample;
		
		return track;
	}
	
	public void clearSession(RestMethodListener callback) {
		callback.onSuccess(null);
	}
}
