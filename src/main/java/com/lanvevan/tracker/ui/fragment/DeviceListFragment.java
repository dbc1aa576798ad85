/*
 * Shows the current customer's devices in an expandable list grouped by device group and filtered
 * by an All, Online or Offline tab. onResume makes one full device-and-position request whenever
 * the customer changes, and its response rebuilds the group list and starts a polling chain. Each
 * poll response merges fresh status fields into the stored devices by device id, redraws the list
 * and schedules the next poll. The field lastLoadTime is shared by the chain: 0 makes the next
 * tick load whatever time has passed, -1 (set in onPause) stops it, and a positive value is the
 * time of the last load. resetData rebuilds mGroupDeviceMap for the selected tab and recounts the
 * tab totals, and updateUI then rebuilds the adapter from it.
 */
package com.lanvevan.tracker.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.CustomerAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.DeviceFunctionsActivity;
import com.lanvevan.tracker.ui.base.BaseFragment;
import com.lanvevan.tracker.ui.customer.CustomerSearchActivity;
import com.lanvevan.tracker.ui.customer.CustomerTreeActivity;
import com.lanvevan.tracker.ui.customer.SearchActivity;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.views.CustomTablayout;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 车辆列表
 */
public class DeviceListFragment extends BaseFragment {
    private final static String TAG = "DeviceListFragment";
    /**
     * Serves both as the postDelayed delay and as the minimum time since the last load that a tick
     * needs before it polls again.
     */
    private final static int REFRESH_INTERVAL = 30 * 1000;//刷新间隔,30秒
    private ExpandableListView mListView = null;
    private CustomerDeviceAdnGpsEntry mCustomDeviceEntry = null;//设备数据
    private CustomerAdapter mAdapter = null;
    private CustomTablayout mTablayout = null;
    /**
     * Maps a group id to the devices shown under it for the current tab; key 0 is the default
     * group, which also takes devices whose group id has no entry. The adapter holds this same
     * instance, so it is emptied and refilled rather than replaced.
     */
    private HashMap<Integer, ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean>> mGroupDeviceMap;
    /**
     * Group headers in display order; index 0 is the default group with id 0 that onResponse adds
     * before the server's groups.
     */
    private ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean> mGroupData;
    /**
     * Customer whose devices are loaded; 0 means nothing loaded yet. onResume compares it with the
     * app's current customer to detect a switch.
     */
    private long mCustomerId = 0L;

    /**
     * Positions returned by mTablayout.getSelectIndex(), matching the order of the titles built in
     * fillTabDeviceNumber.
     */
    private final static int TAB_INDEX_ALL = 0 ;
    private final static int TAB_INDEX_ONLINE = 1 ;
    private final static int TAB_INDEX_OFFLINE = 2 ;

