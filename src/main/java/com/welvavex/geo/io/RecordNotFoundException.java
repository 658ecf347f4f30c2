package com.welvavex.geo.io;

import com.welvavex.geo.auth.ServiceException;

/**
 * This exception is used to signal that a record was not found.
 */
public class RecordNotFoundException extends ServiceException {

}
