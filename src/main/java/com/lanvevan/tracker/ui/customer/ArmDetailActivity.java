/*
 * Shows one alarm on a Google map with a marker whose info window lists the alarm details and,
 * when one is found, its street address. iniData takes the alarm id from the intent, and onResume
 * requests the alarm detail until it has arrived. The map and the detail reply can come in either
 * order: onMapReady and the detail response both call upDataMarker, which returns until data
 * exists and which runs only once mGoogleMap is set. upDataMarker also starts reverse geocoding,
 * which checks AddressCache first, tries Google, and falls back to a second provider when Google
 * finds nothing. A GoogleApiClient for location services is connected in iniView and disconnected
 * in onDestroy.
 */
package com.lanvevan.tracker.ui.customer;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ArmDetailEntry;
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
import com.lanvevan.tracker.utils.SettingsUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class ArmDetailActivity extends BaseActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    private final String TAG = "--ArmDetailActivity--";
    /**
     * Alarm id from the extra id; 0 closes the screen.
     */
    private long mArmId;
    private MapFragment mMapFragment;
    private Location mLocation = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    private boolean mMoveLocation = false;
    private Marker mMarker = null;
    private TileOverlay tileOverlay;
    /**
     * Parsed detail reply; it stays null until a successful response, so onResume keeps requesting
     * it.
     */
    private ArmDetailEntry entry = null;
    /**
     * Starts as GOOGLE and switches to the other provider value for the rest of the activity once
     * Google returns no address.
     */
    private String geoCodingProvider = "GOOGLE";
    private long alarmCustomerId;

    // google map 类型
    private int googleMapType = 1;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_arm_detial);

        mArmId = getIntent().getLongExtra("id", 0L);
        // Optional customer id, sent with the detail request only when it is above 0.
        alarmCustomerId = getIntent().getLongExtra("customerid", 0L);
        if (mArmId == 0) {
            // 没有报警id
            finish();
        }
    }

    @Override
    protected void iniView() {
        super.iniView();
        TextView titleTv = (TextView) findViewById(R.id.tabs_title);
        titleTv.setText(getString(R.string.alarmDetail));

        //谷歌地图
        mMapFragment = (MapFragment) getFragmentManager().
                findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady.
        mMapFragment.getMapAsync(this);

        // 连接接口 ConnectionCallbacks，OnConnectionFailedListener，消息回调到这个页面
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // 地图类型和缩放
        findViewById(R.id.map_weixing_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_up_iv).setOnClickListener(this);
        findViewById(R.id.map_zoom_down_iv).setOnClickListener(this);

        //连接
        connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (entry == null) {
            queryAlarmDetail();
        }
    }

    private void queryAlarmDetail() {
        // onResponse hides the progress dialog for every reply.
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("alarmid", "" + mArmId);
        if (alarmCustomerId > 0)
            params.put("customerid", "" + alarmCustomerId);
        params.put("maptype", "GOOGLE");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlAlarmdetail, params));
    }

    private void loadDataAddress() {
        HashMap<String, String> params = new HashMap<>();
        double lat = entry.getRecord().getLat();
        double lng = entry.getRecord().getLng();
        // The key joins the raw doubles, so lat 59.91 and lng 10.75 give "59.91,10.75"; the same
        // text is sent as latlng, and handleAddress caches under that parameter, so lookup and
        // stored key match.
        String addressCacheKey = "" + lat + "," + lng;
        String address = AddressCache.get(addressCacheKey);
        if (!TextUtils.isEmpty(address)) {
            Log.i(TAG, String.format("CacheHit:%s,%s", lat, lng));
            showAddress(address);
            return;
        }

        // With the fallback provider, the request goes to that provider's geocode endpoint with
        // only latlng.
        if (geoCodingProvider.equals("BAIDU")) {
            params.put("latlng", "" + lat + "," + lng);
            mOkgoUtil.loadData(this, new HttpPackageParams("https://geo.tracker.example/api/geocode?", params));
        } else {
            params.put("latlng", "" + lat + "," + lng);
            // A key from settings is added only when CalculateUtil.useGoogleApiKey accepts the
            // position and a key is stored.
            if (CalculateUtil.useGoogleApiKey(mShareData, lat, lng)) {
                Log.i(TAG, "address use Google Geocoder");
                String key = SettingsUtil.getGeocodingOneGoogleKey(mShareData);
                if (!TextUtils.isEmpty(key)) {
                    params.put("key", key);
                }
            }
            // The request is tagged loadDataAddress, but onResponse tells replies apart by URL, so
            // this string must stay equal to the one compared there.
            mOkgoUtil.loadData(this, "loadDataAddress", new HttpPackageParams("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true", params));
        }
    }

    // 加载数据返回
    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams packageParams) {
        super.onResponse(s, call, response, packageParams);
        hideProssDialog();
        // Every reply, geocoding ones included, first passes HttpUtils.getResultByJson; a
        // non-success result shows a toast and stops.
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }

        if (packageParams.getUrl().equals(Constants.Urls.urlAlarmdetail)) {
            entry = mGson.fromJson(s, ArmDetailEntry.class);
            if (entry != null && entry.getRecord() != null) {
                // If the map is not ready yet, onMapReady draws the marker later.
                if (mGoogleMap != null) {
                    upDataMarker();
                }
            }
        } else if (packageParams.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")) {
            handleAddress("GOOGLE", s, packageParams);
        } else if (packageParams.getUrl().equals("https://geo.tracker.example/api/geocode?")) {
            handleAddress("BAIDU", s, packageParams);
        }
    }

    /**
     * Only non-empty addresses are cached.
     */
    private void handleAddress(String provider, String result, HttpPackageParams packageParams) {
        String address = "";
        if (provider.equals("BAIDU")) {
            address = CommonUtils.parseProtrackAddress(result);
            if (!TextUtils.isEmpty(address)) {
                AddressCache.put(packageParams.getParams().get("latlng"), address);
            }
        }else {
            address = CommonUtils.parseGoogleAddress(result);
            // An empty Google result switches the provider and repeats the lookup against the
            // fallback provider; the empty address then passed to showAddress is ignored.
            if (TextUtils.isEmpty(address)) {
                geoCodingProvider = "BAIDU";
                Log.i(TAG, "Change to Baidu GeoCoding");
                loadDataAddress();
            } else {
                AddressCache.put(packageParams.getParams().get("latlng"), address);
            }
        }

        showAddress(address);
    }

    private void showAddress(String address) {
        // 找不到. 就不显示
        if (TextUtils.isEmpty(address)) {
            return;
        }

        //设置地址显示
        TextView addressTv = (TextView) findViewById(R.id.tv_address);
        addressTv.setText(address);
        addressTv.setVisibility(View.VISIBLE);
    }

    public void connect() {
        LogUtil.e("地图应用开始连接.....");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    // 连接成功后的回调
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Redraws the marker when both the detail and the map are already there.
        if (entry != null && mGoogleMap != null) {
            upDataMarker();
        }
    }

    // 地图准备就绪
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        UiSettings settings = mGoogleMap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setCompassEnabled(false);

        //google map Marker
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View layout = LayoutInflater.from(ArmDetailActivity.this).inflate(R.layout.view_marker, null);
                String title = marker.getTitle();
                TextView tv = (TextView) layout.findViewById(R.id.marker_content);
                tv.setText(title);
                return layout;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        //设置挪威语地图
        if (Constants.Config.isNordicGPSMap) {
            // The topographic tile overlay is added hidden, above the base map at zIndex 1, and is
            // passed to MapUtil with the map type; it stays null when the flag is off or no
            // provider is returned.
            TileProvider tileProvider = MapUtil.getNorskTopokartTileProvider();
            if (tileProvider != null) {
                tileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider)
                        .zIndex(1f));
                tileOverlay.setVisible(false);
            }
        }

        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
        MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);

        // 报警详情已先返回时，绘制标记
        upDataMarker();
    }

    @Override
    public void onClick(View v) {
        // The buttons do nothing until the map is ready.
        if (mGoogleMap == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.map_weixing_iv:
                v.setSelected(!v.isSelected());
                // The button's selected state toggles, and MapUtil returns the new map type, which
                // is kept for the next press.
                googleMapType = MapUtil.choseGoogleMapType(mShareData, googleMapType, mGoogleMap, tileOverlay);
                break;
            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
        }
    }

    //对在地图上绘制的图标的操作
    private void upDataMarker() {
        // Returns until the detail reply has arrived; both callers make sure mGoogleMap is set
        // first.
        if (entry == null || entry.getRecord() == null) {
            return;
        }

        LatLng pos = new LatLng(entry.getRecord().getLat(),
                entry.getRecord().getLng());
        // Starts the address lookup on each redraw; a cached address is shown at once without a
        // request.
        loadDataAddress();
        // Centres on the alarm position at zoom 16.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 16));
        StringBuffer markerString = new StringBuffer();
        markerString.append(ItStringUtil.safeToString(entry.getRecord().getDevicename())+"\n");

        String alarmName = DeviceUtil.getAlarmName(this,
                entry.getRecord().getAlarmtype(), entry.getRecord().getAlarmname());
        markerString.append(getString(R.string.alarmType)+":"+alarmName + "\n");

        markerString.append(getString(R.string.gpsTime)+":"+ItStringUtil.safeToString(DateUtil.getStringTimeByLong(entry.getRecord().getGpstime())) + "\n");
        markerString.append(getString(R.string.alarmTime)+":"+ItStringUtil.safeToString(DateUtil.getStringTimeByLong(entry.getRecord().getReceivetime())));

        //围栏进出显示 围栏名称
        if ((entry.getRecord().getAlarmtype() == 5 || entry.getRecord().getAlarmtype() == 6)
                && !ItStringUtil.isEmpty(entry.getRecord().getExtra())) {
            markerString.append("\n");
            markerString.append(getString(R.string.fenceName)+":"+ItStringUtil.safeToString(entry.getRecord().getExtra()));
        }

        //线路名称
        if (entry.getRecord().getAlarmtype() == 22 && !ItStringUtil.isEmpty(entry.getRecord().getExtra())) {
            markerString.append("\n");
            markerString.append(getString(R.string.route)+":"+ItStringUtil.safeToString(entry.getRecord().getExtra()));
        }

        //超速
        if (entry.getRecord().getAlarmtype() == 7) {
            markerString.append("\n");
            markerString.append(getString(R.string.speed)+":"+ItStringUtil.safeToString(Integer.valueOf(entry.getRecord().getSpeed()))+"km/h(>"+ entry.getRecord().getExtra()+"km/h)");
        }
        // The marker is created once and then only updated; its info window is opened only when it
        // is created.
        if (mMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.position(pos);
            options.title(markerString.toString());
            mMarker = mGoogleMap.addMarker(options);
            mMarker.showInfoWindow();
        }
        // Anchoring at the bottom centre puts the icon's lower tip on the position.
        mMarker.setAnchor(0.5f, 1f);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.arm_detail_icon));
        mMarker.setPosition(pos);
        mMarker.setTitle(markerString.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects the client connected in iniView.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        if(mProssDialog!=null){
            mProssDialog.dismiss();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
