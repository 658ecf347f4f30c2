/*
 * Declares an empty class with no fields or methods.
 */
package com.welvavex.ag.nabu.wrapper;

public class DataStoreMarker {}
