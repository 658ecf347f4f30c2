package com.welvavex.geo.auth;

 /**
  * Exception used to represent a service error.
  */
public class ServiceFailureException extends ServiceException {

	private static final long serialVersionUID = 4811059769692046911L;

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            Message associated with exception.
	 */
	public ServiceFailureException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param code
	 *            Error type.
	 * @param message
	 *            Message associated with exception.
	 */
	public ServiceFailureException(String message, String code) {
		// Argument order is message first, then code.
		super(message, code);
	}

}
