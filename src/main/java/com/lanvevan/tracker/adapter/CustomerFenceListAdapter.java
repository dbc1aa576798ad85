/*
 * Lists a customer's geofences with each fence's name and shape. The shape text comes from
 * comparing the geofence type against the circle and polygon constants in Constants.DeviceConfig.
 * Any other type value clears the shape text. Rows are recycled when the list offers one and
 * inflated otherwise.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.CustomerGeofenceListEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 用户围栏列表
 */
public class CustomerFenceListAdapter extends BaseAdapter {
    /**
     * Geofence records from the caller, held by reference. getCount reads the list's size
     * directly.
     */
    private List<CustomerGeofenceListEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public CustomerFenceListAdapter(List<CustomerGeofenceListEntry.RecordBean> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_customer_fence_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_fencename);
        TextView tvType = ViewHolderUtil.get(convertView, R.id.tv_fencetype);

        CustomerGeofenceListEntry.RecordBean bean = mData.get(position);
        tvName.setText(ItStringUtil.safeToString(bean.getGeofencename()));
        // Exactly two type values map to localized shape names. EfenceTypeDbx is the one shown
        // with the polygon string.
        if (bean.getGeofencetype() == Constants.DeviceConfig.EfenceTypeCircle) {
            tvType.setText(context.getString(R.string.fenceTypeCircle));
        } else if (bean.getGeofencetype() == Constants.DeviceConfig.EfenceTypeDbx) {
            tvType.setText(context.getString(R.string.fenceTypePolygon));
        } else {
            // The shape text is cleared explicitly so that a recycled row does not keep the label
            // of the fence it showed before.
            tvType.setText("");
        }
        return convertView;
    }
}
