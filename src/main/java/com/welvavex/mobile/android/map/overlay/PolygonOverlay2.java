package com.welvavex.mobile.android.map.overlay;

import java.util.Vector;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.x;

import com.welvavex.geo.CoordinateUtil;

/**
 * A polygonal item on the map with an id and an info window.
 */
public class PolygonOverlay2 extends x {

	private transient long id = -1;

	private transient org.osmdroid.views.overlay.e.a_2 infoWindow;

	private transient boolean visible = true;

	/** Drawn with the highlight paint as well. */
	public transient boolean highlighted = false;

	/**
	 * Constructor for PolygonOverlay2
	 * 
	 * @param title
	 *            the title, which is also parsed as the polygon id
	 * @param aSnippet
	 * @param aSubDescription
	 * @param aPoints
	 * @param aIsClickable
	 * @param anInfoWindow
	 */
	public PolygonOverlay2(String title, String aSnippet, String aSubDescription, Vector<GeoPoint> aPoints, boolean aIsClickable,
			org.osmdroid.views.overlay.e.a_2 anInfoWindow) {
		super(title, aSnippet, aSubDescription, aPoints, aIsClickable);
		this.infoWindow = anInfoWindow;
		// The title must parse as a decimal long; otherwise NumberFormatException is thrown after
		// the base fields and infoWindow are already set.
		id = Long.parseLong(title);
	}

	/**
	 * Returns the area of the polygon
	 */
	public double getArea() {
		// Shoelace sum over the closed ring. The result is signed: reversing the vertex order
		// flips the sign, and fewer than three points give 0.
		int size = s.size();
		double area = 0.00;

		for (int i = 0; i < size; i++) {
			// For the last vertex, j wraps to 0, which closes the ring.
			int j = (i + 1) % size;

			double xi = s.get(i).getLatitudeE6() / 1E6;
			double yi = s.get(i).getLongitudeE6() / 1E6;
			double xj = s.get(j).getLatitudeE6() / 1E6;
			double yj = s.get(j).getLongitudeE6() / 1E6;

			xj = CoordinateUtil.convertLatitude(xj);
			xi = CoordinateUtil.convertLatitude(xi);
			yi = CoordinateUtil.convertLongitude(yi);
			yj = CoordinateUtil.convertLongitude(yj);

			area += (yi * xj) - (yj * xi);
		}

		return area / 2.0;
	}

	/**
	 * Returns the centroid of the polygon
	 * 
	 * @return the centroid
	 */
	public GeoPoint getCentroid() {
		// Uses the signed area, so the sign of the sums and the sign of the area cancel whatever
		// the vertex order.
		double cx = 0;
		double cy = 0;
		int size = s.size();
		double a = getArea();
		GeoPoint pt = new GeoPoint(0, 0);

		for (int i = 0; i < size; i++) {
			int j = (i + 1) % size;

			double lat1 = s.get(i).getLatitudeE6() / 1E6;
			double lon1 = s.get(i).getLongitudeE6() / 1E6;
			double lat2 = s.get(j).getLatitudeE6() / 1E6;
			double lon2 = s.get(j).getLongitudeE6() / 1E6;
			lat2 = CoordinateUtil.convertLatitude(lat2);
			lat1 = CoordinateUtil.convertLatitude(lat1);
			lon1 = CoordinateUtil.convertLongitude(lon1);
			lon2 = CoordinateUtil.convertLongitude(lon2);

			double x0 = lon1;
			double x1 = lon2;
			double y0 = lat1;
			double y1 = lat2;

			double f = (x0 * y1) - (x1 * y0);
			cx += (x0 + x1) * f;
			cy += (y0 + y1) * f;
		}

		double f = 1. / (6 * a);
		cx *= f;
		cy *= f;

		double aLon = CoordinateUtil.convertLongitude((long) cx);
		double aLat = CoordinateUtil.convertLatitude((long) cy);

		pt.setLongitudeE6((int) (long) (aLon * 1E6));
		pt.setLatitudeE6((int) (long) (aLat * 1E6));

		return pt;
	}

	/**
	 * set the polygon info window
	 * 
	 * @param anInfoWindow
	 */
	public void setInfoWindow(org.osmdroid.views.overlay.e.a_2 anInfoWindow) {
		this.infoWindow = anInfoWindow;
	}

	/**
	 * get the polygon info window
	 */
	public org.osmdroid.views.overlay.e.a_2 getInfoWindow() {
		return infoWindow;
	}

	/**
	 * get the id for the polygon
	 */
	public long getId() {
		return id;
	}

	/**
	 * Afterwards the polygon has no vertices, and getArea returns 0.
	 */
	public void clearPoints() {
		if (s != null) {
			s.clear();
		}
		mMarker = null;
	}

	/**
	 * Replaces the vertices.
	 */
	public void setPoints(Vector<GeoPoint> points) {
		s = points;
	}

	/**
	 * Adds a vertex.
	 */
	public void setPoint(GeoPoint point) {
		if (s == null) {
			s = new Vector<GeoPoint>();
		}
		s.add(point);
	}

	/**
	 * @return the first vertex, where the polygon is anchored on screen
	 */
	public GeoPoint getPosition() {
		return (s != null && s.size() > 0) ? s.get(0) : getPoint();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}
