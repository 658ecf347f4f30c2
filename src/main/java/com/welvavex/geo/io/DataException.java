/*
 * Checked exception wrapping a cause. getMessage and toString both delegate to it, so a null cause
 * makes either throw NullPointerException.
 */
package com.welvavex.geo.io;

public class DataException extends Exception {
	protected Throwable cause;
    public DataException(final Throwable cause) {
    	this.cause = cause;
    }
    
	public String getMessage() {
		return cause.getMessage();
	}
	
	public String toString() {
		return cause.toString();
	}
}
