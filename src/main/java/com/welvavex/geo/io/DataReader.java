package com.welvavex.geo.io;

/**
 * Reads Java primitive data types from a binary data source.
 */

public interface DataReader {
	/**
	 * readShort is declared to return int.
	 */
	public int readInt() throws StreamException;
	public int readShort() throws StreamException;
	public long readLong() throws StreamException;
	/**
	 * readDouble may also fail with DataException, unlike the other primitive readers.
	 */
	public double readDouble() throws StreamException, DataException;
	public String readUTF() throws StreamException;
	/**
	 * Besides StreamException, this can fail with ReadException or DataException.
	 */
	public byte[] readByteArray(final int length) throws StreamException, ReadException, DataException;
	
	/**
     * Read bytes from the source. The size of the input buffer determines the maximum number of bytes read.
     * The actual number of bytes read may be less than this maximum.
     *
     * @param inputBuffer
     *            The buffer in which the read operation stores the bytes.
     * @param offset
     *            The offset into the input buffer of the byte that is the
     *            destination of the first byte read.
     * @param length
     *            The requested number of bytes to be read.
     *
     * @return The actual number of bytes read.
     *
     * @throws DataException
     *             if an I/O error occurs.
     * @throws StreamException
     *             if the stream has not been opened.
     */
	public int read(byte[] inputBuffer, int offset, int length) throws StreamException, DataException, EncodingException;
	
	/**
     * Make the unread bytes of the read message available to be read by the calling code.
     *
     * @param preserveExisting
     *            if set to true, keeps the message content around for additional
     *            calls to readXXX() methods. If set to false, destroys old message.
     *
     * @return A ReadableResponse representing the message.
     *
     * @throws StreamException
     *             if the stream is not open.
     */
	public ReadableResponse openSubstream(boolean preserveExisting) throws StreamException;
	
	/**
     * Commit any data that has been cached.
     *
     * @throws StreamException
     *             If the stream is not open.
     * @throws DataException
     *             If there is an I/O Error flushing the stream.
     */
    public void flush() throws StreamException, DataException;

    /**
     * Skip the specified number of bytes.
     *
     * @param n
     *            the number of bytes to skip.
     * @throws StreamException
     *             if the stream has not been opened or is closed already.
     * @throws ReadException
     *             if an I/O error occurs reading from the stream.
     */
    public void skip(int n) throws StreamException, ReadException, DataException;
	
	/**
     * Read bytes from the source and save them into a byte-based tagged array.
     *
     * @param tag
     *            The tag for the array.
     * @param inputBuffer
     *            The buffer in which the read operation stores the bytes.
     * @param offset
     *            The offset into the input buffer of the byte that is the
     *            destination of the first byte read.
     * @param length
     *            The requested number of bytes to be read.
     *
     * @throws ReadException
     *             if an I/O error occurs.
     * @throws StreamException
     *             if the stream has not been opened or has been closed already.
     * @throws EncodingException
     *             if the value cannot be saved to the stream.
     */
	public void writeBytes(int tag, byte[] inputBuffer, int offset, int length) throws StreamException, ReadException, DataException, EncodingException;
	
	/**
     * Indicate how many bytes are remaining to be consumed.
     *
     * @return The number of bytes available.
     *
     * @throws StreamException
     *             if the stream has not been opened.
     */
    public int available() throws StreamException;
}
