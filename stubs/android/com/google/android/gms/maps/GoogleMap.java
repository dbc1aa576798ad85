// Part of the stand-in for the Google Maps Android API (com.google.android.gms.maps, play-services-maps is
// left out of the build: its renderer comes from the Play services app and never loads here).
// The map draws nothing; it keeps what the app adds (markers, polylines, polygons, circles, tile
// overlays), its listeners, the camera (target and zoom) and the map type, so the app's map code runs
// and can be checked. The public getters and click*() methods past the real API are for tests.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapObjectHost;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Zoom limits of the map (world view .. building level). */
    public static final float MIN_ZOOM = 2.0f;
    public static final float MAX_ZOOM = 21.0f;
    /** Side of a map tile in dp: the world is TILE_DP * 2^zoom dp wide. */
    private static final double TILE_DP = 256.0;
    /** Mercator's latitude limit. */
    private static final double MAX_LATITUDE = 85.05112878;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Context context;
    private View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Host host = new Host();

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();

    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings();

    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraChangeListener onCameraChangeListener;

    private Marker infoWindowMarker;
    private View infoWindowView;

    /**
     * @param context for the screen size when the view is not laid out yet
     * @param view    the (empty) view showing the map; its size sets the visible region. May be null.
     */
    public GoogleMap(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    void setView(View view) {
        this.view = view;
    }

    // ---- objects on the map ----

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, options);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(host, options);
        polygons.add(polygon);
        return polygon;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, polyline, polygon, circle and tile overlay. */
    public final void clear() {
        infoWindowMarker = null;
        infoWindowView = null;
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        tileOverlays.clear();
    }

    // ---- camera ----

    public final void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Moves the camera at once (nothing is animated here); the camera listener hears of it afterwards. */
    public final void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public final Projection getProjection() {
        return new Projection(visibleRegion());
    }

    private void applyCamera(CameraUpdate update) {
        switch (update.kind) {
            case CameraUpdate.NEW_LATLNG:
                target = checkTarget(update.target);
                break;
            case CameraUpdate.NEW_LATLNG_ZOOM:
                target = checkTarget(update.target);
                zoom = clampZoom(update.zoom);
                break;
            case CameraUpdate.NEW_LATLNG_BOUNDS:
                target = update.bounds.getCenter();
                zoom = zoomToFit(update.bounds, update.padding);
                break;
            case CameraUpdate.ZOOM_BY:
                zoom = clampZoom(zoom + update.zoom);
                break;
            default:
                throw new IllegalArgumentException("unknown camera update " + update);
        }
        final CameraPosition position = getCameraPosition();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    private static LatLng checkTarget(LatLng latLng) {
        if (latLng == null) {
            throw new NullPointerException("latLng must not be null");
        }
        return latLng;
    }

    private static float clampZoom(float z) {
        if (Float.isNaN(z)) return MIN_ZOOM;
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    private int widthPx() {
        if (view != null && view.getWidth() > 0) return view.getWidth();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(1, metrics.widthPixels);
    }

    private int heightPx() {
        if (view != null && view.getHeight() > 0) return view.getHeight();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(1, metrics.heightPixels);
    }

    /** Degrees of longitude per pixel at the current zoom. */
    private double degreesPerPx() {
        return 360.0 / (TILE_DP * Math.pow(2, zoom) * density());
    }

    /**
     * A box around the camera target, as large as the view at the current zoom (plain arithmetic: a
     * degree of latitude is taken as 1/cos(latitude) degrees of longitude, as Mercator does near the target).
     */
    private VisibleRegion visibleRegion() {
        double degPerPx = degreesPerPx();
        double halfLng = widthPx() / 2.0 * degPerPx;
        double halfLat = heightPx() / 2.0 * degPerPx * Math.cos(Math.toRadians(target.latitude));
        double north = Math.min(MAX_LATITUDE, target.latitude + halfLat);
        double south = Math.max(-MAX_LATITUDE, target.latitude - halfLat);
        double west;
        double east;
        if (halfLng >= 180.0) { // 整个世界
            west = -180.0;
            east = 179.999999;
        } else {
            west = target.longitude - halfLng;
            east = target.longitude + halfLng;
        }
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** The largest zoom at which the bounds fit in the view less the padding, by the same arithmetic. */
    private float zoomToFit(LatLngBounds bounds, int padding) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360.0;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double cos = Math.cos(Math.toRadians(bounds.getCenter().latitude));
        double availW = Math.max(1, widthPx() - 2 * padding);
        double availH = Math.max(1, heightPx() - 2 * padding);
        double scale = TILE_DP * density();
        double z = MAX_ZOOM;
        if (lngSpan > 0) {
            z = Math.min(z, log2(availW * 360.0 / (scale * lngSpan)));
        }
        if (latSpan > 0) {
            z = Math.min(z, log2(availH * 360.0 * cos / (scale * latSpan)));
        }
        return clampZoom((float) z);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    // ---- settings ----

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    public final boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public final void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    // ---- listeners ----

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public final InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public final OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public final OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public final OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    public final OnCameraChangeListener getOnCameraChangeListener() {
        return onCameraChangeListener;
    }

    // ---- what the map holds (for tests) ----

    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public final List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public final List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    public final List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<>(circles));
    }

    public final List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(tileOverlays));
    }

    /** The marker whose info window is open, or null. */
    public final Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view the InfoWindowAdapter made for the open info window (null without adapter or window). */
    public final View getInfoWindowView() {
        return infoWindowView;
    }

    // ---- the user's taps (for tests) ----

    /**
     * A tap on a marker: the click listener first; unless it consumes the tap (returns true), the info
     * window opens and the camera centres on the marker, as on the real map.
     */
    public final void clickMarker(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) return;
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /** A tap on the map away from markers: the open info window closes, then the click listener. */
    public final void clickMap(LatLng point) {
        infoWindowMarker = null;
        infoWindowView = null;
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    /** A tap on the open info window. */
    public final void clickInfoWindow() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    private final class Host implements MapObjectHost {
        @Override
        public void remove(Object mapObject) {
            if (mapObject == infoWindowMarker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
            markers.remove(mapObject);
            polygons.remove(mapObject);
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (!markers.contains(marker) || !marker.isVisible()) return;
            infoWindowMarker = marker;
            View window = null;
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) window = infoWindowAdapter.getInfoContents(marker);
            }
            infoWindowView = window;
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }
    }
}
