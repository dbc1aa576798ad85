// Part of the stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps is
// left out of the build: its renderer comes from the Play services app and never loads here).
// Only the listener interface the app implements.
package com.google.android.gms.maps;

import android.location.Location;

/**
 * Unlike the real LocationSource, it declares no activate or deactivate.
 */
public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
