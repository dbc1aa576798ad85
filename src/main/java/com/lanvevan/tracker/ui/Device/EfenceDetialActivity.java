/*
 * Lets the user draw a new geofence on a map, or edit a saved one, for the device passed in
 * through the intent, and then submit it to the server. iniData reads the intent extras and picks
 * create or edit mode and circle or polygon shape. iniView binds the views, requests the map
 * asynchronously and connects the location client. Once onMapReady runs, the circle's centre and
 * radius follow the visible map region, and map taps add polygon vertices. A saved fence is parsed
 * from its shape string and drawn as separate base shapes. The settings dialog's submit action
 * sends a create or edit request, and a successful response closes the activity.
 */
package com.lanvevan.tracker.ui.Device;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.EfenceListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.views.dialog.CustomEfenceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 电子围栏自定义页面
 */

public class EfenceDetialActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, com.google.android.gms.maps.LocationSource.OnLocationChangedListener, com.google.android.gms.location.LocationListener {

    private final String TAG = "--EfenceDetialActivity--";
    /**
     * Last known device location, filled on client connect and by the one-shot update after the
     * locate button; may stay null.
     */
    private Location mLocation = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    /**
     * Set by the locate button so that only the next location fix pans the camera;
     * onLocationChanged clears it.
     */
    private boolean mMoveLocation = false;
    /**
     * Device marker; iniCarMarker creates it at most once.
     */
    private Marker mMarker = null;

    private MapFragment mMapFragment;

    private CustomEfenceDialog dialog;
    private DeviceAndGpsoneEntry.RecordBean mDevicebean = null;
    /**
     * Saved fence from the "recordBean" extra; null means a new fence is being created.
     */
    private EfenceListEntry.RecordBean bean = null;
    /**
     * True unless a saved fence was passed in; chooses between the create and edit requests on
     * submit.
     */
    private boolean isNewAdd = true;
    /**
     * Current drawing mode; a saved fence of any type other than EfenceTypeCircle starts in
     * polygon mode.
     */
    private boolean isCircle = true;


    //圆形围栏
    private RelativeLayout mCircleRly;
    /**
     * Saved circle drawn in edit mode; kept apart from the live circle, which is the view centre
     * plus mCrirleR.
     */
    private Circle mBaseCircle;
    /**
     * Radius sent as the third value of the circle shape string, recomputed from the visible width
     * on each camera change and kept between 200 and EfenceCircleRMax.
     */
    private double mCrirleR = 300;
    /**
     * Centre of the visible region, updated with the radius; getParam reads the visible centre
     * directly rather than this field.
     */
    private LatLng mCrirleLatlng = null;
    private TextView mCircleDistanceTv;

    //多边形围栏
    private Polygon mBasePolygon, mPolygon;
    /**
     * Vertices tapped in polygon mode, in tap order; only these are sent for a polygon, never the
     * saved vertices.
     */
    private List<LatLng> mDbxDatas = null;
    /**
     * Markers for tapped vertices; reset removes them from the map.
     */
    private List<Marker> mDbxMarkers = null;

    //上方右边的按钮
    private ImageView mRightImage1, mRightImage2;
    /**
     * Markers for saved polygon vertices; reset hides these instead of removing them.
     */
    private List<Marker> mDbxBaseMarkers = null;



