/*
 * Keeps a static table from exception names to exception classes, filled once when the class
 * loads. createException turns a name and a message into a ServiceException whose code is that
 * name.
 */
package com.welvavex.geo.auth;

import com.b.a.a.a.l;
import com.welvavex.geo.io.RecordNotFoundException;

import java.util.Hashtable;

import org.apache.http.auth.InvalidCredentialsException;

/**
 * Maps service exception names to exception classes and creates
 * service exceptions from a name and a message.
 */
public class AuthExceptionFactory {

	/**
	 * Raw Hashtable keyed by exception name, with Class objects as values; it is written only in
	 * the static block below.
	 */
	private static Hashtable exceptionClasses;
	
	static {
		exceptionClasses = new Hashtable();
		exceptionClasses.put("ExpiredAuthTokenException", ExpiredAuthTokenException.class);
		exceptionClasses.put("InvalidAuthTokenException", InvalidAuthTokenException.class);
		exceptionClasses.put("InvalidCredentialsException", InvalidCredentialsException.class);
		exceptionClasses.put("RecordNotFoundException", RecordNotFoundException.class);
		exceptionClasses.put("RequestException", l.class);
	}
		
    public static ServiceException createException(final String exName, final String msg) {
    	
    	ServiceException ex;
    	
    	try {
    		Class clazz = (Class)exceptionClasses.get(exName);
    		// Whatever the lookup finds, the result is a ServiceException with msg as its message
    		// and exName as its code.
    		ex = new ServiceException(msg, exName);
    	} catch (Throwable ec) {
    		// Reached when exName is null, because Hashtable.get throws NullPointerException on a
    		// null key; the result is built the same way.
    		ex = new ServiceException(msg, exName);
    	}
    	return ex;
    }
}
