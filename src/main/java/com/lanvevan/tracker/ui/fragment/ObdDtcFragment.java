/*
 * Lists the OBD diagnostic trouble codes of the entry handed in through setObdEntry. iniView
 * builds an empty backing list and adapter once the activity exists. setObdEntry then replaces the
 * list contents and notifies the adapter, so it needs iniView to have run first. The right title
 * tab cancels pending requests tagged loadDataTrack.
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
import com.lanvevan.tracker.adapter.DtcListAdapter;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * obd dtc数据信息
 */
public class ObdDtcFragment extends BaseFragment {
    private long mDeviceid = 0;
    private static final String TAG = "ObdDtcFragment";
    private DtcListAdapter mAdapter = null;
    /**
     * Backing list given to mAdapter; it is cleared and refilled in place rather than reassigned.
     */
    private List<ObdDataEntry.DtcdataBean> mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_obd_dtc, container, false);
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



    private void iniView() {
        // Title views are set up only when the inherited mTabsTitleTv is non-null.
        if (this.mTabsTitleTv != null) {
            iniTitleViews();
        }
        // Created here, not at declaration, so the list and adapter exist only after
        // onActivityCreated; setObdEntry depends on them.
        mData = new ArrayList<>();
        mAdapter = new DtcListAdapter(mData, getActivity());
        ListView lvPidlist = (ListView) findView(R.id.lv_pidlist);
        lvPidlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ObdDataEntry.DtcdataBean bean = mData.get(position);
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

    @Override
    public void setObdEntry(ObdDataEntry obdEntry) {
        super.setObdEntry(obdEntry);
        // A null entry or null DTC list leaves the current rows untouched; otherwise rows are
        // fully replaced, so earlier calls never leave duplicates.
        if (mObdEntry != null && mObdEntry.getDtcdata() != null) {
            mData.clear();
            mData.addAll(mObdEntry.getDtcdata());
            mAdapter.notifyDataSetChanged();
        }
    }
}
