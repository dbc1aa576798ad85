// Part of the stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps is
// left out of the build: its renderer comes from the Play services app and never loads here).
// The stand-in's link from a map object back to the GoogleMap holding it (implemented inside GoogleMap).
package com.google.android.gms.maps.model;

public interface MapObjectHost {

    /** Takes a marker, polygon ... off the map. */
    void remove(Object mapObject);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);
}
