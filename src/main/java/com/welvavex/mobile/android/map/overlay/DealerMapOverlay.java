package com.welvavex.mobile.android.map.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.welvavex.dealer.Dealer;
import com.welvavex.dealer.DealerManager;
import com.welvavex.dealer.R;
import com.welvavex.dealer.activity.DealerDetailsActivity;
import com.welvavex.dealer.activity.DealerMapActivity;
import com.welvavex.dealer.map.DealerMapController;
import com.welvavex.dealer.popup.DealerPopup;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.geo.BoundingBox;
import com.welvavex.mobile.android.geo.MapProjection;
import com.welvavex.mobile.geo.GeoBounds;
import com.welvavex.mobile.view.TypefaceLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.t;
import org.osmdroid.views.overlay.x;

/**
 * Shows one marker per dealer, using the favorite icon or the plain icon. When notifyDealers is
 * set, each setDealers call also posts MSG_DEALERS_UPDATED to handler, which then zooms the map.
 */
public class DealerMapOverlay extends ItemOverlayBase<x> {
	private static final int MSG_SEARCH_RESULTS = 1;

	private static final int MSG_DEALERS_UPDATED = 2;

	/**
	 * Delay given to requestDealers when refreshDealers runs with isZoom set, so the request
	 * follows the zoom animation; otherwise the delay is 0.
	 */
	private static final int ZOOM_ANIMATION_MS = 1000;

	private static final int NO_MESSAGE = 0;

	private static final String LOG_TAG = "MapDealerOverlay";

	public static final int MAX_MARKERS = 8;

	public static final int ALIGN_BOTTOM = 1;

	// Marked transient so that these members are not serialized.
	private transient ItemTapListener itemTapListener;

	private transient Point screenPoint = new Point();

	private transient DealerUpdateHandler updateHandler = null;

	private transient DealerMapActivity activity = null;

	private transient DealerMapController mapController = null;

	private transient DealerPopup popup = null;

	private transient Context context = null;

	private transient DealerManager dealerManager = null;

	private boolean notifyDealers = false;
	/**
	 * Dealers near the current position are preferred; the list carried in the message is filtered
	 * and used only when no near dealers are found. The zoom flag is true only for
	 * MSG_SEARCH_RESULTS.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<Dealer> farDealers = (List<Dealer>) msg.obj;
			int msgType = msg.what;

			// fetch nearest dealers from current geopoint
			GeoPoint geoPnt = DealerMapActivity.getCurrentGeoPoint();
			int longitude = geoPnt.getLongitudeE6();
			int latitude = geoPnt.getLatitudeE6();
			Location loc = new Location("current");
			// The point holds integer degrees times one million, so 41533800 becomes 41.5338.
			loc.setLatitude(latitude / 1000000d);
			loc.setLongitude(longitude / 1000000d);
			List<Dealer> nearDealers = dealerManager.getNearestDealers(loc);
			List<Dealer> dealers = (nearDealers != null && nearDealers.size() != 0) ? nearDealers
					: dealerManager.filterDealers(farDealers);

			zoomToDealers(dealers, msgType == MSG_SEARCH_RESULTS);
		}
	};
	private transient String searchQuery = null;
	private transient Drawable markerIcon;
	private transient Drawable favoriteIcon;
	protected transient MapView mapView;

	public DealerMapOverlay(Context context, List<x> aList, Drawable aDefaultMarker,
			t.a_2<x> aMarkerTapListener, boolean aShouldDraw) {
		super(context, aList, aDefaultMarker, aMarkerTapListener, aShouldDraw);
	}

	/**
	 * Only this constructor installs OverlayTapListener, so long presses reach itemTapListener
	 * only for overlays built through it.
	 */
	public DealerMapOverlay(List<x> aList, Drawable aDefaultMarker,
			t.a_2<x> aMarkerTapListener,
			org.osmdroid.ResourceProxy aContextProxy, boolean aShouldDraw) {
		super(aList, aDefaultMarker, aMarkerTapListener, aContextProxy,
				aShouldDraw);
		tapListener = new OverlayTapListener();
	}

