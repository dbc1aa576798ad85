// Part of the stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps is
// left out of the build: its renderer comes from the Play services app and never loads here).
// A snapshot of what the camera shows (as the real Projection, it does not follow later camera moves).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * It lacks the real class's toScreenLocation and fromScreenLocation.
 */
public final class Projection {

    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
