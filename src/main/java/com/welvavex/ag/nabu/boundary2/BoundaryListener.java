/*
 * Callback that receives fetched boundaries as an untyped Object.
 */
package com.welvavex.ag.nabu.boundary2;

public interface BoundaryListener {

    public void onBoundariesFetched(Object boundaries);
}
