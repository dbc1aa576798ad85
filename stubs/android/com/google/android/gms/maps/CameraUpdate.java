// Part of the stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps is
// left out of the build: its renderer comes from the Play services app and never loads here).
// A camera move made by CameraUpdateFactory, applied by GoogleMap.moveCamera / animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final int NEW_LATLNG = 1;
    static final int NEW_LATLNG_ZOOM = 2;
    static final int NEW_LATLNG_BOUNDS = 3;
    static final int ZOOM_BY = 4;

    final int kind;
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(int kind, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.kind = kind;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    @Override
    public String toString() {
        switch (kind) {
            case NEW_LATLNG:
                return "CameraUpdate{newLatLng " + target + "}";
            case NEW_LATLNG_ZOOM:
                return "CameraUpdate{newLatLngZoom " + target + ", " + zoom + "}";
            case NEW_LATLNG_BOUNDS:
                return "CameraUpdate{newLatLngBounds " + bounds + ", padding " + padding + "}";
            default:
                return "CameraUpdate{zoomBy " + zoom + "}";
        }
    }
}
