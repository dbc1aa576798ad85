/*
 * Lists the devices bound to one geofence, each with entry-alarm and exit-alarm toggles. A tap
 * changes the geofencein or geofenceout flag of the record in the caller's list directly, so the
 * caller reads the outcome from that list. New click listeners are set on every bind, so they act
 * on the record shown in the row rather than one from an earlier position.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.EfenceBindDeviceEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 围栏绑定设备:每个设备可选进围栏报警/出围栏报警
 */
public class GeofenceBindDeviceAdapter extends BaseAdapter {
    /**
     * The caller's device records. Their alarm flags are edited in place by the toggles.
     */
    private List<EfenceBindDeviceEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public GeofenceBindDeviceAdapter(List<EfenceBindDeviceEntry.RecordBean> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_geofence_bind_device_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_name);
        View vIn = ViewHolderUtil.get(convertView, R.id.lly_in);
        View vOut = ViewHolderUtil.get(convertView, R.id.lly_out);

        final EfenceBindDeviceEntry.RecordBean bean = mData.get(position);
        // The row is labelled by device name, and the two flags hold that device's alarm settings
        // for this fence.
        tvName.setText(ItStringUtil.safeToString(bean.getDevicename()));
        // Only a value of 1 shows as selected.
        vIn.setSelected(bean.getGeofencein() == 1);
        vOut.setSelected(bean.getGeofenceout() == 1);
        vIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle rule: 1 becomes 0 and anything else becomes 1. The selected state is then
                // set straight on the tapped view.
                bean.setGeofencein(bean.getGeofencein() == 1 ? 0 : 1);
                v.setSelected(bean.getGeofencein() == 1);
            }
        });
        vOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit flag follows the same rule as the entry flag.
                bean.setGeofenceout(bean.getGeofenceout() == 1 ? 0 : 1);
                v.setSelected(bean.getGeofenceout() == 1);
            }
        });
        return convertView;
    }
}
