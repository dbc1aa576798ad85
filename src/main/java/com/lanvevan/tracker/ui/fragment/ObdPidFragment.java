/*
 * Lists the OBD parameter readings of the entry handed in through setObdEntry and shows details of
 * a tapped row in a toast. iniView builds an empty backing list and adapter once the activity
 * exists. setObdEntry then replaces the list contents and notifies the adapter, so it needs
 * iniView to have run first. The right title tab cancels pending requests tagged loadDataTrack.
 */
package com.lanvevan.tracker.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.PidListAdapter;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * obd pid数据信息
 */
public class ObdPidFragment extends BaseFragment {
    private static final String TAG = "ObdPidFragment";
    private long mDeviceid = 0;
    private PidListAdapter mAdapter = null;
    /**
     * Backing list given to mAdapter; it is cleared and refilled in place rather than reassigned.
     */
    private List<ObdDataEntry.PiddataBean> mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_obd_pid, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iniView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, getClass().getName() + "返回值" + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setObdEntry(ObdDataEntry obdEntry) {
        super.setObdEntry(obdEntry);
        // A null entry or null PID list leaves the current rows untouched; otherwise rows are
        // fully replaced, so earlier calls never leave duplicates.
        if (mObdEntry != null && mObdEntry.getPiddata() != null) {
            mData.clear();
            mData.addAll(mObdEntry.getPiddata());
            mAdapter.notifyDataSetChanged();
        }
    }
    private void iniView() {
        // Title views are set up only when the inherited mTabsTitleTv is non-null.
        if (this.mTabsTitleTv != null) {
            iniTitleViews();
        }
        // Created here, so setObdEntry can only fill the list after onActivityCreated has run.
        mData = new ArrayList<>();
        mAdapter = new PidListAdapter(mData, getActivity());
        ListView lvPidlist = (ListView) findView(R.id.lv_pidlist);
        lvPidlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ObdDataEntry.PiddataBean bean = mData.get(position);
                // Toast shows "pid=value" on the first line and the reading's name on the second.
                showShortToast(bean.getPid()+"="+bean.getValue()+"\n"+bean.getName());
            }
        });
        lvPidlist.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tabs_right:
                // Cancels any pending request carrying the tag loadDataTrack.
                this.mOkgoUtil.cancleByTag("loadDataTrack");
                break;
            default:
                break;
        }
    }
}
