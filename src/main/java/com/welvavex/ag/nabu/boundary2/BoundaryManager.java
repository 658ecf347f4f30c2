/*
 * Keeps the device's field boundaries available to map and field-detection screens through one
 * shared instance. scheduleFetch debounces map-area requests on the main looper, then a worker
 * thread reads boundaries from the DAO, keeps those whose bounding box meets the area, and passes
 * them to BoundaryListeners. findBoundary tests a point against each stored boundary, first by
 * bounding box and then by polygon. PicklistLoader runs findBoundary on its own thread, resolves
 * field, farm and client, and reports them with the area to PicklistListeners. Both kinds of
 * listener share one listener list, and pendingFetch is guarded by this object's monitor.
 */
package com.welvavex.ag.nabu.boundary2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.dao.BoundaryDao;
import com.welvavex.ag.nabu.entity.Boundary;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.geo.BoundaryPoint;
import com.welvavex.ag.nabu.record.PicklistListener;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.ag.nabu.util.measure.AreaCalculator;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.geo.CoordinateUtil;
import com.welvavex.mobile.android.geo.BoundingBox;
import com.welvavex.mobile.gps.GpsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osmdroid.util.GeoPoint;

/**
 * Field boundaries stored on the device: the boundaries of a map area for the map's boundary
 * layer, and the field at a position (field detection).
 */
public class BoundaryManager {

    /**
     * Created lazily inside the class-locked getInstance, so concurrent first calls build only one
     * manager.
     */
    private static BoundaryManager instance = null;

    private final Context context;
    /**
     * Bound to the main looper, so delayed fetches are queued there; removeCallbacks only cancels
     * runnables posted through this same handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so fetch and loader threads can iterate while the UI thread adds or removes
     * listeners. Entries are sorted into the two listener kinds by instanceof when dispatching.
     */
    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();
    /**
     * The last fetch posted whose delay has not yet passed; null once it has started or been
     * cancelled.
     */
    private Runnable pendingFetch = null;

    private BoundaryManager(Context context) {
        this.context = context;
        // field detection reads the device position
        GpsService.getInstance().attach(context);
    }

