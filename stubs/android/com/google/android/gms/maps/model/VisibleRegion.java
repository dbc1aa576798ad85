// Part of the stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps is
// left out of the build: its renderer comes from the Play services app and never loads here).
// The four corners of the visible map and the box around them.
package com.google.android.gms.maps.model;

/**
 * Equal only to itself; the library's VisibleRegion compares its corners.
 */
public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight, LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }

    @Override
    public String toString() {
        return "VisibleRegion{farLeft=" + farLeft + ", farRight=" + farRight + ", nearLeft=" + nearLeft
                + ", nearRight=" + nearRight + ", latLngBounds=" + latLngBounds + "}";
    }
}
