/*
 * Turns a boundary service response into Boundary entities. parseBoundaries checks the result code
 * and records the paging state. It then passes each list entry through toFieldBoundaries and
 * toBoundaryList, which split the geometry into point lists. toBoundary turns each point list into
 * one Boundary carrying a bounding box, an area and a packed byte array of its points. The paging
 * state is kept on the instance, so getBookmark and hasMoreData reflect earlier parseBoundaries
 * calls. checkResponse returns whether a single response's result code is Success.
 */
package com.welvavex.ag.nabu.boundary;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.util.measure.AreaCalculator;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.nabu.geo.BoundaryPoint;
import com.welvavex.ag.nabu.entity.Boundary;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.geo.CoordinateUtil;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.android.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.osmdroid.util.GeoPoint;

/**
 * This is the field boundary service parser class
 */
public class FieldBoundaryParser extends BaseParser {

    // info
    public static final String FARM_ID = "farmID";
    public static final String CLIENT_ID = "clientID";
    public static final String NAME = "name";
    public static final String AREA = "area";
    public static final String BOUNDARY_UTC = "boundaryUTC";

    /**
     * Keys of the paging block: continuation holds hasMoreData and, when that is true, the
     * bookmark to send with the next request.
     */
    private static final String CONTINUATION = "continuation";
    private static final String BOOKMARK = "bookmark";
    private static final String HAS_MORE_DATA = "hasMoreData";
    private static final String BOUNDARY_LIST = "boundaryList";

    // server id
    private static final String FIELD_ID = "fieldID";
    private static final String ID = "iD";

    // coordinates
    private static final String TYPE = "type";
    private static final String MULTI_POLYGON = "MultiPolygon";
    private static final String COORDINATES = "coordinates";
    private static final String COLLECTED_UTC = "collectedUTC";

    /**
     * Paging state shared by parseBoundaries, getBookmark and hasMoreData; it is never reset, so
     * it carries over from one parse to the next on the same instance.
     */
    private transient boolean moreDataFlag = false;
    private transient String bookmark = null;

    private static final String BOUNDARY = "boundary";
    private static final String LOG_TAG = "ACDC";

    /**
     * Default constructor
     */
    public FieldBoundaryParser() {
    }

