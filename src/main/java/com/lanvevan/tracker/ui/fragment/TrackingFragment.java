/*
 * Shows one tracked device live on a Google map, with a marker that carries its status text. It
 * polls the server for new positions on a timer, joins each pair of consecutive positions with a
 * colored segment, and looks up a street address for every position. Map readiness (onMapReady),
 * the location client connecting (onConnected) and setDeviceEntry can arrive in any order; each
 * checks the others' state and calls iniDeviceAndGpsone, which does its work only while
 * mDeviceEntrys is empty. Polling is a chain: loadTrackAfters posts a delayed check, loadDataTrack
 * sends the request, and onResponse appends the entry, draws, and calls loadTrackAfters again.
 * onPause breaks the chain by setting lastLoadTime to -1, and onResume restarts it.
 */
package com.lanvevan.tracker.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.TextView;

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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.DeviceCmdActivity;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.utils.AddressCache;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.utils.SettingsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class TrackingFragment extends BaseFragment implements
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
        , LocationListener {

    private final static String TAG = "TrackingFragment";

    /**
     * Last known phone position from the fused provider; upDataMarker uses it only to add the
     * distance line to the marker text.
     */
    private Location mLocation = null;

    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;

    /**
     * Set by the locate button so that the next location fix animates the camera;
     * onLocationChanged clears it after one move.
     */
    private boolean mMoveLocation = false;
    /**
     * Device entries in arrival order. The first is mDeviceEntry, added by iniDeviceAndGpsone, and
     * each successful track response appends one; addLine joins the last two. A non-empty list
     * also marks that initialization has run, which iniDeviceAndGpsone and onResume test.
     */
    private List<DeviceAndGpsoneEntry> mDeviceEntrys = null;

    /**
     * Single device marker, created on the first upDataMarker call and moved and retitled on later
     * calls.
     */
    private Marker mMarker = null;
    private long mDeviceid = 0;

    /**
     * Last address passed to showAddress, empty results included; together with lastAddressLatLng
     * it lets loadDataAddress skip a repeat lookup for unchanged coordinates.
     */
    private String address = null;
    /**
     * Either "GOOGLE" or "BAIDU". handleAddress switches to "BAIDU" when a Google result parses
     * empty, and back to "GOOGLE" after every tenth "BAIDU" response.
     */
    private String geoCodingProvider = "GOOGLE";
    private int baiduGeoCount = 0;
    /**
     * The "lat,lng" string of the most recent lookup, recorded when the request is sent;
     * handleAddress splits it again to retry with the other provider.
     */
    private String lastAddressLatLng = "";

    private MapFragment mMapFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_gz, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before any map or client callback reaches iniDeviceAndGpsone or onResume,
        // both of which call size() on it.
        mDeviceEntrys = new ArrayList<>();
        iniView();
        mDeviceid = GpsApplication.getInstance().mAccountInfo.getDeviceid();

        // On SDK levels above 19 the map is found as a child fragment; otherwise it is found
        // through the activity's fragment manager.
        if (Build.VERSION.SDK_INT > 19) {
            mMapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
        } else {
            mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map1);
        }
        // onMapReady may arrive before or after onConnected from the connect call below, so both
        // paths are written to initialize the device view.
        mMapFragment.getMapAsync(this);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        connect();

        // Interval in seconds, equal to the setting plus one; a setting of 10 gives 11 s. A
        // setting of 0 gives 1, which is below 2, so loadTrackAfters does not poll and the
        // countdown shows the refreshClose text.
        trackingInterval = SettingsUtil.getTrackingInterval(mShareData) + 1;
        tvRefreshTimer = (TextView) findView(R.id.tv_refreshtimer);
        // Stays hidden until startTimer builds a RefreshCountDownTimer, whose constructor makes it
        // visible.
        tvRefreshTimer.setVisibility(View.GONE);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, getClass().getName() + "返回值" + hidden);

    }

    @Override
    public void onPause() {
        super.onPause();
        // -1 stops polling: both the pending runnable from loadTrackAfters and loadDataTrack
        // return when they see it.
        if (lastLoadTime >= 0) {
            lastLoadTime = -1;
        }
    }
    private int trackingInterval;

    @Override
    public void onResume() {
        super.onResume();
        // Resumes polling only after initialization. Setting 0 makes the next runnable fetch
        // regardless of elapsed time; the delay uses the trackingInterval in effect before it is
        // re-read on the following line.
        if (mDeviceEntrys.size() > 0) {
            lastLoadTime = 0;
            loadTrackAfters();
        }
        trackingInterval = SettingsUtil.getTrackingInterval(mShareData) + 1;
    }


    private CountDownTimer timer;
    private TextView tvRefreshTimer;
    /**
     * Cancels any previous countdown so that only one timer writes to tvRefreshTimer; runs at
     * initialization and on every loadDataTrack, so the display restarts with each poll and counts
     * trackingInterval seconds in 1 s ticks.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new RefreshCountDownTimer(getActivity(), tvRefreshTimer, trackingInterval * 1000, 1000);
        timer.start();
    }

    /**
     * Countdown shown in tv: the seconds left until the next poll, or the refreshClose text when
     * the total length is under 2000 ms, which means polling is off.
     */
    class RefreshCountDownTimer extends CountDownTimer {
        private Context context;
        private TextView tv;
        private long refreshInterval;

        public RefreshCountDownTimer(Context context, TextView tv, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.tv = tv;
            this.context = context;
            tv.setVisibility(View.VISIBLE);
            this.refreshInterval = millisInFuture ;

            if (refreshInterval < 2000 && context != null)
            {
                tv.setText(context.getResources().getString(R.string.refreshClose));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (context == null) return;
            if (refreshInterval < 2000)
            {
                tv.setText(context.getResources().getString(R.string.refreshClose));
            }
            else
            {
                // Integer division truncates; 10999 ms remaining displays as 10.
                int toTime = (int) (millisUntilFinished / 1000);
                tv.setText(String.format(context.getResources().getString(R.string.refreshTime), ""+toTime));
            }
        }

        /**
         * Nothing happens on finish; the next loadDataTrack starts a new countdown.
         */
        @Override
        public void onFinish() {

        }
    }

    /**
     * Title views are set up only when mTabsTitleTv exists; the ids registered here are the map
     * controls handled in onClick's switch.
     */
    private void iniView() {
        if (mTabsTitleTv != null) {
            iniTitleViews();
        }
        setOnClickById(R.id.map_jiaotong_iv);
        setOnClickById(R.id.map_location_iv);
        setOnClickById(R.id.map_weixing_iv);
        setOnClickById(R.id.map_quick_geofence_iv);
        setOnClickById(R.id.map_streetview_iv);
        setOnClickById(R.id.map_zoom_down_iv);
        setOnClickById(R.id.map_zoom_up_iv);
        setOnClickById(R.id.iv_command);
        setOnClickById(R.id.iv_navigation);
    }

    /**
     * 连接服务
     */
    public void connect() {
        // The outcome arrives in onConnected or onConnectionFailed.
        LogUtil.e("地图应用开始连接.....");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every button is ignored until onMapReady has set mGoogleMap.
        if (mGoogleMap == null) return;
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_command:
                toCommandPage();
                break;
            case R.id.iv_navigation:
                toNavigation();
                break;
            case R.id.map_jiaotong_iv:
                v.setSelected(!v.isSelected());
                // Traffic follows the map's own state, while the button's selected state is
                // flipped on its own line.
                mGoogleMap.setTrafficEnabled(!mGoogleMap.isTrafficEnabled());
                break;
            case R.id.map_location_iv:
                // The flag makes the single fix that startLocation requests move the camera to the
                // phone.
                mMoveLocation = true;
                startLocation();
                break;
            case R.id.map_quick_geofence_iv:
                quicklySetGeoFence();
                break;
            case R.id.map_streetview_iv:
                toStreetViewPage();
                break;
            case R.id.map_weixing_iv:
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            // Cancels any in-flight track request by its tag and then reloads at once;
            // loadDataTrack still returns while paused.
            case R.id.tabs_right:
                mOkgoUtil.cancleByTag("loadDataTrack");
                loadDataTrack();
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The my-location layer is enabled only if the location permission is already granted.
        if (PermissionUtil.checkLocationPermission(getActivity()))
            mGoogleMap.setMyLocationEnabled(true);
        UiSettings mUiSettings = mGoogleMap.getUiSettings();
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setCompassEnabled(false);

        // getInfoWindow returns a full custom view showing the marker title, which holds the
        // multi-line status text from upDataMarker; because that view is non-null, getInfoContents
        // is not used.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_marker, null);
                TextView contentView = (TextView) view.findViewById(R.id.marker_content);
                contentView.setText(marker.getTitle());
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // If the device entry is already set, initialization happens now; otherwise setDeviceEntry
        // or onConnected does it later.
        if (getActivity() != null && mDeviceEntry != null)
            iniDeviceAndGpsone();
    }

    /**
     * Asks for 1 s updates at balanced accuracy, but onLocationChanged removes the updates after
     * the first fix, so each request yields a single fix.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return mLocationRequest;
    }

    private void updateToNewLocation(Location mLocation) {
        LatLng mLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        // newLatLng pans the camera and keeps the current zoom.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(mLatLng));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogUtil.e("地图应用连接成功.....");
        if (PermissionUtil.checkLocationPermission(getActivity()))
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // Requests a fresh fix, asking for permission first if it is missing.
        startLocation();
        // This is the third path into initialization; the empty-list guard in iniDeviceAndGpsone
        // makes only the first call take effect.
        if (getActivity() != null && mDeviceEntry != null && mGoogleMap != null)
            iniDeviceAndGpsone();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void setDeviceEntry(DeviceAndGpsoneEntry entry) {
        super.setDeviceEntry(entry);
        // Initializes at once when the map is ready; otherwise onMapReady does it.
        if (mDeviceEntry != null && mGoogleMap != null)
            iniDeviceAndGpsone();
    }

    /**
     * Runs only while mDeviceEntrys is empty. It adds mDeviceEntry as the first point, draws the
     * marker, centres the camera at zoom 15, starts the countdown and schedules the first poll.
     * upDataMarker must come after the add, because it reads the last list entry.
     */
    private void iniDeviceAndGpsone() {
        if (mDeviceEntrys.size() <= 0) {
            mDeviceEntrys.clear();
            mDeviceEntrys.add(mDeviceEntry);

            upDataMarker();
            iniGZUi();
            startTimer();
            loadTrackAfters();
        }
    }

    public void startLocation() {
        LogUtil.e("地图应用开始定位.....");
        // Does nothing while the client is disconnected; onConnected calls this again once
        // connected.
        if (mGoogleApiClient.isConnected()) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (PermissionUtil.checkPermission(getActivity(), permissions))
                locationSelf();
            else {
                // The user's answer arrives in onRequestPermissionsResult.
                PermissionUtil.askPermissions(getActivity(), Constants.PermissionRequestCode.LOCATION, permissions);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.PermissionRequestCode.LOCATION: {
                // Only the first result, fine location in the requested order, decides whether to
                // start locating.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationSelf();
                }
            }
        }
    }

    public void locationSelf() {
        // Updates are delivered to onLocationChanged.
        if (PermissionUtil.checkLocationPermission(getActivity()))
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LogUtil.e("地图应用连接失败");
    }

    @Override
    public void onLocationChanged(Location nlocation) {
        LogUtil.e("地图应用进入定位回调.....");
        // A null fix is only logged, and the updates stay active.
        if (null != nlocation) {
            mLocation = nlocation;
            if (mMoveLocation) {
                updateToNewLocation(nlocation);
                mMoveLocation = false;
            }
            // Removing the updates after the first fix makes each request one-shot.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
                    this);
        } else {
            LogUtil.e("地图应用定位失败.....");
        }
    }
    /**
     * Builds latlng by joining the doubles, e.g. lat 22.5 and lng 114.1 give "22.5,114.1". An
     * unchanged key with a non-empty address returns early, and a cache hit is shown without a
     * request. Otherwise the request goes to the provider in geoCodingProvider, and the response
     * is handled in onResponse.
     */
    private void loadDataAddress(double lat, double lng) {
        HashMap<String, String> params = new HashMap<>();
        String latlng = lat + "," + lng;

        // Both conditions are needed: an empty address for the same coordinates still allows a new
        // lookup.
        if (!TextUtils.isEmpty(address) &&
                lastAddressLatLng.equals(latlng)) return;

        // This local variable shadows the field; the field changes only through showAddress.
        String address = AddressCache.get(latlng);
        if (!TextUtils.isEmpty(address)) {
            Log.i(TAG, String.format("CacheHit:%s,%s",lat,lng));
            showAddress(address);
            lastAddressLatLng = latlng;
            return;
        }

        // The "BAIDU" request goes to the server geocode endpoint without a tag; the Google
        // request is tagged "loadDataAddress".
        if (geoCodingProvider.equals("BAIDU")) {
            params.put("latlng", latlng);
            mOkgoUtil.loadData(this, new HttpPackageParams("https://tracker-api.example/api/geocode?", params));
        } else {
            params.put("latlng", latlng);
            // Whether to send a key depends on the position, as decided by CalculateUtil, and the
            // key is added only when it is non-empty.
            boolean useGoogleKey = CalculateUtil.useGoogleApiKey(mShareData,lat,lng);
            if (useGoogleKey) {
                Log.i(TAG, "address use Google Geocoder");
                String key = SettingsUtil.getGeocodingOneGoogleKey(mShareData);
                if (!TextUtils.isEmpty(key))
                    params.put("key", key);
            }
            mOkgoUtil.loadData(this, "loadDataAddress", new HttpPackageParams("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true", params));
        }

        // Recorded at request time, before the response arrives, so that handleAddress can read it
        // back for a retry.
        lastAddressLatLng = latlng;
    }

    private void loadDataTrack() {
        // While paused (-1) nothing is sent, and no countdown restarts.
        if (lastLoadTime == -1) return;
        startTimer();
        // The device id is read from the account info on every poll.
        long deviceid = GpsApplication.getInstance().getAccInfo().getDeviceid();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(deviceid));
        params.put("maptype", "GOOGLE");
        mOkgoUtil.loadData(this, "loadDataTrack", new HttpPackageParams(Constants.Urls.urlDeviceTrack, params));
    }

    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams httppackageparams) {
        super.onResponse(s, call, response, httppackageparams);
        hideProssDialog();
        // Drops the response if the fragment is no longer attached to an activity.
        if (getActivity() == null) return;
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), getActivity()));
            if (httppackageparams.getUrl().equals(Constants.Urls.urlDeviceTrack)) {
                loadTrackAfters();
            }
            return;
        }
        if (getActivity() == null) return;
        if (httppackageparams.getUrl().equals(Constants.Urls.urlDeviceTrack)) {
            // The body is parsed as a whole entry and appended, and a segment is drawn from the
            // previous last entry to it. The marker is then updated and the next poll scheduled,
            // which keeps the chain going.
            DeviceAndGpsoneEntry nEntry = mGson.fromJson(s, DeviceAndGpsoneEntry.class);
            mDeviceEntrys.add(nEntry);
            addLine(mDeviceEntrys.get(mDeviceEntrys.size() - 2), nEntry);
            upDataMarker();
            loadTrackAfters();
        } else if (httppackageparams.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")) {
            handleAddress("GOOGLE", s, httppackageparams);
        } else if (httppackageparams.getUrl().equals("https://tracker-api.example/api/geocode?")) {
            handleAddress("BAIDU", s, httppackageparams);
        } else if (httppackageparams.getUrl().equals(Constants.Urls.urlQuicklySetGeoFence)) {
            showShortToast(getString(R.string.success));
        }
    }

    /**
     * For "BAIDU" the address is parsed and cached if non-empty, and every tenth response switches
     * back to Google and clears lastAddressLatLng so the next lookup for the same point is not
     * skipped. For Google an empty result switches to "BAIDU" and re-requests the same point at
     * once.
     */
    private void handleAddress( String provider, String response, HttpPackageParams params) {
        String address;
        if (provider.equals("BAIDU")) {
            address = CommonUtils.parseProtrackAddress(response);
            if (!TextUtils.isEmpty(address)) {
                String latLng = params.getParams().get("latlng");
                AddressCache.put(latLng, address);
            }
            baiduGeoCount++;
            if (baiduGeoCount % 10 == 0) {
                geoCodingProvider = "GOOGLE";
                Log.i(TAG,"Change to Google GeoCoding");
                baiduGeoCount = 0;
                lastAddressLatLng = "";
            }
        } else {
            address = CommonUtils.parseGoogleAddress(response);
            if (TextUtils.isEmpty(address)) {
                geoCodingProvider = "BAIDU";
                baiduGeoCount = 0;
                // lastAddressLatLng is cleared before the retry so that loadDataAddress does not
                // skip the same coordinates.
                String[] latlng = lastAddressLatLng.split(",");
                lastAddressLatLng = "";
                loadDataAddress(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
                Log.i(TAG,"Change to Baidu GeoCoding");
            } else {
                String latLng = params.getParams().get("latlng");
                AddressCache.put(latLng, address);
            }
        }
        // Called with empty results too, so the address field becomes empty and a later lookup for
        // the same point is allowed.
        showAddress(address);
    }

    private void showAddress(String address) {
        this.address = address;
        // A failed lookup leaves the previously shown text in place.
        if (TextUtils.isEmpty(address)) return;
        ((TextView) findView(R.id.tv_address)).setText(address);
        findView(R.id.tv_address).setVisibility(View.VISIBLE);
    }

    /**
     * Centres the camera on mDeviceEntry's position at zoom 15.
     */
    private void iniGZUi() {
        if (mDeviceEntry == null) return;
        LatLng mLatLng = new LatLng(mDeviceEntry.getRecord().getLat(),
                mDeviceEntry.getRecord().getLng());
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 15));
    }

    /**
     * Works from the newest list entry. It copies the entry's position into mDeviceEntry, so
     * navigation and street view use the latest point, and it starts the address lookup. It then
     * builds the status text line by line, creates the marker on the first call, and sets its
     * icon, rotation, position and title.
     */
    private void upDataMarker() {
        if (mDeviceEntrys == null || mDeviceEntrys.size() == 0 || getActivity() == null) return;
        DeviceAndGpsoneEntry nEntry = mDeviceEntrys.get(mDeviceEntrys.size() - 1);
        mDeviceEntry.getRecord().setLat(nEntry.getRecord().getLat());
        mDeviceEntry.getRecord().setLng(nEntry.getRecord().getLng());
        long servertime = nEntry.getRecord().getServertime();
        LatLng mLatLng = new LatLng(nEntry.getRecord().getLat(), nEntry.getRecord().getLng());
        loadDataAddress(mLatLng.latitude, mLatLng.longitude);

        StringBuffer markerText = new StringBuffer();

        // Status is computed from the new entry's times and speed, with the overspeed threshold
        // taken from mDeviceEntry rather than from the server entry.
        int status = DeviceUtil.getStatus(
                nEntry.getRecord().getSystime(),
                nEntry.getRecord().getHearttime(),
                servertime,
                nEntry.getRecord().getSpeed(),
                mDeviceEntry.getRecord().getOverspeed());
        String minfo = DeviceUtil.getStatusInfoTxt(status, nEntry, getActivity());
        LogUtil.e(status + "----" + minfo);
        markerText.append(getString(R.string.status) + ":" + minfo);
        markerText.append("\n");
        markerText.append(getString(R.string.time) + ":"
                + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(
                nEntry.getRecord().getHearttime())));

        // accstatus 1 adds an "ACC: on" line and 0 adds an engine-off line; any other value adds
        // neither. The elapsed time, servertime minus acctime, is appended only when acctime is
        // positive and the device is not offline.
        if (nEntry.getRecord().getAccstatus() == 1) {
            markerText.append("\n");
            markerText.append("ACC:" + getString(R.string.on));
            markerText.append((nEntry.getRecord().getAcctime() > 0
                    && status != DeviceUtil.MOVE_STATUS_OFFLINE) ?
                    "(" + DateUtil.getTimeDescription(servertime - nEntry.getRecord().getAcctime(), getActivity()) + ")" : "");
        } else if (nEntry.getRecord().getAccstatus() == 0) {
            markerText.append("\n");
            markerText.append(getString(R.string.engine) + ":" + getString(R.string.off));
            markerText.append((nEntry.getRecord().getAcctime() > 0
                    && status != DeviceUtil.MOVE_STATUS_OFFLINE) ?
                    "(" + DateUtil.getTimeDescription(servertime - nEntry.getRecord().getAcctime(), getActivity()) + ")" : "");
        }

        if (!TextUtils.isEmpty(nEntry.getRecord().getBattery())) {
            markerText.append("\n");
            markerText.append(getStrByResId(R.string.battery) + ":" + nEntry.getRecord().getBattery());
        }

        // Flags with value -1 are left out. Each flag shown adds ", " plus its text, and
        // substring(2) removes the leading separator; defence 1 plus door 0 gives "arming,
        // doorClosed" in the resource text.
        StringBuilder sb = new StringBuilder();
        boolean addLine = false;

        if (nEntry.getRecord().getDefencestatus() != -1) {
            sb.append(", ");
            if (nEntry.getRecord().getDefencestatus() == 1) {
                sb.append(getString(R.string.arming));
            } else {
                sb.append(getString(R.string.disarming));
            }
            addLine = true;
        }

        if (nEntry.getRecord().getDoorstatus() != -1) {
            sb.append(", ");
            if (nEntry.getRecord().getDoorstatus() == 1) {
                sb.append(getString(R.string.doorOpen));
            } else {
                sb.append(getString(R.string.doorClosed));
            }
            addLine = true;
        }

        // Only an oil/power status of 0 adds the engineDisabled text; 1 adds nothing.
        if (nEntry.getRecord().getOilpowerstatus() != -1
                && nEntry.getRecord().getOilpowerstatus() == 0) {
            sb.append(", ");
            sb.append(getString(R.string.engineDisabled));
            addLine = true;
        }

        if (nEntry.getRecord().getChargestatus() != -1) {
            sb.append(", ");
            if (nEntry.getRecord().getChargestatus() == 1) {
                sb.append(getString(R.string.charging));
            } else {
                sb.append(getString(R.string.notCharging));
            }
            addLine = true;
        }

        if (addLine) {
            markerText.append("\n");
            markerText.append(sb.substring(2));
        }

        // Any value of 0 or above is shown with one decimal, e.g. 12.34 becomes "12.3V".
        if (nEntry.getRecord().getExternalpower() >= 0) {
            markerText.append("\n");
            markerText.append(getString(R.string.exVoltage) + ":" + String.format("%.1fV",
                    nEntry.getRecord().getExternalpower()));
        }

        if (!TextUtils.isEmpty(nEntry.getRecord().getTemperature())) {
            markerText.append("\n");
            // The temperature arrives as a string and is parsed to a double before unit
            // formatting.
            double dtemp = Double.parseDouble(nEntry.getRecord().getTemperature());
            markerText.append(getStrByResId(R.string.temperature) + ":" + CalculateUtil.getTemperatureUnitDisplay(getActivity(), dtemp));
        }

        // The distance line appears only once a phone location is known.
        if (mLocation != null) {
            markerText.append("\n");
            double distance = CommonUtils.getDistance(mLocation.getLatitude(), mLocation.getLongitude(),
                    mLatLng.latitude, mLatLng.longitude);
            markerText.append(getString(R.string.distance) + ":" +
                    CalculateUtil.getMileageDisplay(getActivity(), distance));
        }

        // The marker is created once, with its info window anchored at the centre and shown
        // immediately.
        if (mMarker == null) {
            MarkerOptions markerOtip = new MarkerOptions();
            markerOtip.infoWindowAnchor(0.5f, 0.5f);
            markerOtip.position(mLatLng);
            markerOtip.title(markerText.toString());
            mMarker = mGoogleMap.addMarker(markerOtip);
            mMarker.showInfoWindow();
        }
        int imgid = MarkerIconUtil.getMarkerImgId(status, mDeviceEntry.getRecord().getIcontype(),
                nEntry.getRecord().getAccstatus(), nEntry.getRecord().getEngineidlestatus());
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(imgid));
        // Icons that do not rotate are anchored at bottom centre; rotating icons are centred and
        // turned to the course.
        if (!MarkerIconUtil.deviceIconNeedRotateOnMap(mDeviceEntry.getRecord().getIcontype(), imgid)) {
            mMarker.setRotation(0);
            mMarker.setAnchor(0.5f, 1);
        } else {
            mMarker.setRotation(nEntry.getRecord().getCourse());
            mMarker.setAnchor(0.5f, 0.5f);
        }
        mMarker.setPosition(mLatLng);
        mMarker.setTitle(markerText.toString());
        // Re-showing refreshes the window with the new title; a window the user closed stays
        // closed.
        if (mMarker.isInfoWindowShown()) {
            mMarker.showInfoWindow();
        }
        // Pans only when the device is off-screen, otherwise keeping the user's view.
        if (!mGoogleMap.getProjection().getVisibleRegion()
                .latLngBounds.contains(mLatLng)) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(mLatLng));
        }
    }

    /**
     * Draws one segment between two entries, red when the newer entry's speed exceeds
     * mDeviceEntry's overspeed threshold and green otherwise; nothing is drawn if the fragment is
     * detached.
     */
    private void addLine(DeviceAndGpsoneEntry nEntry1, DeviceAndGpsoneEntry nEntry2) {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(new LatLng(nEntry1.getRecord().getLat(), nEntry1.getRecord().getLng()));
        polylineOptions.add(new LatLng(nEntry2.getRecord().getLat(), nEntry2.getRecord().getLng()));
        if (getActivity() == null)
            return;
        if (nEntry2.getRecord().getSpeed() > mDeviceEntry.getRecord().getOverspeed()) {
            polylineOptions.color(getResources().getColor(R.color.red));
        } else {
            polylineOptions.color(getResources().getColor(R.color.green));
        }
        polylineOptions.width(6);// 设置宽度
        mGoogleMap.addPolyline(polylineOptions);
    }

    /**
     * -1 means paused. 0 means fetch at the next check regardless of elapsed time. Any other value
     * is the time in ms when the last poll started.
     */
    long lastLoadTime = 0;

    /**
     * Returns when trackingInterval is under 2. Otherwise it posts a check trackingInterval
     * seconds later, which fetches only if not paused and either on the first run or when more
     * than the interval has passed. With an 11 s interval, lastLoadTime 50000 and now 61500, 11500
     * > 11000 fetches; a second check at 58000 is skipped, so overlapping schedules do not
     * double-poll.
     */
    void loadTrackAfters() {
        if (trackingInterval < 2) return;
        mTabsTitleTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (lastLoadTime == -1) return;
                if (lastLoadTime == 0 || now - lastLoadTime > trackingInterval * 1000) {
                    lastLoadTime = now;
                    loadDataTrack();
                }
            }
        }, trackingInterval * 1000);
    }


    /**
     * Asks for confirmation first; only the positive button sends the request, and the negative
     * button does nothing.
     */
    private void quicklySetGeoFence() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final long deviceId = mDeviceEntry.getRecord().getDeviceid();
        String deviceName = mDeviceEntry.getRecord().getDevicename();
        builder.setMessage(String.format(
                getStrByResId(R.string.quickNewFenceTipsAndroid), deviceName));
        builder.setTitle(getStrByResId(R.string.confirm));
        builder.setPositiveButton(getStrByResId(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        queryQuickSetGeoFence(deviceId);
                    }
                });

        builder.setNegativeButton(getStrByResId(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * Requests a 300 m fence together with the local time-zone offset in minutes; onResponse hides
     * the progress dialog and shows success on the fence URL.
     */
    private void queryQuickSetGeoFence(long deviceId) {
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", "" + deviceId);
        params.put("radius", "300");
        params.put("tzOffset", "" + DateUtil.getTimeZoneMinutes());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlQuicklySetGeoFence, params));
    }


    /**
     * When Google Maps is not installed, an information dialog is shown instead. Otherwise a
     * navigation intent to the device's latest position, as updated by upDataMarker, is sent to
     * the Google Maps app only.
     */
    private void toNavigation() {
        //检测谷歌地图安装情况
        if(!CommonUtils.checkGoogleMapExist(getActivity())){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).setTitle( getStrByResId(R.string.navigation)).setMessage(getStrByResId(R.string.uninstallgooglemaptip));
            alertDialog.setPositiveButton(getStrByResId(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.create().show();
            return;
        }
        String latLng =  mDeviceEntry.getRecord().getLat() + "," + mDeviceEntry.getRecord().getLng();
        Uri gmmIntentUri = Uri.parse("google.navigation:q="+latLng);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    /**
     * Same check as navigation, but opens street view at the device's latest position.
     */
    private void toStreetViewPage() {
        //检测谷歌地图安装情况
        if(!CommonUtils.checkGoogleMapExist(getActivity())){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getStrByResId(R.string.streetView)).setMessage(getStrByResId(R.string.uninstallgooglemaptip));
            alertDialog.setPositiveButton(getStrByResId(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.create().show();
            return;
        }
        String latLng =  mDeviceEntry.getRecord().getLat() + "," + mDeviceEntry.getRecord().getLng();
        Uri gmmIntentUri = Uri.parse("google.streetview:cbll="+latLng);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    /**
     * Opens the command screen with the device id and name as the "deviceid" and "devicename"
     * extras; the id passes through a RecordBean as an int.
     */
    private void toCommandPage() {
        long deviceId = mDeviceEntry.getRecord().getDeviceid();
        String deviceName = mDeviceEntry.getRecord().getDevicename();
        DeviceAndGpsoneEntry.RecordBean mdata = new DeviceAndGpsoneEntry.RecordBean();
        mdata.setDeviceid((int) deviceId);
        mdata.setDevicename(deviceName);
        Intent intent = new Intent(getActivity(), DeviceCmdActivity.class);
        intent.putExtra("deviceid", mdata.getDeviceid());
        intent.putExtra("devicename", deviceName);
        startActivity(intent);
    }

}
