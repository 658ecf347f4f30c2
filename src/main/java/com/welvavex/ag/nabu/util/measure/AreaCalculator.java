package com.welvavex.ag.nabu.util.measure;

import com.welvavex.ag.nabu.geo.BoundaryPoint;
import com.welvavex.ag.nabu.geo.GeoPolygon;
import com.welvavex.mobile.android.geo.MapProjection;

import java.util.ArrayList;
import java.util.List;

public class AreaCalculator {
	/**
	 * Mean earth radius in metres. computeArea scales the unit-sphere excess by its square, so an
	 * excess of 1e-9 gives about 40590 m².
	 */
	protected final static double EARTH_RADIUS = 6371000;

	/* WGS84 ellipsoid constants */
	/** 6378137, in metres */
	private static final double WGS84_a = 6378137.0;
	
	private static final double FLATTENING = 0.0033528106647474805;
	private static final double e2 = 0.0066943799901413165;
	
	/**
	 * pi / 180. This is the same factor toRadians applies.
	 */
	private static final double DEG_TO_RAD = 0.017453292519943295;

	public double computeOverlapArea(ArrayList<BoundaryPoint> sortedPoints, GeoPolygon gridMap) {
		double res = 0.0d;
		BoundaryPoint last = sortedPoints.get(0);
		for(BoundaryPoint bp : sortedPoints) {
			res +=  MapProjection.distance(last.x, last.y, gridMap.x, last.y) * MapProjection.distance(bp.x, bp.y, bp.x, gridMap.y)
					- MapProjection.distance(bp.x, bp.y, gridMap.x, bp.y) * MapProjection.distance(last.x, last.y, last.x, gridMap.y);
			last = bp;
		}
		return Math.abs(res / 2);
				
	}

	/**
	 * Computes the spherical area of a given polygon in square meters by
	 * summing the signed areas of the triangles fanned out from its first point.
	 */
	public static double computeArea(List<BoundaryPoint> points) {
		double excess = 0;

		// Fewer than three points enclose no area. An empty list also returns 0 without reading
		// any point.
		if (points.size() <= 2) {
			return 0;
		}

		// Fan triangulation from point 0: n points give n - 2 triangles (0, i, i+1). Signed areas
		// let concave parts cancel. A repeated closing point only adds a degenerate triangle with
		// zero area.
		for (int i = 1; i < (points.size() - 1); i++) {
			BoundaryPoint a = points.get(0);
			BoundaryPoint b = points.get(i);
			BoundaryPoint c = points.get(i+1);

			excess += sphericalTriangleArea(a, b, c, true);
		}

		// The absolute value makes the result independent of winding direction.
		double area = Math.abs(Math.pow(EARTH_RADIUS, 2) * excess);

		return area;
	}

	/**
	 * @param a Point a
	 * @param b Point b
	 * 
	 * @return angular distance between a and b, in radians
	 */
	private static double angularDistance(final BoundaryPoint a, final BoundaryPoint b) {
		double dEast = (MapProjection.xToLongitude(a.x) - MapProjection.xToLongitude(b.x));
		double dNorth = (MapProjection.yToLatitude(a.y) - MapProjection.yToLatitude(b.y));

		double sinDnorth2 = Math.pow(Math.sin(toRadians(dNorth) / 2), 2);
		double sinDeast2 = Math.pow(Math.sin(toRadians(dEast) / 2), 2);

		double cosANorth = Math.cos(toRadians(MapProjection.yToLatitude(a.y)));
		double cosBNorth = Math.cos(toRadians(MapProjection.yToLatitude(b.y)));

		double innerSqrt = Math.sqrt(sinDnorth2 + (cosANorth * cosBNorth * sinDeast2));

		// Clamping stops rounding just above 1 from making asin return NaN.
		double angularDistance = 2.0 * Math.asin(Math.min(1, innerSqrt));

		return angularDistance;
	}

	/**
	 * returns the angle in radians equal to the degrees passed in.
	 * 
	 * @param degrees angle in degrees
	 * 
	 * @return angle in radians.
	 */
	private static double toRadians(final double degrees) {
		return degrees * 0.017453292519943295;
	}

	/**
	 * returns the area of a spherical triangle on the unit sphere, defined by
	 * three points on the surface of the earth (L'Huilier's theorem,
	 * http://mathworld.wolfram.com/LHuiliersTheorem.html)
	 * 
	 * @param a Endpoint 1
	 * @param b Endpoint 2
	 * @param c Endpoint 3
	 * @param signed
	 *            Tell whether area is signed or not
	 * 
	 * @return area of the triangle, signed by orientation if requested.
	 */
	private static double sphericalTriangleArea(final BoundaryPoint a,
			final BoundaryPoint b, final BoundaryPoint c,
			final boolean signed) {
		// Repeating a at the end lets side 2 run from c back to a.
		BoundaryPoint[] pointArray = { a, b, c, a };
		double[] angularDist = new double[3];
		double total = 0;
	
		for (int side = 0; side < (3); side++) {
			angularDist[side] = angularDistance(pointArray[side],
					pointArray[side + 1]);
			total += angularDist[side];
		}
	
		double term;
		term = total / 2;
		double product;
		// L'Huilier: tan(E/4) = sqrt(tan(s/2)·tan((s-a)/2)·tan((s-b)/2)·tan((s-c)/2)), where s is
		// half the perimeter.
		product = Math.tan(term / 2);
		for (int side = 0; side < (3); side++) {
			product *= Math.tan((term - angularDist[side]) / 2);
		}
		// The absolute value keeps sqrt from returning NaN when rounding makes the product
		// slightly negative for near-degenerate triangles.
		product = Math.sqrt(Math.abs(product));
		product = Math.atan(product);
		product *= 4.0;
	
		if (signed) {
			double[][] vector = new double[3][3];
			for (int point = 0; point < (3); point++) {
				vector[point] = new double[3];
				double lng = toRadians(MapProjection.xToLongitude(pointArray[point].x));
				double lat = toRadians(MapProjection.yToLatitude(pointArray[point].y));
				vector[point][0] = Math.cos(lng) * Math.cos(lat);
				vector[point][1] = Math.cos(lng) * Math.sin(lat);
				vector[point][2] = Math.sin(lng);
			}
	
			double determinant = vector[0][0] * vector[1][1] * vector[2][2]
					+ vector[1][0] * vector[2][1] * vector[0][2]
					+ vector[2][0] * vector[0][1] * vector[1][2]
					- vector[0][0] * vector[2][1] * vector[1][2]
					- vector[1][0] * vector[0][1] * vector[2][2]
					- vector[2][0] * vector[1][1] * vector[0][2];
	
			// A zero determinant counts as negative orientation.
			double orientation = determinant > 0 ? 1 : -1;
	
			product *= orientation;
		}
	
		return product;
	}
}
