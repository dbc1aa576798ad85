/*
 * Replays a device's recorded GPS track for a chosen time range on a Google map. A time dialog
 * sets startTime and endTime, loadDataPlayBack sends the query, and onResponse hands a successful
 * reply to handlePlaybackDataResponse, which parses points into the mGpsData queue, draws coloured
 * route segments and stay markers, then starts playback. Playback is a chain of delayed runnables:
 * each one takes the next queued point, moves the marker, adds to mMileage and reposts itself,
 * while mCanPlay, mPlayPause and lastTime decide whether a tick may run. When the queue empties,
 * either the next batch is requested from the last played point or a summary dialog ends the
 * replay.
 */
package com.lanvevan.tracker.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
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
import com.lanvevan.tracker.adapter.PlayBackSpeedSelectAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CustomPlayBackEntry;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.PlayBackEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;
import com.lanvevan.tracker.views.dialog.CustomSpeedTimeDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 轨迹查询
 *************************************************** 
 **/
public class PlayBackFragment extends BaseFragment implements OnMapReadyCallback,GoogleApiClient.ConnectionCallbacks,
														GoogleApiClient.OnConnectionFailedListener, LocationListener{

	private static final String TAG = "PlayBackFragment";

	private MapFragment mMapFragment;
	private GoogleApiClient mGoogleApiClient = null;
	private GoogleMap mGoogleMap = null;
	private Marker mMarker = null;
	/**
	 * Queue of parsed points still to be played; ticks remove them from the front with pollFirst,
	 * and each new query clears it.
	 */
	private LinkedList<CustomPlayBackEntry> mGpsData = null;
	/**
	 * Last point played, and the point the next batch's line joins onto; null until the first tick
	 * of a query, and its time is the start of the follow-up request for more points.
	 */
	private CustomPlayBackEntry preGps = null;

	private RelativeLayout mSpeedRly = null;
	private ListView mSpeedListview = null;
	private PlayBackSpeedSelectAdapter adapter = null;
	/**
	 * Set once any batch has produced points; nothing here clears it, so a later empty reply ends
	 * with the summary dialog instead of the no-record toast.
	 */
	private boolean hadGpsData = false;

	private double mMileage = 0;// 里程
	private View mProgressBar = null;
	private View mCarView = null;
	private boolean isFirst = true;
	/**
	 * True when the last reply held 1000 or more records, so the tick chain asks for another batch
	 * instead of finishing when the queue runs out.
	 */
	private boolean needGetMoreGpsData = false;

	/**
	 * Current delay in milliseconds between playback ticks, taken from speeds.
	 */
	int speedTime = 240;
	/**
	 * Tick delays in milliseconds indexed by the position in the speed list; index 2 (240) is the
	 * default, and a larger delay means slower playback.
	 */
	int[] speeds = {400,320,240,160,80};
	/**
	 * Cleared while a query is loading or after the queue runs out, so pending ticks do nothing;
	 * set again when a batch arrives.
	 */
	boolean mCanPlay = true;
	/**
	 * Mirrors the selected state of the play/pause button; false pauses playback.
	 */
	boolean mPlayPause = true;
	/**
	 * Time of the last executed tick, used to drop runnables that fire sooner than speedTime after
	 * it.
	 */
	long lastTime = 0;
	
	/**
	 * Query range as picked in the dialog; also used to scale the progress bar and shown in the
	 * finish dialog.
	 */
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Only the first batch after the fragment is created moves the camera to the first point;
	 * nothing sets this back to true.
	 */
	private boolean firstTimeLoadData = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_playback, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		iniView();
		// On API levels above 19 the map fragment is looked up with the child fragment manager,
		// otherwise with the activity's manager.
		if (Build.VERSION.SDK_INT > 19)
			mMapFragment = (MapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map);
		else
			mMapFragment = (MapFragment) getFragmentManager().findFragmentById(
					R.id.map);
		// The map arrives later in onMapReady; until then mGoogleMap is null and onClick ignores
		// every click.
		mMapFragment.getMapAsync(this);
		// Without an activity no client is built, and connect then does nothing.
		if (getActivity() != null)
			mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		connect();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.e(TAG, getClass().getName() + "返回值" + hidden);
		// The time dialog opens automatically only the first time the fragment becomes visible;
		// later it is opened from the title button.
		if (isFirst && !hidden) {
			isFirst = false;
			showTimeDialog();
		}
	}

	private void iniView() {
		iniTitleViews();

		setOnClickById(R.id.map_weixing_iv);
		setOnClickById(R.id.speed_rly);
		setOnClickById(R.id.map_zoom_down_iv);
		setOnClickById(R.id.map_zoom_up_iv);
		setOnClickById(R.id.play_pause);
		setOnClickByView(mTabsRightView);
		setOnClickByView(mTabsRightView1);
		mProgressBar = findView(R.id.progressbar);
		mCarView = findView(R.id.car_iv);
		mTabsRightView.setVisibility(View.VISIBLE);
		mTabsRightView1.setVisibility(View.VISIBLE);
		((ImageView) mTabsRightView).setImageResource(R.drawable.selector_play_back_time);
		mGpsData = new LinkedList<CustomPlayBackEntry>();

		mSpeedRly = (RelativeLayout) findView(R.id.speed_rly);
		mSpeedListview = (ListView) findView(R.id.speed_listview);
		adapter = new PlayBackSpeedSelectAdapter(
				getActivity(),new String[]{
					getString(R.string.pb_speed_1),
					getString(R.string.pb_speed_2),
					getString(R.string.pb_speed_3),
					getString(R.string.pb_speed_4),
					getString(R.string.pb_speed_5)
					});
		mSpeedListview.setAdapter(adapter);
		adapter.setIndex(2);
		mSpeedListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						adapter.setIndex(arg2);
						adapter.notifyDataSetChanged();
						// Shifts lastTime so the tick already posted with the old delay still
						// passes the elapsed-time check. Example: going from 240 to 80 moves
						// lastTime 160 later, so now - lastTime >= 80 holds only 240 ms after the
						// original lastTime, exactly when that tick fires.
						lastTime = lastTime - speeds[arg2] + speedTime;
						speedTime = speeds[arg2];
						mSpeedRly.setVisibility(View.GONE);
						// Stores the list position, not the delay; iniView reads it back below.
						mShareData.setInt("speedTime", arg2);
					}
				});
		int savedIndex = mShareData.getInt("speedTime", 2);
		// A stored value outside the five speeds falls back to the default so speeds[savedIndex]
		// stays in range.
		if (savedIndex < 0 || savedIndex > 4)
			savedIndex = 2;
		adapter.setIndex(savedIndex);
		adapter.notifyDataSetChanged();
		speedTime = speeds[savedIndex];
	}

	/**
	 * 开始连接
	 */
	public void connect() {
		LogUtil.e("地图应用开始连接.....");
		if (mGoogleApiClient != null)
			mGoogleApiClient.connect();
	}

	@Override
	public void onDestroy() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until onMapReady has stored the map, since several cases below call
		// it directly.
		if (mGoogleMap == null)
			return;
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.tabs_right:
			showTimeDialog();
			break;
		case R.id.tabs_right1:
			if (mSpeedRly.getVisibility() == View.VISIBLE)
				mSpeedRly.setVisibility(View.GONE);
			else
				mSpeedRly.setVisibility(View.VISIBLE);
			break;
		case R.id.speed_rly:
			mSpeedRly.setVisibility(View.GONE);
			break;
		case R.id.map_weixing_iv:
			v.setSelected(!v.isSelected());
			if (v.isSelected())
				mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			else
				mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case R.id.map_zoom_down_iv:
			mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
			break;
		case R.id.map_zoom_up_iv:
			mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
			break;
        case R.id.play_pause:
        	// Toggles from the button's selected state; on resume doPlaybackDelayed posts a new
        	// tick, on pause it returns at once and the pending tick also returns because
        	// mPlayPause is false.
        	resetPlayPause(!v.isSelected());
        	doPlaybackDelayed();
            break;
		}
	}

	@Override
	public void setDeviceEntry(DeviceAndGpsoneEntry entry) {
		super.setDeviceEntry(entry);
		if (entry != null) {
			// Centres the map on the entry's recorded position at zoom 15.
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(entry.getRecord().getLat(),
								entry.getRecord().getLng()), 15));
		}
		
	}

	void showTimeDialog(){
		if (getActivity() == null)
			return;
		final CustomSpeedTimeDialog dialog = new CustomSpeedTimeDialog(getActivity());
		dialog.showDialog();
		dialog.setmDialogLisTener(new CustomSpeedTimeDialog.CustomDialogLisTener() {

			@Override
			public void onClick(int type, long stime, long etime) {
				if (type <= 0)
					return;
				if (getActivity() == null)
					return;
				// Mileage, last point and the camera-follow counter are reset for any positive
				// type, including the date-picking ones.
				mMileage = 0;
				preGps = null;
				playGpsIndex = 0;

				// Picking a date: the chosen time is written back into the still-open dialog
				// through the static listener, and nothing is loaded yet.
				if (type == CustomSpeedTimeDialog.TYPE_CHOOSE_START) {// 开始时间
					Intent intent = new Intent(
							PlayBackFragment.this.getActivity(),
							DateDialogActivity.class);
					intent.putExtra("title", getStrByResId(R.string.beginTime));
					startActivity(intent);
					DateDialogActivity
							.setmDateChooseListener(new DateDialogActivity.DateChooseListener() {

								@Override
								public void onUpdata(long mDateTime) {
									dialog.setStartTime(mDateTime);
								}
							});
					return;
				}
				if (type == CustomSpeedTimeDialog.TYPE_CHOOSE_END) {// "结束时间";
					Intent intent = new Intent(
							PlayBackFragment.this.getActivity(),
							DateDialogActivity.class);
					intent.putExtra("title", getStrByResId(R.string.endTime));
					startActivity(intent);
					DateDialogActivity
							.setmDateChooseListener(new DateDialogActivity.DateChooseListener() {

								@Override
								public void onUpdata(long mDateTime) {
									dialog.setEndTime(mDateTime);
								}
							});
					return;
				}
				
				// Any other positive type starts a new query: the marker reference is dropped
				// before clear removes it from the map, queued points are discarded, and
				// iniThreadData makes any pending tick do nothing until the new batch arrives.
				startTime = stime;
				endTime = etime;
				mMarker = null;
				mGpsData.clear();
				iniThreadData();
				playGpsIndex = 0;
				mGoogleMap.clear();
				loadDataPlayBack(ItStringUtil.safeToString(startTime), ItStringUtil.safeToString(endTime));
			}
		});
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		mGoogleMap = map;
		if (PermissionUtil.checkLocationPermission(getActivity()))
		mGoogleMap.setMyLocationEnabled(true);
		UiSettings mUiSettings = mGoogleMap.getUiSettings();
		mUiSettings.setMyLocationButtonEnabled(false);
		mUiSettings.setMapToolbarEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);
		// getInfoWindow returns a full view, so the map uses it for the whole window; both
		// callbacks return null without an activity, letting the map fall back to its default
		// window.
		mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				if (getActivity() == null)
					return null;
				View mView = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_marker, null);
				((TextView) mView.findViewById(R.id.marker_content))
						.setText(marker.getTitle());
				return mView;
			}

			@Override
			public View getInfoContents(Marker marker) {
				if (getActivity() == null)
					return null;
				View mView = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_marker, null);
				((TextView) mView.findViewById(R.id.marker_content))
						.setText(marker.getTitle());
				return mView;
			}
		});
	}

	@Override
	public void onConnected(Bundle bundle) {
		LogUtil.e("地图应用连接成功.....");
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		LogUtil.e("地图应用连接失败");
	}

	@Override
	public void onLocationChanged(Location location) {
		LogUtil.e("地图应用进入定位回调.....");
		// After the first non-null fix, updates are removed, so only one location is handled per
		// request.
		if (location != null) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		} else {
			LogUtil.e("地图应用定位失败.....");
		}
	}
	

	/**
	 * 回放历史轨迹点
	 * 
	 */
	private void loadDataPlayBack(String startTime, String stopTime) {
		
        // Time strings longer than 13 characters are cut to their first 13 before being sent.
        if(startTime.length() > 13)startTime = startTime.substring(0,13);
        if(stopTime.length() > 13)stopTime = stopTime.substring(0,13);
        
        // The device id comes from the application's account info, not from mDeviceEntry.
        long carId = GpsApplication.getInstance().getAccInfo().getDeviceid();
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceid", "" + carId);
		map.put("maptype", "GOOGLE");
		map.put("begintime", startTime);
		map.put("endtime", stopTime);
		
		// The reply comes back through onResponse with these params, whose URL routes it to
		// handlePlaybackDataResponse.
		mOkgoUtil.loadData(PlayBackFragment.this, "loadDataTrack",
				new HttpPackageParams(Constants.Urls.urlPlayBack, map));
	}

	@Override
	public void onResponse(String json, Call call, Response response,
			HttpPackageParams httpParams) {
		super.onResponse(json, call, response, httpParams);
		hideProssDialog();
		if (getActivity() == null)
			return;
		// A non-success result code only shows an error toast; the replay stays stopped because
		// mCanPlay was cleared before the request.
		if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
			showShortToast(ErrorUtil.getStrByCode(
					HttpUtils.getResultByJson(json), getActivity()));
			return;
		}


		if (httpParams.getUrl().equals(Constants.Urls.urlPlayBack)) {
			// 回放GPS View 设置
			handlePlaybackDataResponse(json);
		} else {
			showShortToast(HttpUtils.getDesByJson(json));
		}
	}

	private void handlePlaybackDataResponse(String json) {
		PlayBackEntry entry = mGson.fromJson(json, PlayBackEntry.class);
		// An empty reply after earlier batches means the range is exhausted, so the summary dialog
		// ends the replay; with no data at all, a toast is shown only while the fragment is
		// visible.
		if (entry == null || entry.getRecord() == null
				|| entry.getRecord().length() < 1) {
			if (hadGpsData)
				playbackFinished();
			else if(!isHidden())
				showShortToast(getStrByResId(R.string.noGpsRecord));
			return;
		}
		// Records are separated by ';' and each holds five comma-separated fields read as
		// longitude, latitude, time, speed and course; records with any other field count are
		// skipped.
		String records[] = entry.getRecord().split(";");
		if (records.length >= 1000)// 轨迹点最多1000个，后面返回需要继续切割
			needGetMoreGpsData = true;
		else
			needGetMoreGpsData = false;

		hadGpsData = true;
		for (int i = 0; i < records.length; i++) {
			String item[] = records[i].split(",");
			if (item.length != 5)
				continue;
			// The first and last records of each batch are kept even when the drift filter would
			// reject their speed; here the speed is passed to the filter as an int.
			if (i == 0 || i == records.length - 1
					|| !CalculateUtil.needDriftFilter(mShareData, ItStringUtil.safeToInt(item[3]))) {
				CustomPlayBackEntry mPlayBackEntry = new CustomPlayBackEntry();
				mPlayBackEntry.setLng(ItStringUtil.nullToDouble(item[0]));
				mPlayBackEntry.setLat(ItStringUtil.nullToDouble(item[1]));
				mPlayBackEntry.setTime(ItStringUtil.safeToLong(item[2]));
				mPlayBackEntry.setHangxiang(ItStringUtil.safeToInt(item[4]));
				mPlayBackEntry.setSpeed(ItStringUtil.nullToDouble(item[3]));
				mGpsData.add(mPlayBackEntry);
			}
		}
		if (firstTimeLoadData && mGpsData.size() > 0) {
			CustomPlayBackEntry entry1 = mGpsData.getFirst();
			LatLng position = new LatLng(entry1.getLat(), entry1.getLng());
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 13));
			firstTimeLoadData = false;
		}
		// The batch's route is drawn first, then mCanPlay returns to true and the play button is
		// selected, so a new tick chain starts.
		if (mGpsData.size() > 0) {
			preDrawLineAndStayMarker();
			mCanPlay = true;
			resetPlayPause(true);
			doPlaybackDelayed();
		}
	}
	private void preDrawLineAndStayMarker(){
		if(mGpsData == null)
			return ;
		
		PolylineOptions lineOptions = new PolylineOptions();
		// The local copy walks the batch, while the field keeps the last played point, so the new
		// line starts where the previous batch's playback stopped.
		CustomPlayBackEntry preGps = this.preGps;
		
		boolean haveLine = true;
		// With no device entry the limit is 0, so every point with positive speed is drawn red.
		int mOverSpeed = mDeviceEntry != null ? mDeviceEntry.getRecord().getOverspeed() : 0;
		int color = Color.GREEN;
		if (this.preGps != null) {
			color = getGpsLineColor(mOverSpeed,
					this.preGps.getSpeed());
			lineOptions.color(color);
			lineOptions.add(new LatLng(this.preGps.getLat(), this.preGps
					.getLng()));
		}

		for (CustomPlayBackEntry entry : mGpsData) {
			// With no earlier point, the first entry only opens the line and its speed sets the
			// running colour.
			if (preGps == null) {
				lineOptions.color(color);
				lineOptions.add(new LatLng(entry.getLat(), entry.getLng()));
				color = getGpsLineColor(mOverSpeed,
						entry.getSpeed());
				preGps = entry;
				continue;
			}
			// Later points are filtered again here, this time with the double speed, and skipped
			// without ending the line.
			if(CalculateUtil.needDriftFilter(mShareData,entry.getSpeed()))
				continue;
			int newColor = getGpsLineColor(mOverSpeed,
					entry.getSpeed());
			// A colour change ends the current line at this point and starts the new line at the
			// same point, so the two segments meet.
			if (newColor != color) {// 如果颜色变化
				lineOptions.color(color);
				lineOptions.add(new LatLng(entry.getLat(), entry.getLng()));
				mGoogleMap.addPolyline(lineOptions);
				lineOptions = new PolylineOptions();
				lineOptions.color(newColor);
				lineOptions.add(new LatLng(entry.getLat(), entry
						.getLng()));
				haveLine = false;
			} else {
				lineOptions.color(newColor);
				lineOptions.add(new LatLng(entry.getLat(), entry
						.getLng()));
				haveLine = true;
			}

			// A gap over 180000 ms between two kept points puts a stop marker at the earlier
			// point, titled with the stay length and its begin and end times.
			if (entry.getTime() - preGps.getTime() > 180000) {// 原地停留时间
				String title = getStrByResId(R.string.stay)
						+ ":"
						+ ItStringUtil.safeToString(DateUtil.getTimeDescription(entry
								.getTime() - preGps.getTime(), getActivity()))
						+ "\n";
				String beginTime = getStrByResId(R.string.beginTime)
						+ ":"
						+ ItStringUtil
								.safeToString(DateUtil
										.getStringTimeByLong(preGps.getTime()))
						+ "\n";
				String endTime = getStrByResId(R.string.endTime)
						+ ":"
						+ ItStringUtil.safeToString(DateUtil
								.getStringTimeByLong(entry.getTime()));
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(new LatLng(preGps.getLat(), preGps
						.getLng()));
				markerOptions.title(title + beginTime + endTime);
				markerOptions.anchor(0.5f, 1f);
				markerOptions
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.playback_stop_icon));
				mGoogleMap.addMarker(markerOptions);
			}
			preGps = entry;
			color = newColor;
		}
		// haveLine is false when the last point started a new colour, leaving a one-point line
		// that is not drawn.
		if (haveLine)
			mGoogleMap.addPolyline(lineOptions);
	}
	/**
	 * Counts out-of-view marker updates since the last query; the camera follows only on the first
	 * one and from the seventh on.
	 */
	private int playGpsIndex = 0;
	private void updateMarker(CustomPlayBackEntry playback){
		if (getActivity() == null)
			return;
		// 更新位置
		LatLng position = new LatLng(playback.getLat(), playback.getLng());

		StringBuilder builder = new StringBuilder();
		builder.append(getStrByResId(R.string.gpsTime)
				+ ":"
				+ ItStringUtil.safeToString(DateUtil.getStringTimeByLong(playback
						.getTime())) + "\n");
		builder.append(getStrByResId(R.string.speed)
				+ ":"
				+ CalculateUtil.getSpeedDisplay(getActivity(),
						playback.getSpeed()) + "\n");
		builder.append(getStrByResId(R.string.course)
				+ ":"
				+ getStrByResId(MarkerIconUtil.getDirectionResId(playback
						.getHangxiang())) + "  " + playback.getHangxiang() + "°\n");
		builder.append(getStrByResId(R.string.mileage)
				+ ":"
				+ CalculateUtil.getMileageDisplay(getActivity(), mMileage));
		
		// The marker is created once per query with its info window open; later calls only
		// retitle, rotate and move it.
		if (mMarker == null) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(position);
			markerOptions.title(builder.toString());
			markerOptions.anchor(0.5f, 0.5f);
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.playback_icon));
			markerOptions.infoWindowAnchor(0.5f, 0.5f);
			mMarker = mGoogleMap.addMarker(markerOptions);
			mMarker.showInfoWindow();
		}
		mMarker.setTitle(builder.toString());
		// Calling showInfoWindow again redraws an open window with the new title; a window the
		// user closed stays closed.
		if (mMarker.isInfoWindowShown())
			mMarker.showInfoWindow();
		// The icon is rotated by the course value in degrees.
		mMarker.setRotation(playback.getHangxiang());
		mMarker.setPosition(position);
		if (!mGoogleMap.getProjection().getVisibleRegion().latLngBounds
				.contains(position)) {
			if(playGpsIndex == 0 || playGpsIndex > 5)
				mGoogleMap.animateCamera(CameraUpdateFactory
						.newLatLng(position));
			playGpsIndex ++;
		}
	}
	
	void updatePlayProgress(CustomPlayBackEntry entry){
		if (getActivity() == null)
			return;
		double scale ; 
		// A null entry, passed when the replay finishes, fills the bar completely.
		if(entry == null)
			scale = 1;
		else
			scale = (double) (entry.getTime() - startTime)
				/ (double) (endTime - startTime);
		// Bar width is the elapsed share of the range times the screen width minus 115 dp, and the
		// car icon sits 50 dp further right. Example: 1080 px at density 3 leaves 735 px; a point
		// halfway through the range gives 367 px and a car margin of 517 px.
		int progress = (int) (scale * (DipUtil.getWindowWidth(getActivity()) - DipUtil.dip2px(getActivity(), 115)));
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
		layoutParams.width = progress;
		mProgressBar.setLayoutParams(layoutParams);
		
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mCarView.getLayoutParams();
		layoutParams1.leftMargin = progress + DipUtil.dip2px(getActivity(), 50);
		mCarView.setLayoutParams(layoutParams1);
	}
	
	/**
	 * Blocks ticks while a new query loads and restarts the elapsed-time clock.
	 */
	void iniThreadData(){
		mCanPlay = false;
		lastTime = System.currentTimeMillis();
	}
	
	void doPlaybackDelayed(){
		if(!mCanPlay)
			return;
		if(!mPlayPause)
			return ;
		// Posting on the title view's handler runs the tick on the UI thread after speedTime ms.
		this.mTabsTitleTv.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!mCanPlay)
					return;
				if(!mPlayPause)
					return ;
				// A tick that comes too soon after the last executed one returns without
				// reposting; this drops the extra runnables posted when play is pressed while a
				// tick is pending.
				if((System.currentTimeMillis() - lastTime) < speedTime){
					return;
				}
				lastTime = System.currentTimeMillis();
				CustomPlayBackEntry entry = mGpsData
						.pollFirst();
				if (entry == null) {// 如果没点了，请求下一批GPS
					mCanPlay = false;
					if(needGetMoreGpsData){
						// The next batch starts at the time of the last played point and ends at
						// the query's endTime; mCanPlay stays false until that batch arrives.
						loadDataPlayBack(preGps.getTime()+"", endTime+"");
					}else{
						playbackFinished();
					}
				}else{
					doPlayback(entry);
				}
			} 
		}, speedTime);
	}
	
	private void doPlayback(CustomPlayBackEntry playback){
		
		// The first point of a query only places the marker and adds no distance.
		if (preGps == null) {
			preGps = playback;
			updateMarker(playback);
			updatePlayProgress(playback);
			doPlaybackDelayed();
			return;
		}

		// Mileage sums the distance between consecutive played points, so it covers only what has
		// been played so far.
		mMileage += CommonUtils.getDistance(preGps.getLat(),
				preGps.getLng(), playback.getLat(), playback.getLng());
		updateMarker(playback);
		updatePlayProgress(playback);
		preGps = playback;
		
		// Rescheduling here keeps the tick chain going until the queue is empty or playback is
		// paused.
		doPlaybackDelayed();
	}
	
	private void playbackFinished(){
		// 显示回放轨迹总路程信息
		StringBuilder builder = new StringBuilder();
		builder.append(
				getStrByResId(R.string.beginTime)
						+ ":"
						+ ItStringUtil
								.safeToString(DateUtil
										.getStringTimeByLong(startTime)) + "\n")
				.append(getStrByResId(R.string.endTime)
						+ ":"
						+ ItStringUtil.safeToString(DateUtil
								.getStringTimeByLong(endTime)) + "\n")
				.append(getStrByResId(R.string.mileage)
						+ ":"
						+ CalculateUtil.getMileageDisplay(getActivity(),
								mMileage) + "\n");

		if (getActivity() != null) {
			CustomDialog dialog = new CustomDialog(getActivity());
			dialog.setContent(builder.toString()).setLeftBtnGone()
					.setRightBtnText("OK");
			dialog.showDialog();
		}
		// Cleared after being shown so a new query counts from zero.
		mMileage = 0;
		
		updatePlayProgress(null);
		// Only the button's look is reset; mPlayPause keeps its value, so the next press toggles
		// from the unselected state.
		findView(R.id.play_pause).setSelected(false);
	}
	
	/**
	 * Button selection and mPlayPause are set together here, keeping the toggle in onClick
	 * consistent with the tick checks.
	 */
	private void resetPlayPause(boolean playPause){
		findView(R.id.play_pause).setSelected(playPause);
		mPlayPause = playPause;
	}
	private int getGpsLineColor(int overSpeed,double speed){
		// Only speeds strictly above the limit are red; a speed equal to it stays green.
		if(speed > overSpeed)
			return Color.RED;
		return Color.GREEN;
	}
}
