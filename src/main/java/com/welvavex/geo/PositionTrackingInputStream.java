/*
 * A ByteArrayInputStream that exposes its protected read offset, so readers can measure how many
 * bytes they have consumed.
 */
package com.welvavex.geo;

import java.io.ByteArrayInputStream;

public class PositionTrackingInputStream extends ByteArrayInputStream
{

    public PositionTrackingInputStream(byte[] data)
    {
        super(data);
    }

    public int getPosition()
    {
        return pos;
    }
    
}
