/*
 * Checked exception that keeps a message and an optional code string in its own fields. getMessage
 * returns that field instead of Throwable's message, and setters can change both values after
 * construction.
 */
package com.welvavex.geo.auth;

public class ServiceException extends Exception {

	private static final long serialVersionUID = -3524991873553703743L;
	
	private String code;
    private String message;
    
    /**
     * Default Constructor
     */
    public ServiceException() {
    	super();
    }
    
    public ServiceException(final String msg) {
    	// Delegates with a null code.
    	this(msg, null, null);
    	
    }
    
    public ServiceException(final String msg, final String code) {
    	this(msg, code, null);
    }

    
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
    
    public ServiceException(final String msg, final String code, final Exception e) {
    
    	// Throwable is built without a message, so msg lives only in the message field, which
    	// getMessage returns.
    	super();
    	
    	this.code = code;
    	this.message = msg;
    }
}
