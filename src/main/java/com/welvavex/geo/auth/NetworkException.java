package com.welvavex.geo.auth;

/**
 * The request did not reach the service or got no usable answer (no response, or an HTTP error
 * without the service's exception header).
 */
public class NetworkException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public NetworkException(String message) {
		super(message);
	}
}