	/**
	 * 
	 * @param aContext
	 *            the acitvity context
	 * @param dealers
	 *            a list of dealers to display
	 * @param aMapView
	 *            the map view that this overlay is associated with; can't be
	 *            null
	 * @param aShouldDraw
	 *            whether this overlay should draw
	 * @throws IllegalArgumentException
	 *             if the map view or the controller's activity is null
	 */
	public DealerMapOverlay(Context context, List<Dealer> dealers,
			MapView aMapView, DealerMapController aMapController,boolean isNotify, boolean aShouldDraw) {
		// Start with an empty list so that we don't get a NPE
		this(new ArrayList<x>(), context.getResources()
				.getDrawable(R.drawable.marker_default), null,
				new org.osmdroid.DefaultResourceProxyImpl(context), aShouldDraw);
		// A null map view is rejected here; a null context already fails in the chained call that
		// loads the default marker.
		if (aMapView == null) {
			throw new IllegalArgumentException("mapView should not be null");
		}
		this.context = context;
		// Build marker
		int markerWidth = (int) context.getResources().getDimension(R.dimen.flag_ballon_width);
		int markerHeight = (int) context.getResources().getDimension(R.dimen.flag_ballon_height);
		int textsize = (int) ((context.getResources().getDimension(R.dimen.flag_ballon_text)));
		int favoriteTextSize = (int) ((context.getResources().getDimension(R.dimen.flag_ballon_inner_text)));
		Typeface tf = TypefaceLoader.getTypeface(WelvavexBaseApplication.defaultFont,
				context);
		// The text, size, colour and last int arrays are parallel, one entry per text line: length
		// 1 for the plain icon, 2 for the favorite icon.
		markerIcon = createFlagDrawable(new String[] {context.getString(R.string.dealer_marker)},
				context, markerWidth,
				markerHeight, new int[] {textsize},
				new int[] {context.getResources().getColor(R.color.welvavex_yellow)},
				tf,
				new int[] {0});

		// Build favorite marker
		favoriteIcon = createFlagDrawable(new String[] {context.getString(R.string.dealer_marker), context.getString(R.string.dealer_favorite)},
				context, markerWidth,
				markerHeight, new int[] {textsize, favoriteTextSize},
				new int[] {context.getResources().getColor(R.color.welvavex_yellow), context.getResources().getColor(R.color.welvavex_blue)},
				tf,
				new int[] {0, 2});

		mapView = aMapView;
		// The controller's activity must be a DealerMapActivity, or the cast throws before the
		// null check.
		activity = (DealerMapActivity) aMapController.getActivity();
		if (activity == null) {
			throw new IllegalArgumentException("activity should not be null");
		}
		mapController = aMapController;
		notifyDealers = isNotify;
		// These must be set before setDealers, because with notifyDealers it posts to handler,
		// which reads dealerManager; both icons must also exist by then.
		dealerManager = DealerManager.getInstance(context);
		updateHandler = new DealerUpdateHandler();
		setItemTapListener(new DealerDetailsOpener());
		// set marker with icon on the map
		setDealers(true, dealers);
	}

	/**
	 * Sets or replaces existing dealers. Adds markers at all dealers that are
	 * set
	 * 
	 * @param isZoom
	 *            not used
	 * @param dealers
	 *            new dealers
	 */
	public void setDealers(boolean isZoom, List<Dealer> dealers) {
		// Null or empty input leaves the current markers in place, so this never empties the map;
		// clearDealers does that.
		if (dealers == null || dealers.size() == 0) {
			return;
		}
		mItemList.clear();
		for (Dealer dealer : dealers) {
			GeoPoint geoPoint = new GeoPoint(dealer.getLatitude(),
					dealer.getLongitude());
			DealerMarker currentMarker = new DealerMarker(
					dealer.isFavorite() ? favoriteIcon : markerIcon,
					geoPoint, (int) dealer.getId().longValue(), true,dealer.isFavorite());
			currentMarker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);

			mItemList.add(currentMarker);
		}
		// Called once after the whole list is rebuilt, not per marker.
		populate();

