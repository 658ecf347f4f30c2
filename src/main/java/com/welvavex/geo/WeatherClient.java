/*
 * Provides current weather, the forecast and a reverse-geocoded postal address for the device's
 * last known position, and caches each result. A getter fetches again when nothing is cached, when
 * the position has moved past DISTANCE_THRESHOLD_M from the stored coordinates, or when an hour
 * has passed since lastFetchTime. Each fetch raises a pending flag and starts a RestMethod; its
 * listener lowers the flag and calls the caller's callback. All three kinds share one
 * lastFetchTime and one stored latitude and longitude, so a success of one kind affects the
 * refetch checks of the others.
 */
package com.welvavex.geo;

import android.util.Log;

import com.welvavex.ag.nabu.util.measure.UnitFormatter;
import com.welvavex.geo.auth.ServerException;
import com.welvavex.geo.auth.ServiceException;
import com.welvavex.geo.request.PostalAddress;
import com.welvavex.geo.request.ReverseGeocodeMethod;
import com.welvavex.geo.request.RestMethod;
import com.welvavex.geo.request.RestMethodListener;
import com.welvavex.mobile.log.Logger;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.location.AndroidLocationService;
import com.welvavex.mobile.geo.GeoLocation;
import com.welvavex.mobile.math.MathUtil;
import com.welvavex.mobile.gps.GpsService;

import java.util.Date;
import java.util.Vector;

public class WeatherClient extends LocationFactory
{
    private static final String LOG_TAG = WeatherClient.class.getSimpleName();

    /**
     * Error codes passed to onFailure; only the weather fetch ever reports ERROR_INVALID_TOKEN.
     */
    public static final int ERROR_GENERIC = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_INVALID_TOKEN = 2;

    /**
     * True while that kind of request is in flight; during that time a getter serves the cache
     * instead of starting a second request.
     */
    private Boolean currentWeatherPending = false;
    private Boolean forecastPending = false;
    private Boolean locationPending = false;

    private WeatherReport currentWeather;
    /**
     * Milliseconds of the last success of any kind. It is 0 before the first success, so the first
     * age check always passes.
     */
    private long lastFetchTime;
    private Vector<ForecastDay> forecasts;
    private PostalAddress location;

    /**
     * Coordinates from the last weather or address success; forecasts do not update them. They
     * start at 0, 0.
     */
    private double latitude;
    private double longitude;
    private WelvavexBaseApplication app = null;

    /**
     * 3,600,000 ms, which is one hour.
     */
    private static long CACHE_TTL_MS = 1000 * 60 * 60 * 1; // in ms
    /**
     * A result from MathUtil.distance above this value counts as moved and forces a refetch.
     */
    private static long DISTANCE_THRESHOLD_M = 16093L;

    public interface WeatherCallback
    {
        void onWeather(WeatherReport w);
        void onFailure(int error);
    }

    public interface ForecastCallback
    {
        void onForecast(Vector<ForecastDay> f);
        void onFailure(int error);
    }

    public interface LocationCallback
    {
        void onLocation(PostalAddress p);
        void onFailure(int error);
    }

    public WeatherClient(WelvavexBaseApplication context)
    {
        app = context;
        // the position of the weather and address requests comes from the location service
        GpsService.getInstance().attach(context);
    }

    /**
     * Before any success this is the Date for time 0.
     */
    public Date getLastFetchTime()
    {
        return new Date(lastFetchTime);
    }

    public void getCurrentWeather(WeatherCallback callback)
    {
        Logger.log("getCurrentWeather-- in");
        // Assumes the GpsService instance is an AndroidLocationService; otherwise the cast throws
        // ClassCastException.
        AndroidLocationService android_service = (AndroidLocationService) GpsService.getInstance();
        GeoLocation loc = android_service.getLastLocation();
        if (loc != null)
        {
            Log.d("test","last location is :"+loc.getLatitude()+", "+loc.getLongitude());
        }
        // Without a last location, the request uses fixed fallback coordinates.
        if (loc == null)
        {
            Logger.log("getCurrentWeather-- using 33.421155, -111.908855 as fast fix gave us null");
            getCurrentWeather(callback, 33.421155, -111.908855);
        }
        else
        {
            Logger.log("getCurrentWeather-- using lat, long as  "+loc.getLatitude()+", "+loc.getLongitude());
            getCurrentWeather(callback, loc.getLatitude(), loc.getLongitude());
        }


    }
    
