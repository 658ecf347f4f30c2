/*
 * Defines the byte tags of the binary format and helpers around them. expectTag checks one leading
 * byte, isKnownTag looks a value up in a fixed list, and the paired to/from methods scale doubles
 * into ints for the wire and back.
 */
package com.welvavex.geo;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class WireFormat {
    
    // Field tags
    
    public static final byte TAG_END = -1;     // Hit end of data
    
    public static final byte TAG_ZERO = 0;
    public static final byte TAG_ONE = 1;
    public static final byte TAG_TWO = 2;
    public static final byte TAG_THREE = 3;
    public static final byte TAG_FOUR = 4;
    public static final byte TAG_FIVE = 5;
    public static final byte TAG_SEVEN = 7;
    public static final byte TAG_NINE = 9;
    public static final byte TAG_TEN = 10;
    public static final byte TAG_ELEVEN = 11;
    public static final byte TAG_TWELVE = 12;
    public static final byte TAG_THIRTEEN = 13;
    public static final byte TAG_FOURTEEN = 14;
    public static final byte TAG_FIFTEEN = 15;
    public static final byte TAG_SIXTEEN = 16;
    public static final byte TAG_SEVENTEEN = 17;

    public static final byte TAG_EIGHTEEN = 18;
    public static final byte TAG_NINETEEN = 19;

    public static final byte TAG_TWENTY = 20;
    public static final byte TAG_TWENTY_ONE = 21;
    public static final byte TAG_TWENTY_TWO = 22;
    
    
    /**
     * Holds TAG_END and tags one to eighteen that are defined here; TAG_ZERO and tags nineteen to
     * twenty-two are not listed, so isKnownTag returns false for them.
     */
    private static int[] KNOWN_TAGS = new int[] {
        TAG_END,
        TAG_ONE,
        TAG_TWO,
        TAG_THREE,
        TAG_FOUR,
        TAG_FIVE,
        TAG_SEVEN,
        TAG_NINE,
        TAG_TEN,
        TAG_ELEVEN,
        TAG_TWELVE,
        TAG_THIRTEEN,
        TAG_FOURTEEN,
        TAG_FIFTEEN,
        TAG_SIXTEEN,
        TAG_SEVENTEEN,
        TAG_EIGHTEEN
    };
        
    /**
     * A linear scan with an int comparison, so -1 matches TAG_END but 255, the value read() gives
     * for the same byte, does not.
     */
    public static boolean isKnownTag(int tag) {
        boolean result = false;
        for (int i=0; i<KNOWN_TAGS.length; i++) {
            if (tag == KNOWN_TAGS[i]) {
                result = true;
                break;
            }
        }
        return result;
    }


    public static void expectTag(DataInputStream dataInput, int tag) throws IOException {
        // readByte is signed, so a 0xFF byte arrives as -1. At end of data it throws EOFException
        // instead of returning.
        byte intTag = dataInput.readByte();
        if (intTag != tag) {
            throw new IOException("Incoming data type (" + intTag + ") does not match what was expected (" + tag + ")");
        }        
    }
    
    
    //
    // Format conversions
    // 
    // Used to convert from internal types to serialized types
    //
    
    public static int toE7(double value)
    {
        // Scales by 10,000,000 and truncates toward zero: -1.23456789 becomes -12,345,678.
        // Magnitudes above about 214.7 exceed the int range, and the cast clamps them to
        // Integer.MAX_VALUE or MIN_VALUE.
        return ((int)(10000000.0 * value));
    }
    
    public static double fromE7(int value)
    {
        return ((double)value) / 10000000.0;
    }
    
    public static int toTenths(double value)
    {
        // Truncates toward zero: 2.57 becomes 25, and fromTenths(25) gives 2.5.
        return ((int)(10 * value));
    }
    
    public static double fromTenths(int tenths)
    {
        return ((double)tenths) / 10.0;
    }
    
    public static int toWindUnits(double meters_per_second)
    {
        // Divides by 0.36 and truncates: 10 m/s becomes 27, and fromWindUnits(27) gives 9.72.
        return ((int)(meters_per_second / 0.36));
    }
    
    public static double fromWindUnits(int units)
    {
        return ((double)units) * 0.36;
    }
    
    public static int toSeconds(long millis)
    {
        // Truncates: 1,999 ms becomes 1 second.
        return (int)((double)millis / 1000.0);
    }
    
    public static long fromSeconds(int seconds)
    {
        // Widens to long before multiplying, so 3,000,000 seconds gives 3,000,000,000 ms without
        // int overflow.
        return ((long)seconds) * 1000;
    }
    
    public static int toTenthsPrecise(double value)
    {
        // Gives the same result as toTenths.
        return (int)(10.0d * value);
    }
    
    public static double fromTenthsPrecise(int tenths)
    {
        return ((double)tenths) / 10.0d;
    }
    
    
}
