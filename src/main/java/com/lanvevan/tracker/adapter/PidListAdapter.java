/*
 * Shows OBD PID readings as name and value pairs from the caller's list. Each bind sets both texts
 * for the record at that position, reusing a recycled row when one is offered.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * OBD PID数据列表：名称和数值
 */
public class PidListAdapter extends BaseAdapter {
    /**
     * PID readings held by reference. getCount reads the list's size directly, so it must be
     * non-null.
     */
    private List<ObdDataEntry.PiddataBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public PidListAdapter(List<ObdDataEntry.PiddataBean> data, Context context) {
        this.mData = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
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
            convertView = inflater.inflate(R.layout.layout_item_pid_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_pid_name);
        TextView tvValue = ViewHolderUtil.get(convertView, R.id.tv_pid_value);

        ObdDataEntry.PiddataBean bean = mData.get(position);
        tvName.setText(ItStringUtil.safeToString(bean.getName()));
        // The value is shown as the bean returns it, with no unit or formatting added here.
        tvValue.setText(ItStringUtil.safeToString(bean.getValue()));
        return convertView;
    }
}