		if (mapView != null) {
			// postInvalidate queues the redraw on the UI thread, whatever thread calls setDealers.
			mapView.postInvalidate();
		}
		if (notifyDealers) {
			Message msg = new Message();
			msg.obj = dealers;
			msg.what = MSG_DEALERS_UPDATED;
			handler.sendMessage(msg);
		}
	}

	/**
	 * remove the marker of the dealer
	 * 
	 * @param dealerId
	 *            id's dealer to remove marker
	 */
	public void removeDealer(long dealerId) {
		// -1 means no dealer, and nothing is removed.
		if (dealerId == -1) {
			return;
		}
		// i follows the iterator's position, so mItemList.remove(i) removes the matching marker. The
		// loop stops at the first match, so one marker per id goes, and the iterator is not
		// advanced after the list changed.
		int i = -1;
		Iterator<x> iterator = mItemList.iterator();
		while (iterator.hasNext()) {
			DealerMarker marker = (DealerMarker) iterator.next();
			i = i + 1;
			if (marker.getDealerId() == dealerId) {
				mItemList.remove(i);
				break;
			}

		}
		if (i != -1) {
			populate();
			if (mapView != null) {
				mapView.postInvalidate();
			}
		}
	}

	/**
	 * 
	 * @param aPosition
	 *            map view coodrinates in geo point
	 * @param dealerId
	 *            id's the dealer of the marker
	 * @param isFavorite
	 *            if the marker is favorite
	 * @param imgAlign
	 *            align of the marker
	 */
	public void addMarker(GeoPoint aPosition, int dealerId, OverlayItem.HotspotPlace imgAlign, boolean isFavorite) {
		// A null position adds nothing and skips the redraw.
		if (aPosition != null) {
			DealerMarker marker = new DealerMarker(isFavorite ? favoriteIcon : markerIcon,
					aPosition, dealerId, true, isFavorite);
			marker.setMarkerHotspot(imgAlign);
			marker.setDealerId(dealerId);
			mItemList.add(marker);
		} else {
			return;
		}
		populate();
		if (mapView != null) {
			mapView.postInvalidate();
		}
	}

	/**
	 * Sets the listener that is notified when a marker is tapped.
	 * 
	 * @param aListener
	 *            the ItemTapListener to register with this object
	 */
	public void setItemTapListener(ItemTapListener aListener) {
		itemTapListener = aListener;
	}

	/**
	 * Finds the marker whose point matches the specified geopoint, if it
	 * exists, and notifies the item tap listener about it
	 * 
	 * @param point
	 *            map view coordinates in geopoint
	 */
	public void selectDealerAt(GeoPoint point) {
		if (point == null) {
			return;
		}
		if (mItemList == null || mItemList.size() <= 0) {
			return;
		}
		Iterator<x> it = mItemList.iterator();
		while (it.hasNext()) {
			DealerMarker marker = (DealerMarker) it.next();
			// Only a point that is equal by equals triggers the popup; the first match wins, and
			// no match does nothing.
			if (point.equals(marker.getPoint())) {
				showMarkerPopup(marker);
				return;
			}
		}
	}

	/**
	 * Notifies the item tap listener with the screen position of the
	 * specified marker
	 */
	private void showMarkerPopup(OverlayItem marker) {
		// itemTapListener must be set, since selectDealerAt calls this without checking it. The
		// reported point is the icon's top-left corner on screen: a projected point of (100,200),
		// a view offset of (0,50) and a 40×60 icon give (80,190).
		org.osmdroid.api.IGeoPoint markerTapPoint = ((DealerMarker) marker).getPoint();
		int dealerId = ((DealerMarker) marker).getDealerId();
		// screenPoint is a shared scratch object that is overwritten on every call.
		mapView.getProjection().toPixels(markerTapPoint, screenPoint);
		int iconWidth = ((DealerMarker) marker).getDrawable().getIntrinsicWidth();
		int iconHeight = ((DealerMarker) marker).getDrawable().getIntrinsicHeight();
		int[] location = new int[2];
		// Adds the view's offset so the coordinates are relative to the screen, not the map view.
		mapView.getLocationOnScreen(location);
		itemTapListener.onItemTap(dealerId,
				(screenPoint.x + location[0]) - iconWidth / 2, (screenPoint.y + location[1]) - iconHeight, marker);
	}

	/**
	 * Remove all the dealers from map
	 */
	public void clearDealers() {

		clearItems();

		if (mItemList != null) {
			Iterator<x> it = mItemList.iterator();
			while (it.hasNext()) {
				DealerMarker marker = (DealerMarker) it.next();
				if (marker != null) {
					marker.clearPoints();
				}
			}
			mItemList.clear();
		}

	}

	/**
	 * Registers this overlay with the mapview so that it will be drawn in
	 * onDraw.
	 * 
	 * @param register
	 *            true to register this overlay; false to unregister.
	 */
	public void setRegistered(boolean register) {
		// The contains check keeps this overlay from being added twice. Removing an overlay that
		// is not registered changes nothing.
		if (register) {
			if (!mapView.getOverlays().contains(this)) {
				mapView.getOverlays().add(this);
			}
		} else {
			mapView.getOverlays().remove(this);
		}
	}

	/**
	 * Search dealers machted with query
	 */
	private void searchDealers() {
		List<Dealer> farDealers = dealerManager.searchDealers(searchQuery);

		// show warning if farDealers are not matched
		if (farDealers == null || farDealers.size() <= 0) {
			int msg = R.string.dealer_search_warning;
			activity.showAlertDialog(
					102, R.string.warning, msg, R.string.Yes,
					R.string.No);
		} else {
			Message msg = new Message();
			msg.what = MSG_SEARCH_RESULTS;
			msg.obj = farDealers;
		}
	}

	/**
	 * Zooms the map to fit the current location and the first of the given
	 * dealers
	 * 
	 * @param dealers
	 *            dealers to zoom to
	 * @param isZoom
	 *            if map should zoom the dealers
	 */
	private void zoomToDealers(List<Dealer> dealers, boolean isZoom) {
		// Bounds cover the current position and only the first dealer; the rest of the list is
		// just counted in the log. top and left end up with the smaller latitude and longitude,
		// bottom and right with the larger.
		GeoPoint geoPoint = DealerMapActivity.getCurrentGeoPoint();
		if (dealers != null && dealers.size() > 0) {
			Dealer dealer = dealers.get(0);
			Log.i(LOG_TAG, "dealer fit to zoom size:" + dealers.size());
			GeoBounds bounds = null;
			// the current geopoint is always part of the bounds
			double top = geoPoint.getLatitudeE6() / 1000000d;
			double bottom = geoPoint.getLatitudeE6() / 1000000d;
			double left = geoPoint.getLongitudeE6() / 1000000d;
			double right = geoPoint.getLongitudeE6() / 1000000d;
			if (dealer.getLatitude() < top) {
				top = dealer.getLatitude();
			}
			if (dealer.getLatitude() > bottom) {
				bottom = dealer.getLatitude();
			}
			if (dealer.getLongitude() < left) {
				left = dealer.getLongitude();
			}
			if (dealer.getLongitude() > right) {
				right = dealer.getLongitude();
			}
			if (bounds == null) {
				bounds = new GeoBounds(bottom, top, right, left);
			}
			// Tracking is switched off before zooming; with auto zoom off the map does not move.
			if (mapController.isAutoZoom()) {
				mapController.setTracking(false, false);
				mapController.zoomToBounds(bounds,
						mapView.getController(), isZoom);
			}
		}
	}

	/**
	 * Before layout the view measures 0×0, so the box is built from the display size and the last
	 * saved center and zoom. Without saved values it uses the given coordinates and zoom 1. The
	 * preference keys must match their writer letter for letter.
	 */
	private BoundingBox currentMapBox(MapView mv, DealerMapActivity activity) {
		GeoPoint upperLeft;
		GeoPoint bottomRight;
		int height = mv.getHeight();
		int width = mv.getWidth();
		// Only both sizes being zero takes this path; a single zero goes through the view's
		// projection.
		if ((width == 0) && (height == 0)) {
			Log.i(LOG_TAG, "Map width,height" + width + "," + height);
			Display display = activity.getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			SharedPreferences preference = PreferenceManager
					.getDefaultSharedPreferences(activity);
			long aCenterX = preference.getLong(
					"dealer_M_CENTER_X", MapProjection
							.longitudeToPixelX(-84.912827));
			long aCenterY = preference.getLong(
					"dealer_M_CENTER_Y", MapProjection
							.latitudeToPixelY(41.5338));
			int zoom = preference.getInt(
					"delaer_ZOOM_LEVEL", 1);

			upperLeft = toGeoPoint(0,0, aCenterX, aCenterY, zoom, width, height,
					mv);
			bottomRight = toGeoPoint(width, height, aCenterX, aCenterY, zoom,
					width, height, mv);

		} else {
			Log.i(LOG_TAG, "Map width,height" + width + "," + height);
			upperLeft = (GeoPoint) mv.getProjection().fromPixels(0, 0);
			bottomRight = (GeoPoint) mv.getProjection().fromPixels(width,
					height);
		}
		BoundingBox currentBox = new BoundingBox(upperLeft.getLongitudeE6(), upperLeft
				.getLatitudeE6(), bottomRight.getLongitudeE6(), bottomRight.getLatitudeE6());
		Log.i(LOG_TAG, "getMapViewBox - Returned box = " + currentBox.toString());
		return currentBox;
	}

	private GeoPoint toGeoPoint(int posX, int posY, long aCenterX,
			long aCenterY, int zoom, int width, int height, MapView mv) {
		Point p = MapProjection.screenToPixel(posX, posY, mv.getMaxZoomLevel()
				- zoom, (int) aCenterX, (int) aCenterY, width, height, 0);
		double latitude = MapProjection.pixelYToLatitude(p.y);
		double longtitude = MapProjection.pixelXToLongitude(p.x);
		return new GeoPoint(latitude, longtitude);
	}

	/**
	 * Refresh dealers in the mapview.
	 * When notifying, dealers are fetched around the current location;
	 * otherwise for the visible map area.
	 */
	public void refreshDealers(boolean isZoom) {
		BoundingBox box = null;
		// In notify mode the request covers a fixed-size box around the current position instead
		// of the visible area.
		if (notifyDealers) {
			GeoPoint geoPnt = DealerMapActivity.getCurrentGeoPoint();
			int longitude = geoPnt.getLongitudeE6();
			box = BoundingBox.around(geoPnt
					.getLatitudeE6(), longitude,
					321868);
		} else {
			box = currentMapBox(mapView, activity);
		}

		// Registered before the request so the result reaches onDealersChanged.
		dealerManager.addListener(updateHandler);

		int delay = isZoom ? ZOOM_ANIMATION_MS : 0;
		dealerManager.requestDealers(activity, box, delay);
	}

	/**
	 * Displays a popup with detailed information about the specified dealer
	 * 
	 * @param dealer
	 *            the dealer for which to show details
	 * @param aMapView_X
	 *            x coordinate of the dealer's position on the map
	 * @param aMapView_Y
	 *            y coordinate of the dealer's position on the map
	 */
	private void showDealerPopup(final Dealer dealer, int aMapView_X,
			int aMapView_Y) {
		// The click handler reads the popup field at click time, and it opens details only while
		// that popup still holds a dealer.
		popup = new DealerPopup(activity,
				dealer, activity);
		popup
				.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Dealer selected = (Dealer) popup
										.getDealer();
								if (selected != null) {
									Intent intent = new Intent(activity,
											DealerDetailsActivity.class);
									intent.putExtra(
											"dealerID",
											dealer.getId());
									activity.startActivity(intent);
								}
							}
						});
		popup.show(mapView, aMapView_X, aMapView_Y);
	}

	public boolean addDealerListener() {
		return dealerManager.addListener(updateHandler);
	}

	public boolean removeDealerListener() {
		return dealerManager.removeListener(updateHandler);
	}

	public void setNotifyDealers(boolean aNotifyDealers) {
		notifyDealers = aNotifyDealers;
	}

	/**
	 * Listener notified when a marker is tapped.
	 */
	public interface ItemTapListener {

		/**
		 * @param index
		 *            the id of the item that was tapped
		 * @param screenX
		 *            x in pixels of the tap, to be used to draw an info window
		 * @param screenY
		 *            y in pixels of the tap, to be used to draw an info window
		 * @param position
		 *            the tapped item
		 */
		public void onItemTap(Object index, int screenX, int screenY, OverlayItem position);
	}

	/**
	 * Inner class implementing a tap listener for the common overlay class.
	 */
	protected class OverlayTapListener implements t.a_2 {

		/**
		 * Four library callbacks are routed to named handlers; only the long press does anything,
		 * and false reports the tap as not handled.
		 */
		@Override
		public boolean a(int aMarkerIndex, Object aMarker) {
			return handleScrollTap(aMarkerIndex, (x) aMarker);
		}

		@Override
		public boolean b(int aMarkerIndex, Object aMarker) {
			return handleDoubleTap(aMarkerIndex, (x) aMarker);
		}

		@Override
		public boolean c(int aMarkerIndex, Object aMarker) {
			return handleSingleTap(aMarkerIndex, (x) aMarker);
		}

		@Override
		public boolean d(int aMarkerIndex, Object aMarker) {
			return handleLongPress(aMarkerIndex, (x) aMarker);
		}

		public boolean handleSingleTap(int aMarkerIndex, x aMarker) {
			return false;
		}

		/**
		 * @param aMarkerIndex
		 *            the index of the marker tapped by the user
		 * @param aMarker
		 *            the marker that was tapped
		 */
		public boolean handleLongPress(int aMarkerIndex, x aMarker) {

			// Without a listener, the long press is left unconsumed.
			if (itemTapListener == null) {
				return false;
			} else {
				showMarkerPopup((OverlayItem) aMarker);
				return true;
			}
		}

		public boolean handleDoubleTap(int aMarkerIndex,
				x aMarker) {
			return false;
		}

		public boolean handleScrollTap(int aMarkerIndex, x aMarker) {
			return false;
		}
	}

	/**
	 * Only onDealersChanged updates the map; onDealersLoaded is ignored.
	 */
	private class DealerUpdateHandler implements
			DealerManager.DealerManagerListener {

		@Override
		public void onDealersLoaded(List<Dealer> list) {

		}

		@Override
		public void onDealersChanged(List<Dealer> dealers) {
			// An empty result in notify mode switches notify off first, then refreshes for the
			// visible map. A second empty result therefore does not trigger another refresh.
			if (dealers == null || dealers.size() == 0) {
				if (notifyDealers) {
					Log.i(LOG_TAG, "on dealers update with empty");
					notifyDealers = false;
					mapController.reset();
					refreshDealers(false);
				}
			} else {
				// Clearing and refilling happen under itemLock, so other holders of the lock never
				// see the list between the two steps.
				synchronized (lock) {
					clearItems();
					setDealers(true, dealers);
				}
			}

		}
	}

	/**
	 * This listener opens the dealer details when a marker is tapped
	 */
	private class DealerDetailsOpener implements ItemTapListener {

		@Override
		public void onItemTap(Object dealerId, int screenX, int screenY,
				OverlayItem theItem) {
			// Open the dealer details activity
			Long id = Long.parseLong(String.valueOf(dealerId));
			Intent intent = new Intent(activity,
					DealerDetailsActivity.class);
			// If the details activity is already in the task, the activities above it are finished
			// and the existing instance gets the intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("dealerID", id);
			activity.startActivityForResult(intent,
					12);
		}
	}
}
