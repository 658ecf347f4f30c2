package com.welvavex.geo.auth;

/**
 * The service answered with an error of its own.
 */
public class ServerException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public ServerException(String message, String code) {
		super(message, code);
	}
}
