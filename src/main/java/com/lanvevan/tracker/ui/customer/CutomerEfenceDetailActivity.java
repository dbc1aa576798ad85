/*
 * Lets the user draw a geofence on a Google map and saves it, either creating a new fence or
 * editing one passed in the launching intent. A circle fence takes the visible map centre as its
 * centre and a radius derived from the visible map width, while a polygon fence takes its vertices
 * from map taps in tap order. iniData reads the intent and sets the mode flags, iniView wires the
 * controls, requests the map asynchronously and connects the location client, and onMapReady
 * installs the tap and camera listeners and then either centres on the chosen device or redraws
 * the existing fence. The settings button opens a name dialog whose confirmation sends a create or
 * update request, and onResponse finishes the screen, first opening device binding after a create.
 * The shape state in isCircle, mDbxDatas and mCrirleRadius is shared by the listeners, the reset
 * path and getGeofenceParam.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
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
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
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
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.CustomerGeofenceListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.views.dialog.CustomerEfenceDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CutomerEfenceDetailActivity extends BaseActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener,
        LocationSource.OnLocationChangedListener, LocationListener {
    private final String TAG = "CutomerEfenceDetail";
    private MapFragment mMapFragment; // 地图

    private Location mLocation = null;//最新位置坐标
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    private boolean mMoveLocation = false;// 当前状态是移动车辆到中心
    private Marker mMarker = null; // 车辆当前坐标

    private CustomerEfenceDialog dialog;
    private CustomerGeofenceListEntry.RecordBean existFence = null; // 编辑围栏接收对象,如为空表示新加围栏
    private CustomerDeviceAdnGpsEntry.RecordBean.DataBean deviceLocation;// 新加围栏用户所选设备位置

    private boolean isNewAdd = true;// 是否新加围栏,false-编辑围栏
    private ImageView ivPolygon, ivCircle; // 多边形，圆控制
    private boolean isCircle = true; // 当前是否是圆型状态

    //地图图层控件
    private RelativeLayout mRlyCircle; // 圆形控件层
    private TextView mCircleDistanceTv; // 画圆半径标识

    /**
     * Circle radius in metres, as the comments below state, sent as the third field of the circle
     * parameter; the camera listener recomputes it on each camera change while in circle mode.
     */
    private int mCrirleRadius = 300; // 画圆半径
    private List<LatLng> mDbxDatas = null; // 多边形顶点
    private List<Marker> mDbxMarkers = null; // 多边形顶点框,动态
    private List<Marker> mDbxBaseMarkers = null; // 历史多边形顶点框
    private Circle mBaseCircle; // 基础圆
    private Polygon mBasePolygon = null;// 基础多边形
    private Polygon mPolygon = null;
    private float MaxZoom = 20f;// 画圆支持的最大缩放级别
    private float MinZoom = 10f;// 画圆支持的最小缩放级别
    /**
     * Ends up true only when editing a circle fence, because iniData clears it for new fences and
     * for polygon edits; the first camera change then shows the stored radius instead of the
     * computed one.
     */
    boolean isIniZoom = true;// 首次相机变化时是否按当前视野计算半径
    float zoom = 16.0f;
    float mIndex = 1.0f;
    /**
     * Radius of the fence being edited, parsed from its stored parameter in iniBaseEfence and
     * shown as the label on the first camera change.
     */
    int mRadius = 200;
    private String geofenceName;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_customer_efence_detial);
        // Both extras may be absent; a null recordBean means a new fence is being created and a
        // null deviceLocation makes the initial centre fall back to the phone's location.
        deviceLocation = (CustomerDeviceAdnGpsEntry.RecordBean.DataBean) getIntent().getSerializableExtra("deviceLocation");
        existFence = (CustomerGeofenceListEntry.RecordBean) getIntent().getSerializableExtra("recordBean");
        if (existFence != null) { // 编辑围栏
            isNewAdd = false;
            if (existFence.getGeofencetype() == Constants.DeviceConfig.EfenceTypeCircle) {
                isCircle = true; // 圆
            } else {
                isCircle = false;
                isIniZoom = false; // 不需要首次缩放计算
            }
        }
        // New fences start with the circle mode default, so the stored-radius path in the camera
        // listener is never used for them.
        if (isNewAdd) {
            isIniZoom = false;
        }
        mDbxDatas = new ArrayList<>();
        mDbxMarkers = new ArrayList<>();
        mDbxBaseMarkers = new ArrayList<>();
    }

    @Override
    protected void iniView() {
        super.iniView();
        mCircleDistanceTv = (TextView) findViewById(R.id.tv_content);
        mRlyCircle = (RelativeLayout) findViewById(R.id.circle_rly);
        // Sets the circle overlay height to the window width; since the circle radius is derived
        // from the visible map width, this keeps the drawn ring and the sent radius matched.
        mRlyCircle.getLayoutParams().height = DipUtil.getWindowWidth(this);

        ivPolygon = (ImageView) findViewById(R.id.tabs_right);
        ivCircle = (ImageView) findViewById(R.id.tabs_right1);
        ivPolygon.setImageResource(R.drawable.selector_efence_detial_dbx);
        ivCircle.setImageResource(R.drawable.selector_efence_detial_circle);

        ivPolygon.setVisibility(View.VISIBLE);
        ivCircle.setVisibility(View.VISIBLE);

        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);// 异步加载地图
        // The location client is built here and connected straight away by connect() below;
        // onConnected then caches the last known location for getInitialCenterLocation.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        findViewById(R.id.map_weixing_iv).setOnClickListener(this);
        findViewById(R.id.map_location_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_down_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_up_iv).setOnClickListener(this);
        findViewById(R.id.map_weixing_iv).setOnClickListener(this);

        findViewById(R.id.tabs_right).setOnClickListener(this);
        findViewById(R.id.tabs_right1).setOnClickListener(this);

        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        connect();
        iniDataUI();
    }

    private void iniDataUI() {
        // Both branches choose the circle overlay visibility from isCircle alone; the camera move
        // runs only if the map has already been delivered, and onMapReady moves the camera again
        // once it is.
        if (isNewAdd) {
            if(mGoogleMap != null) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getInitialCenterLocation(), 15f));
            }
            if (isCircle) {
                mRlyCircle.setVisibility(View.VISIBLE);
            } else {
                mRlyCircle.setVisibility(View.GONE);
            }
        } else {
            if (isCircle) {
                mRlyCircle.setVisibility(View.VISIBLE);
            } else {
                mRlyCircle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 如果设备在线地图显示初始显示设备位置
     * @return
     */
    private LatLng getInitialCenterLocation() {
        // Fallback order is the selected device's position, then the phone's last known location,
        // then latitude 0, longitude 0 when neither is known yet.
        if(deviceLocation != null) {
            return new LatLng(deviceLocation.getLat(), deviceLocation.getLng());
        } else if(mLocation != null) {
            return new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        } else {
            return new LatLng(0, 0);
        }

    }

    /**
     * Builds the parameter string that is sent to the server and later parsed back by
     * iniBaseEfence. A circle gives "lng,lat,radius" from the current visible centre and
     * mCrirleRadius. A polygon gives "lng,lat" pairs joined by ";" in tap order. For example,
     * vertices at lat 1, lng 2 and lat 3, lng 4 give "2.0,1.0;4.0,3.0", with no separator after
     * the last pair.
     */
    private String getGeofenceParam() {
        StringBuilder result = new StringBuilder();

        if (isCircle) { // 圆
            // The circle centre is read from the camera at the moment of saving, so panning the
            // map before confirming the dialog moves the fence.
            LatLng mapCenter = mGoogleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
            result.append(mapCenter.longitude).append(",");
            result.append(mapCenter.latitude).append(",");
            result.append(mCrirleRadius);
        } else { // 多边形
            for (int i = 0; i < mDbxDatas.size(); i++) {
                LatLng latLng = mDbxDatas.get(i);
                result.append(latLng.longitude).append(",");
                result.append(latLng.latitude);
                if (i < mDbxDatas.size() - 1) {
                    result.append(";");
                }
            }
        }
        return result.toString();
    }

    @Override
    public void onResponse(String response, Call call, Response okhttp, HttpPackageParams params) {
        super.onResponse(response, call, okhttp, params);
        hideProssDialog();
        int result = HttpUtils.getResultByJson(response);
        // Responses are told apart by request URL; any failure code only shows a toast and keeps
        // the screen open, so the user can retry.
        if (result == Constants.Config.NET_SUCCESS_CODE) {
            if (params.getUrl().equals(ApiNetwork.urlCutomerCreateFence)) { // 新加围栏返回
                handleNewEfenceResponse(response);
            } else if (params.getUrl().equals(ApiNetwork.urlCutomerEditFence)) { // 更改围栏返回
                finish();
            }
        } else {
            showShortToast(ErrorUtil.getStrByCode(result, this));
        }
    }

    // 新加围栏创建返回
    private void handleNewEfenceResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Device binding opens only when the create response carries a geofenceid; without it,
            // or if the JSON fails to parse, the screen still closes below.
            if(jsonObject.has("geofenceid")) {
                long geofenceid = jsonObject.getLong("geofenceid");
                Intent intent = new Intent(this, EfenceDeviceBindActivity.class);
                intent.putExtra("geofenceid", geofenceid);
                // geofenceName is set in the dialog confirmation before the request is sent, so it
                // holds the name that was just submitted.
                intent.putExtra("geofencename", geofenceName);
                startActivity(intent);
            }
        } catch (Exception e) {
        }
        finish();
    }

    public void connect() {
        LogUtil.i("地图应用开始连接.....");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // getLastLocation can return null; mLocation then stays null until onLocationChanged
        // delivers a fix.
        if (PermissionUtil.checkLocationPermission(this)) {
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mGoogleMap = map;
        // The blue my-location dot is enabled only when permission is already granted; the
        // built-in button is hidden because map_location_iv handles locating instead.
        if (PermissionUtil.checkLocationPermission(this)) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        final UiSettings uiSettings = mGoogleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false); // 关闭自带的定位按钮
        uiSettings.setMapToolbarEnabled(false); // 关闭谷歌自带的跳转按钮
        uiSettings.setRotateGesturesEnabled(false); //关闭旋转功能
        uiSettings.setCompassEnabled(false); //关闭指北针
        // 地图加点
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(final LatLng latLng) {
                // Taps add vertices only in polygon mode, so switching to circle keeps any
                // vertices already placed.
                if (isCircle) { // 圆不加点
                    return;
                }
                // The polygon is rebuilt from the full vertex list on every tap: the old shape is
                // removed and a new one is added. For example, a third tap turns the two-point
                // line into a triangle.
                if (mPolygon != null) {
                    mPolygon.remove();
                    mPolygon = null;
                }
                mDbxDatas.add(latLng);
                PolygonOptions options = new PolygonOptions();
                options.addAll(mDbxDatas);
                options.fillColor(getResources().getColor(R.color.efence_fill_color));
                options.strokeColor(getResources().getColor(R.color.efence_s_color));
                options.strokeWidth(3);
                options.visible(true);
                mPolygon = mGoogleMap.addPolygon(options);
                // 标记点
                addMarker(latLng, false);
            }
        });
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                float zoomNow = cameraPosition.zoom;
                // One-time branch, reached only when editing a circle fence: the radius is
                // computed once and the label shows the stored radius mRadius, and the return
                // skips the circle-mode update for this first change.
                if (isIniZoom) {
                    isIniZoom = false;
                    LatLng minX = mGoogleMap.getProjection().getVisibleRegion().farLeft;
                    LatLng maxX = mGoogleMap.getProjection().getVisibleRegion().farRight;
                    // Radius is half the distance between the far-left and far-right corners of
                    // the visible region, times 1000. For example, a getDistance result of 0.8
                    // gives 0.8 / 2 * 1000 = 400, inside the 200 to EfenceCircleRMax range, so 400
                    // is kept.
                    mCrirleRadius = (int) (CommonUtils.getDistance(minX, maxX) / 2.0 * 1000);
                    if (mCrirleRadius < 200) { // 围栏设置最小200M限制
                        mCrirleRadius = 200;
                    }
                    if (mCrirleRadius > Constants.DeviceConfig.EfenceCircleRMax) { // 限制最高5000米
                        mCrirleRadius = Constants.DeviceConfig.EfenceCircleRMax;
                    }
                    LogUtil.e("当前缩放级别:" + zoomNow + "直径:" + mCrirleRadius);
                    if (!isNewAdd) {
                        mCircleDistanceTv.setText(mRadius + getStrByResId(R.string.mi));
                        return;
                    }
                }
                if (isCircle) {
                    LatLng minX = mGoogleMap.getProjection().getVisibleRegion().farLeft;
                    LatLng maxX = mGoogleMap.getProjection().getVisibleRegion().farRight;
                    mCrirleRadius = (int) (CommonUtils.getDistance(minX, maxX) / 2.0 * 1000);
                    if (mCrirleRadius < 200) { // 围栏设置最小200M限制
                        mCrirleRadius = 200;
                    }
                    if (mCrirleRadius > Constants.DeviceConfig.EfenceCircleRMax) { // 限制最高5000米
                        mCrirleRadius = Constants.DeviceConfig.EfenceCircleRMax;
                    }
                    LogUtil.e("当前缩放级别:" + zoomNow + "直径:" + mCrirleRadius);
                    // The defaults 10 and 20 mean "not yet recorded": the zoom is stored only the
                    // first time the radius reaches its upper or lower clamp. The later if/else
                    // repeats the clamps, so the label shows a value within the limits.
                    if (MinZoom == 10 && mCrirleRadius >= Constants.DeviceConfig.EfenceCircleRMax) {//该点为最小缩放级别
                        MinZoom = cameraPosition.zoom;
                    } else if (MaxZoom == 20 && mCrirleRadius <= 200) { //该点为最大缩放级别
                        MaxZoom = cameraPosition.zoom;
                    }
                    if (mCrirleRadius >= Constants.DeviceConfig.EfenceCircleRMax) {
                        mCrirleRadius = Constants.DeviceConfig.EfenceCircleRMax;
                    } else if (mCrirleRadius <= 200) {
                        mCrirleRadius = 200;
                    }
                    // In circle mode the label follows every zoom or pan, and the same
                    // mCrirleRadius is what getGeofenceParam sends.
                    mCircleDistanceTv.setText(mCrirleRadius + getStrByResId(R.string.mi));
                }
            }
        });

        // New fences centre closer, at zoom 17.1, on the device or phone location. Edits draw the
        // stored fence first and then apply its type, so the visibility from reSetBaseVisable is
        // applied last.
        if (isNewAdd) { // 新加围栏已选设备
            ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.stringnew));
            if(mGoogleMap == null) {
                return;
            }
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getInitialCenterLocation(), 17.1f));
            reSetEfenceTypeNow(true);
        } else { // 编辑围栏接收已重置
            ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(existFence.getGeofencename()));
            iniBaseEfence();
            reSetEfenceTypeNow(isCircle);
        }

    }

    /**
     * Bounds of the stored polygon, kept so that a later iniBaseEfence call can refit the camera
     * without reparsing.
     */
    private LatLngBounds latLngBounds = null;

    /**
     * Returns true when mCrirleRadius is within 20 metres of the target. Otherwise it picks the
     * zoom step mIndex from the gap: over 1000 gives 2, over 200 gives 1, over 100 gives 0.5, and
     * smaller gaps give 0.1. For example, a radius of 300 and a target of 800 leave a gap of 500,
     * so mIndex becomes 1.
     */
    private boolean isNearSize(float targetRadius) {
        if (Math.abs(mCrirleRadius - targetRadius) < 20f) {
            return true;
        } else if (Math.abs(mCrirleRadius - targetRadius) > 1000) {
            mIndex = 2;
        } else if (Math.abs(mCrirleRadius - targetRadius) > 200) {
            mIndex = 1;
        } else if (Math.abs(mCrirleRadius - targetRadius) > 100) {
            mIndex = 0.5f;
        } else {
            mIndex = 0.1f;
        }
        return false;
    }

    /**
     * Steps the shared zoom field by mIndex in either direction and animates to it around latLng,
     * so the step size set by isNearSize decides how far each call moves.
     */
    private void reSetZoom(LatLng latLng, boolean isIncrease) {
        if (isIncrease) {
            zoom = zoom + mIndex; // 放大
        } else {
            zoom = zoom - mIndex; // 缩小
        }
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    public void startLocation() {
        LogUtil.e("地图应用开始定位.....");
        // Updates are requested only once the client is connected and permission is granted;
        // otherwise the button press does nothing.
        if (mGoogleApiClient.isConnected() && PermissionUtil.checkLocationPermission(this)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
        }
    }

    /**
     * Asks for a fix every second at balanced power; onLocationChanged removes the request after
     * the first non-null fix.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest localLocationRequest = new LocationRequest();
        localLocationRequest.setInterval(1000L);
        localLocationRequest.setFastestInterval(1000L);

        localLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        return localLocationRequest;
    }

    // 设置当前状态
    void reSetEfenceTypeNow(boolean isCircleNow) {
        // Switching the mode hides the other mode's drawing instead of deleting it, so vertices
        // and markers survive a switch to circle and reappear when switching back.
        isCircle = isCircleNow;

        ivPolygon.setSelected(!isCircleNow);
        ivCircle.setSelected(isCircleNow);

        if (isCircleNow) { // 转型圆，隐藏多边形
            if (mPolygon != null) {
                mPolygon.setVisible(false);
            }
            for (int i = 0; i < mDbxMarkers.size(); i++) {
                mDbxMarkers.get(i).setVisible(false);
            }
            for (int i = 0; i < mDbxBaseMarkers.size(); i++) {
                mDbxBaseMarkers.get(i).setVisible(false);
            }
            mRlyCircle.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_title)).setText(getStrByResId(R.string.createCircleFenceTip));
        } else {
            if (mPolygon != null) {
                mPolygon.setVisible(true);
            }
            for (int i = 0; i < mDbxMarkers.size(); i++) {
                mDbxMarkers.get(i).setVisible(true);
            }
            for (int i = 0; i < mDbxBaseMarkers.size(); i++) {
                mDbxBaseMarkers.get(i).setVisible(true);
            }
            mRlyCircle.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_title)).setText(getStrByResId(R.string.createPolygonFenceTip));
        }
        reSetBaseVisable();
    }

    /**
     * 编辑围栏初始化显示基础围栏
     */
    void iniBaseEfence() {
        if (mGoogleMap == null) {
            return;
        }
        // The stored type, not the current isCircle, decides which base shape is drawn, so the
        // stored fence is parsed according to its saved type.
        if (existFence.getGeofencetype() == Constants.DeviceConfig.EfenceTypeCircle) { // 圆
            if (mBaseCircle == null) {
                String paramString = existFence.getGeofenceparam();
                // Expects the "lng,lat,radius" format written by getGeofenceParam; any other field
                // count draws nothing and leaves the defaults in place.
                String[] array = paramString.split(",");
                if (array == null || array.length != 3) {
                    return;
                }
                // Field 1 is latitude and field 0 is longitude, the reverse of LatLng's argument
                // order.
                LatLng latLng = new LatLng(ItStringUtil.nullToDouble(array[1]), ItStringUtil.nullToDouble(array[0]));
                CircleOptions options = new CircleOptions();
                options.center(latLng);
                options.radius(ItStringUtil.nullToDouble(array[2]));
                options.fillColor(getResources().getColor(R.color.efence_fill_color));
                options.strokeColor(getResources().getColor(R.color.efence_s_color));
                options.strokeWidth(3);
                options.visible(true);
                mBaseCircle = mGoogleMap.addCircle(options);
                mRadius = (int) ItStringUtil.safeToFloat(array[2]);
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mBaseCircle.getCenter(), zoom));
                mCircleDistanceTv.setText(mRadius + getStrByResId(R.string.mi));
            } else {
                if (mBaseCircle != null) {
                    mBaseCircle.setVisible(false);
                }
                if (mBasePolygon != null) {
                    mBasePolygon.setVisible(true);
                }
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mBaseCircle.getCenter(), zoom));
            }
        } else { // 多边形
            if (mBasePolygon == null) { // 新加
                String paramString = existFence.getGeofenceparam();
                // Each ";"-separated item is read as "lng,lat". Every vertex also gets a base
                // marker, and the bounds builder collects the points for the camera fit.
                String[] array = paramString.split(";");
                PolygonOptions options = new PolygonOptions();
                LatLngBounds.Builder builder = LatLngBounds.builder();
                if (array == null) {
                    return;
                }
                LatLng latLng = null;
                int count = 0;
                for (int i = 0; i < array.length; i++) {
                    String item = array[i];
                    String[] latLngstrs = item.split(",");
                    double lng = ItStringUtil.nullToDouble(latLngstrs[0]);
                    double lat = ItStringUtil.nullToDouble(latLngstrs[1]);
                    latLng = new LatLng(lat, lng);
                    options.add(latLng);
                    builder.include(latLng);
                    addMarker(latLng, true);
                    count++;
                }
                options.fillColor(getResources().getColor(R.color.efence_fill_color));
                options.strokeColor(getResources().getColor(R.color.efence_s_color));
                options.strokeWidth(3);
                options.visible(true);
                mBasePolygon = mGoogleMap.addPolygon(options);
                latLngBounds = builder.build();
                // Two or more vertices fit the camera to their bounds with 120 px padding. One
                // vertex is treated like a circle centre at zoom 15. With none, the camera moves
                // only if a phone location is known.
                if (count >= 2) {
                    final LatLngBounds latLngBounds = builder.build();
                    try {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
                    } catch (IllegalStateException e) {
                        // 地图尚未完成布局，等布局完成后再移动相机
                        final View mapView = mMapFragment.getView();
                        if (mapView.getViewTreeObserver().isAlive()) {
                            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself before moving the camera, so
                                    // later layouts do not refit the camera; the older method name
                                    // is needed below JELLY_BEAN.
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
                } else if (count == 1) { // 使用类似于圆操作
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
                } else {
                    if(mLocation != null) {
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getInitialCenterLocation(), 15.0f));
                    }
                }
            } else { // 只显示多边形
                if (mBaseCircle != null) {
                    mBaseCircle.setVisible(false);
                }
                if (mBasePolygon != null) {
                    mBasePolygon.setVisible(true);
                }
                // Reuses the cached latLngBounds from the first parse to refit the camera to the
                // stored polygon.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 120));
            }
        }
    }

    private void reSetBaseVisable() {
        // Only edits have base shapes; the base shape that matches the current mode is shown and
        // the other is hidden.
        if (!isNewAdd) {
            if (isCircle) {
                if (mBaseCircle != null) {
                    mBaseCircle.setVisible(true);
                }
                if (mBasePolygon != null) {
                    mBasePolygon.setVisible(false);
                }
            } else {
                if (mBaseCircle != null) {
                    mBaseCircle.setVisible(false);
                }
                if (mBasePolygon != null) {
                    mBasePolygon.setVisible(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every control needs the map, so taps before onMapReady are ignored.
        if(mGoogleMap == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.map_location_iv: {
                // The flag makes the next location fix also pan the camera; onLocationChanged
                // clears it after one move.
                mMoveLocation = true;
                startLocation();
            }
            break;
            case R.id.map_weixing_iv: {
                // The button's selected state stores the toggle: selected shows hybrid imagery,
                // unselected the normal map.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
            break;
            case R.id.map_zoom_down_iv: {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
            break;
            case R.id.map_zoom_up_iv: {
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
            break;
            case R.id.tabs_right: {
                reSetEfenceTypeNow(false);
            }
            break;
            case R.id.tabs_right1: {
                reSetEfenceTypeNow(true);
            }
            break;
            case R.id.tv_reset: {
                resetMapToStart();
            }
            break;
            case R.id.tv_setting: {
                if (!isCircle) {
                    // A polygon needs at least three tapped vertices; the base vertices of an
                    // edited fence do not count, since only mDbxDatas is checked.
                    if (mDbxDatas == null || mDbxDatas.size() <= 2) {
                        showShortToast(getStrByResId(R.string.polygonFenceError));
                        return;
                    }
                }
                // The dialog is created once and reused; the existing name is filled in only on
                // first creation, and the listener is set again on every press.
                if (dialog == null) {
                    dialog = new CustomerEfenceDialog(this);
                    dialog.showDialog();
                    if (!isNewAdd) {
                        dialog.setName("" + existFence.getGeofencename());
                    }
                } else {
                    dialog.showDialog();
                }
                dialog.setmDialogLisTener(new CustomerEfenceDialog.CustomDialogLisTener() {

                    @Override
                    public void onClick(int flag, String name) {
                        // Only the confirm flag sends a request, and the same name is used for
                        // both create and update.
                        if (flag == Constants.DialogOperationDone) {
                            // 确认
                            geofenceName = name;
                            if (isNewAdd) {
                                newGeofence(name);
                            } else {
                                editGeofence(name);
                            }
                        }
                    }
                });
            }
            break;
        }
    }

    private void resetMapToStart() {
        // Removes the user's vertices and their markers from the map and hides the base markers. A
        // new fence then recentres on the start location, while an edit redraws and reselects the
        // stored fence.
        mDbxDatas.clear();
        for (int i = 0; i < mDbxMarkers.size(); i++) {
            mDbxMarkers.get(i).remove();
        }
        for (int i = 0; i < mDbxBaseMarkers.size(); i++) {
            mDbxBaseMarkers.get(i).setVisible(false);
        }
        if (mPolygon != null) {
            mPolygon.remove();
        }
        if (isNewAdd) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getInitialCenterLocation(), 17.1f));
            ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.stringnew));
        } else {
            ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(existFence.getGeofencename()));
            iniBaseEfence();
            reSetEfenceTypeNow(isCircle);
        }
    }

    /**
     * 标记添加位置如点到基础围栏框，represent为true,否则false
     */
    private void addMarker(LatLng latLng, boolean represent) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.rotation(0);
        Marker marker = mGoogleMap.addMarker(options);
        // 存顶点框
        if (represent) {
            mDbxBaseMarkers.add(marker);
        } else {
            mDbxMarkers.add(marker);
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        // Single-shot: the first non-null fix is cached and updates are removed at once, so each
        // locate press requests one fix.
        if (location != null) {
            mLocation = location;
            if (mMoveLocation) {
                LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                mMoveLocation = false;
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else {
            LogUtil.e("地图应用定位失败.....");
        }
    }

    private void newGeofence(String name) {
        // The customer id comes from the saved user preferences and defaults to 0 when absent.
        long customerId = mShareDataUser.getLong("customerid", 0);
        // The fence type follows the mode at the moment of saving, and the parameter string is
        // built in the matching format by getGeofenceParam.
        int type = isCircle ? Constants.DeviceConfig.EfenceTypeCircle : Constants.DeviceConfig.EfenceTypeDbx;
        apiNetwork.newGeofence(customerId, name, type, getGeofenceParam(), "GOOGLE");
    }

    private void editGeofence(String name) {
        int type = isCircle ? Constants.DeviceConfig.EfenceTypeCircle : Constants.DeviceConfig.EfenceTypeDbx;
        // An update keeps the stored fence's id and colour and replaces only the name, type and
        // shape.
        apiNetwork.updateGeofence(existFence.getGeofenceid(), name, type, getGeofenceParam(), existFence.getColor(), "GOOGLE");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
    }

}
