// Part of the stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps is
// left out of the build: its renderer comes from the Play services app and never loads here).
// A tile overlay on the map (kept with its provider; no tiles are drawn).
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final TileProvider tileProvider;
    private final float zIndex;
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions options) {
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
