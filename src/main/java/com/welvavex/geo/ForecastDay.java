/*
 * Holds one day of forecast data and decodes a byte stream of such days. readFrom reads one
 * length-prefixed record whose presence mask decides which of seven fields follow, always in the
 * same order. parseForecasts walks a byte array tag by tag: it decodes each record introduced by
 * tag 13, skips other tagged fields, and stops when peekByte reports the end of data. Both methods
 * share one TypedDataInput over a PositionTrackingInputStream.
 */
package com.welvavex.geo;

import com.welvavex.mobile.log.Logger;

import java.io.IOException;
import java.util.Vector;

public class ForecastDay
{
    int conditionCode;
    int precipitationChance;
    double lowTemperature;
    double highTemperature;
    int windDirection;
    int humidity;
    int timestamp;
    
    public int getConditionCode()
    {
        return conditionCode;
    }

    public void setConditionCode( int value )
    {
        conditionCode = value;
    }
    
    public int getPrecipitationChance()
    {
        return precipitationChance;
    }

    public void setPrecipitationChance( int value )
    {
        precipitationChance = value;
    }

    public double getLowTemperature()
    {
        return lowTemperature;
    }

    public void setLowTemperature( double value )
    {
        lowTemperature = value;
    }
    
    public double getHighTemperature()
    {
        return highTemperature;
    }

    public void setHighTemperature( double value )
    {
        highTemperature = value;
    }

    public int getWindDirection()
    {
        return windDirection;
    }

    public void setWindDirection( int value )
    {
        windDirection = value;
    }

    public int getHumidity()
    {
        return humidity;
    }

    public void setHumidity( int value )
    {
        humidity = value;
    }

    public int getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp( int value )
    {
        timestamp = value;
    }

    /**
     * The mask is checked once per field in the fixed order high, low, condition, precipitation,
     * humidity, timestamp, wind direction, so this order must match the sender's. A field that is
     * absent keeps its current value, which is zero on a new object.
     */
    public void readFrom(TypedDataInput in) throws IOException {
        in.beginRecord();
           
           if (in.hasField()) {
               setHighTemperature(in.readDouble());
           }
           if (in.hasField()) {
               setLowTemperature(in.readDouble());
           }
           if (in.hasField()) {
               setConditionCode(in.readInt());
           }
           if (in.hasField()) {
               setPrecipitationChance(in.readInt());
           }
           if (in.hasField()) {
               setHumidity(in.readInt());
           }
           if (in.hasField()) {
               setTimestamp(in.readInt());
           }
           if (in.hasField()) {
               setWindDirection(in.readInt());
           }
        // Skips any bytes of the record left unread, so the stream sits right after the record
        // even if it carried more fields than are read here.
        in.endRecord();
    }
    
    public static Vector<ForecastDay> parseForecasts(byte[] data)
    {
        TypedDataInput dataInput = null;
        PositionTrackingInputStream is = null;
        Vector<ForecastDay> forecasts = null;
        
        if (data != null) {            
            
            try {
                
                is = new PositionTrackingInputStream(data);
                dataInput = new TypedDataInput(is);
                
                // Any non-null input returns a vector, which is empty when the data holds no
                // tag-13 record.
                forecasts = new Vector<ForecastDay>();
                
                boolean finished = false;
                while (true) {
                    if (finished) {
                        break;
                    }
                    
                    // peekByte returns read()'s value of 0 to 255, or -1 once the data is
                    // exhausted, and that -1 equals TAG_END. The byte is not consumed, so the skip
                    // branch still sees its tag; for tag 13 the tag byte is consumed explicitly on
                    // the next line.
                    int tag = dataInput.peekByte();
                    if (tag == WireFormat.TAG_THIRTEEN) {
                         try {
                             tag = dataInput.read();                         
                             ForecastDay f = new ForecastDay();
                             f.readFrom(dataInput);
                             forecasts.addElement(f);
                         } catch (IOException ex) {
                             Logger.log("PM:: IO exception deserializing forecast: " + ex);
                         }
                     }
                     else if (tag == WireFormat.TAG_END)
                     {
                         finished = true;
                     }
                     else
                     {
                         // An unrecognised tag is skipped as one tag byte, a 4-byte length and
                         // that many bytes.
                         dataInput.skipField();
                     }
                }
                
            } catch (IOException ex) {
                // An IOException outside a record, for example while skipping, ends parsing, but
                // the forecasts collected so far are still returned.
                Logger.log("PM:: IO exception deserializing forecast list: " + ex);
            } finally {
                try { dataInput.close(); } catch (Exception ex) { /* nothing to do */ }
                try { is.close();  } catch (Exception ex) { /* nothing to do */}
            }
        }
        // Null only when data was null.
        return forecasts;
    }

}