    /**
     * Parse the service response and add the boundaries found in it to the given list.
     *
     * @param response boundary JSON string
     * @return true if the result code of the response is Success
     */
    public boolean parseBoundaries(String response, Context context,
                                   String deviceId, List<Boundary> boundaries) {

        // Stays false for a null or empty response, a non-Success result code, or a JSONException
        // thrown before the result code is read.
        boolean noErr = false;

        if (response != null && response.length() != 0) {
            try {

                JsonObjectWrapper jObject = new JsonObjectWrapper(response);
                String status = jObject.getString("resultCode");
                if (status != null) {
                    noErr = status.equals("Success");
                } else {
                    noErr = false;
                }

                // continuation fields.
                if (noErr) {
                    // When the continuation object is absent, moreDataFlag and bookmark keep the
                    // values of an earlier parse.
                    JsonObjectWrapper continuationObj = jObject.getObject(CONTINUATION);
                    if (continuationObj != null) {
                        moreDataFlag = continuationObj.getBoolean(HAS_MORE_DATA);
                        if (moreDataFlag) {
                            // The bookmark is only replaced when more data is flagged, so after a
                            // last page it still holds the previous page's value.
                            bookmark = continuationObj.getString(BOOKMARK);
                        }
                    }

                    JsonArrayWrapper boundaryArray = jObject.getArray(BOUNDARY_LIST);

                    DataManager dataMgr = DataManager.getInstance(context);
                    // Overwritten for each array entry; only non-null results are appended to the
                    // caller's list, which is never cleared here.
                    List<Boundary> fieldBoundaries = new ArrayList<Boundary>(1);
                    if (boundaryArray != null) {
                        JsonObjectWrapper boundaryObj = null;
                        int numObjs = boundaryArray.length();
                        for (int objX = 0; objX < numObjs; objX++) {
                            boundaryObj = boundaryArray.getObject(objX);
                            // One list entry can yield several boundaries, one per polygon in its
                            // geometry, all sharing this entry's field id and collected time.
                            fieldBoundaries = toFieldBoundaries(dataMgr, deviceId, boundaryObj.getString(FIELD_ID),
                                    boundaryObj.getString(COLLECTED_UTC), boundaryObj.getObject(BOUNDARY));
                            if (fieldBoundaries != null) {
                                boundaries.addAll(fieldBoundaries);
                            }
                        }
                    }
                } else {
                    return noErr;
                }
            } catch (JSONException e) {
                // A failure part way through the list leaves noErr true, and the boundaries added
                // before the failure stay in the caller's list.
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }
        return noErr;
    }

    /**
     * Process boundary JSON object found in the service response to create boundaries.
     *
     * @param boundary JSON object return by Nabu web service
     * @return boundaries created from the boundary data found in the web service response
     */
    public List<Boundary> toFieldBoundaries(DataManager dataMgr, String deviceId, String field_id, String collected_utc, JsonObjectWrapper boundary) {
        if (boundary != null) {
            // A null or blank field id becomes -1, and the field lookup in toBoundary then uses -1
            // as the id.
            Long i_id = Long.valueOf(-1);
            if (field_id != null && field_id.trim().length() != 0) {
                i_id = Long.parseLong(field_id);
            }
            return toBoundaryList(boundary, collected_utc, i_id, dataMgr, deviceId);
        } else {
            return null;
        }
    }


    /**
     * Creates one boundary for each polygon of the coordinates array.
     */
    private List<Boundary> toBoundaryList(JsonObjectWrapper fieldBoundary, String collected_utc, Long i_id,
                                          DataManager dataMgr, String deviceId) {
        List<Boundary> boundaries = null;
        if (fieldBoundary != null) {
            try {
                // The type decides how deep each coordinates element nests; for MultiPolygon each
                // element holds rings, otherwise each element is taken directly as a point list.
                JsonArrayWrapper arrayCoordinates = fieldBoundary.getArray(COORDINATES);
                String boundaryType = fieldBoundary.getString(TYPE);
                if (arrayCoordinates != null && arrayCoordinates.length() != 0) {
                    boundaries = new ArrayList<Boundary>();
                    Boundary boundary = null;
                    JsonArrayWrapper arrayPt = null;

                    for (int ctr = 0; ctr < arrayCoordinates.length(); ctr++) {
                        // Each element is re-parsed from its string form into a fresh wrapper.
                        JsonArrayWrapper arrayCoord = new JsonArrayWrapper(arrayCoordinates.getString(ctr));
                        if (arrayCoord != null) {
                            if (boundaryType.equals(MULTI_POLYGON)) {
                                // Only the first ring (index 0) of each MultiPolygon polygon is
                                // used; any further rings in that polygon are ignored.
                                JsonArrayWrapper jArray = new JsonArrayWrapper(arrayCoord.getString(0));
                                arrayPt = jArray;
                            } else {
                                arrayPt = arrayCoord;
                            }
                        }

                        // A null result, for example from a point list with fewer than two
                        // entries, is skipped, so the list can be shorter than the coordinates
                        // array.
                        boundary = toBoundary(arrayPt, collected_utc, i_id, dataMgr, deviceId);
                        if (boundary != null) {
                            boundaries.add(boundary);
                        }
                    }
                }

            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }
        return boundaries;
    }

    /*
     * Builds a polygon boundary from an array of coordinate points.
     */
    private Boundary toBoundary(JsonArrayWrapper arrayPt, String collected_utc, Long i_id, DataManager dataMgr, String deviceId) {
        if (arrayPt != null) {
            Boundary b = null;
            try {
                String sLon = null;
                // Every point is read as text and split on commas; points that split into fewer
                // than three parts are dropped without a log entry.
                int numPt = arrayPt.length();
                ArrayList<BoundaryPoint> nxPoints = new ArrayList<BoundaryPoint>(
                        numPt);

                double dLat, dLon;
                double minLat = 0.0;
                boolean firstCheck = true;
                double maxLat = 0.0;
                double minLon = 0.0;
                double maxLon = 0.0;
                double boundaryArea = 0.0;

                // For fewer than two points b stays null, so the caller skips this polygon.
                if (numPt < 2) {
                    // fewer than 2 points cannot describe a boundary, so skip it
                    Log.e(LOG_TAG, "Boudary data coordinate size :" + numPt);
                } else {
                    Vector<GeoPoint> points = new Vector<GeoPoint>(numPt);
                    for (int j = 0; j < numPt; j++) {
                        sLon = arrayPt.get(j).toString();
                        String xy[] = sLon.split(",");
                        if (xy != null && xy.length > 2) {
                            dLat = Double.parseDouble(xy[1]);
                            // The first part keeps its leading character, so it is cut off: the
                            // text [7.1,50.2,0] splits into [7.1, 50.2 and 0], giving longitude
                            // 7.1 and latitude 50.2.
                            dLon = Double.parseDouble(xy[0].substring(1));

                            // The first valid point seeds all four extremes, so the box needs no
                            // sentinel values and fits only the valid points.
                            if (firstCheck) {
                                firstCheck = false;
                                minLat = dLat;
                                minLon = dLon;
                                maxLat = dLat;
                                maxLon = dLon;
                            } else {
                                if (dLat < minLat) {
                                    minLat = dLat;
                                }
                                if (dLat > maxLat) {
                                    maxLat = dLat;
                                }
                                if (dLon < minLon) {
                                    minLon = dLon;
                                }
                                if (dLon > maxLon) {
                                    maxLon = dLon;
                                }
                            }

                            BoundaryPoint bp = new BoundaryPoint();
                            // The projected coordinates are truncated to int and feed only
                            // AreaCalculator, not the stored point bytes.
                            bp.x = (int)CoordinateUtil.longitudeToX(dLon);
                            bp.y = (int)CoordinateUtil.latitudeToY(dLat);
                            bp.type = 1;
                            nxPoints.add(bp);

                            GeoPoint gp = new GeoPoint(dLat, dLon);
                            points.add(gp);
                        }
                    }

                    // The size is based on the number of valid points. With 5 valid
                    // points: 4 + 5 * 8 = 44 bytes. The header holds the number of valid points.
                    int size = 8 * points.size() + 4; //4 for the number of points, and 8 byte for each lon and lat point
                    // Sized from the count of kept points, not numPt, so skipped points take no
                    // space.
                    byte[] bPoints = new byte[size];
                    int byteCount = 0;
                    // Each write starts at the offset returned by the previous write, giving a
                    // count followed by latitude then longitude pairs in microdegrees.
                    byteCount = ByteUtil.writeInt(bPoints, byteCount, points.size());
                    for (GeoPoint gp : points) {
                        byteCount = ByteUtil.writeInt(bPoints, byteCount, gp.getLatitudeE6());
                        byteCount = ByteUtil.writeInt(bPoints, byteCount, gp.getLongitudeE6());
                    }

                    b = new Boundary();
                    b.setType("Polygon");
                    // coordinate system
                    b.setCoordinateSystem(3);
                    // bounding box
                    b.setMinLongitude((int) (minLon * 1E06));
                    // Degrees are scaled to microdegrees and truncated toward zero: 50.2345678
                    // becomes 50234567.
                    b.setMaxLatitude((int) (maxLat * 1E06));
                    b.setMaxLongitude((int) (maxLon * 1E06));
                    b.setMinLatitude((int) (minLat * 1E06));

                    // The absolute value of the local shoelace area is computed here, while the
                    // area stored on the boundary comes from AreaCalculator on nxPoints.
                    boundaryArea = computeArea(points);
                    if (boundaryArea < 0) {
                        boundaryArea = -boundaryArea;
                    }

                    b.setArea(AreaCalculator.computeArea(nxPoints));

                    if (collected_utc != null) {
                        b.setCollectedDate(AndroidUtils.parseDate(collected_utc));
                    }

                    // set fields id
                    Field field = dataMgr.getField(i_id.longValue(), deviceId);
                    // The boundary keeps the parsed field id even when the field lookup for that
                    // id returns no match.
                    b.setFieldId(i_id);
                    b.setField(field);
                    b.setPoints(bPoints);

                    b.setDeviceId(deviceId);
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
            // Returns null when a JSONException occurs before the boundary is built.
            return b;
        }
        return null;
    }

    /**
     * Computes the signed area of the polygon with the formula of the area of
     * a plane polygon, applied to the projected coordinates of its points.
     *
     * @param geoPoints polygon points
     * @return signed area, negative when the points run in the other direction
     */
    public double computeArea(Vector<GeoPoint> geoPoints) {
        double sum = 0;
        double area = 0.0;
        // A null or empty vector gives an area of 0.
        if (geoPoints != null && geoPoints.size() != 0) {
            int endCount = geoPoints.size() - 1;
            int degreeconv = 1000000;
            for (int count = 0; count <= endCount; ++count) {
                // The modulo wraps the last point back to the first: with 4 points, index 3 pairs
                // with index 0, closing the polygon.
                GeoPoint nextPoint = geoPoints.get((count + 1) % (endCount + 1));
                // Microdegrees are turned back into degrees before projection, so 50234567 becomes
                // 50.234567.
                double leftLatitude = (geoPoints.get(count).getLatitudeE6()) / (double) degreeconv;
                double leftLongitude = (geoPoints.get(count).getLongitudeE6()) / (double) degreeconv;
                double nextLatitude = (nextPoint.getLatitudeE6()) / (double) degreeconv;
                double nextLongitude = (nextPoint.getLongitudeE6()) / (double) degreeconv;

                double nextLatitudeInRadian = CoordinateUtil
                        .latitudeToY(nextLatitude);
                double leftLatitudeInRadian = CoordinateUtil
                        .latitudeToY(leftLatitude);

                double leftLongitudeInRadian = CoordinateUtil
                        .longitudeToX(leftLongitude);
                double nextLongitudeInRadian = CoordinateUtil
                        .longitudeToX(nextLongitude);

                // Shoelace term x_i * y_next - x_next * y_i; the sum over all edges is twice the
                // signed area.
                sum = sum + (leftLongitudeInRadian * nextLatitudeInRadian)
                        - (nextLongitudeInRadian * leftLatitudeInRadian);

            }

            area = sum / 2;
        }

        return area;
    }

    /*
     * Checks the result code of a single boundary response.
     */
    public boolean checkResponse(String response, Context context,
                                 String deviceId) {
        // The return value depends only on the result code; the ID and boundary lookups below do
        // not change it.
        boolean noErr = false;
        if (response != null && response.length() != 0) {
            try {
                JsonObjectWrapper jObject = new JsonObjectWrapper(response);
                String status = jObject.getString("resultCode");
                if (status != null) {
                    noErr = status.equals("Success");
                }

                // If this lookup throws, the exception is logged and the result code already read
                // is still returned.
                jObject.getLong(ID);

                if (noErr) {
                    jObject.getObject(BOUNDARY);
                }

            } catch (JSONException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }
        return noErr;
    }

    /**
     * Bookmark from the last page that reported more data; null until one has been seen.
     */
    public String getBookmark() {
        return bookmark;
    }

    /**
     * Reflects the last continuation object seen by parseBoundaries; false before any has been
     * parsed.
     */
    public boolean hasMoreData() {
        return moreDataFlag;
    }
}
