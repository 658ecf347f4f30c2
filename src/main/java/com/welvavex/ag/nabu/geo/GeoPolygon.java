package com.welvavex.ag.nabu.geo;

/**
 * Reference corner of a polygon's grid, in the same projected map coordinates as
 * {@link BoundaryPoint}.
 */
public class GeoPolygon {

	public int x;
	public int y;
}
