package com.welvavex.ag.nabu.geo;

/**
 * A vertex of a field boundary in projected map coordinates (see geo.CoordinateUtil), with a
 * point type code.
 */
public class BoundaryPoint {

	public int x;
	public int y;
	public int type;

	public BoundaryPoint() {
	}
}
