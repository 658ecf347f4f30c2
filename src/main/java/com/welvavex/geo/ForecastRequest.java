/*
 * Asks the service for the forecast at one coordinate pair, with authentication, without
 * encryption and without a body, sending latitude and longitude as string parameters.
 * ForecastDay.parseForecasts decodes the response bytes into the list that getForecasts returns.
 */
package com.welvavex.geo;

import com.welvavex.geo.request.RestMethod;
import com.welvavex.geo.request.RestMethodListener;
import com.welvavex.mobile.android.WelvavexBaseApplication;

import java.util.Hashtable;
import java.util.Vector;

public class ForecastRequest extends RestMethod
{

    double latitude;
    double longitude;

    // results
    private Vector<ForecastDay> forecasts;

    public ForecastRequest(RestMethodListener listener, double lat, double lng, WelvavexBaseApplication app)
    {
        super(listener, app);
        latitude = lat;
        longitude = lng;
    }

    @Override
    protected boolean requiresAuth()
    {
        return true;
    }
    
    @Override
    protected boolean usesEncryption()
    {
        return false;
    }

    @Override
    protected String getMethodName()
    {
        return "Weather.GetForecastByLatLon";
    }

    @Override
    protected Hashtable<String,String> getRequestParams()
    {
        Hashtable<String,String> params = new Hashtable<String,String>();
        
        params.put("latitude", Double.toString(latitude));
        params.put("longitude", Double.toString(longitude));
        return params;
    }

    @Override
    protected byte[] getRequestBody()
    {
        return null;
    }

    @Override
    protected void handleResponseBytes(byte[] responseBytes) throws Exception
    {
        // parseForecasts catches its own IOExceptions, so malformed data yields a partial or empty
        // list rather than an error; null bytes yield null.
        forecasts = ForecastDay.parseForecasts(responseBytes);
    }

    /**
     * Null before a response arrives or when the response had no bytes.
     */
    public Vector<ForecastDay> getForecasts()
    {
        return forecasts;
    }

}
