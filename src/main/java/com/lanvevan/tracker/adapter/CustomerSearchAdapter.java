/*
 * Displays device search results that the caller has filtered locally, showing icon, name, IMEI
 * and status for each device. The caller replaces the public mData list directly, and a null list
 * shows as an empty result. Each device's status is worked out from its own times and speed
 * against the server time given at construction.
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
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 用户设备搜索结果(本地过滤)
 */
public class CustomerSearchAdapter extends BaseAdapter {
    /**
     * 搜索结果,调用方过滤后直接替换
     */
    public List<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> mData;
    private Context context;
    private LayoutInflater inflater;
    /**
     * 服务器时间,用于计算设备状态
     */
    private long servertime;

    public CustomerSearchAdapter(Context context, List<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> data, long servertime) {
        this.context = context;
        this.mData = data;
        this.servertime = servertime;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null result list yields zero rows. The list then never calls getItem or getView, which
        // index mData without a check.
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
            convertView = inflater.inflate(R.layout.layout_item_customer_search_list, null);
        }

        ImageView ivIcon = ViewHolderUtil.get(convertView, R.id.iv_icon);
        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_devicename);
        TextView tvImei = ViewHolderUtil.get(convertView, R.id.tv_imei);
        TextView tvStatus = ViewHolderUtil.get(convertView, R.id.tv_status);

        CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean = mData.get(position);
        // The icon here depends only on the icon type, not on the computed status. That is why it
        // is set before the validity branch.
        ivIcon.setImageResource(MarkerIconUtil.getStatusImgId(bean.getIcontype()));
        tvName.setText(ItStringUtil.safeToString(bean.getDevicename()));
        tvImei.setText(ItStringUtil.safeToString(bean.getImei()));
        // An invalid device shows the expired text and skips the status calculation.
        if (!bean.isValidate()) {
            // 已过期
            tvStatus.setText(context.getString(R.string.expired));
        } else {
            // Uses the servertime passed to the constructor. This class has no way to change it
            // afterwards, so a newer server time needs a new adapter.
            int status = DeviceUtil.getStatus(bean.getSystime(), bean.getHearttime(), servertime,
                    bean.getSpeed(), bean.getOverspeed());
            // The status text is built from the status value, the server time and the whole bean.
            tvStatus.setText(DeviceUtil.getStatusInfoTxt(status, servertime, bean, context));
        }
        return convertView;
    }
}