    /**
     * Start at 20 and 10 and are overwritten at most once each, with the zoom at which the radius
     * first reaches the cap or the floor.
     */
    private float MaxZoom = 20;
    private float MinZoom = 10;
    /**
     * When true, the first camera change shows the saved radius instead of one from the view;
     * iniData leaves it true only when editing a circle fence.
     */
    boolean isIniZoom = true;
    /**
     * Zoom used when centring on a saved circle and as the base that reSetZoom adjusts.
     */
    float zoom = 16;
    /**
     * Zoom step chosen by isNearSize and applied by reSetZoom.
     */
    float mIndex = 1;
    /**
     * Saved circle radius as an int, shown in the distance label in edit mode.
     */
    int mR = 200;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_efence_detial);
        mDevicebean = (DeviceAndGpsoneEntry.RecordBean) getIntent().getSerializableExtra("mDevicebean");
        // finish only schedules the close, so the rest of this method still runs.
        if (mDevicebean == null) finish();
        bean = (EfenceListEntry.RecordBean) getIntent().getSerializableExtra("recordBean");
        if (bean != null) {
            isNewAdd = false;
            if (bean.getShapetype() != Constants.DeviceConfig.EfenceTypeCircle) {
                isCircle = false;
                isIniZoom = false;
            }
        }
        // Together with the branch above, this leaves isIniZoom true only when editing a saved
        // circle.
        if (isNewAdd) isIniZoom = false;
        mDbxDatas = new ArrayList<LatLng>();
        mDbxMarkers = new ArrayList<Marker>();
        mDbxBaseMarkers = new ArrayList<Marker>();
    }

    @Override
    protected void iniView() {
        super.iniView();
        mCircleDistanceTv = (TextView) findViewById(R.id.tv_content);
        mCircleRly = (RelativeLayout) findViewById(R.id.circle_rly);
        // Setting the circle overlay's height to the window width makes the overlay square.
        mCircleRly.getLayoutParams().height = DipUtil.getWindowWidth(this);
        mRightImage1 = (ImageView) findViewById(R.id.tabs_right);
        mRightImage2 = (ImageView) findViewById(R.id.tabs_right1);
        mRightImage1.setImageResource(R.drawable.selector_efence_detial_dbx);
        mRightImage2.setImageResource(R.drawable.selector_efence_detial_circle);
        mRightImage1.setVisibility(View.VISIBLE);
        mRightImage2.setVisibility(View.VISIBLE);
        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later, and all map drawing waits for it.
        mMapFragment.getMapAsync(this);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        findViewById(R.id.map_weixing_iv).setOnClickListener(this);
        findViewById(R.id.map_location_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_down_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_up_iv).setOnClickListener(this);
        findViewById(R.id.map_weixing_iv).setOnClickListener(this);
        findViewById(R.id.map_car_iv).setOnClickListener(this);
        findViewById(R.id.tabs_right).setOnClickListener(this);
        findViewById(R.id.tabs_right1).setOnClickListener(this);

        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);

        // Only moves the camera if the map is already set; otherwise onMapReady positions it.
        iniDataUI();
        // Connects the location client; onConnected then stores the last known location.
        connect();
    }

    //初始化界面显示
    void iniDataUI() {
        if (isNewAdd) {
            if (mGoogleMap != null) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mDevicebean.getLat(), mDevicebean.getLng()), 15));
            }
            if (isCircle) {
                mCircleRly.setVisibility(View.VISIBLE);
            } else {
                mCircleRly.setVisibility(View.GONE);
            }
        } else {
            if (isCircle) {
                mCircleRly.setVisibility(View.VISIBLE);
            } else {
                mCircleRly.setVisibility(View.GONE);
            }
        }
    }

    //车辆定位
    void iniCarMarker() {
        // Returns early until both the device and the map exist, and returns if the marker already
        // exists, so repeated calls add no extra markers.
        if (mDevicebean == null || mGoogleMap == null) return;
        if (mMarker != null) return;
        LatLng mCurrentPostion = new LatLng(mDevicebean.getLat(), mDevicebean.getLng());
        MarkerOptions options = new MarkerOptions();
        options.position(mCurrentPostion);
        // Anchoring at 0.5, 0.5 centres the icon on the device position instead of hanging it from
        // the point.
        options.anchor(0.5f, 0.5f);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.device_default_normal));
        mMarker = mGoogleMap.addMarker(options);
    }

    /**
     * Sends a create request with the fence switched on ("isopen" is 1); onResponse hides the
     * progress dialog shown here.
     */
    private void loadDataNew(String name, String phone, int type) {
        mProssDialog.show();
        Map<String, String> parasMap = new HashMap<>();
        parasMap.put("deviceid", "" + mDevicebean.getDeviceid());
        parasMap.put("efencename", name);
        parasMap.put("shapetype", ItStringUtil.safeToString(isCircle ? Constants.DeviceConfig.EfenceTypeCircle : Constants.DeviceConfig.EfenceTypeDbx));
        parasMap.put("shapeparam", getParam());
        parasMap.put("alarmtype", "" + type);
        parasMap.put("isopen", "1");
        parasMap.put("phonenumber", phone);
        parasMap.put("maptype", "GOOGLE");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlewefence, parasMap));
    }

    /**
     * Builds the shape string from the current state, longitude first. For a circle centred at lat
     * 22.5, lng 114.0 with radius 300 this gives "114.0,22.5,300.0". For a polygon it joins
     * "lng,lat" pairs with ";", as in "114.0,22.5;114.1,22.6;114.2,22.5". iniBaseEfence parses the
     * same layouts.
     */
    private String getParam() {
        StringBuilder mBuilder = new StringBuilder();
        if (isCircle) {
            // The centre is read from the live visible region at submit time, so it matches the
            // fixed circle overlay in the middle of the square map.
            mBuilder.append("" + mGoogleMap.getProjection().getVisibleRegion().latLngBounds.getCenter().longitude + ",");//圆心经度
            mBuilder.append("" + mGoogleMap.getProjection().getVisibleRegion().latLngBounds.getCenter().latitude + ",");//圆心纬度
            mBuilder.append(mCrirleR);
        } else {
            for (int i = 0; i < mDbxDatas.size(); i++) {
                LatLng mLaLatLng = mDbxDatas.get(i);
                mBuilder.append("" + mLaLatLng.longitude + "," + mLaLatLng.latitude);
                if (i < mDbxDatas.size() - 1) {
                    mBuilder.append(";");
                }
            }
        }
        return mBuilder.toString();
    }

    /**
     * Same fields as a new fence, but keeps the saved open state and adds the fence id so the
     * server updates that record.
     */
    private void loadDataEdit(String name, String phone, int type) {
        Map<String, String> parasMap = new HashMap<>();
        parasMap.put("deviceid", "" + mDevicebean.getDeviceid());
        parasMap.put("efencename", name);
        parasMap.put("shapetype", ItStringUtil.safeToString(isCircle ? Constants.DeviceConfig.EfenceTypeCircle : Constants.DeviceConfig.EfenceTypeDbx));
        parasMap.put("shapeparam", getParam());
        parasMap.put("alarmtype", "" + type);
        parasMap.put("isopen", "" + bean.getIsopen());
        parasMap.put("phonenumber", phone);
        parasMap.put("maptype", "GOOGLE");
        parasMap.put("efenceid", "" + bean.getEfenceid());
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlEditefence, parasMap));
    }

    @Override
    public void onResponse(String str, Call call, Response response, HttpPackageParams params) {
        super.onResponse(str, call, response, params);
        hideProssDialog();
        if (HttpUtils.getResultByJson(str) != Constants.Config.NET_SUCCESS_CODE) {//返回错误码对用的错误信息

            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(str), this));
        } else {//成功
            if (params.getUrl().equals(Constants.Urls.urlewefence)) {//如果是创建围栏
                finish();
            } else if (params.getUrl().equals(Constants.Urls.urlEditefence)) {
                finish();
            }
        }
    }

    public void connect() {
        LogUtil.e("地图应用开始连接.....");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        // Disconnecting here releases the location client together with the activity.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // May return null if no fix is cached yet.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Shows the user's own location dot; the library's locate button is hidden below because
        // the layout has its own.
        mGoogleMap.setMyLocationEnabled(true);
        UiSettings mUiSetting = mGoogleMap.getUiSettings();
        mUiSetting.setMyLocationButtonEnabled(false);//不显示定位按钮
        mUiSetting.setMapToolbarEnabled(false);
        mUiSetting.setRotateGesturesEnabled(false);
        mUiSetting.setCompassEnabled(false);
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Taps only build a polygon; in circle mode the shape comes from the camera
                // instead.
                if (isCircle) return;

                // The polygon is removed and rebuilt from the whole vertex list on each tap, so it
                // always shows every vertex so far, in tap order.
                if (mPolygon != null) {
                    mPolygon.remove();
                    mPolygon = null;
                }
                mDbxDatas.add(latLng);
                PolygonOptions polygonOptions = new PolygonOptions();
                polygonOptions.addAll(mDbxDatas);
                polygonOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
                polygonOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
                polygonOptions.strokeWidth(3f);
                polygonOptions.visible(true);
                mPolygon = mGoogleMap.addPolygon(polygonOptions);
                addMarker(latLng, false);
            }
        });

        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                // Radius is half the distance between the far-left and far-right corners of the
                // visible region, times 1000, clamped to 200 and EfenceCircleRMax. For example, a
                // distance of 0.8 gives 400, which is kept, while 0.1 gives 50, which is raised to
                // 200.
                float currentZoom = cameraPosition.zoom;
                if (isIniZoom) {
                    isIniZoom = false;
                    mCrirleR = CommonUtils.getDistance(mGoogleMap.getProjection().getVisibleRegion().farLeft, mGoogleMap.getProjection().getVisibleRegion().farRight) / 2;
                    mCrirleR = mCrirleR * 1000;
                    if (mCrirleR < 200)
                        mCrirleR = 200;
                    if (mCrirleR > Constants.DeviceConfig.EfenceCircleRMax)
                        mCrirleR = Constants.DeviceConfig.EfenceCircleRMax;
                    LogUtil.e("当前缩放级别:" + currentZoom + "直径:" + mCrirleR);

                    // In edit mode this first change keeps the saved radius label and returns, so
                    // the saved value is not overwritten by the view's width.
                    if (!isNewAdd) {
                        LatLng mP = mBaseCircle.getCenter();
                        mCircleDistanceTv.setText(mR + getStrByResId(R.string.mi));
                        return;
                    } else {
                        LatLng mCurrentPostion = new LatLng(mDevicebean.getLat(), mDevicebean.getLng());
                    }
                }

                // The circle is implied by the view: its centre is the visible centre and its
                // radius tracks the zoom, so zooming in or out resizes the fence.
                if (isCircle) {
                    mCrirleLatlng = mGoogleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
                    mCrirleR = CommonUtils.getDistance(mGoogleMap.getProjection().getVisibleRegion().farLeft, mGoogleMap.getProjection().getVisibleRegion().farRight) / 2;
                    mCrirleR = mCrirleR * 1000;
                    if (mCrirleR < 200)
                        mCrirleR = 200;
                    if (mCrirleR > Constants.DeviceConfig.EfenceCircleRMax)
                        mCrirleR = Constants.DeviceConfig.EfenceCircleRMax;
                    LogUtil.e("当前缩放级别:" + currentZoom + "直径:" + mCrirleR);

                    // The else-if records at most one of the two limits per camera change, and
                    // each only while it still holds its starting value.
                    if (MinZoom == 10 && mCrirleR >= Constants.DeviceConfig.EfenceCircleRMax) {
                        MinZoom = cameraPosition.zoom;
                    } else if (MaxZoom == 20 && mCrirleR <= 200) {
                        MaxZoom = cameraPosition.zoom;

                    }
                    if (mCrirleR >= Constants.DeviceConfig.EfenceCircleRMax) mCrirleR = Constants.DeviceConfig.EfenceCircleRMax;
                    else if (mCrirleR <= 200) {
                        mCrirleR = 200;
                    }

                    // The radius is truncated to a whole number for display only; getParam sends
                    // the double.
                    mCircleDistanceTv.setText((int) mCrirleR + getStrByResId(R.string.mi));
                }
            }
        });
        // Called here because the marker needs the map, which exists only from this point.
        iniCarMarker();
        if (isNewAdd) {//如果是新建，初始化数据
            ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.stringnew));
            if (mDevicebean == null || mGoogleMap == null) return;
            // New fences start centred on the device at zoom 17.1 in circle mode.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mDevicebean.getLat(), mDevicebean.getLng()), 17.1f));
            reSetEfenceTypeNow(true);
        } else {//如果是修改，初始化数据
            ((TextView) findViewById(R.id.tabs_title)).setText("" + ItStringUtil.safeToString(bean.getEfencename()));
            // Draws the saved shape first, so that reSetEfenceTypeNow can set its visibility for
            // the current mode.
            iniBaseEfence();
            reSetEfenceTypeNow(isCircle);
        }
    }


    /**
     * Returns true when the radius is within 20 of the target. Otherwise it sets the zoom step by
     * the gap: over 1000 gives 2, over 200 gives 1, over 100 gives 0.5, and anything else gives
     * 0.1. For example, radius 500 and target 200 leave a gap of 300, so the step is 1.
     */
    private boolean isNearSize(float mIndexs) {
        if (Math.abs(mCrirleR - mIndexs) < 20) {
            return true;
        } else {

            if (Math.abs(mCrirleR - mIndexs) > 1000) {
                mIndex = 2;
            } else if (Math.abs(mCrirleR - mIndexs) > 200) {
                mIndex = 1;
            } else if (Math.abs(mCrirleR - mIndexs) > 100) {
                mIndex = 0.5f;
            } else {
                mIndex = 0.1f;
            }
            return false;
        }
    }

    /**
     * Moves the stored zoom by the current step and animates to it; zoom 16 with step 0.5 and
     * zPlus gives 16.5.
     */
    private void reSetZoom(LatLng mLatLng, boolean zPlus) {

        if (zPlus) {
            zoom += mIndex;
        } else {
            zoom -= mIndex;
        }
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, zoom));
    }

    public void startLocation() {
        LogUtil.e("地图应用开始定位.....");
        // Updates are requested only while the client is connected; otherwise the locate button
        // has no effect.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
        }
    }

    private LocationRequest createLocationRequest() {

        // Interval values are in milliseconds; onLocationChanged unregisters after the first fix,
        // so in practice this gives one update.
        LocationRequest mLocationRequest = new LocationRequest();
        // 设置位置服务的时间间隔
        mLocationRequest.setInterval(1000);
        // 设置位置服务更新的最快的时间间隔
        mLocationRequest.setFastestInterval(1000);
        // 设置位置服务的精确度
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return mLocationRequest;
    }


    //重置当前电子围栏的类型
    void reSetEfenceTypeNow(boolean isCircle) {

        this.isCircle = isCircle;
        mRightImage1.setSelected(!isCircle);
        mRightImage2.setSelected(isCircle);
        if (isCircle) {
            if (mPolygon != null) mPolygon.setVisible(false);
            for (int i = 0; i < mDbxMarkers.size(); i++) {
                mDbxMarkers.get(i).setVisible(false);
            }
            for (int i = 0; i < mDbxBaseMarkers.size(); i++) {
                mDbxBaseMarkers.get(i).setVisible(false);
            }
            mCircleRly.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_title)).setText(getStrByResId(R.string.createCircleFenceTip));
        } else {
            if (mPolygon != null) mPolygon.setVisible(true);
            for (int i = 0; i < mDbxMarkers.size(); i++) {
                mDbxMarkers.get(i).setVisible(true);
            }
            for (int i = 0; i < mDbxBaseMarkers.size(); i++) {
                mDbxBaseMarkers.get(i).setVisible(true);
            }
            mCircleRly.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_title)).setText(getStrByResId(R.string.createPolygonFenceTip));
        }
        reSetBaseVisable();
    }

    //如果是修改页面，那么加载以前的点和线
    void iniBaseEfence() {
        // Draws the saved fence once and later only re-centres on it. Callers follow it with
        // reSetEfenceTypeNow, which resets the base shapes' visibility for the current mode.
        if (mGoogleMap == null) return;
        if (bean.getShapetype() == Constants.DeviceConfig.EfenceTypeCircle) {//圆形
            if (mBaseCircle == null) {
                // Circle layout is "lng,lat,radius"; any other number of parts leaves nothing
                // drawn.
                String[] points = bean.getShapeparam().split(",");
                if(points==null||points.length!=3) return;
                // Index 1 is latitude and index 0 is longitude, matching the order getParam
                // writes.
                LatLng mCenter = new LatLng(ItStringUtil.nullToDouble(points[1]), ItStringUtil.nullToDouble(points[0]));
                CircleOptions mCircleOptions = new CircleOptions();
                mCircleOptions.center(mCenter);
                mCircleOptions.radius(ItStringUtil.nullToDouble(points[2]));
                mCircleOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
                mCircleOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
                mCircleOptions.strokeWidth(3f);
                mCircleOptions.visible(true);
                mBaseCircle = mGoogleMap.addCircle(mCircleOptions);
                mR = (int) ItStringUtil.safeToFloat(points[2]);

                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mBaseCircle.getCenter(), zoom));
                mCircleDistanceTv.setText(mR + getStrByResId(R.string.mi));
            } else {
                if (mBaseCircle != null) mBaseCircle.setVisible(false);
                if (mBasePolygon != null) mBasePolygon.setVisible(true);
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mBaseCircle.getCenter(), zoom));
            }
        } else {//多边形
            if (mBasePolygon == null) {
                // Polygon layout is "lng,lat" pairs joined by ";"; each vertex also gets a base
                // marker and widens the bounds used to frame the camera.
                String[] points = bean.getShapeparam().split(";");
                PolygonOptions polygonOptions = new PolygonOptions();
                int pointNum = 0;
                LatLng mLatLng = null;
                LatLngBounds.Builder builder = LatLngBounds.builder();
                if (points == null) return;
                for (int i = 0; i < points.length; i++) {
                    String mSplit[] = points[i].split(",");
                    double lng = ItStringUtil.nullToDouble(mSplit[0]);
                    double lat = ItStringUtil.nullToDouble(mSplit[1]);
                    mLatLng = new LatLng(lat, lng);
                    polygonOptions.add(mLatLng);
                    builder.include(mLatLng);
                    addMarker(mLatLng, true);
                    pointNum++;
                }
                polygonOptions.fillColor(getResources().getColor(R.color.efence_fill_color));
                polygonOptions.strokeColor(getResources().getColor(R.color.efence_s_color));
                polygonOptions.strokeWidth(3f);
                polygonOptions.visible(true);
                mBasePolygon = mGoogleMap.addPolygon(polygonOptions);
                // Kept in a field so that later calls can re-frame the same polygon without
                // parsing again.
                latLngBounds = builder.build();//包含所有轨迹的正方形
                // With two or more points the camera fits their bounds with 120 pixels of padding.
                if (pointNum >= 2) {
                    final LatLngBounds latLngBounds = builder.build();//包含所有轨迹的正方形
                    try {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
                    } catch (IllegalStateException e) {//地图尚未完成布局时，等布局完成后再移动镜头
                        final View mapView = mMapFragment.getView();
                        if (mapView.getViewTreeObserver().isAlive()) {
                            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Older platform versions only have the deprecated removal
                                    // method; the listener removes itself so it fires only once.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
                                }
                            });
                        }
                    }

                } else {
                    // With no points the camera goes to the device, but only if a location fix
                    // exists; with one point it centres on that point at zoom 15.
                    if (pointNum == 0) {
                        if (mLocation != null)
                            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mDevicebean.getLat(), mDevicebean.getLng()), 15));
                    } else if (pointNum == 1) {//只有一个点，以这个点为中心
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 15));
                    }
                }
            } else {
                if (mBaseCircle != null) mBaseCircle.setVisible(false);
                if (mBasePolygon != null) mBasePolygon.setVisible(true);
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
            }
        }
    }

    /**
     * Bounds of the saved polygon, set when it is first drawn and reused when framing it again.
     */
    private LatLngBounds latLngBounds = null;

    //重新设置形状的显示隐藏
    private void reSetBaseVisable() {

        // New fences have no saved shapes, so there is nothing to toggle.
        if (isNewAdd)
            return;
        // Only the saved shape that matches the current mode is shown.
        if (isCircle) {
            if (mBaseCircle != null) mBaseCircle.setVisible(true);
            if (mBasePolygon != null) mBasePolygon.setVisible(false);
        } else {
            if (mBaseCircle != null) mBaseCircle.setVisible(false);
            if (mBasePolygon != null) mBasePolygon.setVisible(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Every button is ignored until the map is ready.
        if (mGoogleMap == null) return;
        switch (view.getId()) {
            case R.id.map_car_iv:
                if (mDevicebean == null) return;
                LatLng mCurrentPostion = new LatLng(mDevicebean.getLat(), mDevicebean.getLng());
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(mCurrentPostion));
                break;
            case R.id.map_location_iv:
                // The flag makes the next location fix pan the camera once.
                mMoveLocation = true;
                startLocation();
                break;
            case R.id.map_weixing_iv:
                // Toggling the selected state switches between hybrid (satellite) and normal map
                // types.
                view.setSelected(!view.isSelected());
                if (view.isSelected()) {//如果是否选中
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
            case R.id.tabs_right://多边形
                reSetEfenceTypeNow(false);
                break;
            case R.id.tabs_right1://圆形围栏
                reSetEfenceTypeNow(true);
                break;
            case R.id.tv_reset://重置按钮
                resetMapToStart();
                break;
            case R.id.tv_setting://跳转到设置窗口
                // A polygon needs at least three tapped vertices (size 2 or less is rejected).
                // Saved vertices are not in this list, so an edited polygon must be tapped again.
                if (!isCircle) {//如果是多边形围栏，拐点大于2则可以
                    if (mDbxDatas == null || mDbxDatas.size() <= 2) {
                        showShortToast(getStrByResId(R.string.polygonFenceError));
                        return;
                    }
                }

                // The dialog is created once and pre-filled from the saved fence only then; later
                // opens reuse whatever was typed. The listener is replaced on every open.
                if (dialog == null) {
                    dialog = new CustomEfenceDialog(this);
                    dialog.showDialog();
                    if (!isNewAdd) {//如果是修改操作，则填充输入栏
                        dialog.setName(bean.getEfencename() + "");
                        dialog.setPhone(bean.getPhonenumber() + "");
                        dialog.setType(bean.getAlarmtype());
                    }
                } else {
                    dialog.showDialog();
                }
                dialog.setmDialogLisTener(new CustomEfenceDialog.CustomDialogLisTener() {
                    @Override
                    public void onClick(int id, String name, String phone, int alarm) {
                        switch (id) {
                            // Only the done action submits; the mode decides between the create
                            // and edit requests.
                            case Constants.DialogOperationDone://提交
                                if (isNewAdd) {
                                    loadDataNew(name, phone, alarm);
                                } else {
                                    loadDataEdit(name, phone, alarm);
                                }
                                break;
                        }
                    }
                });
                break;
        }
    }

    //重置所有的array
    private void resetMapToStart() {
        mDbxDatas.clear();
        for (int i = 0; i < mDbxMarkers.size(); i++) {
            mDbxMarkers.get(i).remove();
        }
        for (int i = 0; i < mDbxBaseMarkers.size(); i++) {
            mDbxBaseMarkers.get(i).setVisible(false);
        }
        if (mPolygon != null) mPolygon.remove();

        if (isNewAdd) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mDevicebean.getLat(), mDevicebean.getLng()), 17.1f));
            ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.stringnew));
        } else {
            ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(bean.getEfencename()));
            iniBaseEfence();
            reSetEfenceTypeNow(isCircle);
        }
    }

    //添加Marker 到地图
    private void addMarker(LatLng mLatLng, boolean isBase) {
        // Uses the default marker icon; isBase picks the list, which decides whether reset removes
        // the marker or hides it.
        MarkerOptions mMakerOption = new MarkerOptions();
        mMakerOption.position(mLatLng);
        mMakerOption.rotation(0);
        Marker mDbxMarker = mGoogleMap.addMarker(mMakerOption);
        if (isBase)
            mDbxBaseMarkers.add(mDbxMarker);
        else
            mDbxMarkers.add(mDbxMarker);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix, pans once if the locate button asked for it, then unregisters, so each
        // locate request gets a single fix.
        if (location != null) {
            mLocation = location;
            if (mMoveLocation) {
                LatLng mCurrentPostion = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(mCurrentPostion));
                mMoveLocation = false;
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else {
            LogUtil.e("地图应用定位失败.....");
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
