/*
 * A DataInputStream over a PositionTrackingInputStream that adds record framing. A record starts
 * with a 4-byte length and a 4-byte presence mask; callers ask hasField before each field in a
 * fixed order, and endRecord skips whatever the reader left unread. It can also peek one byte and
 * skip one tagged field.
 */
package com.welvavex.geo;

import com.welvavex.services.geo.client.io.PresenceMask;

import java.io.DataInputStream;
import java.io.IOException;

public class TypedDataInput extends DataInputStream
{
    private PositionTrackingInputStream source;
    
    private int recordStart;
    private int recordLength;
    private PresenceMask flags;

    public TypedDataInput(PositionTrackingInputStream is)
    {
        super(is);
        source = is;
    }
    
    public int peekByte() throws IOException
    {
        // mark and reset pass through to the byte-array stream, so the peeked byte is read again
        // next time.
        mark(1);
        int value = read();
        reset();
        return value;
    }
    
    public void beginRecord() throws IOException
    {
        recordLength = readInt();
        // recordStart is taken after the length, so the length covers the mask and the fields.
        // Example: with a length of 20, a reader that consumes the mask and one double has read 12
        // bytes, so endRecord skips 8.
        recordStart = source.getPosition();
        flags = new PresenceMask(readInt());
    }
    
    public void endRecord() throws IOException
    {
        int fieldLength = source.getPosition() - recordStart;
        if (fieldLength < recordLength) skipBytes(recordLength - fieldLength);
    }
    
    /**
     * beginRecord must come first, because flags is null until then.
     */
    public boolean hasField()
    {
        return flags.hasNextField();
    }
    
    public void skipField() throws IOException
    {
        read();
        int length = readInt();
        skipBytes(length);
    }

}