    /**
     * First visible flat row reported by onScroll; updateUI scrolls back to it after replacing the
     * adapter, and changeTab resets it to 0.
     */
    private int scrollItemIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in mView so that the findView calls made later resolve against this layout.
        mView = inflater.inflate(R.layout.fragment_device, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views, adapter and shared collections are set up here, before onResume runs and starts
        // any request that uses them.
        iniView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "######DeviceListFragment onResume ###############");
        // Skips reloading when the app-wide counter is at least 2, a customer is already loaded
        // and it is still the current one. In that case it only restarts polling, and only if
        // mDeviceEntry is still null.
        if (GpsApplication.mHasRefreshMo >= 2 && mCustomerId != 0 && 
                GpsApplication.getInstance().getCustomAccInfo().getCustomerid() == mCustomerId) { 
            //数据未发生切换
            if (mDeviceEntry == null) {
                //数据请求未成功
                lastLoadTime = 0 ;
                // With lastLoadTime at 0, the tick that fires 30 s later calls loadDataMonitor no
                // matter how much time has passed.
                loadTrackAfters();
            }
            return;
        }
        // A first visit or a changed customer gets here: record the id, bump the shared counter,
        // stamp the load time and make a full request for the new customer.
        mCustomerId = GpsApplication.getInstance().getCustomAccInfo().getCustomerid();
        // Each pass raises the counter. The refresh buttons set it back to 1, so the next onResume
        // after a refresh reloads once more (1 fails the >= 2 test) and raises it to 2.
        GpsApplication.mHasRefreshMo++;
        lastLoadTime = System.currentTimeMillis();
        setTitle(ItStringUtil.safeToString(GpsApplication.getInstance().getCustomAccInfo().getDevicename()));
        loadCustomerDevicesAndGpsoneData(mCustomerId);

    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending tick sees -1 and returns without polling. A value of 0 is left as it is, so a
        // forced reload is still pending when the fragment resumes.
        if (lastLoadTime > 0){
            lastLoadTime = -1 ;
        }
    }

    /**
     * 获取GPS数据后续
     */
    long lastLoadTime = 0 ;
    /**
     * Posts one delayed check through the title view and does not repeat itself. The chain goes on
     * only because the urlMonitor branches of onResponse and onError call this again. Example: a
     * load stamped at T and a tick at T+30 200 ms gives a gap of 30 200, which is more than 30
     * 000, so it polls.
     */
    void loadTrackAfters(){
        mTabsTitleTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                long currTime = System.currentTimeMillis();
                //如果 为-1，则停止刷新
                if (lastLoadTime == -1){
                    return ;
                }
                if (lastLoadTime == 0 || currTime - lastLoadTime > REFRESH_INTERVAL) {//超过一定间隔就刷新,包括第一次
                    // Stamped before the request so that any other tick within the next 30 s finds
                    // too little elapsed time and does nothing.
                    lastLoadTime = currTime ;
                    loadDataMonitor();
                }
            }
        }, REFRESH_INTERVAL);
    }

    /**
     * 获取车辆最新状态（轮询调用）
     */
    private void loadDataMonitor() {
        // Poll request for the same customer and map type as the full load, plus a comefrom tag;
        // the reply is handled by the urlMonitor branch of onResponse.
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", ItStringUtil.safeToString(mCustomerId));
        // Map type comes from the shared preference "AppMap" and defaults to "GOOGLE".
        params.put("maptype", mShareData.getString("AppMap", "GOOGLE"));
        params.put("comefrom","DeviceListFragment");
        mOkgoUtil.loadData(this,
                new HttpPackageParams(Constants.Urls.urlMonitor, params));
    }

    /**
     * 初始化View
     */
    private void iniView() {
        iniTitleViews();
        setTitle(getStrByResId(R.string.target));
        // The back view opens the customer tree, so it is hidden for accounts with no child
        // customers.
        if (!GpsApplication.getInstance().getAccInfo().getHaschild()){
            hideBackView();
        }
        mTablayout = (CustomTablayout) findView(R.id.custom_tablayout);
        mGroupDeviceMap = new HashMap<>();
        mGroupData = new ArrayList<>();
        // The first adapter gets a null entry and the empty map and list; later updates fill these
        // same instances.
        mAdapter = new CustomerAdapter(mCustomDeviceEntry,mGroupData,mGroupDeviceMap,getActivity());
        mListView = (ExpandableListView) findView(R.id.listview);
        // A null indicator removes the default expand arrow from group rows.
        mListView.setGroupIndicator(null);
        mListView.setAdapter(mAdapter);
        //注册右上角视图
        ((ImageView)mTabsRightView).setImageResource(R.drawable.selector_search);
        mTabsRightView.setVisibility(View.VISIBLE);
        setOnClickByView(mTabsRightView);
        ((ImageView)mTabsBackView).setImageResource(R.drawable.selector_customers);
        setOnClickByView(mTabsBackView);
        setOnClickById(R.id.lly_networkissue);
        setOnClickById(R.id.rly_refresh);
        setOnClickById(R.id.tv_refresh);
        //注册tablayout切换事件
        mTablayout.setOnCusTabChangeListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Finds the group id at groupPosition in mGroupData, then takes the child from
                // that group's filtered list. The device id is stored app-wide before the
                // functions screen opens, and returning false leaves default click handling in
                // place.
                CustomerDeviceAdnGpsEntry.RecordBean.DataBean childBean =
                        mGroupDeviceMap.get(mGroupData.get(groupPosition).getGroupid()).get(childPosition);
                GpsApplication.getInstance().setAccDeviceId(childBean.getDeviceid());
                Intent intentFun = new Intent(getActivity(), DeviceFunctionsActivity.class);
                intentFun.putExtra("deviceid", childBean.getDeviceid());
                intentFun.putExtra("devicename", childBean.getDevicename());
                startActivity(intentFun);
                return false;
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i(TAG ,String.format("firstVisibleItem=%s,visibleItemCount=%s,totalItemCount=%s",firstVisibleItem,visibleItemCount,totalItemCount));
                // Stores the flat index of the first visible row so that a redraw can return to
                // it.
                scrollItemIndex = firstVisibleItem ;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 刷新按钮在首次加载失败时也要可用
        if (mCustomDeviceEntry == null && v.getId() != R.id.lly_networkissue
                && v.getId() != R.id.rly_refresh && v.getId() != R.id.tv_refresh){
            return;
        }
        switch (v.getId()){
            case R.id.tabs_back:
                // The tree starts from the logged-in account (getAccInfo), not from the customer
                // currently shown (getCustomAccInfo).
                SubCustomerEntry.RecordBean recordBean = new SubCustomerEntry.RecordBean();
                recordBean.setHaschild(GpsApplication.getInstance().getAccInfo().getHaschild());
                recordBean.setCustomerid((int) GpsApplication.getInstance().getAccInfo().getCustomerid());
                recordBean.setName(GpsApplication.getInstance().getAccInfo().getDevicename());
                Intent intentTree = new Intent(getActivity(), CustomerTreeActivity.class);
                intentTree.putExtra("bean",recordBean);
                startActivity(intentTree);
                break;
            case R.id.tabs_right:
                // The map is empty until resetData has run on loaded data, so search does nothing
                // before that.
                if (mGroupDeviceMap.size() ==0){
                    return;
                }
                // Accounts with children open the general search. Others pass the default group's
                // current list (key 0) and the stored server time as extras.
                if (GpsApplication.getInstance().getAccInfo().getHaschild()){
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), CustomerSearchActivity.class);
                    intent.putExtra("beans",mGroupDeviceMap.get(0));
                    intent.putExtra("servertime",mCustomDeviceEntry.getRecord().getServertime());
                    startActivity(intent);
                }
                break;
            case R.id.lly_networkissue:
            case R.id.rly_refresh:
            case R.id.tv_refresh:
                // Retry restamps the load time and reloads the shown customer. The counter set to
                // 1 makes the next onResume reload as well.
                lastLoadTime = System.currentTimeMillis();
                setTitle(ItStringUtil.safeToString(GpsApplication.getInstance().getCustomAccInfo().getDevicename()));
                loadCustomerDevicesAndGpsoneData(mCustomerId);
                GpsApplication.mHasRefreshMo = 1 ;
                break;
        }
    }


    /**
     * 根据客户id加载设备以及其最新状态
     *
     * @param customerId 客户id
     */
    private void loadCustomerDevicesAndGpsoneData(long customerId) {
        // The dialog is hidden again in both onResponse and onError.
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", ItStringUtil.safeToString(customerId));
        params.put("maptype", mShareData.getString("AppMap", "GOOGLE"));
        mOkgoUtil.loadData(this,
                new HttpPackageParams(Constants.Urls.urlCustomerDeviceAndGpsone, params));
    }

    @Override
    public void onResponse(String body, Call call, Response response, HttpPackageParams httpPackageParams) {
        super.onResponse(body, call, response, httpPackageParams);
        // The dialog is hidden for every reply, polls included. The method stops if the fragment
        // is detached, and a non-success code shows a mapped error toast and schedules no further
        // poll.
        hideProssDialog();
        if (getActivity() == null) {
            return;
        }
        if (HttpUtils.getResultByJson(body) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(body), getActivity()));
            return;
        }
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlCustomerDeviceAndGpsone)){//客户设备以及定位数据
            // A full load replaces the stored entry; the device lists are rebuilt from it in
            // resetData through updateUI.
            mCustomDeviceEntry = mGson.fromJson(body, CustomerDeviceAdnGpsEntry.class);
            if (mCustomDeviceEntry == null || mCustomDeviceEntry.getRecord() == null){
                return;
            }
            if (getActivity() == null) {
                return;
            }
            showPage(true);
            // The group list is rebuilt with the default group (id 0) first, followed by the
            // server's groups in server order.
            mGroupDeviceMap.clear();
            mGroupData.clear();
            CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean defGroup = new CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean();
            defGroup.setGroupid(0);
            defGroup.setName(getStrByResId(R.string.defaultGroup));
            mGroupData.add(defGroup);
            mGroupData.addAll(mCustomDeviceEntry.getRecord().getGroups());
            updateUI();
            //获取本账号设备最新状态
            loadTrackAfters();
        }else if (httpPackageParams.getUrl().equals(Constants.Urls.urlMonitor)){
            // Poll reply: fresh values are merged into the stored devices rather than replacing
            // the entry, so group membership and names stay as they were at the full load.
            CustomerDeviceAdnGpsEntry tempEntry = mGson.fromJson(body, CustomerDeviceAdnGpsEntry.class);
            if (tempEntry == null || tempEntry.getRecord() == null || tempEntry.getRecord().getData() == null){
                return;
            }
            if (mCustomDeviceEntry == null) {
                return;
            }
            // New server time, used by resetData when it recomputes each device's online status.
            mCustomDeviceEntry.getRecord().setServertime(tempEntry.getRecord().getServertime());
            // Each polled device is matched by id against the stored list, and the listed fields
            // are copied in place. A polled device with no stored match is ignored, and a stored
            // device missing from the reply keeps its old values.
            for (int i = 0 ;i<tempEntry.getRecord().getData().size();i++){
                CustomerDeviceAdnGpsEntry.RecordBean.DataBean tempDevice = tempEntry.getRecord().getData().get(i);
                for (int j = 0;j<mCustomDeviceEntry.getRecord().getData().size();j++){
                    CustomerDeviceAdnGpsEntry.RecordBean.DataBean oldDevice = mCustomDeviceEntry.getRecord().getData().get(j);
                    if (tempDevice.getDeviceid() == oldDevice.getDeviceid()){
                        oldDevice.setGpstime(tempDevice.getGpstime()); 
                        oldDevice.setSystime(tempDevice.getSystime()); 
                        oldDevice.setHearttime(tempDevice.getHearttime()); 
                        oldDevice.setLat(tempDevice.getLat()); 
                        oldDevice.setLng(tempDevice.getLng()); 
                        oldDevice.setSpeed(tempDevice.getSpeed()); 
                        oldDevice.setCourse(tempDevice.getCourse()); 
                        oldDevice.setStatus(tempDevice.getStatus()); 
                        oldDevice.setAccstatus(tempDevice.getAccstatus()); 
                        oldDevice.setAcctime(tempDevice.getAcctime()); 
                        oldDevice.setBattery(tempDevice.getBattery()); 
                        oldDevice.setChargestatus(tempDevice.getChargestatus()); 
                        oldDevice.setDefencestatus(tempDevice.getDefencestatus()); 
                        oldDevice.setDoorstatus(tempDevice.getDoorstatus()); 
                        oldDevice.setExternalpower(tempDevice.getExternalpower()); 
                        oldDevice.setOilpowerstatus(tempDevice.getOilpowerstatus()); 
                        oldDevice.setTemperature(tempDevice.getTemperature()); 
                        oldDevice.setAirconditionstatus(tempDevice.getAirconditionstatus()); 
                        oldDevice.setAirconditiontime(tempDevice.getAirconditiontime()); 
                        oldDevice.setHasobddata(tempDevice.getHasobddata()); 
                        oldDevice.setFuel(tempDevice.getFuel()); 
                        oldDevice.setFuelpercentage(tempDevice.getFuelpercentage()); 
                        oldDevice.setEngineidlestatus(tempDevice.getEngineidlestatus()); 
                        oldDevice.setEngineidlestarttime(tempDevice.getEngineidlestarttime()); 
                        break;
                    }
                }
            }
            // Redraws with recomputed status and tab counts; the poll after it is scheduled
            // whether the merge changed anything or not.
            updateUI();
            //获取本账号设备最新状态
            loadTrackAfters();
        }
    }


    /**
     * 切换tab
     */
    private void changeTab() {
        // A new tab starts at the top, and false leaves the tab titles (counts over all devices)
        // unchanged.
        scrollItemIndex = 0 ;
        updateUI(false);
    }

    /**
     * 更新UI
     */
    private void updateUI(boolean refreshTap) {
        // The map is filled for the selected tab before a new adapter is built on the shared
        // entry, list and map.
        resetData(mTablayout.getSelectIndex(),refreshTap);
        mAdapter = new CustomerAdapter(mCustomDeviceEntry,mGroupData,mGroupDeviceMap,getActivity());
        mListView.setAdapter(mAdapter);
        // Each group ends expanded or collapsed according to its isOpen flag.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            boolean isOpen = ((CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean)mAdapter.getGroup(i)).isOpen() ;
            // 按分组记录的展开状态恢复列表
            mListView.collapseGroup(i);
            mListView.expandGroup(i);
            if (isOpen){
                mListView.expandGroup(i);
            }else {
                mListView.collapseGroup(i);
            }
        }
        // Any exception from setSelection is swallowed, so the list stays at its default position.
        try {
            mListView.setSelection(scrollItemIndex);
        }catch (Exception e){
            
        }
    }
    /**
     * Used after network data: hands the current entry to the adapter, then redraws with the tab
     * counts refreshed.
     */
    private void updateUI(){
        mAdapter.setmCustomDeviceEntry(mCustomDeviceEntry);
        updateUI(true);
    }

    /**
     * 重置tab数据
     *
     * @param index 当前tab index
     */
    private void resetData(int index,boolean refreshTab) {
        // Before data is loaded there is nothing to rebuild, and the map keeps its current
        // contents.
        if (mCustomDeviceEntry == null){
            return;
        }
        // The default group and every server group get fresh empty lists, which replace the lists
        // from the previous pass under the same keys.
        ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> defDatas = new ArrayList<>() ;
        mGroupDeviceMap.put(0,defDatas);
        for (int i = 0;i<mCustomDeviceEntry.getRecord().getGroups().size();i++){
            CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean group = mCustomDeviceEntry.getRecord().getGroups().get(i);
            ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> groupDatas = new ArrayList<>();
            mGroupDeviceMap.put(group.getGroupid(),groupDatas);
        }
        // With no device list, all groups stay empty and the tab counts are 0, 0, 0.
        if (mCustomDeviceEntry.getRecord().getData() == null) {
            if (refreshTab){
                fillTabDeviceNumber(0, 0, 0);
            }
            return;
        }
        int onlineNumber = 0;
        int offlineNumber = 0;
        for (int i = 0; i < mCustomDeviceEntry.getRecord().getData().size(); i++) {
            CustomerDeviceAdnGpsEntry.RecordBean.DataBean dataBean = mCustomDeviceEntry.getRecord().getData().get(i);
            // Status is computed once per device from its sys and heart times, the server time,
            // speed and overspeed, and is used for both filtering and counting.
            int status = DeviceUtil.getStatus(dataBean.getSystime(), dataBean.getHearttime(),
                    mCustomDeviceEntry.getRecord().getServertime(), dataBean.getSpeed(), dataBean.getOverspeed());
            int groupid = dataBean.getGroupid() ;
            // All takes every device; Online takes valid devices that are static, moving or
            // overspeeding; Offline takes never-online or offline devices and every invalid one.
            // Example: a valid moving device with group id 7, where 7 is not a server group, goes
            // to the default list on the All and Online tabs.
            if (index == TAB_INDEX_ALL) {
                ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> dataBeans = mGroupDeviceMap.get(groupid);
                if (dataBeans == null){
                    mGroupDeviceMap.get(0).add(dataBean);
                }else {
                    dataBeans.add(dataBean);
                    mGroupDeviceMap.put(groupid,dataBeans);
                }
            } else if (index == TAB_INDEX_ONLINE && dataBean.isValidate()){//在线
                if (status == DeviceUtil.MOVE_STATUS_STATIC || status == DeviceUtil.MOVE_STATUS_MOVE || status == DeviceUtil.MOVE_STATUS_OVERSPEED) {
                    ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> dataBeans = mGroupDeviceMap.get(groupid);
                    if (dataBeans == null){
                        mGroupDeviceMap.get(0).add(dataBean);
                    }else {
                        dataBeans.add(dataBean);
                        mGroupDeviceMap.put(groupid,dataBeans);
                    }
                }
            }else if (index == TAB_INDEX_OFFLINE ){//离线
                if (status == DeviceUtil.MOVE_STATUS_NEVERONLINE || status == DeviceUtil.MOVE_STATUS_OFFLINE || !dataBean.isValidate()) {
                    ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> dataBeans = mGroupDeviceMap.get(groupid);
                    if (dataBeans == null){
                        mGroupDeviceMap.get(0).add(dataBean);
                    }else {
                        dataBeans.add(dataBean);
                        mGroupDeviceMap.put(groupid,dataBeans);
                    }
                }
            }
            //固定tab上数量不变
            if (!dataBean.isValidate()){
                offlineNumber++;
            }else {
                switch (status) {
                    case DeviceUtil.MOVE_STATUS_NEVERONLINE:
                        offlineNumber++;
                        break;
                    case DeviceUtil.MOVE_STATUS_OFFLINE:
                        offlineNumber++;
                        break;
                    case DeviceUtil.MOVE_STATUS_STATIC:
                        onlineNumber++;
                        break;
                    case DeviceUtil.MOVE_STATUS_MOVE:
                        onlineNumber++;
                        break;
                    case DeviceUtil.MOVE_STATUS_OVERSPEED:
                        onlineNumber++;
                        break;
                }
            }
        }
        
        // Tab switches pass false, so the titles keep the counts from the last data load.
        if(refreshTab){
            fillTabDeviceNumber(mCustomDeviceEntry.getRecord().getData().size(), onlineNumber, offlineNumber);
        }
    }

    /**
     * 填充tab设备数量
     *
     * @param all     全部
     * @param online  在线
     * @param offline 离线
     */
    private void fillTabDeviceNumber(int all, int online, int offline) {
        // Titles are joined with ",," for CustomTablayout.setTitles; with labels All, Online and
        // Offline and counts 12, 5 and 7 this gives "All[12],,Online[5],,Offline[7]".
        String tabsContent = String.format("%s[%d],,%s[%d],,%s[%d]",
                getStrByResId(R.string.all), all,
                getStrByResId(R.string.online), online,
                getStrByResId(R.string.offline), offline);
        mTablayout.setTitles(tabsContent);
    }

    @Override
    public void onError(Call call, Response response, Exception e, HttpPackageParams httpPackageParams) {
        // A failed poll schedules the next tick so that polling survives brief outages. Failures
        // from the other listed background requests are ignored here.
        hideProssDialog();
        if (httpPackageParams.getUrl().equals(Constants.Urls.urlMonitor)
                || httpPackageParams.getUrl().equals(Constants.Urls.urlDeviceTrack)
                || httpPackageParams.getUrl().equals("https://geocode.tracker.example/api/geocode?")
                || httpPackageParams.getUrl().equals(Constants.Urls.urlUnreadAlarmNumber)
                || httpPackageParams.getUrl().equals(Constants.Urls.urlMessageUnreadCount)
                || httpPackageParams.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")) {
            if (httpPackageParams.getUrl().equals(Constants.Urls.urlMonitor)) {
                loadTrackAfters();
            }
        } else {
            // Only a failed login or full load caused by a timeout, socket, unknown-host or
            // connect error shows the network page with its retry views; other failures only hide
            // the dialog.
            if (httpPackageParams.getUrl().equals(Constants.Urls.urlUserLogin)
                    || httpPackageParams.getUrl().equals(Constants.Urls.urlCustomerDeviceAndGpsone)) {
                if (e instanceof SocketTimeoutException || e instanceof SocketException
                        || e instanceof UnknownHostException || e instanceof ConnectException) {
                    showShortToast(getString(R.string.netError));
                    showPage(false);
                }
            }
        }
    }

    /**
     * 显示异常页面
     *
     * @param isShow true显示列表,false显示网络异常页面
     */
    private void showPage(boolean isShow) {
        // true shows the tabs, list and divider and hides the network page; false does the
        // opposite.
        if (!isShow) {
            findView(R.id.custom_tablayout).setVisibility(View.GONE);
            findView(R.id.listview).setVisibility(View.GONE);
            findView(R.id.tab_spliter).setVisibility(View.GONE);
            findView(R.id.lly_networkissue).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.custom_tablayout).setVisibility(View.VISIBLE);
            findView(R.id.listview).setVisibility(View.VISIBLE);
            findView(R.id.tab_spliter).setVisibility(View.VISIBLE);
            findView(R.id.lly_networkissue).setVisibility(View.GONE);
        }
    }
}
