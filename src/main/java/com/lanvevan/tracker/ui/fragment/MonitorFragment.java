/*
 * Shows the customer's tracked devices as markers on a Google map, refreshes their positions on a
 * countdown, and lets the user act on the selected device. On becoming visible or resuming, it
 * asks the server for every device with its position; handleMonitorInitialResponse fills
 * mMarkerDatas keyed by device id, frames the camera, draws markers through updateMarker and
 * starts RefreshCountDownTimer, whose finish posts a lighter monitor query that
 * handleMonitorResponse merges into the same data objects. Replies come back through onResponse,
 * which routes them by request URL. Tapping a marker or the previous/next buttons selects a
 * device, fetches its address through a cache and two geocoding providers, and reveals the action
 * buttons. Nothing is drawn and clicks are ignored until onMapReady has set mGoogleMap.
 */
package com.lanvevan.tracker.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.maps.android.ui.IconGenerator;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.dto.DeviceNameBitmapDto;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.Device.DeviceFunctionsActivity;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.utils.AddressCache;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.utils.SettingsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;


/**
 * Serves as its own listener for view clicks, map readiness, Play services connection events and
 * location fixes, so all of these callbacks share the fields below.
 */
public class MonitorFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Nested map fragment found in onActivityCreated; its view is also used to retry camera
     * framing once layout has happened.
     */
    private MapFragment mMapFragment;
    private static final String TAG = "MonitorFragment";
    /**
     * Last fix of the user's own position; once it is non-null, startLocation skips automatic
     * relocation, and it is the camera fallback when no device has a usable position.
     */
    private Location mLocation = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    /**
     * Set by the location button; the next fix in onLocationChanged animates the camera to the
     * user and then clears it.
     */
    private boolean mMoveLocation = false;
    /**
     * Device markers in creation order, searched by getMarkerByTag and cycled by showOneMarker;
     * POI markers are kept apart in poiMarkerList.
     */
    private List<Marker> mMarkers = null;
    /**
     * Position in mMarkers of the device last shown by the previous/next buttons.
     */
    private int mMarkerIndex = 0;
    /**
     * Customer whose devices are on the map; onResume compares it with the logged-in customer to
     * choose between a plain refresh and a full reset, and 0 means nothing has been loaded.
     */
    private long mCustomerId = 0;
    private TextView tvRefreshTimer;
    private TextView tvAddress;
    private String lastAddressLatLng = "";
    private String address = null;
    /**
     * Refresh period in seconds (startTimer multiplies it by 1000); values below 2 turn automatic
     * refresh off.
     */
    private int monitorInterval;
    /**
     * Markers drawn for points of interest, kept so they can be hidden, shown again or removed
     * without touching device markers.
     */
    private List<Marker> poiMarkerList = null;
    private TileOverlay tileOverlay;
    private int googleMapType = Constants.GoogleMapType.STREET;
    /**
     * Points of interest from the server; null means not fetched yet, an empty list means the
     * server returned none.
     */
    private List<PoiListEntry.RecordBean> poiList = null;
    /**
     * Snippet given to every POI marker so marker clicks can tell them from device markers, whose
     * snippet holds the device id.
     */
    private static final String POI_WORD = "#POI#";
    /**
     * Geocoder used for the next address lookup; it flips to "BAIDU" when a Google lookup yields
     * no address and back after ten fallback replies.
     */
    private String geoCodingProvider = "GOOGLE";
    /**
     * Number of replies from the "BAIDU" provider since switching to it, used to decide when to
     * try Google again.
     */
    private int baiduGeoCount = 0;
    /**
     * Last full device reply; its server time is the clock used for status, info-window durations
     * and expiry tips.
     */
    private CustomerDeviceAdnGpsEntry mDeviceEntry = null;
    /**
     * Devices with a usable position keyed by device id; the same objects are updated in place by
     * each monitor refresh.
     */
    private Map<Integer, CustomerDeviceAdnGpsEntry.RecordBean.DataBean> mMarkerDatas = null;
    /**
     * Cache of rendered name labels per device id, so each label is built only once per fragment
     * instance.
     */
    private Map<Integer, Bitmap> bitmapDeviceLabels = null;
    private ImageView ivGeofence;
    private ImageView ivStreetview;
    private ImageView ivCommand;
    private ImageView ivNavigation;
    /**
     * Data of the selected device; the geofence, street view, command and navigation actions do
     * nothing while it is null.
     */
    private CustomerDeviceAdnGpsEntry.RecordBean.DataBean currentMarkerData = null;
    long lastLoadTime = 0;
    private LinearLayout llyExpireTips;
    private TextView tvExpireTips;
    /**
     * Marker whose address is shown; loadDataAddress reads its position, so it must be set before
     * any address lookup.
     */
    private Marker mLastMarker = null;
    /**
     * User setting read once in onActivityCreated; when false the expiry banner is never shown.
     */
    private boolean showExpireTips = false;

    /**
     * Refresh countdown; startTimer cancels any previous instance so only one runs at a time.
     */
    private CountDownTimer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "3  --  onCreateView()");
        // The inflated layout is kept in mView so that findView calls in iniView can look up its
        // children.
        mView = inflater.inflate(R.layout.fragment_jk, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views and lists must exist before the map or location callbacks below can fire, since
        // those callbacks use them.
        iniView();
        // Above KitKat the map is looked up as a child fragment of this fragment, otherwise in the
        // activity's fragment manager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mMapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        } else {
            mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        }
        // Map setup continues in onMapReady; until then mGoogleMap stays null.
        mMapFragment.getMapAsync(this);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // A successful connection reaches onConnected, which starts the one-shot location request.
        connect();
        monitorInterval = SettingsUtil.getMonitorInterval(mShareData);
        bitmapDeviceLabels = new HashMap<>(16);
        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
        showExpireTips = SettingsUtil.isShowExpireTips(mShareData);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, getClass().getName() + "返回值" + hidden);
        if (!hidden) {
            // The shared counter limits this reset-and-reload path to the first two times the
            // fragment is shown; later showings leave the current map as it is.
            if (GpsApplication.mHasRefreshMo < 2) {
                mCustomerId = GpsApplication.getInstance().getCustomAccInfo().getCustomerid();
                GpsApplication.mHasRefreshMo++;
                if (mGoogleMap != null) {
                    // Clearing the map removes device and POI markers alike, so mMarkers is
                    // emptied too and updateMarker will recreate every device marker.
                    mGoogleMap.clear();
                }
                mMarkers.clear();
                tvAddress.setVisibility(View.GONE);
                lastLoadTime = System.currentTimeMillis();
                setTitle(ItStringUtil.safeToString(GpsApplication.getInstance().getCustomAccInfo().getDevicename()));
                queryCustomerDevicesAndGpsone();
            }
        }
    }

    /**
     * Wires every map button to onClick and creates the marker list and device map that the
     * response handlers fill.
     */
    private void iniView() {
        iniTitleViews();
        setTitle(getStrByResId(R.string.monitor));
        hideBackView();
        mTabsRightView.setVisibility(View.VISIBLE);
        ivGeofence = (ImageView) findView(R.id.map_quick_geofence_iv);
        ivStreetview = (ImageView) findView(R.id.map_streetview_iv);

        ivCommand = (ImageView) findView(R.id.iv_command);
        ivNavigation = (ImageView) findView(R.id.iv_navigation);
        llyExpireTips = (LinearLayout) findView(R.id.lly_expiretips);
        tvExpireTips = (TextView) findView(R.id.tv_expiretips);

        setOnClickById(R.id.map_jiaotong_iv);
        setOnClickById(R.id.map_location_iv);
        setOnClickById(R.id.map_weixing_iv);
        setOnClickById(R.id.map_quick_geofence_iv);
        setOnClickById(R.id.map_streetview_iv);
        setOnClickById(R.id.iv_command);
        setOnClickById(R.id.iv_navigation);

        setOnClickById(R.id.map_zoom_down_iv);
        setOnClickById(R.id.map_zoom_up_iv);
        setOnClickById(R.id.tabs_right);
        setOnClickById(R.id.device_left);
        setOnClickById(R.id.device_right);

        setOnClickById(R.id.iv_poi);
        setOnClickById(R.id.iv_label);

        mMarkers = new ArrayList<>();
        mMarkerDatas = new HashMap<>();
        tvRefreshTimer = (TextView) findView(R.id.tv_refreshtimer);
        tvAddress = (TextView) findView(R.id.tv_address);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the map exists, because almost every action below uses
        // mGoogleMap.
        if (mGoogleMap == null) {
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.map_jiaotong_iv:
                v.setSelected(!v.isSelected());
                mGoogleMap.setTrafficEnabled(!mGoogleMap.isTrafficEnabled());
                break;
            case R.id.map_location_iv:
                // Forces startLocation to request a fix even when one is already known, and the
                // fix will move the camera.
                mMoveLocation = true;
                startLocation();
                break;
            case R.id.map_weixing_iv:
                v.setSelected(!v.isSelected());
                // MapUtil returns the map type now in force, which is kept so onResume can tell
                // when the saved setting changed.
                googleMapType = MapUtil.choseGoogleMapType(mShareData, googleMapType, mGoogleMap, tileOverlay);
                break;
            case R.id.map_quick_geofence_iv:
                quicklySetGeoFence();
                break;
            case R.id.map_streetview_iv:
                toStreetViewPage();
                break;
            case R.id.iv_command:
                toCommandPage();
                break;
            case R.id.iv_navigation:
                toNavigation();
                break;
            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.tabs_right:
                // Reloads the whole device list and forces a fresh POI download for the current
                // customer.
                mProssDialog.show();
                queryCustomerDevicesAndGpsone();
                showPoi(true, true);

                break;
            case R.id.device_left:
                showOneMarker(false);
                break;
            case R.id.device_right:
                showOneMarker(true);
                break;
            case R.id.iv_poi:
                v.setSelected(!v.isSelected());
                // The new on/off state is saved first because showPoi reads the setting rather
                // than the button.
                SettingsUtil.setPoiShowSettings(mShareData, v.isSelected());
                showPoi(false, false);
                break;
            case R.id.iv_label:
                v.setSelected(!v.isSelected());
                // updateMarker rebuilds every device icon with or without a name label according
                // to this saved setting.
                SettingsUtil.setShowLabelOnMap(mShareData, v.isSelected());
                showLabelOnMap();
                break;
            default:
                break;
        }
    }


    /**
     * Opens the command screen for the selected device, passing its id narrowed to int and its
     * name as extras.
     */
    private void toCommandPage() {
        if (currentMarkerData == null) return;
        long deviceId = currentMarkerData.getDeviceid();
        String devicename = currentMarkerData.getDevicename();

        DeviceAndGpsoneEntry.RecordBean mrecordBean = new DeviceAndGpsoneEntry.RecordBean();
        mrecordBean.setDeviceid((int) deviceId);
        mrecordBean.setDevicename(devicename);
        Intent intent = new Intent(getActivity(), DeviceCmdActivity.class);
        intent.putExtra("deviceid", mrecordBean.getDeviceid());
        intent.putExtra("devicename", devicename);
        startActivity(intent);
    }

    /**
     * Starts turn-by-turn navigation to the selected device in the Google Maps app, or shows a
     * notice when that app is not installed.
     */
    private void toNavigation() {
        if (currentMarkerData == null) return;
        if (!CommonUtils.checkGoogleMapExist(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getStrByResId(R.string.uninstallgooglemaptip));
            builder.setTitle(getStrByResId(R.string.navigation));
            builder.setPositiveButton(getStrByResId(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        } else {
            // The destination is written as "lat,lng", for example "22.5,114.0".
            String latLang = currentMarkerData.getLat() + "," + currentMarkerData.getLng();
            Uri uri2 = Uri.parse("google.navigation:q=" + latLang);
            Intent it = new Intent(Intent.ACTION_VIEW, uri2);
            it.setPackage("com.google.android.apps.maps");
            startActivity(it);
        }
    }

    /**
     * Opens Street View at the selected device's position in the Google Maps app, or shows a
     * notice when that app is not installed.
     */
    private void toStreetViewPage() {
        if (currentMarkerData == null) return;
        if (!CommonUtils.checkGoogleMapExist(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getStrByResId(R.string.uninstallgooglemaptip));
            builder.setTitle(getStrByResId(R.string.streetView));
            builder.setPositiveButton(getStrByResId(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        } else {
            String latLang = currentMarkerData.getLat() + "," + currentMarkerData.getLng();
            Uri uri2 = Uri.parse("google.streetview:cbll=" + latLang);
            Intent it = new Intent(Intent.ACTION_VIEW, uri2);
            it.setPackage("com.google.android.apps.maps");
            startActivity(it);
        }
    }

    /**
     * Asks for confirmation before creating a geofence around the selected device.
     */
    private void quicklySetGeoFence() {
        if (currentMarkerData == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Id and name are captured now, so the request uses this device even if the selection
        // changes while the dialog is open.
        final long deviceId = currentMarkerData.getDeviceid();
        final String devicename = currentMarkerData.getDevicename();
        builder.setMessage(String.format(getStrByResId(R.string.quickNewFenceTipsAndroid), devicename));
        builder.setTitle(getStrByResId(R.string.confirm));

        builder.setPositiveButton(getStrByResId(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                queryQuickSetGeoFence(deviceId);
            }
        });
        builder.setNegativeButton(getStrByResId(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Moves to the next or previous device marker, wrapping at both ends, then selects it, loads
     * its address and centres the camera on it.
     */
    private void showOneMarker(boolean isForward) {
        if (isForward) {
            // With three markers, forward from index 2 goes to 0 and backward from 0 goes to 2.
            if (mMarkerIndex >= mMarkers.size() - 1) {
                mMarkerIndex = 0;
            } else {
                mMarkerIndex++;
            }
        } else {
            if (mMarkerIndex <= 0) {
                mMarkerIndex = mMarkers.size() - 1;
            } else {
                mMarkerIndex--;
            }
        }

        // The index has already been moved at this point, so an empty list only returns here after
        // the index update.
        if (mMarkers.size() == 0) {
            return;
        }

        Marker mMarker = mMarkers.get(mMarkerIndex);
        mMarker.showInfoWindow();
        // Becomes the address target before loadDataAddress reads its position.
        mLastMarker = mMarker;
        loadDataAddress();
        selectMarker(mMarker);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));

    }

    @Override
    public void onPause() {
        super.onPause();
        if (lastLoadTime > 0) {
            lastLoadTime = -1;
        }
    }

    /**
     * Either refreshes the current customer's devices or, when the customer changed or the
     * start-up counter is below 2, wipes the map and reloads everything, then reapplies the POI,
     * label and map-type settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "######MonitorFragment onResume ###############");
        // A plain refresh needs the counter at 2 or more and the same non-zero customer that is
        // already on the map.
        if (GpsApplication.mHasRefreshMo >= 2 && mCustomerId != 0 && mCustomerId == GpsApplication.getInstance().getCustomAccInfo().getCustomerid()) {
            lastLoadTime = 0;
            if (mDeviceEntry == null) {
                // No full reply has arrived yet, so the full query is repeated instead of relying
                // on data that does not exist.
                queryCustomerDevicesAndGpsone();
            } else {
                loadTrackAfters();
            }
        } else {
            mCustomerId = GpsApplication.getInstance().getCustomAccInfo().getCustomerid();
            GpsApplication.mHasRefreshMo++;
            if (mGoogleMap != null) {
                mGoogleMap.clear();
            }
            mMarkers.clear();
            tvAddress.setVisibility(View.GONE);
            lastLoadTime = System.currentTimeMillis();
            setTitle(ItStringUtil.safeToString(GpsApplication.getInstance().getCustomAccInfo().getDevicename()));
            queryCustomerDevicesAndGpsone();

        }

        monitorInterval = SettingsUtil.getMonitorInterval(mShareData);
        findView(R.id.iv_poi).setSelected(SettingsUtil.isShowPoi(mShareData));
        findView(R.id.iv_label).setSelected(SettingsUtil.isShowLabelOnMap(mShareData));
        // Always forces a POI reload, so points of interest follow any change of customer or
        // settings.
        showPoi(true, true);
        int gmType = SettingsUtil.getChoseGoogleMapType(mShareData);
        // The map type is only reapplied when the saved choice differs from the one already shown.
        if (gmType != googleMapType) {
            googleMapType = gmType;
            MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the location connection, cancels pending requests tagged with this fragment and
        // stops the countdown so no callback runs after destruction.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        lastLoadTime = -1;
        mOkgoUtil.cancleByTag(this);
        // Reset so a later onResume takes the full reset path.
        mCustomerId = 0;
        if (timer != null) {
            timer.cancel();
        }

    }


    /**
     * Starts the Play services connection; the result comes back through onConnected or
     * onConnectionFailed.
     */
    public void connect() {
        LogUtil.e("地图应用开始连接.....");
        if (null != mGoogleApiClient)
            mGoogleApiClient.connect();

    }

    /**
     * Keeps the map, turns on the my-location layer when permitted, hides the built-in buttons,
     * installs the info window and click handlers, then applies the saved map type.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The blue-dot layer needs location permission; locationSelf turns it on later if
        // permission is granted afterwards.
        if (PermissionUtil.checkLocationPermission(getActivity())) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        UiSettings uiSettings = mGoogleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        // Replaces the whole info window with a custom view showing the marker title, which for
        // devices is the multi-line text from buildInfowindowContent.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_marker, null);
                TextView txt = (TextView) view.findViewById(R.id.marker_content);
                txt.setText(marker.getTitle());
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

        });

        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker clickedMarker) {
                // The snippet carries the device id; ids of 0 or -1 are ignored, and a real id
                // becomes the application's current device before its function screen opens.
                long deviceId = ItStringUtil.safeToLong(clickedMarker.getSnippet());
                if (deviceId != 0 && deviceId != -1) {
                    GpsApplication.getInstance().setAccDeviceId(deviceId);
                    Intent intent = new Intent(getActivity(), DeviceFunctionsActivity.class);
                    intent.putExtra("deviceid", (int) deviceId);
                    startActivity(intent);
                }
            }
        });
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // POI markers only toggle their info window and never change the selection.
                if (POI_WORD.equals(marker.getSnippet())) {
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    } else {
                        marker.showInfoWindow();
                    }
                    // Returning false keeps the map's default marker-click handling as well, which
                    // includes moving the camera to the marker.
                    return false;
                } else {
                    // A second tap on an open device marker closes it and clears the selection and
                    // action buttons.
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                        unselectMarker();
                        return false;
                    }
                    // The address is fetched only when a different device is tapped, compared by
                    // the device id in the snippet.
                    if (mLastMarker == null || ItStringUtil.safeToInt(marker.getSnippet()) != ItStringUtil.safeToInt(mLastMarker.getSnippet())) {
                        mLastMarker = marker;
                        loadDataAddress();
                    }
                    marker.showInfoWindow();
                    selectMarker(marker);
                    return false;
                }

            }
        });

        // In Nordic builds a topographic tile layer is added above the base map but starts hidden;
        // MapUtil decides when to show it.
        if (Constants.Config.isNordicGPSMap) {
            TileProvider tileProvider = MapUtil.getNorskTopokartTileProvider();
            if (tileProvider != null) {
                tileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider).zIndex(1f));
                tileOverlay.setVisible(false);
            }
        }
        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
        MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);

    }


    /**
     * Makes the device behind a marker the current one and reveals its action buttons; a null
     * marker, empty snippet or unknown id clears the selection instead.
     */
    private void selectMarker(Marker marker) {
        if (marker == null) {
            unselectMarker();
            return;
        }
        String data = marker.getSnippet();
        if (TextUtils.isEmpty(data)) {
            unselectMarker();
            return;
        }
        // The snippet must be the numeric device id that updateMarker stored; it is the key into
        // mMarkerDatas.
        currentMarkerData = mMarkerDatas.get(Integer.parseInt(data));
        if (currentMarkerData == null) {
            unselectMarker();
            return;
        }
        ivGeofence.setVisibility(View.VISIBLE);
        ivStreetview.setVisibility(View.VISIBLE);
        ivCommand.setVisibility(View.VISIBLE);
        ivNavigation.setVisibility(View.VISIBLE);
        showExpireTips(currentMarkerData);
    }

    /**
     * Clears the selection and hides the geofence and street view buttons and the expiry banner.
     */
    private void unselectMarker() {
        currentMarkerData = null;
        ivGeofence.setVisibility(View.GONE);
        ivStreetview.setVisibility(View.GONE);
        llyExpireTips.setVisibility(View.GONE);
    }

    /**
     * Shows a banner counting the days until the device's service expires, but only when the
     * setting is on, the device's online time is not before the reference base time, and expiry
     * falls within the next 30 days.
     */
    private void showExpireTips(CustomerDeviceAdnGpsEntry.RecordBean.DataBean data) {
        if (!showExpireTips) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }

        if (data.getOnlinetime() < Constants.ONLINE_BASETIME.getTime()) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        // Measured from the server time of the last reply rather than the phone's clock.
        long expireInterval = data.getExpiretime() - mDeviceEntry.getRecord().getServertime();
        if (expireInterval < 0) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        // Rounded up to whole days: 1.5 days left (129,600,000 ms) shows 2, and exactly 30 days
        // shows 30 while 30 days and one millisecond gives 31 and hides the banner.
        int expireDay = (int) Math.ceil(expireInterval / 1d / (24d * 60 * 60 * 1000));
        if (expireDay <= 0 || expireDay > 30) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        // The day count replaces the "{day}" placeholder in the localized text.
        String s = getStrByResId(R.string.deviceExpireDay).replace("{day}", expireDay + "");
        tvExpireTips.setText(s);
        llyExpireTips.setVisibility(View.VISIBLE);


    }

    /**
     * Asks for fixes as often as available but at most once a second, with balanced power;
     * onLocationChanged removes the request after the first fix, so it acts as a one-shot request.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest;
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return mLocationRequest;
    }

    private void updateToNewLocation(Location location) {

        LatLng latLng = new LatLng(location.getLatitude(),
                location.getLongitude());
        // Animated, so the view glides to the user's position instead of jumping.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogUtil.e("地图应用连接成功.....");
        startLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {}

    /**
     * Requests the user's position once the client is connected, asking for permission first if
     * needed; without an explicit button press it does nothing once a fix is known.
     */
    public void startLocation() {
        LogUtil.e("地图应用开始定位.....");
        if (mGoogleApiClient.isConnected()) {
            if (null != mLocation && !mMoveLocation) {
                return;
            }
            String[] perArray = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (PermissionUtil.checkPermission(getActivity(), perArray)) {
                locationSelf();
            } else {
                // When granted, the answer arrives in onRequestPermissionsResult, which calls
                // locationSelf.
                PermissionUtil.askPermissions(getActivity(), Constants.PermissionRequestCode.LOCATION, perArray);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions
            , @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.PermissionRequestCode.LOCATION:
                // Only the first result is checked, which is fine-location permission in the order
                // asked for.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationSelf();
                }
                break;
        }
    }

    /**
     * Enables the blue-dot layer, takes the last known fix right away and asks for a fresh one
     * delivered to onLocationChanged.
     */
    public void locationSelf() {
        if (PermissionUtil.checkLocationPermission(getActivity())) {
            if(mGoogleMap != null) mGoogleMap.setMyLocationEnabled(true);
            // This may be null when the device has no recent fix, so the update request below is
            // still needed.
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtil.e("地图应用连接失败");
    }

    /**
     * Stores the fix, moves the camera if the location button asked for it, and stops further
     * updates after the first non-null fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        LogUtil.e("地图应用进入定位回调.....");
        if (location != null) {
            mLocation = location;
            if (mMoveLocation) {

                updateToNewLocation(location);
                mMoveLocation = false;
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else {
            LogUtil.e("地图应用定位失败.....");
        }

    }


    /**
     * Looks up the street address of mLastMarker's position, first in AddressCache and then
     * through the current geocoding provider; the reply is handled in handleAddress.
     */
    private void loadDataAddress() {
        HashMap<String, String> param = new HashMap<>();
        double lat = mLastMarker.getPosition().latitude;
        double lgn = mLastMarker.getPosition().longitude;
        // The cache key is the raw coordinate text, for example "22.5431,114.0579", so a tiny
        // position change is a cache miss.
        String latLang = lat + "," + lgn;
        String add = AddressCache.get(latLang);
        if (!TextUtils.isEmpty(add)) {
            Log.i(TAG, String.format("CacheHit:%s,%s", lat, lgn));
            showAddress(add);
            lastAddressLatLng = latLang;
            return;
        }
        // The fallback provider gets only the coordinates; Google also gets the app's key when
        // CalculateUtil says this position should use it and a key is stored.
        if (geoCodingProvider.equals("BAIDU")) {
            param.put("latlng", latLang);
            mOkgoUtil.loadData(this, new HttpPackageParams("https://geo.tracker-service.example/api/geocode?", param));
        } else {

            param.put("latlng", latLang);
            if (CalculateUtil.useGoogleApiKey(mShareData, lat, lgn)) {
                Log.i(TAG, "address use Google Geocoder");
                String key = SettingsUtil.getGeocodingOneGoogleKey(mShareData);
                if (!TextUtils.isEmpty(key)) {
                    param.put("key", key);
                }
            }
            mOkgoUtil.loadData(this, new HttpPackageParams("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true", param));
        }
        Log.i(TAG, "Address provider:" + geoCodingProvider);
        lastAddressLatLng = latLang;
    }


    /**
     * Asks the server for all devices of the current customer with their last positions, in Google
     * map coordinates; the reply goes to handleMonitorInitialResponse.
     */
    private void queryCustomerDevicesAndGpsone() {
        HashMap<String, String> param = new HashMap<>();
        param.put("customerid", ItStringUtil.safeToString(mCustomerId));
        param.put("maptype", "GOOGLE");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlCustomerDeviceAndGpsone, param));
    }

    /**
     * Asks the server to create a geofence of radius "300" around the device, sending the phone's
     * time zone offset in minutes.
     */
    private void queryQuickSetGeoFence(long deviceid) {
        mProssDialog.show();
        HashMap<String, String> param = new HashMap<>();
        param.put("deviceid", deviceid + "");
        param.put("radius", "300");
        param.put("tzOffset", DateUtil.getTimeZoneMinutes() + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlQuicklySetGeoFence, param));
    }


    /**
     * Periodic refresh request posted by the countdown timer; its reply updates positions in
     * handleMonitorResponse.
     */
    private void loadDataMonitor() {
        HashMap<String, String> param = new HashMap<>();
        param.put("customerid", ItStringUtil.safeToString(mCustomerId));
        param.put("maptype", "GOOGLE");
        param.put("comefrom", "MonitorFragment");

        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlMonitor, param));
    }




    @Override
    public void onResponse(String response, Call call, okhttp3.Response okHttpResponse, HttpPackageParams params) {
        super.onResponse(response, call, okHttpResponse, params);
        hideProssDialog();

        int resultStatus = HttpUtils.getResultByJson(response);
        if (resultStatus == Constants.Config.NET_SUCCESS_CODE) {
            if (params.getUrl().equals(Constants.Urls.urlCustomerDeviceAndGpsone)) {
                handleMonitorInitialResponse(response);
            } else if (params.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")) {
                handleAddress("GOOGLE", response, params);
            } else if (params.getUrl().equals("https://geo.tracker-service.example/api/geocode?")) {
                handleAddress("BAIDU", response, params);
            } else if (params.getUrl().equals(Constants.Urls.urlMonitor)) {
                handleMonitorResponse(response);
            } else if (params.getUrl().equals(Constants.Urls.urlQuicklySetGeoFence)) {
                showShortToast(getString(R.string.success));
            } else if (params.getUrl().equals(Constants.Urls.urlPoiList)) {
                // A POI reply replaces the list and rebuilds the POI markers for the current
                // customer.
                PoiListEntry data = mGson.fromJson(response, PoiListEntry.class);
                if (data != null && data.getRecord() != null) {
                    poiList = data.getRecord();
                    if (poiList == null) {
                        poiList = new ArrayList<>();
                    }
                    showPoi(false, true);
                }

            }


        } else {
            String errorInfo = ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), getActivity());
            showShortToast(errorInfo);
        }


    }

    /**
     * Shows, hides or rebuilds POI markers. isForceUpdate fetches the list again and returns,
     * because the reply calls back here; isChangeCus rebuilds the markers instead of just making
     * existing ones visible.
     */
    private void showPoi(boolean isForceUpdate, boolean isChangeCus) {
        // When POIs are turned off, existing markers are only hidden, so turning them back on is
        // cheap.
        if (!SettingsUtil.isShowPoi(mShareData)) {
            if (poiMarkerList != null) {
                for (Marker marker : poiMarkerList) {
                    marker.setVisible(false);
                }
            }
            return;
        }
        if (poiList == null || isForceUpdate) {
            queryPoiList();
            return;
        }
        // An empty list shows a hint and switches the saved setting off.
        if (poiList.size() == 0) {
            showShortToast(getStrByResId(R.string.noPoiHint));
            SettingsUtil.setPoiShowSettings(mShareData, false);
            return;
        }
        if (poiMarkerList != null && !isChangeCus) {
            for (Marker marker : poiMarkerList) {
                marker.setVisible(true);
            }
            return;
        }

        // Existing markers are removed from the map before rebuilding so none are duplicated.
        if (poiMarkerList != null && poiMarkerList.size() > 0) {
            for (Marker marker : poiMarkerList) {
                marker.remove();
            }
            poiMarkerList.clear();
        } else {
            poiMarkerList = new ArrayList<>(poiList.size());
        }
        for (int i = 0; i < poiList.size(); i++) {
            PoiListEntry.RecordBean recordBean = poiList.get(i);
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(recordBean.getLat(), recordBean.getLng()));
            options.title(recordBean.getPoiname());
            // Anchored at the bottom centre so the pin's tip sits on the point.
            options.anchor(0.5f, 1f);
            options.snippet(POI_WORD);
            int poiIcon = MarkerIconUtil.getPoiIcon(recordBean.getIcon());
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(poiIcon);
            Bitmap bitmapb = bd.getBitmap();
            // Every POI icon is drawn at 90 by 90 pixels whatever the size of the source drawable.
            bitmapb = Bitmap.createScaledBitmap(bitmapb, 90, 90, false);
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmapb));
            Marker marker = mGoogleMap.addMarker(options);
            poiMarkerList.add(marker);
        }
    }

    private void showLabelOnMap() {
        updateMarker();
    }


    /**
     * Builds a device's map icon from its status and icon type, rotated by its course when that
     * icon type calls for it, and, when labels are on, joins it with a name bubble; the returned
     * anchor keeps the device icon's centre on the position.
     */
    private DeviceNameBitmapDto getMarkerIconBitmap(CustomerDeviceAdnGpsEntry.RecordBean.DataBean data, int status) {
        if (!SettingsUtil.isShowLabelOnMap(mShareData)) {
            int markerId = MarkerIconUtil.getMarkerImgId(status,
                    data.getIcontype(), data.getAccstatus(), data.getEngineidlestatus());
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), markerId);
            if (MarkerIconUtil.deviceIconNeedRotateOnMap(data.getIcontype(), markerId)) {
                float course = data.getCourse();
                bitmap = rotateBitmap(bitmap, course);
            }
            // Without a label the anchor is the icon's centre.
            return new DeviceNameBitmapDto(bitmap, 0.5f, 0.5f);

        }
        Bitmap deviceLabelBitmap = bitmapDeviceLabels.get(data.getDeviceid());
        if (deviceLabelBitmap == null) {
            // The bubble is turned a quarter turn while its text is turned back, so the text stays
            // horizontal.
            IconGenerator labelIconFactory = new IconGenerator(getActivity());
            labelIconFactory.setStyle(IconGenerator.STYLE_DEFAULT);
            labelIconFactory.setRotation(90);
            labelIconFactory.setContentRotation(-90);
            deviceLabelBitmap = labelIconFactory.makeIcon(data.getDevicename());

            bitmapDeviceLabels.put(data.getDeviceid(), deviceLabelBitmap);
        }

        int markerId = MarkerIconUtil.getMarkerImgId(status,
                data.getIcontype(), data.getAccstatus(), data.getEngineidlestatus());
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), markerId);
        if (MarkerIconUtil.deviceIconNeedRotateOnMap(data.getIcontype(), markerId)) {
            float course = data.getCourse();
            bitmap = rotateBitmap(bitmap, course);
        }

        // Device icon on the left, name label overlapping it on the right, both vertically aligned in one bitmap
        int realHeight = deviceLabelBitmap.getHeight();
        if (bitmap.getHeight() > realHeight) {
            realHeight = bitmap.getHeight();
        }
        // Worked example with a 40x40 icon and a 100x60 label: height 60, the icon is drawn at top
        // 20, the label at top 0, and the bitmap is 140 wide.
        float deviceIconTop = realHeight - bitmap.getHeight();
        float deviceLabelTop = (realHeight - deviceLabelBitmap.getHeight()) / 2f;
        int realWidth = deviceLabelBitmap.getWidth() + bitmap.getWidth();
        Bitmap combinedIcon = Bitmap.createBitmap(realWidth,
                realHeight, bitmap.getConfig());

        Canvas combinedCanvas = new Canvas(combinedIcon);
        combinedCanvas.drawBitmap(bitmap, 0, deviceIconTop, null);
        // The label starts labelOffset pixels before the icon's right edge, so the two overlap by
        // 15 pixels.
        combinedCanvas.drawBitmap(deviceLabelBitmap, bitmap.getWidth() - labelOffset, deviceLabelTop, null);

        // For the 40x40 icon and 100x60 label, anchorX is 20/140 ≈ 0.14 and anchorY is (60 - 40 +
        // 20)/60 ≈ 0.67, the icon's centre.
        float anchorX = bitmap.getWidth() / 2f / (deviceLabelBitmap.getWidth() + bitmap.getWidth());
        float anchorY = (realHeight - bitmap.getHeight() + bitmap.getHeight() / 2f) / realHeight;
        return new DeviceNameBitmapDto(combinedIcon, anchorX, anchorY);
    }

    /**
     * Pixels by which the name label overlaps the device icon in the combined marker bitmap.
     */
    private static final int labelOffset = 15;


    /**
     * Parses a geocoding reply, caches a non-empty address under the request's "lat,lng" key,
     * switches providers when needed and shows the result.
     */
    private void handleAddress(String provider, String response, HttpPackageParams params) {
        String add;
        if (provider.equals("BAIDU")) {
            add = CommonUtils.parseProtrackAddress(response);
            String latlng = params.getParams().get("latlng");
            if (!TextUtils.isEmpty(add)) {
                AddressCache.put(latlng, add);
            }
            // switch back to Google after every 10 fallback lookups
            baiduGeoCount++;
            // After the tenth fallback reply the count returns to 0 and the next lookup goes to
            // Google again.
            if (baiduGeoCount % 10 == 0) {
                geoCodingProvider = "GOOGLE";
                lastAddressLatLng = "";
                Log.i(TAG, "Change to Google GeoCoding");
                baiduGeoCount = 0;
            }
        } else {
            add = CommonUtils.parseGoogleAddress(response);
            // An empty Google result switches to the fallback provider and repeats the lookup for
            // the same marker straight away.
            if (TextUtils.isEmpty(add)) {
                geoCodingProvider = "BAIDU";
                baiduGeoCount = 0;
                lastAddressLatLng = "";
                Log.i(TAG, "Change to Baidu GeoCoding");
                loadDataAddress();
            } else {
                AddressCache.put(params.getParams().get("latlng"), add);
            }

        }
        showAddress(add);
    }

    /**
     * Remembers the address and shows it; an empty value leaves the view as it was.
     */
    private void showAddress(String add) {
        address = add;
        if (TextUtils.isEmpty(address))
            return;
        tvAddress.setText(address);
        tvAddress.setVisibility(View.VISIBLE);
    }


    /**
     * Parses the full device list, keeps devices with a usable position, frames the camera on
     * them, draws the markers, then starts the refresh countdown.
     */
    private void handleMonitorInitialResponse(String json) {
        try {
            // If parsing throws, mDeviceEntry keeps its earlier value and the checks below run on
            // that.
            mDeviceEntry = mGson.fromJson(json, CustomerDeviceAdnGpsEntry.class);
        } catch (Exception e) {
            Log.e(TAG, "获取客户设备和gpsone数据转换json出错,data=" + json);
        }
        if (mDeviceEntry == null || mDeviceEntry.getRecord() == null || mDeviceEntry.getRecord().getData() == null)
            return;
        mMarkerDatas.clear();
        for (int i = 0; i < mDeviceEntry.getRecord().getData().size(); i++) {
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean b = mDeviceEntry.getRecord().getData().get(i);
            // A speed of -9 or a failed validity flag excludes the device from the map.
            if (b.getSpeed() == -9 || !b.isValidate()) {
                continue;
            }
            mMarkerDatas.put(b.getDeviceid(), b);
        }

        LatLngBounds.Builder builder = LatLngBounds.builder();
        CustomerDeviceAdnGpsEntry.RecordBean.DataBean data;
        LatLng latLng = null;
        int builderCount = 0;
        for (int i = 0; i < mDeviceEntry.getRecord().getData().size(); i++) {
            data = mDeviceEntry.getRecord().getData().get(i);
            if (data.getSpeed() == -9 || !data.isValidate()) {
                continue;
            }
            latLng = new LatLng(data.getLat(), data.getLng());
            builder.include(latLng);
            builderCount++;
        }
        if (mGoogleMap == null) {
            return;
        }
        // Two or more devices are framed together with 120 pixels of padding; one device is
        // centred at zoom 15; none falls back to the user's own fix.
        if (builderCount >= 2) {
            final LatLngBounds latLngBounds = builder.build();
            try {
                // Framing by bounds throws IllegalStateException when the map view has not been
                // laid out yet.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
            } catch (IllegalStateException e) {
                // map not laid out yet: retry once layout is done
                final View view = mMapFragment.getView();
                if (view.getViewTreeObserver().isAlive()) {
                    // The listener removes itself on its first call, so the framing is retried
                    // exactly once after layout.
                    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
                        }
                    });
                }
            }
        } else if (builderCount == 1) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
        } else if (mLocation != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 15f));
        }

        // Markers are drawn only when the map already exists; the early return above also skips
        // the timer.
        updateMarker();
        startTimer();
        loadTrackAfters();

    }


    /**
     * Copies the fresh fields of each refreshed device into the objects already in mMarkerDatas,
     * then redraws the markers.
     */
    private void handleMonitorResponse(String json) {
        CustomerDeviceAdnGpsEntry data = mGson.fromJson(json, CustomerDeviceAdnGpsEntry.class);
        if (data == null || data.getRecord() == null || data.getRecord().getData() == null)
            return;
        if (mDeviceEntry == null || mDeviceEntry.getRecord() == null)
            return;
        // Status and durations are measured against this newer server time.
        mDeviceEntry.getRecord().setServertime(data.getRecord().getServertime());
        for (int i = 0; i < data.getRecord().getData().size(); i++) {
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean newData = data.getRecord().getData().get(i);
            newData.setValidate(true);
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean markData = mMarkerDatas.get(newData.getDeviceid());
            if (newData.getSpeed() == -9 || !newData.isValidate()) {
                continue;
            }
            // Devices missing from the initial list are skipped, so new devices appear only after
            // a full reload.
            if (markData == null) {
                continue;
            } else {
                markData.setGpstime(newData.getGpstime());
                markData.setSystime(newData.getSystime());
                markData.setHearttime(newData.getHearttime());
                markData.setLat(newData.getLat());
                markData.setLng(newData.getLng());
                markData.setSpeed(newData.getSpeed());
                markData.setCourse(newData.getCourse());
                markData.setStatus(newData.getStatus());
                markData.setAccstatus(newData.getAccstatus());
                markData.setAcctime(newData.getAcctime());
                markData.setBattery(newData.getBattery());
                markData.setChargestatus(newData.getChargestatus());
                markData.setDefencestatus(newData.getDefencestatus());
                markData.setDoorstatus(newData.getDoorstatus());
                markData.setExternalpower(newData.getExternalpower());
                markData.setOilpowerstatus(newData.getOilpowerstatus());
                markData.setTemperature(newData.getTemperature());
                markData.setAirconditionstatus(newData.getAirconditionstatus());
                markData.setAirconditiontime(newData.getAirconditiontime());
                markData.setHasobddata(newData.getHasobddata());
                markData.setFuel(newData.getFuel());
                markData.setFuelpercentage(newData.getFuelpercentage());
                markData.setEngineidlestatus(newData.getEngineidlestatus());
                markData.setEngineidlestarttime(newData.getEngineidlestarttime());
            }

        }
        updateMarker();
        loadTrackAfters();
    }

    /**
     * Creates or updates one marker per device in mMarkerDatas with its status icon, position and
     * info text, and reloads the address when the selected device has moved.
     */
    private void updateMarker() {
        if (mMarkerDatas == null) return;
        LatLng lastSelectedMarkPosition;
        for (Map.Entry<Integer, CustomerDeviceAdnGpsEntry.RecordBean.DataBean> e : mMarkerDatas.entrySet()) {
            lastSelectedMarkPosition = null;
            if (mLastMarker != null) {
                // Read before this pass updates the marker, so it holds the selected marker's
                // previous position.
                lastSelectedMarkPosition = new LatLng(mLastMarker.getPosition().latitude, mLastMarker.getPosition().longitude);
            }
            long nowTime = mDeviceEntry.getRecord().getServertime();
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean data = e.getValue();
            int status = DeviceUtil.getStatus(data.getSystime(), data.getHearttime(), nowTime,
                    data.getSpeed(), data.getOverspeed());

            Marker marker = getMarkerByTag(data.getDeviceid());
            LatLng latLng = new LatLng(data.getLat(), data.getLng());
            String infoWindow = buildInfowindowContent(data, nowTime, status);
            if (marker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(infoWindow);
                marker = mGoogleMap.addMarker(markerOptions);
                // The device id is stored as the snippet; getMarkerByTag, selectMarker and the
                // click handlers rely on it.
                marker.setSnippet(ItStringUtil.safeToString(data.getDeviceid()));
                mMarkers.add(marker);
            }
            DeviceNameBitmapDto icon = getMarkerIconBitmap(data, status);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon.getBitmap()));
            marker.setInfoWindowAnchor(icon.getInfoWindowAnchorX(), icon.getInfoWindowAnchorY());
            // The icon anchor and the info window anchor use the same point, so the window sits
            // over the device icon even when a label widens the bitmap.
            marker.setAnchor(icon.getInfoWindowAnchorX(), icon.getInfoWindowAnchorY());
            marker.setPosition(latLng);
            marker.setTitle(infoWindow);
            // An open info window does not pick up a new title by itself, so it is shown again to
            // redraw the text.
            if (marker.isInfoWindowShown()) {
                try {
                    marker.showInfoWindow();
                } catch (Exception e2) {
                }
            }
            if (tvAddress.getVisibility() == View.VISIBLE
                    && mLastMarker != null && mLastMarker == marker && lastSelectedMarkPosition != null) {

                // Positions count as equal within 0.000001 degrees; any larger move of the
                // selected device triggers a new address lookup.
                if (!(equal(lastSelectedMarkPosition.latitude, latLng.latitude) && equal(lastSelectedMarkPosition.longitude, latLng.longitude))) {
                    loadDataAddress();
                }
            }

        }
    }

    /**
     * Builds the multi-line info window text: name and type, last heartbeat time, status, then
     * engine, battery, air conditioner, fuel, combined flags, external voltage and temperature
     * when the device reports them.
     */
    private String buildInfowindowContent(CustomerDeviceAdnGpsEntry.RecordBean.DataBean data, long nowTime, int status) {
        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append(String.format("%s(%s)\n",
                ItStringUtil.safeToString(data.getDevicename()), data.getDevicetype()));
        String statusTxt = DeviceUtil.getStatusInfoTxt(status,
                mDeviceEntry.getRecord().getServertime(),
                data, getActivity());
        infoBuilder.append(getStrByResId(R.string.time));
        infoBuilder.append(":");
        infoBuilder.append(ItStringUtil.safeToString(DateUtil.getStringTimeByLong(data.getHearttime())));
        infoBuilder.append("\n");
        infoBuilder.append(getStrByResId(R.string.status));
        infoBuilder.append(":");
        infoBuilder.append(statusTxt);
        // Engine on is shown as off when the device is offline; otherwise the time since the last
        // engine change is added when one is known.
        if (data.getAccstatus() == 1) {
            infoBuilder.append("\n");
            if (status == DeviceUtil.MOVE_STATUS_OFFLINE) {
                infoBuilder.append(getString(R.string.engine));
                infoBuilder.append(":");
                infoBuilder.append(getStrByResId(R.string.off));
            } else {
                infoBuilder.append(getString(R.string.engine));
                infoBuilder.append(":");
                infoBuilder.append(getStrByResId(R.string.on));
                infoBuilder.append(data.getAcctime() > 0 && status != DeviceUtil.MOVE_STATUS_OFFLINE ? "(" + DateUtil.getTimeDescription(nowTime - data.getAcctime(), getActivity()) + ")" : "");
            }

        } else if (data.getAccstatus() == 0) {
            infoBuilder.append("\n");
            infoBuilder.append(getString(R.string.engine));
            infoBuilder.append(":");
            infoBuilder.append(getStrByResId(R.string.off));
            if (status != DeviceUtil.MOVE_STATUS_OFFLINE) {
                infoBuilder.append(data.getAcctime() > 0 && status != DeviceUtil.MOVE_STATUS_OFFLINE ? "(" + DateUtil.getTimeDescription(nowTime - data.getAcctime(), getActivity()) + ")" : "");
            }

        }
        if (!TextUtils.isEmpty(data.getBattery())) {
            infoBuilder.append("\n");
            infoBuilder.append(getStrByResId(R.string.battery));
            infoBuilder.append(":");
            infoBuilder.append(data.getBattery());

        }

        // A value of -1 means no air conditioner data.
        if (data.getAirconditionstatus() != -1) {
            infoBuilder.append("\n");
            if (data.getAirconditionstatus() == 1) {
                infoBuilder.append(getString(R.string.airConditioner));
                infoBuilder.append(":");
                infoBuilder.append(getStrByResId(R.string.on));

            } else {
                infoBuilder.append(getString(R.string.airConditioner));
                infoBuilder.append(":");
                infoBuilder.append(getStrByResId(R.string.off));
            }
            infoBuilder.append(data.getAirconditiontime() > 0 && status != DeviceUtil.MOVE_STATUS_OFFLINE ? "(" + DateUtil.getTimeDescription(nowTime - data.getAirconditiontime(), getActivity()) + ")" : "");
        }

        if (!TextUtils.isEmpty(data.getFuel())) {
            infoBuilder.append("\n");
            infoBuilder.append(getStrByResId(R.string.fuel));
            infoBuilder.append(":");
            // A value containing "%" after its first character is shown as is, for example "45%";
            // otherwise it is a number converted to the user's volume unit, followed by the
            // percentage when present.
            if (data.getFuel().indexOf("%") > 0) {
                infoBuilder.append(data.getFuel());
            } else {
                infoBuilder.append(CalculateUtil.getVolumeDisplay(getActivity(), Double.parseDouble(data.getFuel())));
                if (!TextUtils.isEmpty(data.getFuelpercentage())) {
                    infoBuilder.append("(");
                    infoBuilder.append(data.getFuelpercentage());
                    infoBuilder.append(")");
                }
            }

        } else {
            if (!TextUtils.isEmpty(data.getFuelpercentage())) {
                infoBuilder.append("\n");
                infoBuilder.append(getStrByResId(R.string.fuel));
                infoBuilder.append(":");
                infoBuilder.append(data.getFuelpercentage());
            }
        }
        StringBuilder statusContent = new StringBuilder();
        boolean hasStatus = false;
        // Each present flag is prefixed with ", "; substring(2) later drops the first prefix,
        // giving for example "armed, door closed".
        if (data.getDefencestatus() != -1) {
            statusContent.append(", ");
            if (data.getDefencestatus() == 1) {
                statusContent.append(getString(R.string.arming));
            } else {
                statusContent.append(getString(R.string.disarming));
            }
            hasStatus = true;
        }
        if (data.getDoorstatus() != -1) {
            statusContent.append(", ");
            if (data.getDoorstatus() == 1) {
                statusContent.append(getString(R.string.doorOpen));
            } else {
                statusContent.append(getString(R.string.doorClosed));
            }
            hasStatus = true;
        }
        // Only a value of 0 adds the engine-disabled text; other values add nothing.
        if (data.getOilpowerstatus() != -1 && data.getOilpowerstatus() == 0) {
            statusContent.append(", ");
            statusContent.append(getString(R.string.engineDisabled));
            hasStatus = true;
        }
        if (data.getChargestatus() != -1) {
            statusContent.append(", ");
            if (data.getChargestatus() == 1) {
                statusContent.append(getString(R.string.charging));
            } else {
                statusContent.append(getString(R.string.notCharging));
            }
            hasStatus = true;
        }
        if (hasStatus) {
            infoBuilder.append("\n");
            infoBuilder.append(statusContent.substring(2));
        }
        if (data.getExternalpower() >= 0) {
            infoBuilder.append("\n");
            infoBuilder.append(getString(R.string.exVoltage));
            infoBuilder.append(":");
            // Shown with one decimal, so 12.34 becomes "12.3V".
            infoBuilder.append(String.format("%.1fV", data.getExternalpower()));
        }
        if (!TextUtils.isEmpty(data.getTemperature())) {
            infoBuilder.append("\n");
            infoBuilder.append(getStrByResId(R.string.temperature));
            infoBuilder.append(":");
            infoBuilder.append(CalculateUtil.getTemperatureUnitDisplay(getActivity(), Double.parseDouble(data.getTemperature())));
        }
        return infoBuilder.toString();
    }


    /**
     * Returns the bitmap turned by the given degrees; the source is recycled only when Android
     * returned a new bitmap, since an unchanged transform can return the same instance.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (null == bitmap) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        if (rotateBitmap.equals(bitmap)) {
            return rotateBitmap;
        }
        bitmap.recycle();
        return rotateBitmap;
    }

    /**
     * Linear search of device markers by the device id in their snippet; null when the device has
     * no marker yet.
     */
    private Marker getMarkerByTag(int deviceId) {
        for (int i = 0; i < mMarkers.size(); i++) {
            Marker marker = mMarkers.get(i);
            int key = ItStringUtil.safeToInt(marker.getSnippet());
            if (key == deviceId)
                return marker;
        }
        return null;
    }


    void loadTrackAfters() {
        if (monitorInterval < 2) return;
    }

    private void queryPoiList() {
        HashMap<String, String> param = new HashMap<>();
        // Uses the saved map choice under "AppMap", defaulting to "GOOGLE".
        String curMap = mShareData.getString("AppMap", "GOOGLE");
        param.put("maptype", curMap);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPoiList, param));
    }

    private void startTimer() {
        if (this.timer != null) {
            timer.cancel();
        }
        // For a 10-second interval the timer gets 10,300 ms, and the inner class adds a further
        // 1,000 ms.
        this.timer = new RefreshCountDownTimer(getActivity(), tvRefreshTimer, monitorInterval * 1000 + 300, 1000);
        timer.start();

    }

    /**
     * Counts down to the next refresh on screen, posts the monitor query when it ends and restarts
     * itself; intervals under 2 seconds only show the refresh-off text.
     */
    class RefreshCountDownTimer extends CountDownTimer {
        private TextView tv;
        private Context context;

        private long refreshInterval;

        public RefreshCountDownTimer(Context context, TextView tv, long millisInFuture, long countDownInterval) {
            // The extra second lets the first tick show the full interval after the one-second
            // subtraction in onTick.
            super(millisInFuture + 1000, countDownInterval);
            this.tv = tv;
            this.context = context;
            tv.setVisibility(View.VISIBLE);
            this.refreshInterval = millisInFuture;
            if (refreshInterval < 1000 * 2) {
                if (context != null) {
                    tv.setText(context.getResources().getString(R.string.refreshClose));
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (context == null) return;
            if (refreshInterval < 1000 * 2) {
                tv.setText(context.getResources().getString(R.string.refreshClose));
                return;
            }
            // For a 10-second interval the first tick, about 11,300 ms before the end, shows 11 -
            // 1 = 10.
            int restTime = (int) (millisUntilFinished / 1000) - 1;
            if (restTime < 0) return;
            tv.setText(String.format(context.getResources().getString(R.string.refreshTime), "" + restTime));
        }

        @Override
        public void onFinish() {
            // With refresh off the timer ends without querying or restarting.
            if (refreshInterval < 1000 * 2) {
                return;
            }
            loadDataMonitor();
            // Restarting with the same duration keeps the refresh going until the timer is
            // cancelled.
            start();
        }
    }

    /**
     * Compares two coordinates with a tolerance of 0.000001 degrees, about a tenth of a metre in
     * latitude.
     */
    private boolean equal(double p1, double p2) {
        return p1 - p2 > -0.000001 && p1 - p2 < 0.000001;
    }
}
