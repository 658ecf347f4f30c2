/*
 * A ServiceException subtype with no members, told apart only by its class.
 */
package com.welvavex.geo.auth;

public class ExpiredAuthTokenException extends ServiceException {
}
