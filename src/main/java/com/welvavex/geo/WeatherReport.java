/*
 * Holds current conditions decoded from one record. Most numeric values pair with a flag that
 * readFrom sets only when the record carried the value, so callers can tell a missing value from a
 * real zero. Description and wind direction are strings, and null there means the value was
 * absent.
 */
package com.welvavex.geo;

import java.io.IOException;

public class WeatherReport
{
    private double temperature;
    private boolean temperatureSet = false;
    private int conditionCode;
    private boolean conditionCodeSet = false;
    private double windSpeed;
    private boolean windSpeedSet = false;
    private double pressure;
    private boolean pressureSet = false;
    private double visibility;
    private boolean visibilitySet = false;
    private double humidity;
    private boolean humiditySet = false;
    private double precipitation;
    private boolean precipitationSet = false;
    private String description;
    private double uvIndex;
    private boolean uvIndexSet = false;
    private String windDirection;

    /**
     * A new report has every flag false, every number 0 and both strings null.
     */
    public WeatherReport()
    {
        
    }
    
    /**
     * Setters never set the matching flag; only readFrom marks a value as present.
     */
    public void setTemperature( double value )
    {
        temperature = value;
    }
    public double getTemperature()
    {
        return temperature;
    }
    /**
     * False for a report built with setters alone.
     */
    public boolean isTemperatureSet()
    {
        return temperatureSet;
    }
    public void setConditionCode( int value )
    {
        conditionCode = value;
    }
    public int getConditionCode()
    {
        return conditionCode;
    }
    public boolean isConditionCodeSet()
    {
        return conditionCodeSet;
    }
    public void setWindSpeed( double value )
    {
        windSpeed = value;
    }
    public double getWindSpeed()
    {
        return windSpeed;
    }
    public boolean isWindSpeedSet()
    {
        return windSpeedSet;
    }
    public void setPressure( double value )
    {
        pressure = value;
    }
    public double getPressure()
    {
        return pressure;
    }
    public boolean isPressureSet()
    {
        return pressureSet;
    }
    public void setVisibility( double value )
    {
        visibility = value;
    }
    public double getVisibility()
    {
        return visibility;
    }
    public boolean isVisibilitySet()
    {
        return visibilitySet;
    }
    public void setHumidity( double value )
    {
        humidity = value;
    }
    public double getHumidity()
    {
        return humidity;
    }
    public boolean isHumiditySet()
    {
        return humiditySet;
    }
    public void setPrecipitation( double value )
    {
        precipitation = value;
    }
    public double getPrecipitation()
    {
        return precipitation;
    }
    public boolean isPrecipitationSet()
    {
        return precipitationSet;
    }
    public void setDescription( String value )
    {
        description = value;
    }
    public String getDescription()
    {
        return description;
    }
    public void setUvIndex( double value )
    {
        uvIndex = value;
    }
    public double getUvIndex()
    {
        return uvIndex;
    }
    public boolean isUvIndexSet()
    {
        return uvIndexSet;
    }

    /**
     * Compass abbreviation of the wind direction, e.g. "NW"; null when the response had none.
     */
    public void setWindDirection( String value )
    {
        windDirection = value;
    }
    public String getWindDirection()
    {
        return windDirection;
    }
    /**
     * The condition text, the same as getDescription().
     */
    public String getWeatherCondition()
    {
        return getDescription();
    }

    /**
     * The mask is checked once per field in the fixed order humidity, description, UV index,
     * visibility, condition, precipitation, wind speed, pressure, temperature, wind direction.
     * Reordering these blocks would put bytes into the wrong fields.
     */
    public void readFrom(TypedDataInput in) throws IOException {
        in.beginRecord();
        
        if (in.hasField()) {
            setHumidity(in.readDouble());
            humiditySet = true;
        }
        if (in.hasField()) {
            // readUTF reads a 2-byte length and then modified UTF-8 bytes.
            setDescription(in.readUTF());
        }
        if (in.hasField()) {
            setUvIndex(in.readDouble());
            uvIndexSet = true;
        }
        if (in.hasField()) {
            setVisibility(in.readDouble());
            visibilitySet = true;
        }
        if (in.hasField()) {
            setConditionCode(in.readInt());
            conditionCodeSet = true;
        }
        if (in.hasField()) {
            setPrecipitation(in.readDouble());
            precipitationSet = true;
        }
        if (in.hasField()) {
            setWindSpeed(in.readDouble());
            windSpeedSet = true;
        }
        if (in.hasField()) {
            setPressure(in.readDouble());
            pressureSet = true;
        }
        if (in.hasField()) {
            setTemperature(in.readDouble());
            temperatureSet = true;
        }
        if (in.hasField()) {
            setWindDirection(in.readUTF());
        }
        // Skips any unread bytes of the record, so data from a sender with extra trailing fields
        // still leaves the stream aligned.
        in.endRecord();
    }

}
