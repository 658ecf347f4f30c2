/*
 * Asks the service for current weather at one coordinate pair, with authentication, without
 * encryption and without a body, sending latitude and longitude as string parameters. The response
 * must be tag 12 followed by one WeatherReport record. That record is decoded into the result that
 * getResult returns after the request finishes.
 */
package com.welvavex.geo;

import com.welvavex.geo.request.RestMethod;
import com.welvavex.geo.request.RestMethodListener;
import com.welvavex.mobile.log.Logger;
import com.welvavex.mobile.android.WelvavexBaseApplication;

import java.io.IOException;
import java.util.Hashtable;

public class CurrentWeatherRequest extends RestMethod
{

    double latitude;
    double longitude;

    // results
    private WeatherReport result;

    public CurrentWeatherRequest(RestMethodListener listener, double lat, double lng, WelvavexBaseApplication app)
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
        return "Weather.GetCurrentByLatLon";
    }

    @Override
    protected Hashtable getRequestParams()
    {
        Hashtable params = new Hashtable();
        // Double.toString gives the plain decimal form, for example 33.421155 becomes "33.421155".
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
        TypedDataInput dataInput = null;
        PositionTrackingInputStream is = null;
        
        // Null response bytes leave result untouched, so getResult stays null unless an earlier
        // response set it.
        if (responseBytes != null)
        {
            try {
                is = new PositionTrackingInputStream(responseBytes);
                dataInput = new TypedDataInput(is);
       
                // If the first byte is not tag 12, expectTag throws an IOException, which the
                // catch below logs and rethrows to the caller.
                WireFormat.expectTag(dataInput, WireFormat.TAG_TWELVE);
                result = new WeatherReport();
                result.readFrom(dataInput);
                
            } catch (IOException ex) {
                Logger.log("GM:: IO exception deserializing private message: " + ex);
                throw ex;
            } finally {
               // Each close has its own try, so a failing first close does not skip the second. If
               // a constructor threw, the reference is still null and the resulting
               // NullPointerException is swallowed here.
               try {
                   dataInput.close();
               } catch (Exception ex) {
               // nothing to do here
               }
               try {
                is.close();
            } catch (Exception ex) {
            // nothing to do here
            }
            }
        }
        
    }

    /**
     * Null until a response has been decoded.
     */
    public WeatherReport getResult()
    {
        return result;
    }

}
