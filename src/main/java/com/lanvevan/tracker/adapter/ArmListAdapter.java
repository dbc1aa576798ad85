/*
 * Backs a ListView with alarm records from a list the caller supplies, one row per record. The
 * list is kept by reference, so a row shows whatever the list holds when that row is next bound.
 * getView takes a recycled row when the list passes one in and inflates a new row otherwise. It
 * then fills the icon, alarm name, device name and receive time from the record at that position.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.ArmListEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 告警列表：告警图标、告警类型、设备名称、告警时间
 */
public class ArmListAdapter extends BaseAdapter {
    /**
     * Alarm records in display order. getCount and getView index straight into this list, so it
     * has to be non-null before the list first lays out.
     */
    private List<ArmListEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public ArmListAdapter(List<ArmListEntry.RecordBean> data, Context context) {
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

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled row is handed in. A reused row keeps its old
        // content until each field below is overwritten.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_arm_list, null);
        }

        ImageView ivIcon = ViewHolderUtil.get(convertView, R.id.iv_arm_icon);
        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_arm_name);
        TextView tvDevice = ViewHolderUtil.get(convertView, R.id.tv_arm_devicename);
        TextView tvTime = ViewHolderUtil.get(convertView, R.id.tv_arm_time);

        ArmListEntry.RecordBean bean = mData.get(position);
        // The alarm type picks both the icon and the label. The label lookup also receives the
        // record's own alarm name and the context it needs to read string resources.
        ivIcon.setImageResource(MarkerIconUtil.getArmIconByType(bean.getAlarmtype()));
        tvName.setText(ItStringUtil.safeToString(DeviceUtil.getAlarmName(context, bean.getAlarmtype(), bean.getAlarmname())));
        tvDevice.setText(ItStringUtil.safeToString(bean.getDevicename()));
        // Receive time is a long value that DateUtil turns into display text before it is set.
        tvTime.setText(ItStringUtil.safeToString(DateUtil.getStringTimeByLong(bean.getReceivetime())));
        return convertView;
    }
}
