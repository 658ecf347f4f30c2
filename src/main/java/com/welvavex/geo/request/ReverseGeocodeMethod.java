/*
 * Asks the service's Mapping.ReverseGeocode method for postal addresses at a latitude and
 * longitude, as an authenticated, unencrypted GET. The base class sends the request. The binary
 * reply comes back through handleResponseBytes, which parses address records into the results
 * vector that callers read after onSuccess.
 */
package com.welvavex.geo.request;

import com.welvavex.geo.PositionTrackingInputStream;
import com.welvavex.geo.TypedDataInput;
import com.welvavex.mobile.android.WelvavexBaseApplication;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class ReverseGeocodeMethod extends RestMethod {

	private double latitude;
	private double longitude;
	/**
	 * Holds parseResults' return value, which is always 0.
	 */
	private int resultCode;
	/**
	 * Filled by parsing and never cleared, so running the same instance again adds to the earlier
	 * addresses.
	 */
	private Vector<PostalAddress> results = new Vector<PostalAddress>();
	
	public ReverseGeocodeMethod(RestMethodListener listener,double latitude,double longitude,WelvavexBaseApplication application) {
		super(listener,application);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
    protected String getMethodName() {
	    return "Mapping.ReverseGeocode";
    }
	
	@Override
    protected Hashtable<String, String> getRequestParams() {
		Hashtable<String, String> params = new Hashtable<String, String>();
	    // String concatenation formats the double, e.g. 52.5 becomes "52.5"; values below 0.001
	    // come out in exponent form such as "1.0E-4".
	    params.put("latitude", "" + latitude);
	    params.put("longitude", "" + longitude);
	    params.put("cultureCode", "en-US");
	    return params;
    }

	@Override
    protected byte[] getRequestBody() {
	    return null;
    }

	@Override
    protected boolean requiresAuth() {
	    return true;
    }

	
	@Override
    protected boolean usesEncryption() {
	    return false;
    }

	@Override
    protected void handleResponseBytes(byte[] response) throws Exception {
		try {
			resultCode = parseResults(response);
		}
		catch (IOException e) {
			// Parse errors are logged and passed on to the caller; any addresses read before the
			// error stay in the list.
			e.printStackTrace();
			throw e;
		}
    }
	
	public Vector<PostalAddress> getResults() {
		return results;
	}
	
	/**
	 * Reads a type byte, and while it is 14, reads one PostalAddress and then the next type byte.
	 * Any other type byte, or running out of data when reading the next one, ends the list, while
	 * an error inside an address propagates. A null or empty response yields no addresses, and
	 * errors on close are ignored.
	 */
	private int parseResults(byte[] response) throws IOException {
		PositionTrackingInputStream dis = null;
		TypedDataInput in = null;
		try {
            if (response != null && response.length != 0) {
                dis = new PositionTrackingInputStream(response);
                in = new TypedDataInput(dis);
                byte recordType = in.readByte();
                while (recordType == 14) {
                    PostalAddress result = new PostalAddress();
                    result.readFrom(in);
                    results.addElement(result);
                    try {
                        recordType = in.readByte();
                    }
                    catch (IOException e) {
                        break;
                    }
                }
            }
        }
        finally {
            try {
                in.close();
                dis.close();
            }
            catch (Throwable t) {
            }
        }
	    return 0;
    }
}
