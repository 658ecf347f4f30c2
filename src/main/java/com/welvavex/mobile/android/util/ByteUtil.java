package com.welvavex.mobile.android.util;

/**
 * Reads and writes big-endian 32 bit integers in byte arrays (boundary point buffers).
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * Writes value at offset, most significant byte first.
     *
     * @return the offset just after the written value
     */
    public static int writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
        return offset + 4;
    }

    /**
     * Reads the value written by writeInt at offset.
     */
    public static int readInt(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xff) << 24)
                | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8)
                | (buffer[offset + 3] & 0xff);
    }
}
