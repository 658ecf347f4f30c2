package com.welvavex.mobile.android.map.overlay;

import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.x;

/**
 * Marker for a dealer, carrying the dealer id and favorite state
 */
public class DealerMarker extends x {

	/**
	 * The dealer id
	 */
	private int dealerId = 0;
	
	private boolean favorite = false;
	/**
	 * 
	 * @param mDefaultMarker
	 *            Marker icon
	 * @param mapEndPoint
	 *            Marker geopoint
	 * @param dealerId
	 *            The dealer id
	 * @param shouldDraw
	 *            If the marker sholud draw
	 * @param isFavorite
	 *            If the dealer is a favorite
	 */
	public DealerMarker(Drawable mDefaultMarker, GeoPoint mapEndPoint, int dealerId,
			boolean shouldDraw,boolean isFavorite) {
		// The icon goes into the inherited field after the base constructor, which gets an empty
		// title and no snippet or description.
		super("", null, null, mapEndPoint, shouldDraw);
		this.mMarker = mDefaultMarker;
		this.dealerId = dealerId;
		this.favorite = isFavorite;
	}

	/**
	 * Constructor
	 * 
	 * @param aTitle
	 *            The marker title
	 * @param aSnippet
	 *            The marker snipped
	 * @param aSubDescription
	 *            The marker acerage subdescription
	 * @param aMapEndPoint
	 *            The marker geopoint
	 * @param isDraw
	 *            Whether the marker should draw
	 */
	public DealerMarker(String aTitle, String aSnippet, String aSubDescription,
			GeoPoint aMapEndPoint, boolean isDraw,boolean isFavorite) {
		// dealerId stays 0 until setDealerId is called, and no icon is assigned here.
		super(aTitle, aSnippet, aSubDescription, aMapEndPoint, isDraw);
		favorite = isFavorite;
	}

	/** 
	 * Set dealer favorite state
	 * @param isFavorite
	 */
	public void setFavorite(boolean isFavorite) {
		favorite = isFavorite;
	}
	/**
	 * Set the dealer id
	 * 
	 * @param dealerId
	 *            The dealer id
	 */
	public void setDealerId(int dealerId) {
		this.dealerId = dealerId;
	}

	/**
	 * Get the dealers id
	 * 
	 * @return The dealer id
	 */
	public int getDealerId() {
		return dealerId;
	}

	/**
	 * Besides the point list, this drops the icon that the first constructor assigned.
	 */
	public void clearPoints() {
		if (s != null) {
			s.clear();
		}
		mMarker = null;
	}

}