    public static synchronized BoundaryManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no Activity; the context
            // passed on later calls is ignored.
            instance = new BoundaryManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Registers a BoundaryListener (boundaries of a fetched area) or a PicklistListener (detected
     * field).
     */
    public void addUpdateListener(Object listener) {
        // The contains check stops double registration, so each listener is notified once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUpdateListener(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Drops the listeners and any fetch not yet started.
     */
    public void clear() {
        // Cancelling under the monitor keeps this step from interleaving with scheduleFetch
        // replacing pendingFetch.
        synchronized (this) {
            if (pendingFetch != null) {
                handler.removeCallbacks(pendingFetch);
                pendingFetch = null;
            }
        }
        listeners.clear();
    }

    /**
     * After the delay, loads the organisation's boundaries that meet the area, off the UI thread,
     * and gives a non-empty list of BoundaryRecord to the BoundaryListeners. A new request
     * replaces one whose delay has not passed.
     *
     * @param orgId the organisation whose boundaries are shown
     */
    public void scheduleFetch(Activity activity, final BoundingBox bounds, int delayMs, final String orgId) {
        Runnable fetch = new Runnable() {
            @Override
            public void run() {
                // Cleared when the run starts, so a later scheduleFetch does not try to cancel a
                // fetch that is already running.
                synchronized (BoundaryManager.this) {
                    pendingFetch = null;
                }
                // The DAO query and record building run off the main thread, so BoundaryListeners
                // are called on this worker thread.
                new Thread("boundary fetch") {
                    @Override
                    public void run() {
                        List<BoundaryRecord> records = loadBoundaries(bounds, orgId);
                        // An empty result is not dispatched, so listeners keep whatever boundaries
                        // they already show.
                        if (!records.isEmpty()) {
                            for (Object listener : listeners) {
                                if (listener instanceof BoundaryListener) {
                                    ((BoundaryListener) listener).onBoundariesFetched(records);
                                }
                            }
                        }
                    }
                }.start();
            }
        };
        // Debounce example: a call with 500 ms at t=0 and another at t=200 removes the first, so
        // only the second runs, at t=700.
        synchronized (this) {
            if (pendingFetch != null) {
                handler.removeCallbacks(pendingFetch);
            }
            pendingFetch = fetch;
        }
        // A negative delay is treated as zero.
        handler.postDelayed(fetch, Math.max(0, delayMs));
    }

    private List<Boundary> loadBoundaries(String orgId) {
        BoundaryDao dao = DataManager.getInstance(context).getDaoSession().getBoundaryDao();
        // A null orgId loads boundaries of every organisation, as findBoundary needs.
        if (orgId == null) {
            return dao.loadAll();
        }
        return dao.queryBuilder().where(BoundaryDao.Properties.orgIdProperty.eq(orgId)).list();
    }

    private List<BoundaryRecord> loadBoundaries(BoundingBox bounds, String orgId) {
        List<BoundaryRecord> records = new ArrayList<BoundaryRecord>();
        for (Boundary boundary : loadBoundaries(orgId)) {
            // A boundary with no shape has no vertices or bounds to test, so it is skipped.
            if (boundary.getShape() == null) {
                continue;
            }
            BoundaryRecord record = new BoundaryRecord(boundary);
            // A null area disables the spatial filter and returns every shaped boundary.
            if (bounds == null || bounds.intersects(record.getBounds())) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * @return the boundary whose polygon contains the point (microdegrees), or null
     */
    public BoundaryRecord findBoundary(int latitudeE6, int longitudeE6) {
        // Converts microdegrees to degrees, for example 52520000 becomes 52.52.
        double latitude = latitudeE6 / 1e6;
        double longitude = longitudeE6 / 1e6;
        // When polygons overlap, the first match in DAO order is returned.
        for (Boundary boundary : loadBoundaries((String) null)) {
            if (boundary.getShape() == null) {
                continue;
            }
            BoundaryRecord record = new BoundaryRecord(boundary);
            // The bounding-box test rejects most boundaries before the costlier polygon walk.
            if (record.getBounds().contains(latitude, longitude) && contains(record.getVertices(), latitude, longitude)) {
                return record;
            }
        }
        return null;
    }

    /** Even-odd rule over the polygon's vertices. */
    private static boolean contains(Vector<GeoPoint> vertices, double latitude, double longitude) {
        boolean inside = false;
        int count = vertices.size();
        // j trails i, so every edge is visited, including the closing one from the last vertex
        // back to the first. No vertices gives false.
        for (int i = 0, j = count - 1; i < count; j = i++) {
            double yi = vertices.get(i).getLatitude();
            double xi = vertices.get(i).getLongitude();
            double yj = vertices.get(j).getLatitude();
            double xj = vertices.get(j).getLongitude();
            // An edge counts only if it straddles the point's latitude. That also keeps yj
            // different from yi, so the division cannot be by zero. The crossing longitude is then
            // interpolated, and parity flips when the point lies west of it. Example: the square
            // 0..1 with point (0.5, 0.5) crosses only the edge at longitude 1, so it is inside.
            if (((yi > latitude) != (yj > latitude)) && (longitude < (xj - xi) * (latitude - yi) / (yj - yi) + xi)) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Finds the field at a position and gives its client, farm and field (ids and names, index 0
     * to 2) with the field's area in square metres as score to the PicklistListeners; when no
     * field is there, a result whose ids are -1 (no third id: "no field detected").
     */
    public class PicklistLoader extends Thread {

        private final CategoryListActivity activity;
        private final int latitudeE6;
        private final int longitudeE6;

        public PicklistLoader(CategoryListActivity activity, int latitudeE6, int longitudeE6) {
            this.activity = activity;
            this.latitudeE6 = latitudeE6;
            this.longitudeE6 = longitudeE6;
        }

        @Override
        public void run() {
            // This default is sent when no boundary, field id or field is found.
            PicklistResult result = new PicklistResult(new long[] {-1L, -1L, -1L}, new String[3], 0);
            BoundaryRecord record = findBoundary(latitudeE6, longitudeE6);
            DataManager manager = DataManager.getInstance(context);
            // Each lookup step checks for a null id. A missing farm or client leaves -1 and a null
            // name at its index, while the field is still reported.
            Field field = (record == null || record.getFieldId() == null) ? null : manager.getField(record.getFieldId());
            if (field != null) {
                Farm farm = (field.getFarmId() == null) ? null : manager.getFarm(field.getFarmId());
                Client client = (farm == null || farm.getClientId() == null) ? null : manager.getClient(farm.getClientId());
                long[] ids = new long[] {client == null ? -1L : client.getId(), farm == null ? -1L : farm.getId(),
                        field.getId()};
                String[] names = new String[] {client == null ? null : client.getName(),
                        farm == null ? null : farm.getName(), field.getName()};
                result = new PicklistResult(ids, names, area(record));
            }
            // PicklistListeners are called on this loader thread, not on the UI thread.
            for (Object listener : listeners) {
                if (listener instanceof PicklistListener) {
                    ((PicklistListener) listener).onPicklistResult(result);
                }
            }
        }

        private double area(BoundaryRecord record) {
            ArrayList<BoundaryPoint> points = new ArrayList<BoundaryPoint>();
            for (GeoPoint vertex : record.getVertices()) {
                BoundaryPoint point = new BoundaryPoint();
                // Vertices are projected to planar x/y and truncated to int before the area is
                // computed, so any fractional part of a projected coordinate is lost.
                point.x = (int) CoordinateUtil.longitudeToX(vertex.getLongitude());
                point.y = (int) CoordinateUtil.latitudeToY(vertex.getLatitude());
                points.add(point);
            }
            return AreaCalculator.computeArea(points);
        }
    }
}
