/*
 * Shows device search results, each row with the device name and IMEI. As with the customer
 * search, callers swap the public mData list after each query, and getCount reads a null list as
 * empty.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.SearchDeviceResultEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 设备搜索结果
 */
public class SearchDeviceAdapter extends BaseAdapter {
    /**
     * 搜索结果,调用方查询后直接替换
     */
    public List<SearchDeviceResultEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public SearchDeviceAdapter(Context context, List<SearchDeviceResultEntry.RecordBean> data) {
        this.context = context;
        this.mData = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With no result yet the count is 0, so the list draws no rows and getView, which reads
        // mData without a null check, is not called.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_search_device_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_name);
        TextView tvImei = ViewHolderUtil.get(convertView, R.id.tv_imei);

        // Both text fields are set on every bind because the row may be recycled from another
        // device.
        SearchDeviceResultEntry.RecordBean bean = mData.get(position);
        tvName.setText(ItStringUtil.safeToString(bean.getName()));
        tvImei.setText(ItStringUtil.safeToString(bean.getImei()));
        return convertView;
    }
}
