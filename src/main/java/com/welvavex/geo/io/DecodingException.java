package com.welvavex.geo.io;

/**
 * DataException subtype whose getMessage and toString repeat the delegation to the wrapped cause.
 */
public class DecodingException extends DataException {

    public DecodingException(Throwable cause) {
    	super(cause);
    }
	
    public String getMessage() {
		return cause.getMessage();
	}
	
	public String toString() {
		return cause.toString();
	}
}
