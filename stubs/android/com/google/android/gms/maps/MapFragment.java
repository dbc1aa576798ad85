// Part of the stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps is
// left out of the build: its renderer comes from the Play services app and never loads here).
// The map fragment (framework android.app.Fragment): an empty view; getMapAsync hands over its GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final MapViewHolder holder = new MapViewHolder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return holder.createView(inflater.getContext());
    }

    /** Calls back on the main looper with this fragment's map, once its view has been created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        holder.getMapAsync(callback);
    }
}