    public void getCurrentWeather(WeatherCallback callback, double lat, double lng)
    {
 
        // Example: a report cached 30 minutes ago at the same spot goes straight to the callback.
        // While a fetch is pending and nothing is cached yet, the callback is not called at all.
        if(!currentWeatherPending && (currentWeather == null || isMovedBeyondThreshold(lat, lng) || (System.currentTimeMillis() - lastFetchTime) > CACHE_TTL_MS))
        {
            fetchCurrentWeather(callback, lat, lng);
        }
        else
        {
            if (currentWeather != null) {  // nothing cached yet, don't do anything
                callback.onWeather(currentWeather);
        }
        }
    }

    public void getForecast(ForecastCallback callback)
    {
        Logger.log("getForecast-- in");
       AndroidLocationService android_service = (AndroidLocationService) GpsService.getInstance();
       GeoLocation loc = android_service.getLastLocation();
        
        if (loc == null){
            Logger.log("getForecast-- using 33.421155, -111.908855 as fast fix gave us null");
            getForecast(callback, 33.421155, -111.908855);
        }
        else{
            Logger.log("getForecast-- using lat, long as "+ loc.getLatitude()+", "+loc.getLongitude());
            getForecast(callback, loc.getLatitude(), loc.getLongitude());
        }
    }

    public void getForecast(ForecastCallback callback, double lat, double lng)
    {
       
        // Same rule as for current weather, but a forecast success does not move the stored
        // coordinates, so the distance check compares against the last weather or address
        // position.
        if(!forecastPending && (forecasts == null || isMovedBeyondThreshold(lat, lng) || (System.currentTimeMillis() - lastFetchTime) > CACHE_TTL_MS))
        {
            fetchForecast(callback, lat, lng);
        }
        else
        {
            if (forecasts != null) {  // nothing cached yet, don't do anything
                callback.onForecast(forecasts);
            }
        }
    }
    
    public void getLocation(LocationCallback callback)
    {
        AndroidLocationService android_service = (AndroidLocationService) GpsService.getInstance();
        GeoLocation loc = android_service.getLastLocation();
        if (loc == null)
        {
            Logger.log("getLocation -- using 33.421155, -111.908855 as fast fix gave us null");
            getLocation(callback, 33.421155, -111.908855);
            return;
        }
         Logger.log("getLocation -- using"+loc.getLatitude() +" ,"+loc.getLongitude());
        
        getLocation(callback, loc.getLatitude(), loc.getLongitude());
    }

    public void getLocation(LocationCallback callback, double lat, double lng)
    {

        // As with the other getters, a pending fetch with nothing cached means the callback is
        // never called.
        if(!locationPending && (location == null || isMovedBeyondThreshold(lat, lng) || (System.currentTimeMillis() - lastFetchTime) > CACHE_TTL_MS))
        {
            fetchLocation(callback, lat, lng);
        }
        else
        {
            if (location != null) {  // nothing cached yet, don't do anything
                callback.onLocation(location);
            }
        }
    }

    /**
     * Before any weather or address success the stored point is 0, 0, so nearly any real position
     * counts as moved.
     */
    private boolean isMovedBeyondThreshold(double lat, double lng)
    {
        GeoLocation current = new GeoLocation(latitude, longitude);
        GeoLocation target = new GeoLocation(lat, lng);

        return MathUtil.distance(current.getLatitude(), current.getLongitude(), target.getLatitude(), target.getLongitude()) > DISTANCE_THRESHOLD_M;
    }

    /**
     * Expects a metric value, converts it when the app uses English units, and appends the unit
     * word with no space. Example: 20.0 in metric gives "20.0metric". A failed conversion becomes
     * -999.9, which "%.0f" rounds to "-1000english".
     */
    public String formatTemperature(double temperature)
    {
        String unit = "english";
        String format = "%.0f";
        
        if (app.usesEnglishUnits())
        {
            try {
                temperature = UnitFormatter.convertTemperature("metric", "english", temperature);
            } catch (IllegalArgumentException exception) {
                temperature = -999.9;
            }
        }
        else
        {
            unit = "metric";
            format = "%.1f";
        }
        
        return String.format(format + unit, temperature);
    }

