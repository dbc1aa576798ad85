/*
 * Shows one device's live position on a Google map. The device id and name arrive as intent
 * extras. When the map is ready, the device's latest record is fetched. That response places the
 * device marker, centres the camera and starts a repeating countdown that fetches a new point each
 * cycle. Each new point rebuilds the marker text and draws a speed-coloured segment from the
 * previous point. The marker text is filled in with a reverse-geocoded address that switches
 * between GOOGLE and BAIDU providers and is cached per "lat,lng" string. The activity also draws
 * POI markers, the phone's own location, an expiry banner, and map and navigation controls.
 */
package com.lanvevan.tracker.ui.Device;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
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

import okhttp3.Call;
import okhttp3.Response;

/**
 * Track Google Map
 * 跟踪定位Activity
 */
public class DeviceTrackActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "DeviceTrackActivity";
    public View mTabsBackView;
    public View mTabsTitleTv;
    public View mTabsRightView;
    public View mTabsRightView1;
    public View mTabsRightTextView;

    /**
     * Id of the tracked device, read from the "deviceid" extra and sent with both the initial
     * query and every track query.
     */
    private int deviceId = 0;
    private String deviceName;
    /**
     * 当前选中的设备
     */
    public DeviceAndGpsoneEntry mDeviceEntry = null;
    private Location mLocation = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    /**
     * Set only by the locate button, so the next location fix moves the camera once; background
     * fixes only update mLocation.
     */
    private boolean mMoveLocation = false;
    /**
     * Snippet attached to every POI marker, which tags those markers apart from the device marker.
     */
    private static final String POI_WORD = "#POI#";
    /**
     * The single device marker, created on the first updateMarker call and then moved and
     * re-titled in place.
     */
    private Marker mMarker = null;
    /**
     * 上一次的定位点
     */
    private DeviceAndGpsoneEntry lastPoint;
    /**
     * Most recent track record; lastPoint holds the one before it, and the two form the next
     * polyline segment.
     */
    private DeviceAndGpsoneEntry nowPoint;
    /**
     * Load-state sentinel: 0 means never loaded, -1 means paused or destroyed, and any other value
     * is the millisecond timestamp of the last refreshTask query.
     */
    private long lastLoadTime = 0L;
    /**
     * The last "lat,lng" string sent for geocoding or served from cache; it is reset to ""
     * whenever the provider switches.
     */
    private String lastAddressLatLng = "";
    /**
     * Last address passed to showAddress; it may be empty when a lookup found nothing.
     */
    private String address = null;
    /**
     * 逆地址解析服务商（Google Or Baidu）
     */
    private String geoCodingProvider = "GOOGLE";

    /**
     * 用百度接口逆地址解析的次数，累计到百度接口逆地址解析10次时刻更换为Google逆地址解析
     */
    private int baiduGeoCount = 0;
    /**
     * Current map style; it is replaced from settings in onMapReady and by each press of the
     * satellite button.
     */
    private int googleMapType = Constants.GoogleMapType.STREET;
    /**
     * 地图图层
     */
    private TileOverlay tileOverlay;
    private TextView tvRefreshTimer;
    /**
     * 刷新时间间隔
     */
    private int trackInterval;
    /**
     * At most one countdown runs at a time, because startTimer cancels this one before creating
     * its replacement.
     */
    private CountDownTimer timer;
    private List<Marker> poiMarkerList = null;
    /**
     * Null means the POI list has not been fetched yet, while an empty list means it was fetched
     * and holds no entries; showPoi treats the two cases differently.
     */
    private List<PoiListEntry.RecordBean> poiList = null;

    /**
     * 是否显示到期时间
     */
    private boolean showExpireTips = false;
    private LinearLayout llyExpireTips;
    private TextView tvExpireTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so that deviceName is already set when iniView
        // writes it into the title; the activity needs extras to be present.
        Bundle bundle = getIntent().getExtras();
        deviceId = bundle.getInt("deviceid");
        deviceName = bundle.getString("devicename");
        super.onCreate(savedInstanceState);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_track);
        // The map is delivered asynchronously to onMapReady, and the whole data load starts from
        // there, so no device query runs before a map exists.
        mapFragment.getMapAsync(this);
        // The location client is connected right away; onConnected then calls startLocation to get
        // a first fix for the distance line.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        connect();
        // The interval is in seconds; startTimer multiplies it by 1000.
        trackInterval = SettingsUtil.getTrackingInterval(mShareData);
        showExpireTips = SettingsUtil.isShowExpireTips(mShareData);
    }

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        // Every view lookup below depends on this layout being set first.
        setContentView(R.layout.activity_device_track);
        TextView tvTitleDevicename = (TextView) findViewById(R.id.tabs_title);
        tvTitleDevicename.setText(deviceName);
        mTabsRightView = findViewById(R.id.tabs_right);
        mTabsRightView.setVisibility(View.VISIBLE);
        mTabsBackView = findViewById(R.id.tabs_back);
        // All map controls share the activity's onClick, which ignores every click until
        // mGoogleMap is set.
        setOnClickByView(mTabsBackView);
        tvRefreshTimer = (TextView) findViewById(R.id.tv_refreshtimer);
        setOnClickByView(findViewById(R.id.map_jiaotong_iv));
        setOnClickByView(findViewById(R.id.map_location_iv));
        setOnClickByView(findViewById(R.id.map_weixing_iv));
        setOnClickByView(findViewById(R.id.map_zoom_down_iv));
        setOnClickByView(findViewById(R.id.map_zoom_up_iv));
        setOnClickByView(findViewById(R.id.iv_command));
        setOnClickByView(findViewById(R.id.iv_navigation));
        setOnClickByView(findViewById(R.id.map_streetview_iv));
        setOnClickByView(findViewById(R.id.map_quick_geofence_iv));
        setOnClickByView(findViewById(R.id.iv_poi));
        mTabsTitleTv = findViewById(R.id.tabs_title);
        llyExpireTips = (LinearLayout) findViewById(R.id.lly_expiretips);
        tvExpireTips = (TextView) findViewById(R.id.tv_expiretips);
    }

    public void setOnClickByView(View v) {
        v.setOnClickListener(this);
    }

    public void connect() {
        LogUtil.e("地图应用开始连接.....");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The POI button state is restored from settings, and showPoi(true, true) refetches the
        // POI list on each resume when POIs are enabled.
        findViewById(R.id.iv_poi).setSelected(SettingsUtil.isShowPoi(mShareData));
        showPoi(true, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the page as paused only if refreshTask has loaded at least once; -1 then makes
        // refreshTask and queryTrackData return without querying.
        if (lastLoadTime > 0) {
            lastLoadTime = -1;
        }
    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    /**
     * Binds the title bar views; here the back view calls finish directly instead of going through
     * onClick.
     */
    public void iniTitleViews() {
        mTabsBackView = findViewById(R.id.tabs_back);
        mTabsTitleTv = findViewById(R.id.tabs_title);
        mTabsRightView = findViewById(R.id.tabs_right);
        mTabsRightView1 = findViewById(R.id.tabs_right1);
        mTabsRightTextView = findViewById(R.id.tabs_right_tv);
        if (mTabsBackView != null) {
            mTabsBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Throttled loader: it skips while the page is paused and otherwise queries at most once every
     * 10 seconds.
     */
    private Runnable refreshTask = new Runnable() {
        public void run() {

            long currentTime = System.currentTimeMillis();
            //当页面处于暂停状态是,lastLoadTime = -1
            if (lastLoadTime == -1) {
                return;
            }
            //允许最小刷新间隔是10秒
            if (lastLoadTime == 0 || (currentTime - lastLoadTime > 1000 * 10)) {
                // For example, with lastLoadTime at 100000 a run at 108000 is skipped (8 s
                // elapsed), and a run at 110001 queries and stores 110001; the very first run (0)
                // always queries.
                lastLoadTime = currentTime;
                queryTrackData();
            }
        }
    };

    /**
     * Needs both mDeviceEntry and mGoogleMap; it runs only from the initial device response, which
     * is requested from onMapReady.
     */
    private void iniGZUi() {
        LatLng currentLatLng = new LatLng(mDeviceEntry.getRecord().getLat(), mDeviceEntry.getRecord().getLng());
        // Zoom 15 centred on the device's first reported position.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
    }

    private void updateMarker() {
        // Does nothing until a track point and the initial device record both exist; the overspeed
        // limit and icon type come from mDeviceEntry, not from nowPoint.
        if (nowPoint != null && mDeviceEntry != null) {
            long NowTime = nowPoint.getRecord().getServertime();
            // The address is requested on every update; the reply arrives later in onResponse and
            // fills tv_address, not the marker text.
            LatLng currentLatLng = new LatLng(nowPoint.getRecord().getLat(), nowPoint.getRecord().getLng());
            //进行逆地址解析
            loadDataAddress(currentLatLng.latitude, currentLatLng.longitude);
            StringBuffer markerText = new StringBuffer();
            //显示状态
            int status = DeviceUtil.getStatus(nowPoint.getRecord().getSystime(), nowPoint.getRecord().getHearttime(), NowTime, nowPoint.getRecord().getSpeed(), mDeviceEntry.getRecord().getOverspeed());
            // The status depends on system, heartbeat and server times, speed, and the device's
            // overspeed limit; expiry and speed -9 then override its text.
            String statusText = DeviceUtil.getStatusInfoTxt(status, nowPoint, this);
            LogUtil.e(status + "----" + statusText);
            if (!nowPoint.getRecord().isValidate()) {
                statusText = getStrByResId(R.string.expired);
            } else if (nowPoint.getRecord().getSpeed() == -9) {
                statusText = getStrByResId(R.string.unactivated);
            }
            markerText.append(getString(R.string.status) + ":" + statusText);
            //显示上报时间
            markerText.append("\n");
            markerText.append(
                    getString(R.string.time) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(nowPoint.getRecord().getHearttime())));
            //显示ACC
            if (nowPoint.getRecord().getAccstatus() == 1) {
                //Acc开
                markerText.append("\n");
                // ACC on: offline devices show as off, and otherwise the elapsed time since
                // acctime is appended, e.g. on(…) when acctime is positive.
                markerText.append(getString(R.string.engine) + ":");
                if (status == DeviceUtil.MOVE_STATUS_OFFLINE) {
                    markerText.append(getStrByResId(R.string.off));
                } else {
                    markerText.append(getStrByResId(R.string.on));
                    markerText.append(nowPoint.getRecord().getAcctime() > 0 && status != DeviceUtil.MOVE_STATUS_OFFLINE ? "(" + DateUtil.getTimeDescription(NowTime - nowPoint.getRecord().getAcctime(), this) + ")" : "");
                }
            } else if (nowPoint.getRecord().getAccstatus() == 0) {
                //Acc关
                markerText.append("\n");
                markerText.append(getString(R.string.engine) + ":" + getString(R.string.off));
                // ACC off: the elapsed time is appended only when the device is not offline and
                // acctime is positive; any accstatus other than 0 or 1 adds no engine line.
                markerText.append(status == DeviceUtil.MOVE_STATUS_OFFLINE ? "" : (nowPoint.getRecord().getAcctime() > 0 && status != DeviceUtil.MOVE_STATUS_OFFLINE ? "(" + DateUtil.getTimeDescription(NowTime - nowPoint.getRecord().getAcctime(), this) + ")" : ""));
            }
            //显示电量
            if (!TextUtils.isEmpty(nowPoint.getRecord().getBattery())) {
                // Battery is shown exactly as the server sends it.
                markerText.append("\n");
                markerText.append(getStrByResId(R.string.battery) + ":" + nowPoint.getRecord().getBattery());
            }
            //显示空调状态
            if (nowPoint.getRecord().getAirconditionstatus() != -1) {
                // An air-conditioner status of -1 means the field is absent, so the line is
                // skipped.
                markerText.append("\n");
                if (nowPoint.getRecord().getAirconditionstatus() == 1) {
                    markerText.append(getString(R.string.airConditioner) + ":" + getStrByResId(R.string.on));
                } else {
                    markerText.append(getString(R.string.airConditioner) + ":" + getStrByResId(R.string.off));
                }
                markerText.append(nowPoint.getRecord().getAirconditiontime() > 0 && status != DeviceUtil.MOVE_STATUS_OFFLINE ? "(" + DateUtil.getTimeDescription(NowTime - nowPoint.getRecord().getAirconditiontime(), this) + ")" : "");
            }
            //显示油量
            if (!TextUtils.isEmpty(nowPoint.getRecord().getFuel())) {
                markerText.append("\n");
                markerText.append(getStrByResId(R.string.fuel) + ":");
                //判断返回的油量是否为百分比
                if (nowPoint.getRecord().getFuel().indexOf("%") > 0) {
                    // A fuel value with "%" after its first character, such as "45%", is shown as
                    // it is. Otherwise the value must be numeric: it is parsed as a volume, and
                    // any fuel percentage is added in brackets.
                    markerText.append(nowPoint.getRecord().getFuel());
                } else {
                    //显示油量
                    markerText.append(CalculateUtil.getVolumeDisplay(this, Double.parseDouble(nowPoint.getRecord().getFuel())));
                    //显示油量百分比
                    if (!TextUtils.isEmpty(nowPoint.getRecord().getFuelpercentage())) {
                        markerText.append("(");
                        markerText.append(nowPoint.getRecord().getFuelpercentage());
                        markerText.append(")");
                    }
                }
            } else if (!TextUtils.isEmpty(nowPoint.getRecord().getFuelpercentage())) {
                // With no fuel volume, a percentage is shown only when it contains "%"; otherwise
                // the line ends with just the label.
                markerText.append("\n");
                markerText.append(getStrByResId(R.string.fuel) + ":");
                //判断返回的油量是否为百分比
                if (nowPoint.getRecord().getFuelpercentage().indexOf("%") > 0) {
                    markerText.append(nowPoint.getRecord().getFuelpercentage());
                }
            }
            //判断是否显示附加状态
            boolean showAddtionalStatus = false;
            // Each extra status below is prefixed with ", ", and the leading two characters are
            // cut when the line is written.
            StringBuilder status2 = new StringBuilder();

            //显示布撤防状态
            if (nowPoint.getRecord().getDefencestatus() != -1) {
                showAddtionalStatus = true;
                status2.append(", ");
                if (nowPoint.getRecord().getDefencestatus() == 1) {
                    status2.append(getString(R.string.arming));
                } else {
                    status2.append(getString(R.string.disarming));
                }
            }
            //显示车门状态
            if (nowPoint.getRecord().getDoorstatus() != -1) {
                showAddtionalStatus = true;
                status2.append(", ");
                if (nowPoint.getRecord().getDoorstatus() == 1) {
                    status2.append(getString(R.string.doorOpen));
                } else {
                    status2.append(getString(R.string.doorClosed));
                }
            }
            //显示断油电状态
            if (nowPoint.getRecord().getOilpowerstatus() != -1) {
                // The oil/power cut state is listed only when it is 0 (engine disabled); 1 adds
                // nothing.
                if (nowPoint.getRecord().getOilpowerstatus() == 0) {
                    showAddtionalStatus = true;
                    status2.append(", ");
                    status2.append(getString(R.string.engineDisabled));
                }
            }
            //显示充电状态
            if (nowPoint.getRecord().getChargestatus() != -1) {
                showAddtionalStatus = true;
                status2.append(", ");
                if (nowPoint.getRecord().getChargestatus() == 1) {
                    status2.append(getString(R.string.charging));
                } else {
                    status2.append(getString(R.string.notCharging));
                }
            }
            if (showAddtionalStatus) {
                markerText.append("\n");
                // Strips the leading ", ", e.g. ", Arming, Charging" becomes "Arming, Charging".
                markerText.append(status2.substring(2));
            }
            //显示外电电压
            if (nowPoint.getRecord().getExternalpower() >= 0) {
                markerText.append("\n");
                // A negative voltage means the value is absent; 12.34 is shown as "12.3V".
                markerText.append(getString(R.string.exVoltage) + ":" + String.format("%.1fV", nowPoint.getRecord().getExternalpower()));
            }
            //显示温度
            if (!TextUtils.isEmpty(nowPoint.getRecord().getTemperature())) {
                markerText.append("\n");
                // The temperature must be a numeric string; it is converted to the user's unit
                // before display.
                markerText.append(getStrByResId(R.string.temperature) + ":" + CalculateUtil.getTemperatureUnitDisplay(this, Double.parseDouble(nowPoint.getRecord().getTemperature())));
            }
            //显示距离
            if (mLocation != null) {
                markerText.append("\n");
                // Shown only once a phone location is known; the distance is from the phone to the
                // device, in km.
                markerText.append(
                        getString(R.string.distance) + ":" + ItStringUtil.formatDistance(CommonUtils.getDistance(mLocation.getLatitude(), mLocation.getLongitude(), currentLatLng.latitude, currentLatLng.longitude)) + "km");
            }

            // The marker is created once with its info window open; the text lives in the title,
            // and the custom InfoWindowAdapter renders it.
            if (mMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.infoWindowAnchor(0.5f, 0.5f);
                markerOptions.position(currentLatLng);
                markerOptions.title(markerText.toString());
                mMarker = mGoogleMap.addMarker(markerOptions);
                mMarker.showInfoWindow();
            }
            // The icon is re-chosen on every update from the status, icon type, ACC and idle
            // state.
            int iconId = MarkerIconUtil.getMarkerImgId(status, mDeviceEntry.getRecord().getIcontype(), nowPoint.getRecord().getAccstatus(), nowPoint.getRecord().getEngineidlestatus());
            mMarker.setIcon(BitmapDescriptorFactory.fromResource(iconId));

            // Rotating icons follow the course and pivot on their centre; the others stay upright
            // and are anchored at their bottom centre, so the tip marks the point.
            if (MarkerIconUtil.deviceIconNeedRotateOnMap(mDeviceEntry.getRecord().getIcontype(), iconId)) {
                mMarker.setRotation(nowPoint.getRecord().getCourse());
                mMarker.setAnchor(0.5f, 0.5f);
            } else {
                mMarker.setRotation(0);
                mMarker.setAnchor(0.5f, 1.0f);
            }
            mMarker.setPosition(currentLatLng);
            mMarker.setTitle(markerText.toString());
            // Showing the info window again is what redraws an already open window with the new
            // title.
            if (mMarker.isInfoWindowShown()) {
                mMarker.showInfoWindow();
            }
            // The camera pans only when the device leaves the visible area, so the user's own zoom
            // and pan are kept otherwise.
            if (!mGoogleMap.getProjection().getVisibleRegion().latLngBounds.contains(currentLatLng)) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng));
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Every button, including back, is inert until the map is ready.
        if (mGoogleMap == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.tabs_back:
                finish();
                break;
            case R.id.map_jiaotong_iv:
                v.setSelected(!v.isSelected());
                mGoogleMap.setTrafficEnabled(!mGoogleMap.isTrafficEnabled());
                break;
            case R.id.map_location_iv:
                mMoveLocation = true;
                startLocation();
                break;
            case R.id.map_weixing_iv:
                v.setSelected(!v.isSelected());
                // MapUtil returns the next map type, which is kept for the next press; the overlay
                // is passed so it can be shown or hidden.
                googleMapType = MapUtil.choseGoogleMapType(mShareData, googleMapType, mGoogleMap, tileOverlay);
                break;
            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.iv_command:
                toCommandPage();
                break;
            case R.id.iv_navigation:
                toNavigation();
                break;
            case R.id.map_streetview_iv:
                toStreetViewPage();
                break;
            case R.id.map_quick_geofence_iv:
                quicklySetGeoFence();
                break;
            case R.id.iv_poi:
                v.setSelected(!v.isSelected());
                // The new state is saved first because showPoi reads the setting to decide whether
                // to hide or show.
                SettingsUtil.setPoiShowSettings(mShareData, v.isSelected());
                showPoi(false, false);
                break;
            default:
                break;
        }

    }

    public void onTitleRightListener(View v) {
        // Manual refresh: any in-flight tagged track request is cancelled before a new one is
        // sent, and the countdown restarts from full.
        mProssDialog.show();
        mOkgoUtil.cancleByTag("queryTrackData");
        queryTrackData();
        startTimer();
    }

    private void toNavigation() {
        // Navigation targets the latest track point, so nothing happens before the first data
        // arrives.
        if (nowPoint == null) {
            return;
        }
        // Without Google Maps installed, a dialog is shown instead of launching an intent that has
        // no handler.
        if (!CommonUtils.checkGoogleMapExist(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getStrByResId(R.string.uninstallgooglemaptip));
            builder.setTitle(getStrByResId(R.string.navigation));
            builder.setPositiveButton(getStrByResId(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialg = builder.create();
            dialg.show();
            return;
        }
        // Builds a "google.navigation:q=lat,lng" URI, for example q=22.5,114.1.
        String latLon = nowPoint.getRecord().getLat() + "," + nowPoint.getRecord().getLng();
        String google_navi = "google.navigation:q=";

        String mapStr = google_navi + latLon;
        Uri mapUri = Uri.parse(mapStr);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    private void quicklySetGeoFence() {
        // The geofence is centred server-side on the device; the user only confirms.
        if (mDeviceEntry == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final long deviceId = mDeviceEntry.getRecord().getDeviceid();
        final String deviceName = mDeviceEntry.getRecord().getDevicename();
        // The device name fills the %s in the confirmation text.
        builder.setMessage(String.format(getStrByResId(R.string.quickNewFenceTipsAndroid), deviceName));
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
        AlertDialog dialg = builder.create();
        dialg.show();
    }

    private void queryQuickSetGeoFence(long deviceId) {
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", deviceId + "");
        // Fixed 300 radius plus the phone's timezone offset in minutes.
        params.put("radius", "300");
        params.put("tzOffset", DateUtil.getTimeZoneMinutes() + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlQuicklySetGeoFence, params));
    }

    public void startLocation() {
        LogUtil.e("地图应用开始定位.....");
        // Runs only when the location client is connected; an unconnected call returns silently
        // and onConnected calls it again.
        if (mGoogleApiClient.isConnected()) {

            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            boolean has = PermissionUtil.checkPermission(this, permissions);
            if (has) {
                locationSelf();
            } else {
                // The reply comes to onRequestPermissionsResult with the same LOCATION request
                // code.
                PermissionUtil.askPermissions(this, Constants.PermissionRequestCode.LOCATION, permissions);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.PermissionRequestCode.LOCATION:
                // Only the first result (fine location, the first entry in the request) decides
                // whether locating proceeds.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationSelf();
                }
                break;
        }
    }

    public void locationSelf() {
        // The permission is checked again because this is also reached from the permission
        // callback.
        if (PermissionUtil.checkLocationPermission(this)) {
            mGoogleMap.setMyLocationEnabled(true);
            // The last known location may be null; the update request below then supplies a fix
            // later through onLocationChanged.
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.e("地图应用连接失败");
    }

    private void addLine(DeviceAndGpsoneEntry pointPre, DeviceAndGpsoneEntry pointNow) {
        // One straight segment between consecutive points; segments build up on the map and are
        // never removed here.
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(new LatLng(pointPre.getRecord().getLat(), pointPre.getRecord().getLng()));
        polylineOptions.add(new LatLng(pointNow.getRecord().getLat(), pointNow.getRecord().getLng()));
        // Red only when speed is strictly above the overspeed limit; equal speed draws green.
        if (pointNow.getRecord().getSpeed() > mDeviceEntry.getRecord().getOverspeed()) {
            polylineOptions.color(getResources().getColor(R.color.red));
        } else {
            polylineOptions.color(getResources().getColor(R.color.green));
        }
        polylineOptions.width(6);
        mGoogleMap.addPolyline(polylineOptions);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void queryTrackData() {
        // After pause or destroy, -1 blocks queries, including those fired by the countdown.
        if (lastLoadTime == -1) {
            return;
        }
        Log.i(TAG, "#####################QueryTrackData#####################");
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", deviceId + "");
        params.put("maptype", "GOOGLE");
        // The "queryTrackData" tag lets onTitleRightListener cancel a pending request before
        // sending a new one.
        mOkgoUtil.loadData(this, "queryTrackData", new HttpPackageParams(Constants.Urls.urlDeviceTrack, params));
    }

    private void loadDataAddress(double lat, double lng) {
        HashMap<String, String> params = new HashMap<>();
        String latLng = lat + "," + lng;
        // A cache hit shows the address at once and sends no request.
        String address = AddressCache.get(latLng);
        if (!TextUtils.isEmpty(address)) {
            Log.i(TAG, String.format("CacheHit:%s,%s", lat, lng));
            showAddress(address);
            lastAddressLatLng = latLng;
            return;
        }
        // BAIDU goes to the tracker's geocode endpoint; GOOGLE goes to the maps geocode JSON API,
        // and onResponse tells the replies apart by URL.
        if (geoCodingProvider.equals("BAIDU")) {
            params.put("latlng", latLng);
            mOkgoUtil.loadData(this, new HttpPackageParams("https://geocode.tracker.example/api/geocode?", params));
        } else {
            params.put("latlng", latLng);
            // A configured key is added only when CalculateUtil decides this coordinate should use
            // one; otherwise the request goes without a key.
            if (CalculateUtil.useGoogleApiKey(mShareData, lat, lng)) {
                Log.i(TAG, "address use Google Geocoder");
                String geocodingOneGoogleKey = SettingsUtil.getGeocodingOneGoogleKey(mShareData);
                if (!TextUtils.isEmpty(geocodingOneGoogleKey)) {
                    params.put("key", geocodingOneGoogleKey);
                }
            }

            mOkgoUtil.loadData(this, new HttpPackageParams("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true", params));
        }
        Log.i(TAG, "Address provider:" + geoCodingProvider);
        // Recorded whether or not the request succeeds.
        lastAddressLatLng = latLng;
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.e("地图应用连接成功.....");
        // Connection is the trigger for the first location attempt.
        startLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtil.e("地图应用进入定位回调.....");
        if (location != null) {
            mLocation = location;
            // The camera moves only for a user-requested fix, and the flag is cleared so later
            // fixes do not move it.
            if (mMoveLocation) {
                updateToNewLocation(location);
                mMoveLocation = false;
            }
            // Updates are removed after the first non-null fix, so each locate press is a one-shot
            // request.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else {
            LogUtil.e("地图应用定位失败.....");
        }
    }

    private void updateToNewLocation(Location location) {
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng));
    }

    private LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        // One-second interval at balanced accuracy; in practice only the first delivered fix is
        // used.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return mLocationRequest;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Stored before anything else because onClick, updateMarker and the loaders all depend on
        // it.
        mGoogleMap = googleMap;
        if (PermissionUtil.checkLocationPermission(this)) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        UiSettings settings = mGoogleMap.getUiSettings();
        // The custom locate button replaces the built-in one, and rotation is disabled, which
        // keeps north up for the course-rotated icon.
        settings.setMyLocationButtonEnabled(false);
        settings.setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        // getInfoWindow returns a full custom view, so getInfoContents is never used; the
        // multi-line status text comes from the marker title.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                View view = LayoutInflater.from(DeviceTrackActivity.this).inflate(R.layout.view_marker, null);
                TextView tvContent = (TextView) view.findViewById(R.id.marker_content);
                tvContent.setText(marker.getTitle());
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

        });

        //加载诺尔地图离线数据
        if (Constants.Config.isNordicGPSMap) {
            // The tile overlay sits above the base map at zIndex 1 and starts hidden; showMap
            // decides its visibility from the chosen type.
            TileProvider tileProvider = MapUtil.getNorskTopokartTileProvider();
            if (tileProvider != null) {
                tileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(1));
                tileOverlay.setVisible(false);
            }
        }
        // The saved map type is applied before the first device query.
        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
        MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);
        // Starts the data chain: its response creates the marker and starts the countdown.
        queryDeviceIniInfo();
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams httpParams) {
        super.onResponse(result, call, response, httpParams);
        // The progress dialog is hidden for every response, successful or not.
        hideProssDialog();
        // Any non-success result code shows an error toast and skips all handling below, whatever
        // the request was.
        if (HttpUtils.getResultByJson(result) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), this));
        } else {
            if (httpParams.getUrl().equals(Constants.Urls.urlDeviceAndGpsone)) {
                //请求设备的位置信息成功
                mDeviceEntry = mGson.fromJson(result, DeviceAndGpsoneEntry.class);
                // The first record serves as both the previous point and the current one, so the
                // first track segment starts here.
                lastPoint = mDeviceEntry;
                nowPoint = mDeviceEntry;
                updateMarker();
                iniGZUi();
                startTimer();
                showExpireInfo(mDeviceEntry);
            } else if (httpParams.getUrl().equals(Constants.Urls.urlDeviceTrack)) {

                // Each track reply becomes the new current point; the marker is redrawn, a segment
                // is drawn from the previous point, and then it becomes the previous point.
                nowPoint = mGson.fromJson(result, DeviceAndGpsoneEntry.class);
                updateMarker();
                addLine(lastPoint, nowPoint);
                lastPoint = nowPoint;
            } else if (httpParams.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")) {
                // Responses are routed by the exact request URL string, so these literals must
                // match the ones used when sending.
                handleAddress("GOOGLE", result, httpParams);
            } else if (httpParams.getUrl().equals("https://geocode.tracker.example/api/geocode?")) {
                handleAddress("BAIDU", result, httpParams);
            } else if (httpParams.getUrl().equals("http://api.map.baidu.com/geocoder/v2/?output=json&pois=1")) {
                handleAddress("BAIDU", result, httpParams);
            } else if (httpParams.getUrl().equals(Constants.Urls.urlQuicklySetGeoFence)) {
                showShortToast(getString(R.string.success));
            } else if (httpParams.getUrl().equals(Constants.Urls.urlPoiList)) {
                PoiListEntry poiListEntry = mGson.fromJson(result, PoiListEntry.class);
                // A non-null record is required; an empty POI list is still stored, so showPoi can
                // tell "none" apart from "not fetched".
                if (poiListEntry != null && poiListEntry.getRecord() != null) {
                    poiList = poiListEntry.getRecord();
                    if (poiList == null) {
                        poiList = new ArrayList<>();
                    }
                    showPoi(false, true);
                }
            }
        }
    }

    /**
     * 显示到期提示信息
     *
     * @param mDeviceEntry 设备位置信息
     */
    private void showExpireInfo(DeviceAndGpsoneEntry mDeviceEntry) {
        //设置为不显示，和已经到期都不显示
        if (!showExpireTips) {
            // The banner stays hidden when the setting is off.
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        //未开通
        if (mDeviceEntry.getRecord().getOnlinetime() < Constants.ONLINE_BASETIME.getTime()) {
            // An online time earlier than the base time counts as not activated, and no banner is
            // shown.
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        // Remaining time in ms; a device already past its expiry gets no banner.
        long left = mDeviceEntry.getRecord().getExpiretime() - mDeviceEntry.getRecord().getServertime();
        if (left < 0) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        // Partial days round up: 1.5 days (129600000 ms) gives 2, and exactly 0 ms gives 0, which
        // the next check hides.
        int lastDay = (int) Math.ceil(left / 86400000.0);
        // The banner is shown only for 1 to 30 remaining days.
        if (lastDay <= 0 || lastDay > 30) {
            llyExpireTips.setVisibility(View.GONE);
            return;
        }
        String showStr = getStrByResId(R.string.deviceExpireDay);
        // The day count replaces the {day} placeholder in the localised text.
        showStr = showStr.replace("{day}", lastDay + "");
        tvExpireTips.setText(showStr);
        llyExpireTips.setVisibility(View.VISIBLE);
    }

    /**
     * 得到设备的最新位置信息
     */
    private void queryDeviceIniInfo() {
        // The initial request for the device's full record, which includes its overspeed limit,
        // icon type and expiry.
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(deviceId));
        params.put("maptype", "GOOGLE");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceAndGpsone, params));
    }

    /**
     * 打开街景
     */
    private void toStreetViewPage() {
        // Street View also needs Google Maps installed; otherwise a notice dialog is shown.
        if (!CommonUtils.checkGoogleMapExist(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getStrByResId(R.string.uninstallgooglemaptip));
            builder.setTitle(getStrByResId(R.string.streetView));
            builder.setPositiveButton(getStrByResId(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialg = builder.create();
            dialg.show();
            return;
        }


        if (mDeviceEntry == null) {
            return;
        }
        // Uses mDeviceEntry, the initially loaded position, not the latest track point.
        String locationStr = mDeviceEntry.getRecord().getLat() + "," + mDeviceEntry.getRecord().getLng();
        String google_streetview = "google.streetview:cbll=";

        String mapStr = google_streetview + locationStr;
        Uri mapUri = Uri.parse(mapStr);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    /**
     * 进入指令界面
     */
    private void toCommandPage() {
        // Needs the initial device record, because the id and name are taken from it.
        if (mDeviceEntry == null) {
            return;
        }
        final long deviceId = mDeviceEntry.getRecord().getDeviceid();
        final String deviceName = mDeviceEntry.getRecord().getDevicename();

        // The RecordBean only carries the id, narrowed to int, and the name into the extras that
        // DeviceCmdActivity receives.
        DeviceAndGpsoneEntry.RecordBean deviceAndGpsoneEntry = new DeviceAndGpsoneEntry.RecordBean();
        deviceAndGpsoneEntry.setDeviceid((int) deviceId);
        deviceAndGpsoneEntry.setDevicename(deviceName);
        Intent intent = new Intent(DeviceTrackActivity.this, DeviceCmdActivity.class);
        intent.putExtra("deviceid", deviceAndGpsoneEntry.getDeviceid());
        intent.putExtra("devicename", deviceAndGpsoneEntry.getDevicename());
        DeviceTrackActivity.this.startActivity(intent);
    }

    /**
     * 对返回的地址进行解析
     *
     * @param addressProvider 逆地址解析服务商(Google Baidu)
     * @param result          返回的地址
     * @param httpParams      地址为经纬度的字符串
     */
    private void handleAddress(String addressProvider, String result, HttpPackageParams httpParams) {
        String addr = "";
        if (addressProvider.equals("BAIDU")) {
            //百度
            addr = CommonUtils.parseProtrackAddress(result);
            // The coordinate key is read back from the request params, so the cache key matches
            // the string used for the lookup.
            String latlng = httpParams.getParams().get("latlng");
            if (!TextUtils.isEmpty(addr)) {
                //存入缓存
                AddressCache.put(latlng, addr);
            }
            // BAIDU lookups are counted, and the 10th one switches back to GOOGLE; for example,
            // counts 1 to 9 stay on BAIDU.
            baiduGeoCount++;
            //当累计调用百度接口10次数时,设置为调用Google接口
            if (baiduGeoCount % 10 == 0) {
                geoCodingProvider = "GOOGLE";

                lastAddressLatLng = "";
                Log.i(TAG, "Change to Google GeoCoding");
                baiduGeoCount = 0;
            }
        } else {
            //Google
            addr = CommonUtils.parseGoogleAddress(result);
            // An empty GOOGLE result switches the provider to BAIDU and asks again for the same
            // point, which now goes to the BAIDU endpoint unless the point is cached.
            if (TextUtils.isEmpty(addr)) {
                geoCodingProvider = "BAIDU";
                baiduGeoCount = 0;
                lastAddressLatLng = "";
                Log.i(TAG, "Change to Baidu GeoCoding");
                // Re-splits the "lat,lng" string that loadDataAddress built, e.g. "22.5,114.1"
                // gives 22.5 and 114.1.
                String lat_lng = httpParams.getParams().get("latlng");
                String[] latlngs = lat_lng.split(",");

                double lat = Double.parseDouble(latlngs[0]);
                double lng = Double.parseDouble(latlngs[1]);
                loadDataAddress(lat, lng);
            } else {
                // Only non-empty addresses are cached, for either provider.
                AddressCache.put(httpParams.getParams().get("latlng"), addr);
            }
        }
        // An empty address leaves the previously shown text in place, because showAddress returns
        // early.
        showAddress(addr);

    }

    private void showAddress(String addr) {
        // Stored even when empty, before the emptiness check.
        address = addr;
        if (TextUtils.isEmpty(addr)) {
            return;
        }
        TextView tv = (TextView) findViewById(R.id.tv_address);
        tv.setText(addr);
        findViewById(R.id.tv_address).setVisibility(View.VISIBLE);
    }

    /**
     * queryServer forces a refetch, and its response calls back with (false, true);
     * refreshMarkerList rebuilds the markers instead of only unhiding them.
     */
    private void showPoi(boolean queryServer, boolean refreshMarkerList) {
        //设置不显示Poi
        if (!SettingsUtil.isShowPoi(mShareData)) {
            // With POIs disabled, existing markers are hidden, not removed, so enabling again can
            // simply unhide them.
            if (poiMarkerList != null) {
                for (Marker poiMarker : poiMarkerList) {
                    poiMarker.setVisible(false);
                }
            }
            return;
        }
        // A fetch is issued when no list exists or a refetch is asked for, and no markers are
        // drawn until that response returns.
        if (poiList == null || queryServer) {
            queryPoiList();
        } else {
            // A fetched but empty list only shows a hint.
            if (poiList.size() == 0) {
                showShortToast(getStrByResId(R.string.noPoiHint));
                return;
            }
            // Plain toggle-on path: existing markers are made visible again without rebuilding.
            if (poiMarkerList != null && !refreshMarkerList) {
                for (Marker poiMarker : poiMarkerList) {
                    poiMarker.setVisible(true);
                }
                return;
            }

            // Rebuild path: old markers are removed from the map before new ones are added, so
            // duplicates never pile up.
            if (poiMarkerList != null && poiMarkerList.size() > 0) {
                for (Marker poiMarker : poiMarkerList) {
                    poiMarker.remove();
                }
                poiMarkerList.clear();
            } else {
                poiMarkerList = new ArrayList<>(poiList.size());
            }

            for (int i = 0; i < poiList.size(); i++) {
                PoiListEntry.RecordBean poi = poiList.get(i);
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(poi.getLat(), poi.getLng()));
                options.title(poi.getPoiname());
                options.anchor(0.5f, 1f);
                options.snippet(POI_WORD);
                int markImgId = MarkerIconUtil.getPoiIcon(poi.getIcon());
                Drawable markDrawable = getResources().getDrawable(markImgId);
                Bitmap pic = ((BitmapDrawable) markDrawable).getBitmap();
                // Each POI icon is scaled to 90×90 pixels and anchored at its bottom centre.
                options.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(pic, 90, 90, false)));
                Marker marker = mGoogleMap.addMarker(options);
                poiMarkerList.add(marker);
            }
        }
    }

    /**
     * 查询Poi列表
     */
    private void queryPoiList() {
        HashMap<String, String> params = new HashMap<>();
        // The map type comes from the stored "AppMap" preference, defaulting to "GOOGLE".
        params.put("maptype", mShareData.getString("AppMap", "GOOGLE"));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPoiList, params));
    }

    /**
     * Teardown: the location client is disconnected, -1 blocks further track queries, requests
     * tagged with this activity are cancelled, and the countdown is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        lastLoadTime = -1;
        mOkgoUtil.cancleByTag(this);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 开始定时更新位置倒计时
     */
    private void startTimer() {
        // The old countdown is cancelled first, so repeated calls from the initial load and manual
        // refresh never leave two timers querying.
        if (timer != null) {
            timer.cancel();
        }
        // The extra 300 ms keeps the first tick's whole seconds at the full interval, e.g. 10 s
        // gives 10300.
        timer = new RefreshCountDownTimer(this, tvRefreshTimer, trackInterval * 1000 + 300, 1000);
        timer.start();
    }

    /**
     * Inner countdown that restarts itself forever, shows the seconds left and fires a track query
     * near the end of each cycle.
     */
    class RefreshCountDownTimer extends CountDownTimer {

        private long refreshInterval;
        private TextView tv;
        private Context context;

        /**
         * @param millisInFuture    跟踪间隔
         * @param countDownInterval 定时器间隔，一般为1秒更新一次倒计时
         */
        public RefreshCountDownTimer(Context context, TextView refreshTimer, long millisInFuture, long countDownInterval) {
            // The total run is the interval plus 1000 ms, e.g. 10300 + 1000 = 11300, while
            // refreshInterval keeps the 10300 for the threshold check.
            super(millisInFuture + 1000, countDownInterval);
            this.tv = refreshTimer;
            this.context = context;
            this.tv.setVisibility(View.VISIBLE);
            this.refreshInterval = millisInFuture;
            // Below 2000 ms, which means a configured interval of 0 or 1 s, refreshing is shown as
            // off.
            if (this.refreshInterval < 2000 && context != null) {
                this.tv.setText(context.getResources().getString(R.string.refreshClose));
            }
        }

        @Override
        public void onFinish() {
            // Restarting from onFinish makes the countdown repeat at the same length until cancel
            // is called.
            start();//跟踪间隔秒后，要继续开始
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // No text is changed without a context.
            if (context == null) {
                return;
            }
            Log.i(TAG, "millisUntilFinished=" + millisUntilFinished);
            //刷新间隔小于2000时, 不用再显示剩余时间了
            if (refreshInterval < 2000) {
                // With refreshing shown as off, the ticks only rewrite that label and never query.
                tv.setText(context.getResources().getString(R.string.refreshClose));
            } else {
                //得到秒数,需要减1
                int time = (int) (millisUntilFinished / 1000) - 1;
                if (time >= 0) {
                    // The shown seconds are whole seconds left minus one; for example, a tick with
                    // 11300 ms left shows 10, and one with 2300 ms left shows 1.
                    tv.setText(String.format(context.getResources().getString(R.string.refreshTime), time + ""));
                }
                //判断是否要更新位置信息
                if (time == 1) {
                    // The query fires on the tick that shows 1, about two seconds before the cycle
                    // ends, and goes through queryTrackData's pause check.
                    queryTrackData();
                }
            }
        }
    }
}
