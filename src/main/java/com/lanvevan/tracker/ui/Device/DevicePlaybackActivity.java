/*
 * Replays a tracked device's recorded route on a Google map for a chosen time range, moving a car
 * marker step by step. After the map is ready, the time dialog collects a range and
 * queryPlaybackData requests the points. handlePlaybackDataResponse appends them to the mGpsData
 * queue, draws speed-coloured lines and stop markers, and starts a timer chain of
 * doPlaybackDelayed and doPlayback that removes one point per step. When the queue empties, either
 * the next page is requested from preGps's time or a summary dialog ends the replay. All server
 * replies, including POI lists, device info and stop-marker geocoding, come back through
 * onResponse, which dispatches on the request URL.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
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
import com.lanvevan.tracker.adapter.PlayBackSpeedSelectAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomPlayBackEntry;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.PlayBackEntry;
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.utils.AddressCache;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.utils.SettingsUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;
import com.lanvevan.tracker.views.dialog.CustomSpeedTimeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

// 轨迹回放页面
public class DevicePlaybackActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "DevicePlaybackActivity";
    /**
     * Filled from the urlDeviceAndGpsone reply and used to centre the map and to supply the
     * overspeed threshold for line colours; while it is still null, lines are coloured against a
     * threshold of 0.
     */
    public DeviceAndGpsoneEntry mDeviceEntry = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GoogleMap mGoogleMap = null;
    private Marker mMarker = null;
    /**
     * Each batch from a reply is appended at the tail and the playback timer removes points from
     * the head, so the size is the number of points not yet played.
     */
    private LinkedList<CustomPlayBackEntry> mGpsData = null;    // 所有拉取的轨迹数据  双端队列
    /**
     * Last point played: mileage is measured from it, the next batch's polyline starts at it, and
     * the follow-up page query starts at its time.
     */
    private CustomPlayBackEntry preGps = null;
    private RelativeLayout mSpeedRly = null;
    private ListView mSpeedListview = null;
    private PlayBackSpeedSelectAdapter adapter = null;
    private String deviceName;
    /**
     * Tells an empty reply that comes after earlier batches (the end of paging, which finishes the
     * replay) from a range that had no records at all (which shows a toast).
     */
    private boolean hadGpsData = false;
    private double mMileage = 0.0;
    private View mProgressBar = null;
    private View mCarView = null;

    /**
     * 标题栏
     */
    public View mTabsBackView;
    public View mTabsRightView;
    public View mTabsRightView1;
    public TextView mTabsTitleTv;
    public View mTabsRightTextView;

    private boolean isFirst = true;

    /**
     * Set when a batch holds 1000 or more records, which is taken to mean the server may hold more
     * points after the last one.
     */
    private boolean needGetMoreGpsData = false;     // 是否需要继续拉取数据

    int speedTime = 240;    // 首次播放的时候，的速度时间间隔
    /**
     * Step delays in milliseconds, indexed like the five rows of the speed list; index 0 is the
     * longest delay, and index 2 equals the default of 240.
     */
    int[] speeds = new int[]{400, 320, 240, 160, 80};

    boolean mCanPlay = true;    // 是否能够继续播放，如果当前的数据走完，返回false，相应的接口无法继续播放。
    boolean mPlayPause = true;  // 是否处于播放状态

    /**
     * Time of the last played step; the posted runnable skips a step when less than speedTime has
     * passed since then.
     */
    long lastTime = 0;
    private long startTime = 0;
    private long endTime = 0;

    private boolean firstTimeLoadData = true;
    /**
     * Counts steps since the range was chosen; updateMarker uses it to hold the camera still for
     * the first few steps.
     */
    private int playGpsIndex = 0;

    private int deviceId = 0;
    /**
     * Snippet tag on stop markers, which the marker click listener uses to tell them from POI and
     * car markers.
     */
    private static final String MARKER_TYPE = "#STOP#";
    /**
     * Stop marker clicked most recently; a geocoding reply that arrives later writes its address
     * into this marker's title.
     */
    private static Marker stopMarker;
    private List<Marker> poiMarkerList = null;
    private static final String POI_WORD = "#POI#";
    private List<PoiListEntry.RecordBean> poiList = null;

    private int googleMapType = Constants.GoogleMapType.STREET;      // 当前地图类型

    /**
     * Created only when isNordicGPSMap is set and a tile provider exists; otherwise it stays null
     * and is passed to MapUtil as null.
     */
    private TileOverlay tileOverlay;   // for nordic GPS
    /**
     * Either "GOOGLE" or "BAIDU"; handleAddress switches it to "BAIDU" when a GOOGLE lookup yields
     * no address, and switches it back later.
     */
    private String geoCodingProvider = "GOOGLE";
    /**
     * Counts replies handled under "BAIDU"; on every tenth one the provider returns to "GOOGLE"
     * and the count restarts at 0.
     */
    private int baiduGeoCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read first so that deviceId and deviceName are already set when iniView
        // and iniData use them.
        Bundle b = getIntent().getExtras();
        deviceId = b.getInt("deviceid");
        deviceName = b.getString("devicename");

        super.onCreate(savedInstanceState);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_playback);
        // Map setup continues in onMapReady once the map is ready; until then mGoogleMap is null
        // and onClick ignores every click.
        mapFragment.getMapAsync(this);

        // 进入定位初始化
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        connect();
    }

    @Override
    protected void iniData() {
        // The device info reply centres the map and provides the overspeed threshold that
        // preDrawLineAndStayMarker uses.
        queryDeviceIniInfo();
    }

    /**
     * isFirst makes the time dialog open only the first time this becomes visible.
     */
    public void onHiddenChanged(boolean hidden) {
        Log.e(TAG, this.getClass().getName() + "返回值" + hidden);
        if (isFirst && !hidden) {
            isFirst = false;
            showTimeDialog();
        }

    }

    /**
     * Ids that are missing from the layout are skipped instead of throwing.
     */
    public void setOnClickById(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void iniView() {
        setContentView(R.layout.activity_device_playback);
        TextView titleTv = (TextView) findViewById(R.id.tabs_title);
        titleTv.setText(deviceName);
        iniTitleViews();
        setOnClickById(R.id.iv_poi);            // POI
        setOnClickById(R.id.map_weixing_iv);
        setOnClickById(R.id.speed_rly);
        setOnClickById(R.id.map_zoom_down_iv);
        setOnClickById(R.id.map_zoom_up_iv);
        setOnClickById(R.id.play_pause);

        // mTabsRightView and mTabsRightView1 are assigned by iniTitleViews, so that call must come
        // before these lines.
        setOnClickByView(mTabsRightView);      // time
        setOnClickByView(mTabsRightView1);      // speed

        mProgressBar = findViewById(R.id.progressbar);
        mCarView = findViewById(R.id.car_iv);
        mTabsRightView.setVisibility(View.VISIBLE);
        mTabsRightView1.setVisibility(View.VISIBLE);
        ((ImageView) mTabsRightView).setImageResource(R.drawable.selector_play_back_time);


        mGpsData = new LinkedList<>();
        mSpeedRly = (RelativeLayout) findViewById(R.id.speed_rly);
        mSpeedListview = (ListView) findViewById(R.id.speed_listview);
        String[] datas = new String[5];
        datas[0] = getString(R.string.pb_speed_1);
        datas[1] = getString(R.string.pb_speed_2);
        datas[2] = getString(R.string.pb_speed_3);
        datas[3] = getString(R.string.pb_speed_4);
        datas[4] = getString(R.string.pb_speed_5);

        adapter = new PlayBackSpeedSelectAdapter(this, datas);
        mSpeedListview.setAdapter(adapter);
        // This default is replaced below by the stored position.
        adapter.setIndex(2);

        mSpeedListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setIndex(position);
                adapter.notifyDataSetChanged();
                // Shifts lastTime so that the step already posted with the old delay passes the
                // gate under the new one. For example, going from 240 to 80 adds 160 to lastTime,
                // so when the step fires about 240 ms later the elapsed time reads about 80, which
                // meets the new 80. Going from 240 to 400 subtracts 160, so the elapsed time reads
                // about 400.
                lastTime = lastTime - speeds[position] + speedTime;
                speedTime = speeds[position];
                mSpeedRly.setVisibility(View.GONE);
                mShareData.setInt("speedTime", position);
            }
        });
        // A stored position outside 0..4 falls back to 2, which gives the 240 ms delay.
        int index = mShareData.getInt("speedTime", 2);
        if (index < 0 || index > 4) {
            index = 2;
        }
        adapter.setIndex(index);
        adapter.notifyDataSetChanged();
        speedTime = speeds[index];

        // The POI button's selected state mirrors the stored setting, which showPoi reads.
        findViewById(R.id.iv_poi).setSelected(SettingsUtil.isShowPoi(mShareData));
    }


    /**
     * 进入地图定位的连接
     */
    public void connect() {
        LogUtil.e("地图应用开始连接.....");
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
    public void onClick(View view) {
        // Every button, including the title-bar time and speed buttons, is ignored until
        // onMapReady has stored the map.
        if (mGoogleMap == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_poi:
                // The new state is stored before showPoi runs, because showPoi decides from the
                // stored setting and not from the view.
                view.setSelected(!view.isSelected()); // 更新选择状态
                SettingsUtil.setPoiShowSettings(mShareData, view.isSelected());
                showPoi(false, true); // 更新显示
                break;

            case R.id.map_weixing_iv:
                view.setSelected(!view.isSelected());
                // The returned type is kept so that the next click moves on from it.
                googleMapType = MapUtil.choseGoogleMapType(mShareData, googleMapType, mGoogleMap, tileOverlay);
                break;
            case R.id.map_zoom_down_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.map_zoom_up_iv:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.play_pause:
                //暂停和播放
                resetPlayPause(!view.isSelected());
                doPlaybackDelayed();
                break;

            case R.id.speed_rly:
                mSpeedRly.setVisibility(View.GONE);
                break;
            case R.id.tabs_right:
                showTimeDialog();
                break;
            case R.id.tabs_right1:
                if (mSpeedRly.getVisibility() == View.VISIBLE) {
                    mSpeedRly.setVisibility(View.GONE);
                } else {
                    mSpeedRly.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }

    }


    /**
     * Opens the range dialog. Start and end picks go through DateDialogActivity and are written
     * back into the dialog, and any other positive type confirms the range and restarts the
     * replay.
     */
    void showTimeDialog() {
        final CustomSpeedTimeDialog dialog = new CustomSpeedTimeDialog(DevicePlaybackActivity.this);
        dialog.showDialog();
        dialog.setmDialogLisTener(new CustomSpeedTimeDialog.CustomDialogLisTener() {
            @Override
            public void onClick(int type, long startTime, long endTime) {    // 还是用一个显示时间日期date选择器的dialog
                // A type of zero or below leaves everything unchanged.
                if (type <= 0) {
                    return;
                }
                // These resets run for every positive type, including the start and end date
                // picks, not only on confirm.
                mMileage = 0.0;

                // 重置preGps
                preGps = null;
                playGpsIndex = 0;

                if (type == CustomSpeedTimeDialog.TYPE_CHOOSE_START) {
                    Intent intent = new Intent(DevicePlaybackActivity.this, DateDialogActivity.class);
                    intent.putExtra("title", getStrByResId(R.string.beginTime));
                    startActivity(intent);
                    // The listener is a static hook on DateDialogActivity that is set after the
                    // activity starts; the picked date is written back into the still-open dialog.
                    DateDialogActivity.setmDateChooseListener(new DateDialogActivity.DateChooseListener() {
                        @Override
                        public void onUpdata(long date) {
                            dialog.setStartTime(date);
                        }
                    });
                } else if (type == CustomSpeedTimeDialog.TYPE_CHOOSE_END) {
                    Intent intent = new Intent(DevicePlaybackActivity.this, DateDialogActivity.class);
                    intent.putExtra("title", getStrByResId(R.string.endTime));
                    startActivity(intent);
                    DateDialogActivity.setmDateChooseListener(new DateDialogActivity.DateChooseListener() {
                        @Override
                        public void onUpdata(long date) {
                            dialog.setEndTime(date);
                        }
                    });
                } else {
                    // On confirm the chosen range replaces the old one, and the car marker and
                    // queued points are dropped before the new query is sent.
                    DevicePlaybackActivity.this.startTime = startTime;
                    DevicePlaybackActivity.this.endTime = endTime;
                    mMarker = null;
                    mGpsData.clear();

                    // 立即停止上一次定时器轮询
                    iniThreadData();
                    //暂时停止对上次的操作
                    playGpsIndex = 0;

                    // 清除所有标记
                    mGoogleMap.clear();
                    showPoi(false, true); // 显示POI，这样能确保所有marker都被清除的情况下，重新加载markers
                    //查询指定时间段
                    queryPlaybackData(DevicePlaybackActivity.this.startTime, DevicePlaybackActivity.this.endTime);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The my-location layer is enabled only when location permission is granted.
        if (PermissionUtil.checkLocationPermission(this)) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        UiSettings uiSettings = mGoogleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);

        // 隐藏指南针
        uiSettings.setCompassEnabled(false);


        // Both methods inflate view_marker with the marker title, so the multi-line titles built
        // in this class appear in the custom view.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(final Marker marker) {
                View infoWindow = LayoutInflater.from(DevicePlaybackActivity.this).inflate(R.layout.view_marker,
                        null);
                TextView tv = infoWindow.findViewById(R.id.marker_content);
                tv.setText(marker.getTitle());
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View infoWindow = LayoutInflater.from(DevicePlaybackActivity.this).inflate(R.layout.view_marker,
                        null);
                TextView tv = infoWindow.findViewById(R.id.marker_content);
                tv.setText(marker.getTitle());
                return infoWindow;
            }
        });

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // POI markers just toggle their info window.
                if (POI_WORD.equals(marker.getSnippet())) {
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    } else {
                        marker.showInfoWindow();
                    }
                    return false;
                }

                // For stop markers the address comes from the cache when present. Otherwise
                // loadDataAddress returns null and starts a request, and the reply later reaches
                // showAddress through stopMarker.
                if (MARKER_TYPE.equals(marker.getSnippet())) {
                    stopMarker = marker;

                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    } else {
                        String address = loadDataAddress(marker.getPosition().latitude, marker.getPosition().longitude);
                        String oldTitle = marker.getTitle(); // store old title;
                        String newTitle = handleStopMarkerInfo(oldTitle, address);
                        marker.setTitle(newTitle);
                        marker.showInfoWindow();
                    }

                    // Returning false lets the map run its default click handling as well.
                    return false;
                }
                return false;
            }
        });


        // The device info reply may arrive before or after the map is ready, so both this line and
        // onResponse centre the camera on it.
        if (mDeviceEntry != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mDeviceEntry.getRecord().getLat(),
                    mDeviceEntry.getRecord().getLng()), 15));

        }

        // The overlay is added hidden, and MapUtil.showMap then decides its visibility for the
        // stored map type.
        if (Constants.Config.isNordicGPSMap) {
            TileProvider tileProvider = MapUtil.getNorskTopokartTileProvider();
            if (tileProvider != null) {
                tileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(1));
                tileOverlay.setVisible(false);
            }
        }
        googleMapType = SettingsUtil.getChoseGoogleMapType(mShareData);
        MapUtil.showMap(googleMapType, mGoogleMap, tileOverlay);

        // The range dialog opens only after the map exists, because confirming it calls
        // mGoogleMap.clear().
        showTimeDialog();

        // Passing true forces a fresh POI request; its reply calls showPoi(false, true) to build
        // the markers.
        showPoi(true, true);
    }

    /**
     * Appends the address once under the localized address label. For example, a title such as
     * "Stay time:5m…" becomes the title, a newline and "Address:<address>". The title is returned
     * unchanged when the address is empty, when the title is empty, or when the title already
     * contains the label.
     */
    private String handleStopMarkerInfo(String markerTitle, String address) {
        if (TextUtils.isEmpty(address)) {
            // no address
            return markerTitle;
        }

        if (!TextUtils.isEmpty(markerTitle) && markerTitle.indexOf(getStrByResId(R.string.address)) < 0) {
            String addressLabel = getStrByResId(R.string.address);
            return String.format("%s\n%s:%s", markerTitle, addressLabel, address);
        }

        return markerTitle;
    }

    /**
     * 连接成功
     */
    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.e("地图应用连接成功.....");
    }

    /**
     * 连接失败
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.e("地图应用连接失败");
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onLocationChanged(Location location) {
        LogUtil.e("地图应用进入定位回调.....");
        if (location != null) {
            // Updates are removed after the first non-null fix.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } else {
            LogUtil.e("地图应用定位失败.....");
        }
    }

    private void queryPlaybackData(long begin, long end) {
        // The limit in days is converted to milliseconds; the int product days*3600*24 is widened
        // by the 1000L factor, so a 30-day limit gives 2,592,000,000 ms without overflow. A range
        // longer than that only shows a toast and sends no request.
        long duration = Constants.Config.PlaybackTimeRangeMaxDays * 3600 * 24 * 1000L;    // 只拉取一个月的数据
        long span = end - begin;
        if (span > duration) {
            showShortToast(getStrByResId(R.string.maxTimeOneMonth));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", deviceId + "");
        // The map type is fixed to GOOGLE here, whereas the POI query reads it from preferences.
        params.put("maptype", "GOOGLE");
        params.put("begintime", begin + "");
        params.put("endtime", end + "");

        // The reply comes back through onResponse, matched by urlPlayBack.
        mOkgoUtil.loadData(DevicePlaybackActivity.this, "queryPlaybackData",
                new HttpPackageParams(Constants.Urls.urlPlayBack, params));

    }

    /**
     * 请求结果的回调
     *
     * @param jsonData
     * @param mParams
     */
    @Override
    public void onResponse(String jsonData, Call call, Response response, HttpPackageParams mParams) {
        super.onResponse(jsonData, call, response, mParams);

        // The progress dialog is hidden for every reply, whether it failed or succeeded.
        hideProssDialog();

        // A reply whose result code differs from NET_SUCCESS_CODE shows the mapped error text and
        // reaches none of the handlers below.
        if (HttpUtils.getResultByJson(jsonData) != Constants.Config.NET_SUCCESS_CODE) {
            // 0 means error code OK
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(jsonData), this));
            return;
        }

        // Replies are dispatched on the exact request URL, so each geocoding URL here must match
        // the one that loadDataAddress sends.
        if (mParams.getUrl().equals(Constants.Urls.urlPlayBack)) {
            handlePlaybackDataResponse(jsonData);
        } else if (mParams.getUrl().equals(Constants.Urls.urlDeviceAndGpsone)) {
            mDeviceEntry = mGson.fromJson(jsonData, DeviceAndGpsoneEntry.class);
            if (mGoogleMap != null) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mDeviceEntry.getRecord().getLat(),
                        mDeviceEntry.getRecord().getLng()), 15));
            }
        } else if (mParams.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")) {
            handleAddress("GOOGLE", jsonData, mParams);
        } else if (mParams.getUrl().equals("https://geo.tracker.example/api/geocode?")) {
            handleAddress("BAIDU", jsonData, mParams);
        } else if (mParams.getUrl().equals("http://api.map.baidu.com/geocoder/v2/?output=json&pois=1")) {
            handleAddress("BAIDU", jsonData, mParams);
        } else if (mParams.getUrl().equals(Constants.Urls.urlPoiList)) {
            // A missing body or record leaves any earlier poiList and markers as they were.
            PoiListEntry poiResponse = mGson.fromJson(jsonData, PoiListEntry.class);
            if (poiResponse == null || poiResponse.getRecord() == null) {
                return;
            }
            poiList = poiResponse.getRecord();
            if (poiList == null) {
                poiList = new ArrayList<>();
            }
            showPoi(false, true); // 显示POI，并强制刷新markers
        } else {
            showShortToast(HttpUtils.getDesByJson(jsonData));
        }
    }

    /**
     * showPoi forces a new query, and createNew rebuilds the markers from poiList. When the
     * setting is off, existing markers are only hidden, and nothing runs further until a query has
     * filled poiList.
     */
    private void showPoi(boolean showPoi, boolean createNew) {
        if (!SettingsUtil.isShowPoi(mShareData)) {
            if (poiMarkerList != null) {
                for (Marker marker : poiMarkerList) {
                    marker.setVisible(false);
                }
            }
            return; // Not show POI, return
        }

        if (poiList == null || showPoi) {
            queryPoiList();
            return;
        }

        // Handle POI data below
        if (poiList.size() == 0) {
            showShortToast(getStrByResId(R.string.noPoiHint));
            SettingsUtil.setPoiShowSettings(mShareData, false);
            return;
        }

        // Rebuilding removes the old markers first, so markers are not duplicated after a refresh;
        // without createNew, the existing markers are only made visible again.
        if (poiMarkerList == null || createNew) {

            if (poiMarkerList == null || poiMarkerList.size() == 0) {
                poiMarkerList = new ArrayList<>(poiList.size());
            } else {
                for (Marker marker : poiMarkerList) {
                    marker.remove();
                }
                poiMarkerList.clear();
            }

            for (int j = 0; j < poiList.size(); j++) {
                PoiListEntry.RecordBean poi = poiList.get(j);
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(poi.getLat(), poi.getLng()));
                options.title(poi.getPoiname());
                options.anchor(0.5f, 1.0f);
                options.snippet(POI_WORD);

                @SuppressWarnings("deprecation")
                Drawable drawable = getResources().getDrawable(MarkerIconUtil.getPoiIcon(poi.getIcon()));
                BitmapDrawable bd = (BitmapDrawable) drawable;
                Bitmap bm = bd.getBitmap();
                // Icons are scaled to 90×90 pixels whatever their source size.
                bm = Bitmap.createScaledBitmap(bm, 90, 90, false);
                options.icon(BitmapDescriptorFactory.fromBitmap(bm));
                Marker marker = mGoogleMap.addMarker(options);
                poiMarkerList.add(marker);
            }
        } else {
            for (Marker marker : poiMarkerList) {
                marker.setVisible(true);
            }
        }
    }

    private void queryPoiList() {
        HashMap<String, String> params = new HashMap<>();
        // The map type sent comes from the AppMap preference, with GOOGLE as the default.
        params.put("maptype", mShareData.getString("AppMap", "GOOGLE"));
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlPoiList, params));
    }

    /**
     * Parses a geocoding reply, caches a non-empty address under the request's latlng key, and
     * updates the clicked stop marker. A GOOGLE reply with no address switches the provider to
     * BAIDU and sends the same coordinates again.
     */
    private void handleAddress(String provider, String jsonData, HttpPackageParams mParams) {
        String curAddress = "";
        if (provider.equals("BAIDU")) {
            curAddress = CommonUtils.parseProtrackAddress(jsonData);

            String latLngStr = mParams.getParams().get("latlng");
            if (!TextUtils.isEmpty(curAddress)) {
                AddressCache.put(latLngStr, curAddress);
            }

            // For example, with counts 1 through 9 the provider stays BAIDU, and the tenth reply
            // switches it back to GOOGLE with the count reset to 0.
            baiduGeoCount += 1;
            if (baiduGeoCount % 10 == 0) {
                geoCodingProvider = "GOOGLE";
                baiduGeoCount = 0;
                Log.i(TAG, "Change to Google GeoCoding");
            }
        } else {
            curAddress = CommonUtils.parseGoogleAddress(jsonData);

            if (TextUtils.isEmpty(curAddress)) {
                geoCodingProvider = "BAIDU";
                baiduGeoCount = 0;
                Log.i(TAG, "Change to Baidu GeoCoding");
                // The latlng parameter has the "lat,lng" form built in loadDataAddress, so index 0
                // is the latitude and index 1 the longitude.
                String[] latlng = mParams.getParams().get("latlng").split(",");
                loadDataAddress(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
            } else {
                AddressCache.put(mParams.getParams().get("latlng"), curAddress);
            }
        }
        // An empty address is ignored by showAddress, so the GOOGLE fallback path changes nothing
        // here.
        showAddress(curAddress);
    }

    private void showAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }

        // stopMarker is null until a stop marker has been clicked.
        if (stopMarker == null) {
            return;
        }

        String markerTitle = stopMarker.getTitle();
        String newTitle = handleStopMarkerInfo(markerTitle, address);
        stopMarker.setTitle(newTitle);
        // Showing the info window again redraws it with the new title.
        if (stopMarker.isInfoWindowShown()) {
            stopMarker.showInfoWindow();
        }
    }

    /**
     * Turns one batch of points into queue entries, drawing, and a restarted timer. An empty batch
     * ends the replay when earlier batches existed, and otherwise reports that there is no record.
     */
    private void handlePlaybackDataResponse(String jsonData) {
        PlayBackEntry bean = mGson.fromJson(jsonData, PlayBackEntry.class);

        if (bean == null || bean.getRecord() == null || bean.getRecord().length() < 1) {
            if (hadGpsData) {
                playbackFinished();
            } else {
                showShortToast(getStrByResId(R.string.noGpsRecord));
            }
            return;
        }
        // Each record is "lng,lat,time,speed,course", and records are separated by ";"; any record
        // without exactly five fields is skipped.
        String[] gpss = bean.getRecord().split(";");

        if (gpss.length >= 1000) {
            needGetMoreGpsData = true;
        } else {
            needGetMoreGpsData = false;
        }

        hadGpsData = true;
        for (int i = 0; i < gpss.length; i++) {
            String[] gps = gpss[i].split(",");
            if (gps.length != 5) {
                continue;
            }
            int speed = ItStringUtil.safeToInt(gps[3]);
            // Points that the drift filter rejects are dropped, except the first and last of the
            // batch, so the batch's endpoints are always kept.
            if (i != 0 && i != gpss.length - 1 && CalculateUtil.needDriftFilter(mShareData, speed)) {
                continue;
            }
            CustomPlayBackEntry entry = new CustomPlayBackEntry();
            entry.setLng(ItStringUtil.nullToDouble(gps[0]));
            entry.setLat(ItStringUtil.nullToDouble(gps[1]));
            entry.setTime(ItStringUtil.safeToLong(gps[2]));
            entry.setHangxiang(ItStringUtil.safeToInt(gps[4]));
            entry.setSpeed(ItStringUtil.nullToDouble(gps[3]));
            mGpsData.add(entry);
        }

        // firstTimeLoadData is never set back to true here, so only the first batch loaded in this
        // activity moves the camera to its first point.
        if (firstTimeLoadData && mGpsData.size() > 0) {
            CustomPlayBackEntry first = mGpsData.getFirst();
            LatLng latLng = new LatLng(first.getLat(), first.getLng());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0f));
            firstTimeLoadData = false;
        }

        // Each non-empty batch draws its lines and starts playing again, which also resumes
        // playback after a page fetched mid-replay.
        if (mGpsData.size() > 0) {
            preDrawLineAndStayMarker();
            mCanPlay = true;
            resetPlayPause(true);
            doPlaybackDelayed();
        }

    }

    /**
     * A speed strictly above the threshold gives red. For example, with a threshold of 80, a speed
     * of 80 is green and 80.5 is red; with a threshold of 0, any positive speed is red.
     */
    private int getGpsLineColor(int exspeed, double speed) {
        int color = Color.GREEN;
        if (speed > exspeed) {
            color = Color.RED;
        }
        return color;
    }

    /**
     * Draws the queued points as polylines that are cut wherever the colour changes, and adds a
     * stop marker wherever consecutive kept points lie more than three minutes apart. Starting
     * from preGps joins each new batch to the line already drawn.
     */
    private void preDrawLineAndStayMarker() {
        if (mGpsData == null) {
            return;
        }

        PolylineOptions options = new PolylineOptions();
        // last tracks the previous kept point, so gaps for stop markers are measured between
        // points that passed the drift filter.
        CustomPlayBackEntry last = preGps;
        int exspeed = 0;
        if (mDeviceEntry != null) {
            exspeed = mDeviceEntry.getRecord().getOverspeed();
        }

        // 记录当前的状态
        boolean endLine = true;
        int lineColor = Color.GREEN;
        if (preGps != null) {
            lineColor = getGpsLineColor(exspeed, preGps.getSpeed());
            options.color(lineColor);
            options.add(new LatLng(preGps.getLat(), preGps.getLng()));
        }

        for (CustomPlayBackEntry item : mGpsData) {
            // last is null only when no point has been played yet; the first point then opens the
            // line, and the colour from its speed applies to the following segments.
            if (last == null) {
                options.color(lineColor);
                options.add(new LatLng(item.getLat(), item.getLng()));
                last = item;

                lineColor = getGpsLineColor(exspeed, item.getSpeed());
            } else {
                if (CalculateUtil.needDriftFilter(mShareData, item.getSpeed())) {
                    continue;
                }

                int curColor = getGpsLineColor(exspeed, item.getSpeed());
                //颜色变化时结束当前线段并开始新的线段，否则添加到同一条线
                if (curColor != lineColor) {
                    options.color(lineColor);
                    options.add(new LatLng(item.getLat(), item.getLng()));
                    mGoogleMap.addPolyline(options);
                    options = new PolylineOptions();
                    lineColor = curColor;
                    options.color(lineColor);
                    options.add(new LatLng(item.getLat(), item.getLng()));
                    // endLine marks whether the current options holds more than the single point
                    // that started a new colour.
                    endLine = false;
                } else {
                    options.color(lineColor);
                    options.add(new LatLng(item.getLat(), item.getLng()));
                    endLine = true;
                }

                //3分钟做个停止点
                if (item.getTime() - last.getTime() > 180000) {
                    // For example, a gap of 240000 ms between points gives a marker at the earlier
                    // point, with a stay time of 4 minutes and the two timestamps as start and
                    // end.
                    String stopsTimedesp = getStrByResId(R.string.stayTime) + ":" + ItStringUtil.safeToString(DateUtil.getTimeDescription(item.getTime() - last.getTime(), this)) + "\n";
                    String begintime = getStrByResId(R.string.beginTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(last.getTime())) + "\n";
                    String endtime = getStrByResId(R.string.endTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(item.getTime()));
                    MarkerOptions optionsT = new MarkerOptions();
                    optionsT.position(new LatLng(last.getLat(), last.getLng()));
                    optionsT.title(stopsTimedesp + begintime + endtime);
                    optionsT.anchor(0.5f, 1.0f);
                    optionsT.icon(BitmapDescriptorFactory.fromResource(R.drawable.playback_stop_icon));
                    optionsT.snippet(MARKER_TYPE);
                    mGoogleMap.addMarker(optionsT);
                }
                last = item;
            }
        }
        // When the final point changed the colour, the new options holds only that one point and
        // is not drawn.
        if (endLine) {
            mGoogleMap.addPolyline(options);
        }

    }

    /**
     * Moves the car marker to the point, rotates it to the course, and rewrites its caption with
     * time, speed, course and running mileage. The camera pans only when the point leaves the
     * visible area.
     */
    private void updateMarker(CustomPlayBackEntry item) {
        LatLng latNew = new LatLng(item.getLat(), item.getLng());

        StringBuilder markerCaption = new StringBuilder();
        markerCaption.append(getStrByResId(R.string.gpsTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(item.getTime())) + "\n");
        markerCaption.append(getStrByResId(R.string.speed) + ":" + ItStringUtil.safeToString(item.getSpeed() + "km/h") + "\n");
        markerCaption.append(getStrByResId(R.string.course) + ":" + getStrByResId(MarkerIconUtil.getDirectionResId(item.getHangxiang()))
                + "  " + item.getHangxiang() + "°\n");
        markerCaption.append(getStrByResId(R.string.mileage) + ":" + ItStringUtil.formatDistance(mMileage) + "km");

        // The car marker is created once per range, because mMarker is nulled when a range is
        // confirmed, and it opens with its info window shown.
        if (mMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.position(latNew);
            options.title(markerCaption.toString());
            options.anchor(0.5f, 0.5f);
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.playback_icon));
            options.infoWindowAnchor(0.5f, 0.5f);
            mMarker = mGoogleMap.addMarker(options);
            mMarker.showInfoWindow();
        }
        mMarker.setTitle(markerCaption.toString());
        if (mMarker.isInfoWindowShown()) {
            mMarker.showInfoWindow();
        }
        mMarker.setRotation(item.getHangxiang());
        mMarker.setPosition(latNew);

        // Step 0 may pan, steps 1 to 5 do not, and from step 6 on the camera follows any point
        // that goes off-screen.
        if (!mGoogleMap.getProjection().getVisibleRegion().latLngBounds.contains(latNew)) {
            // 屏幕外时移动屏幕，但开始后的前几个点不需要
            if (playGpsIndex != 0 && playGpsIndex <= 5) {
                // pass;
            } else {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latNew));
            }
        }
        playGpsIndex += 1;
    }

    /**
     * Sizes the progress bar by how far through the range the point's time is; a null point fills
     * the bar.
     */
    void updatePlayProgress(CustomPlayBackEntry last) {
        double per = 0;
        if (last == null) {
            per = 1;
        } else {
            // For example, a range of 10 hours with the point 2.5 hours in gives 0.25; the bar
            // then takes a quarter of the window width minus 115 dp, and the car icon sits 50 dp
            // to the right of the bar's end.
            per = (double) (last.getTime() - startTime) / (endTime - startTime);
        }
        double width = DipUtil.getWindowWidth(this) - DipUtil.dip2px(this, 115f);
        int mWidth = (int) (per * width);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
        params.width = mWidth;
        mProgressBar.setLayoutParams(params);

        RelativeLayout.LayoutParams cparams = (RelativeLayout.LayoutParams) mCarView.getLayoutParams();
        cparams.leftMargin = mWidth + DipUtil.dip2px(this, 50f);
        mCarView.setLayoutParams(cparams);
    }

    /**
     * Makes any pending step exit and restarts the delay gate from now.
     */
    void iniThreadData() {
        mCanPlay = false;
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * Schedules one step after speedTime ms. Each step that plays calls back here through
     * doPlayback, which forms the chain until the queue empties, playback is paused, or mCanPlay
     * is cleared.
     */
    void doPlaybackDelayed() {
        if (!mCanPlay) {
            return;
        }
        if (!mPlayPause) {
            //暂停
            return;
        }
        // The step is posted on the title view, so it runs on the UI thread where the map and
        // views may be touched.
        mTabsTitleTv.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The flags are checked again because pause or a new range may have come in while
                // the step waited.
                if (!mCanPlay) {
                    return;
                }
                if (!mPlayPause) {
                    //暂停
                    return;
                }
                if (System.currentTimeMillis() - lastTime < speedTime) {
                    return;
                }
                lastTime = System.currentTimeMillis();

                // An empty queue stops the chain. With more data expected, the next page starts at
                // the last played point's time, and its reply restarts playback.
                CustomPlayBackEntry last = mGpsData.pollFirst();
                if (last == null) {
                    mCanPlay = false;
                    if (needGetMoreGpsData) {
                        // 更多的数据
                        queryPlaybackData(preGps.getTime(), endTime);
                    } else {
                        // 回放结束
                        playbackFinished();
                    }
                } else {
                    doPlayback(last);
                }
            }
        }, speedTime);
    }

    private void queryDeviceIniInfo() {
        HashMap<String, String> params = new HashMap<>();
        // The reply is matched by urlDeviceAndGpsone in onResponse.
        params.put("deviceid", ItStringUtil.safeToString(deviceId));
        params.put("maptype", "GOOGLE");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlDeviceAndGpsone, params));
    }

    /**
     * The first point of a range only places the marker. Every later point adds its distance from
     * preGps to the mileage before moving on.
     */
    private void doPlayback(CustomPlayBackEntry item) {
        if (preGps == null) {
            //小车图标处
            preGps = item;
            // 移动标点
            updateMarker(item);
            updatePlayProgress(item);
            doPlaybackDelayed();
        } else {
            mMileage += CommonUtils
                    .getDistance(preGps.getLat(), preGps.getLng(), item.getLat(), item.getLng());

            // Drift-filtered points still count toward mileage, progress and preGps; only the
            // marker skips them.
            if (!CalculateUtil.needDriftFilter(mShareData, item.getSpeed())) {
                updateMarker(item);
            }
            updatePlayProgress(item);
            preGps = item;
            doPlaybackDelayed();
        }
    }

    /**
     * Centres on the car marker, shows a summary of range and mileage, then resets mileage and
     * fills the progress bar.
     */
    private void playbackFinished() {
        if (mMarker != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(mMarker.getPosition()));
        }

        String begintime = getStrByResId(R.string.beginTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(startTime)) + "\n";
        String endtime = getStrByResId(R.string.endTime) + ":" + ItStringUtil.safeToString(DateUtil.getStringTimeByLong(endTime)) + "\n";
        String milesstr = getStrByResId(R.string.mileage) + ":" + CalculateUtil.getMileageDisplay(this, mMileage) + "\n";
        CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(begintime + endtime + milesstr).setLeftBtnGone()
                .setRightBtnText("OK");
        dialog.showDialog();
        // The mileage is reset only after the summary text has been built from it.
        mMileage = 0.0;
        updatePlayProgress(null);
        //暂停置为false
        findViewById(R.id.play_pause).setSelected(false);
    }

    /**
     * The button's selected state and mPlayPause are kept equal, and the play/pause click reads
     * that state to toggle.
     */
    private void resetPlayPause(boolean playPause) {
        findViewById(R.id.play_pause).setSelected(playPause); // ture 为播放，false
        // 为停
        // 下，
        // 与传进去的值相同
        mPlayPause = playPause;

    }

    /**
     * 初始化标题栏
     */
    public void iniTitleViews() {
        mTabsBackView = findViewById(R.id.tabs_back);
        mTabsTitleTv = (TextView) findViewById(R.id.tabs_title);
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
     * Returns a cached address at once. On a cache miss it sends a request to the current provider
     * and returns null, and the answer later arrives through onResponse and handleAddress.
     */
    private String loadDataAddress(double lat, double lng) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Doubles are joined with their default string form, and the same "lat,lng" string serves
        // as the cache key and as the latlng parameter that handleAddress reads back.
        String latlng = lat + "," + lng;
        Log.i(TAG, "##Loading address:" + latlng);
        String address = AddressCache.get(latlng);
        if (!TextUtils.isEmpty(address)) {
            Log.i(TAG, String.format("CacheHit:%s,%s", lat, lng));
            return address;
        }

        if (geoCodingProvider.equals("BAIDU")) {
            params.put("latlng", latlng);
            mOkgoUtil.loadData(this, new HttpPackageParams("https://geo.tracker.example/api/geocode?", params));
        } else {
            params.put("latlng", latlng);

            // The stored key is added only when CalculateUtil allows it for these coordinates and
            // the key is non-empty.
            if (CalculateUtil.useGoogleApiKey(mShareData, lat, lng)) {
                Log.i(TAG, "address use Google Geocoder");
                String googleKey = SettingsUtil.getGeocodingOneGoogleKey(mShareData);
                if (!TextUtils.isEmpty(googleKey)) {
                    params.put("key", googleKey);
                }
            }
            mOkgoUtil.loadData(this, new HttpPackageParams("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true", params));
        }

        Log.i(TAG, "Address provider:" + geoCodingProvider);
        return null;
    }
}