    private void fetchCurrentWeather(final WeatherCallback callback, final double lat, final double lng) {
        RestMethodListener listener = new RestMethodListener() {
            @Override
            public void onError(RestMethod request, Exception error) {
                Log.e(LOG_TAG, "Failure", error);
                Log.e(LOG_TAG, "Failure message :"+error.getMessage());
                
                synchronized (currentWeatherPending) {
                    currentWeatherPending = false;
                }
                
                // Every error other than the token case below is reported as ERROR_GENERIC.
                int reason = ERROR_GENERIC;

                if (error instanceof ServerException)
                {
                }
                // An invalid token is recognised only by this exact message text on a
                // ServiceException.
                if((error instanceof ServiceException) && (error.getMessage().equals("Invalid security token for environment.")))
                {
                    reason = ERROR_INVALID_TOKEN;
                }

                callback.onFailure(reason);
            }

            @Override
            public void onSuccess(RestMethod request) {
                
                synchronized (currentWeatherPending) {
                    currentWeatherPending = false;
                }
                
                // The report and time are stored before the callback runs, but the coordinates are
                // updated after it, so during onWeather the old position is still stored.
                currentWeather = ((CurrentWeatherRequest) request).getResult();
                lastFetchTime = System.currentTimeMillis();
                callback.onWeather(currentWeather);
                latitude = lat;
                longitude = lng;
            }
        };

        // The flag is raised before startRequest, so a listener that finishes the request lowers
        // it afterwards.
        synchronized (currentWeatherPending) { // try not to send parallel requests
        currentWeatherPending = true;
        new CurrentWeatherRequest(listener, lat, lng, app).startRequest(false);
        
        }
      
    }

    private void fetchForecast(final ForecastCallback callback, final double lat, final double lng)
    {
        
        RestMethodListener listener = new RestMethodListener() {
            @Override
            public void onError(RestMethod request, Exception error) {
                synchronized (forecastPending) {
                    forecastPending = false;
                }
                int reason = ERROR_GENERIC;

                callback.onFailure(reason);
            }

            @Override
            public void onSuccess(RestMethod request) {
                
                synchronized (forecastPending) {
                    forecastPending = false;
                }
                // Restamps the shared lastFetchTime, which also resets the age checks for weather
                // and address.
                forecasts = ((ForecastRequest) request).getForecasts();
                lastFetchTime = System.currentTimeMillis();
                callback.onForecast(forecasts);
            }
        };

        
       synchronized (forecastPending) {
        forecastPending = true;
        new ForecastRequest(listener, lat, lng, app).startRequest(false);
    }
    }
    
    private void fetchLocation(final LocationCallback callback, final double lat, final double lng)
    {
        RestMethodListener listener = new RestMethodListener() {
            @Override
            public void onError(RestMethod request, Exception error) {
                synchronized (locationPending) {
                    locationPending = false;
                }   
                int reason = ERROR_GENERIC;
                callback.onFailure(reason);
            }

            @Override
            public void onSuccess(RestMethod request) {
                
                synchronized (locationPending) {
                    locationPending = false;
                }
                
                // Only the first result is used, and its own coordinates, not the requested ones,
                // become the stored position.
                Vector results = ((ReverseGeocodeMethod) request).getResults();
                if ((results != null) && (results.size() > 0))
                {
                    Logger.log("fetchLocationFromServer results size="+results.size());
                    location = (PostalAddress)results.get(0);
                    latitude  = location.getLat();
                    longitude = location.getLon();
                    Logger.log("currentLocation="+location.toString());
                    callback.onLocation(location);
                }
                else
                {
                    // With no results, the pending flag is lowered but the callback is never
                    // called.
                    Logger.log("fetchLocationFromServer results were null or 0 size");
                   
                }
            }
        };

        synchronized (locationPending) {
            locationPending = true;
            new ReverseGeocodeMethod(listener, lat, lng, app).startRequest(false);
        }
    }
    
   
    /**
     * Time and coordinates are kept, so the next getter call refetches because its cache is null,
     * unless a fetch is still pending.
     */
    public void clearResults() {
        currentWeather = null;
        forecasts = null;
        location = null;
        Logger.log("clearResults done");
    }

}
