package com.welvavex.ag.nabu.boundary2;

import com.welvavex.ag.nabu.entity.Boundary;
import com.welvavex.mobile.android.util.ByteUtil;
import com.welvavex.mobile.geo.GeoBounds;

import java.util.Date;
import java.util.Vector;

import org.osmdroid.util.GeoPoint;

/**
 * This is a supper container for boundary data
 */
public class BoundaryRecord extends Boundary {

    /**
     * Transient caches, filled on first use and not kept by serialization.
     */
    private transient GeoBounds bounds = null;

    private transient Vector<GeoPoint> vertices = null;

    public BoundaryRecord(){
    }

    /**
     * Copies every stored column of the entity; the caches start empty.
     */
    public BoundaryRecord(Boundary bndry){
        setLatitude(bndry.getLatitude());
        setSequence(bndry.getSequence());
        setRingCount(bndry.getRingCount());
        setUpdated(bndry.getUpdated());
        setOwner(bndry.getOwner());
        setOwnerId(bndry.getOwnerId());
        setId(bndry.getId());
        setLongitude(bndry.getLongitude());
        setPointCount(bndry.getPointCount());
        setPriority(bndry.getPriority());
        setName(bndry.getName());
        setShape(bndry.getShape());
        setActive(bndry.getActive());
        setKindCode(bndry.getKindCode());
    }

    /**
     * public constructor
     * 
     * @param id
     *            the database ID for boundary.
     */
    public BoundaryRecord(Long id) {
        super(id);
    }

    /**
     * public constructor
     * 
     * @param id
     *            the database ID for boundary.
     * @param latitude
     *            the ceneter latitude for boundary.
     * @param longitude
     *            the center longitude for boundary.
     * @param name
     *            the name of the boundary.
     * @param shape
     *            the blob for boundary shape (vertices).
     * @param sequence
     *            the sequence number for boundary description.
     * @param ringCount
     *            the ring count
     * @param pointCount
     *            the vertices count
     * @param priority
     *            the precedence for boudaries algorithms.
     * @param updated
     *            the updated date.
     * @param ownerId
     *            the field owner ID
     * @param code
     *            the boundary code.
     */
    public BoundaryRecord(Long id, Double latitude, Double longitude, String name, byte[] shape, Integer sequence, Integer ringCount, Integer pointCount, Integer priority, Date updated, Long ownerId, String code) {
        // The extra argument is passed to the entity as a fixed value.
        super(id, latitude, longitude, name, shape, sequence, ringCount, pointCount, priority, updated, Integer.valueOf(3), ownerId, code);
    }

    /**
     * Computes the GPS rectangle bounds of the boundary shape.
     * 
     * @return the bounds of the boundary shape,
     */
    public GeoBounds getBounds() {
        // compute bounds
        double north = (double) getPriority() / 1e6;
        // Stored values are in millionths of a degree, e.g. 45123456 gives 45.123456. Priority,
        // point count, ring count and sequence stand for north, south, east and west.
        double south = (double) getPointCount() / 1e6;
        double east = (double) getRingCount() / 1e6;
        double west = (double) getSequence() / 1e6;

        // Bounds are computed once; later changes to those fields do not affect the cached result.
        if (bounds == null) {
            bounds = new GeoBounds(north, south, east, west);
        }

        return bounds;
    }

    /**
     * Fetches the vertices in standard OSM vertices. The shape blob holds the
     * vertex count followed by latitude/longitude pairs; no geometrical checks
     * are done on them.
     * 
     * @return the vertices in standard OSM vertices list.
     */
    public Vector<GeoPoint> getVertices() {
        // Parsed once and cached. Layout: a 4-byte count, then a 4-byte latitude and a 4-byte
        // longitude per vertex, each in millionths of a degree. Two vertices take 4 + 2 * 8 = 20
        // bytes.
        if (vertices == null) {
            // load vertices
            byte[] shape = getShape();

            int offset = 0;
            int countVertices = ByteUtil.readInt(shape, offset);
            offset += 4;

            // try to read all points.
            vertices = new Vector<GeoPoint>(countVertices);
            for (int i = 0; i < countVertices; i++) {
                // read latitude and longitude
                double vlatitude = (double) ByteUtil.readInt(shape, offset) / 1e6;
                offset += 4;
                double vlongitude = (double) ByteUtil.readInt(shape, offset) / 1e6;
                offset += 4;
                GeoPoint point = new GeoPoint(vlatitude, vlongitude);
                vertices.add(point);
            }
        }

        return vertices;
    }
}
