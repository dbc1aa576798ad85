/*
 * Shows a Google map for adding a new point of interest or editing an existing one, and the
 * point's position is whatever lies at the center of the visible map when the user confirms.
 * iniData reads the optional "poibean" and "deviceLocation" extras, and a non-null poibean
 * switches the screen into edit mode. iniView starts the async map load and connects the location
 * client; onMapReady and reset then set the title and icon and center the camera. save opens a
 * CustomerPoiDialog whose confirm action sends an add or edit request, and onResponse closes the
 * screen once the server reports success.
 */
package com.lanvevan.tracker.ui.customer;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.views.dialog.CustomerPoiDialog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class PoiDetialActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, LocationSource.OnLocationChangedListener, LocationListener {
    private static final String TAG = "PoiDetialActivity";
    /**
     * Last known phone position: set in onConnected from the fused provider's cached fix and
     * replaced by each non-null update in onLocationChanged; it is the second fallback for the
     * initial map center.
     */
    private Location mLocation = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    private MapFragment mMapFragment;
    /**
     * Set by the locate button so that the next location update pans the camera; cleared after
     * that one pan.
     */
    private boolean mMoveLocation = false;
    private ImageView ivPoiIcon;
    // 设备位置
    private CustomerDeviceAdnGpsEntry.RecordBean.DataBean deviceLocation;
    /**
     * Created lazily on the first save and then reused, so edit-mode fields are prefilled only
     * once.
     */
    private CustomerPoiDialog dialog;
    private PoiListEntry.RecordBean poiBean = null;
    /**
     * Stays true unless a "poibean" extra was passed; it picks the add or edit URL, the title and
     * how the map is centered.
     */
    private boolean isNewAdd = true;


    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_poi_detial);
        // Either extra may be absent; PoiListActivity puts "deviceLocation" when its monitor
        // response holds a device whose speed isn't -9.
        deviceLocation = (CustomerDeviceAdnGpsEntry.RecordBean.DataBean) getIntent().getSerializableExtra("deviceLocation");
        poiBean = (PoiListEntry.RecordBean) getIntent().getSerializableExtra("poibean");
        if (poiBean !=null){
            isNewAdd = false;
        }
    }

    @Override
    protected void iniView() {
        super.iniView();
        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(com.lanvevan.tracker.R.id.map);
        // getMapAsync returns before the map exists, so mGoogleMap stays null until onMapReady;
        // when iniDataUI runs at the end of this method it may find no map and skip centering,
        // which onMapReady then does.
        mMapFragment.getMapAsync(this);

        mGoogleApiClient =
                new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.save));
        // The title-bar save label is hidden; saving goes through tv_setting or
        // onTitleRightTextListener, both of which call save.
        findViewById(R.id.tabs_right_tv).setVisibility(View.GONE);
        ivPoiIcon = (ImageView) findViewById(R.id.iv_poiicon);
        findViewById(R.id.map_weixing_iv).setOnClickListener(PoiDetialActivity.this);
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

    /**
     * Title-bar hook that opens the same save dialog as the tv_setting button.
     */
    public void onTitleRightTextListener(View view) {
        save();
    }

    /**
     * 初始赋值
     */
    private void iniDataUI(){
        // Edit mode is skipped here because onMapReady and reset center on the stored POI instead.
        if (isNewAdd){
            if (mGoogleMap==null) return;
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getInitialCenterLocation(), 15));
        }
    }

    /**
     * Picks the center in priority order: the device fix from the intent, then the phone fix, then
     * 0,0. For example, with no "deviceLocation" extra and before onConnected has stored a fix,
     * the map opens at 0,0.
     */
    @NonNull
    private LatLng getInitialCenterLocation() {
        // 默认以设备位置 或者手机位置作为地图中心
        if (deviceLocation != null) {
            return new LatLng(deviceLocation.getLat(), deviceLocation.getLng());
        } else if (mLocation!=null){
            return new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        } else {
            // 北纬0度 东经0度
            return new LatLng(0, 0);
        }
    }

    @Override
    public void onResponse(String response, Call call, Response httpResponse, HttpPackageParams params) {
        super.onResponse(response, call, httpResponse, params);
        hideProssDialog();
        // Any non-success code shows the mapped error text and keeps the screen open, so the user
        // can try again.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), PoiDetialActivity.this));
            return;
        }
        // Add and edit both end the screen; PoiListActivity reloads its list in its onResume.
        if (params.getUrl().equals(Constants.Urls.urlPoiAdd) || params.getUrl().equals(Constants.Urls.urlPoiEdit)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
            finish();
            return;
        }
    }

    public void connect() {
        LogUtil.i("地图应用开始连接.....");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Without location permission mLocation stays null; the cached fix may also be null. A value
     * read here only affects centering done after it, such as reset.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (PermissionUtil.checkLocationPermission(PoiDetialActivity.this)) {
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * The built-in location button is turned off because map_location_iv provides its own; the
     * camera goes to zoom 17.1 on the POI, or on the initial center for a new one.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        if (PermissionUtil.checkLocationPermission(PoiDetialActivity.this)) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        UiSettings settings = mGoogleMap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setCompassEnabled(false);
        LatLng center ;
        int icon;
        if (isNewAdd){
            ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.stringnew));
            if (mGoogleMap == null) {
                return;
            }
            center = getInitialCenterLocation();
            icon = Constants.PoiType.Default;
        }else {
            ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(poiBean.getPoiname()));
            center = new LatLng(poiBean.getLat(),poiBean.getLng());
            icon = poiBean.getIcon();
        }
        if (mGoogleMap == null) {
            return;
        }
        // The preview icon follows the POI type; a new POI starts with Constants.PoiType.Default.
        ivPoiIcon.setImageResource(MarkerIconUtil.getPoiIcon(icon));
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 17.1f));

    }

    /**
     * Does nothing when the client isn't connected or permission is missing; in that case
     * mMoveLocation stays true until some later update arrives.
     */
    public void startLocation() {
        LogUtil.e("地图应用开始定位.....");
        if (mGoogleApiClient.isConnected()) {
            if (PermissionUtil.checkLocationPermission(PoiDetialActivity.this)) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(), this);
            }
        }
    }

    /**
     * Asks for an update every second, but onLocationChanged removes the updates after the first
     * non-null fix, so each request yields a single pan.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return mLocationRequest;
    }

    @Override
    public void onClick(View v) {
        // Every button, including save and reset, is ignored until the map is ready.
        if (mGoogleMap == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.map_weixing_iv:
                // The button's selected state holds the satellite toggle: selected means
                // satellite, unselected means normal.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.map_location_iv:
                mMoveLocation = true;
                startLocation();
                break;
            case R.id.tv_setting:
                save();
                break;
            case R.id.tv_reset:
                reset();
                break;
        }
    }

    /**
     * The first call builds the dialog and, in edit mode, fills in the stored name, remark and
     * type; later calls only show it again, keeping what the user typed. The listener is set again
     * on every call.
     */
    private void save() {
        if (dialog == null){
            dialog = new CustomerPoiDialog(this);
            dialog.showDialog();
            if (!isNewAdd){
                dialog.setName(poiBean.getPoiname());
                dialog.setRemark(poiBean.getRemark());
                dialog.setPoiType(poiBean.getIcon());
            }
        }else {
            dialog.showDialog();
        }
        dialog.setmDialogLisTener(new CustomerPoiDialog.PoiDialogListener() {
            @Override
            public void onClick(int index, String name, int type, String remark) {
                switch (index){
                    // Only the done index sends a request; other indices do nothing here.
                    case Constants.DialogOperationDone:
                        if (isNewAdd){
                            newPoi(name,type,remark);
                        }else {
                            editPoi(name,type,remark);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Returns the title, icon and camera to the state onMapReady set. For a new POI the center is
     * worked out again, so it may now use a phone fix that arrived after the map loaded.
     */
    private void reset(){
        LatLng center ;
        int icon;
        if (isNewAdd){
            ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.stringnew));
            if (mGoogleMap == null) {
                return;
            }
            center = getInitialCenterLocation();
            icon = Constants.PoiType.Default;
        }else {
            ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(poiBean.getPoiname()));
            center = new LatLng(poiBean.getLat(),poiBean.getLng());
            icon = poiBean.getIcon();
        }
        if (mGoogleMap == null) {
            return;
        }
        ivPoiIcon.setImageResource(MarkerIconUtil.getPoiIcon(icon));
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 17.1f));
    }

    @Override
    protected void onDestroy() {
        // Disconnects the location client before the activity is torn down.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mLocation = location;
            if (mMoveLocation) {
                LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                mMoveLocation = false;
            }
            // Removing the updates after the first fix makes each locate click a one-shot request.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else {
            LogUtil.e("地图应用定位失败.....");
        }
    }


    /**
     * 新增
     * @param poiname 名称
     * @param icon icon类型
     * @param remark 备注
     */
    private void newPoi(String poiname, int icon, String remark){
        // The coordinates come from the center of the visible region, so the user places the POI
        // by panning the map. maptype comes from the "AppMap" preference and defaults to "GOOGLE".
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<>();
        LatLngBounds bounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng center = bounds.getCenter();
        map.put("poiname",poiname);
        map.put("icon",""+icon);
        map.put("lng", formatLatLng(center.longitude));
        map.put("lat",formatLatLng(center.latitude));
        map.put("remark",remark);
        map.put("maptype", mShareData.getString("AppMap","GOOGLE"));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPoiAdd, map));
    }

    /**
     * 编辑
     * @param poiname 名称
     * @param icon icon类型
     * @param remark 备注
     */
    private void editPoi(String poiname, int icon, String remark){
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<>();
        LatLngBounds bounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng center = bounds.getCenter();
        // poiid tells the server which record to update; the other fields are built the same way
        // as in newPoi.
        map.put("poiid",""+poiBean.getPoiid());
        map.put("poiname",poiname);
        map.put("icon",""+icon);
        map.put("lng", formatLatLng(center.longitude));
        map.put("lat",formatLatLng(center.latitude));
        map.put("remark",remark);
        map.put("maptype", mShareData.getString("AppMap","GOOGLE"));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPoiEdit, map));
    }


    /**
     * 对Lat和Lng进行格式化
     * @param latlng 经纬度
     * @return 格式化后的字符串
     */
    private static String formatLatLng(double latlng) {
        // The US locale forces '.' as the decimal separator whatever the device locale is. The
        // pattern keeps at most six decimals with HALF_UP rounding and drops trailing zeros, so
        // 113.12345678 gives "113.123457" and 22.5 gives "22.5". If formatting throws, the plain
        // Double string is returned.
        try {
            // 本地化(Local)使用美国(US)的数字格式化默认格式
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            df.applyPattern("#.######");
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(latlng);
        } catch (Exception e) {
            Log.e(TAG, "Format decimal error:" + latlng, e);
            return latlng + "";
        }
    }
}
