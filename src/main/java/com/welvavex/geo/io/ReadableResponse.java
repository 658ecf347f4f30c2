package com.welvavex.geo.io;

/**
 * ReadableResponse - interface for reading a response.
 */
public interface ReadableResponse {
    /**
     * Reset the stream. The next read will start at the beginning of the stream.
     */
    public void reset();

    /**
     * Terminate the read before the data has been read.
     */
    public void close();

    /**
     * Return true if there are more bytes to read; false, otherwise.
     *
     * @return true if there are more bytes to read.
     */
    public boolean hasMore();
    

    /**
     * Get the number of available bytes.
     *
     * @return The number of bytes available.
     *
     * @throws ReadException
     *             if there is an IO error.
     */
    public int available() throws ReadException;

    /**
     * Read all of the remaining data from the stream.
     *
     * @return A byte array containing the remaining data
     *
     * @throws ReadException
     *             if there is an IO error.
     * @throws StreamException
     *             if the stream is not open.
     */
    public byte[] readBytes() throws ReadException, StreamException, DataException;
}
