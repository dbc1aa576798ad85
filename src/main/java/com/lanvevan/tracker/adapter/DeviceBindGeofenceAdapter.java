/*
 * Lists the geofences for one device, each with two toggles for entry and exit alarms. A tap flips
 * the 0/1 flag on the record itself and updates the tapped view's selected state. The caller
 * therefore reads the chosen settings back from the same list it passed in. Listeners are set
 * again on every bind, so a recycled row acts on the record it currently shows.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.DeviceBindEfenceEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 设备绑定围栏:每个围栏可选进围栏报警/出围栏报警
 */
public class DeviceBindGeofenceAdapter extends BaseAdapter {
    /**
     * The caller's geofence records. Toggles write into these beans, so this list also carries the
     * result.
     */
    private List<DeviceBindEfenceEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public DeviceBindGeofenceAdapter(List<DeviceBindEfenceEntry.RecordBean> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_device_bind_geofence_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_name);
        View vIn = ViewHolderUtil.get(convertView, R.id.lly_in);
        View vOut = ViewHolderUtil.get(convertView, R.id.lly_out);

        final DeviceBindEfenceEntry.RecordBean bean = mData.get(position);
        tvName.setText(ItStringUtil.safeToString(bean.getGeofencename()));
        // Only a value of 1 shows as selected. Any other value shows as off.
        vIn.setSelected(bean.getGeofencein() == 1);
        vOut.setSelected(bean.getGeofenceout() == 1);
        // The listener captures this row's final bean, so it is replaced on each bind. Otherwise a
        // recycled row would flip the record from its earlier position.
        vIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip rule: 1 becomes 0 and any other value becomes 1, so 0 gives 1 and 2 also
                // gives 1. The selected state is then set on the tapped view alone, without
                // redrawing the list.
                bean.setGeofencein(bean.getGeofencein() == 1 ? 0 : 1);
                v.setSelected(bean.getGeofencein() == 1);
            }
        });
        vOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip rule as the entry toggle, applied to the exit flag.
                bean.setGeofenceout(bean.getGeofenceout() == 1 ? 0 : 1);
                v.setSelected(bean.getGeofenceout() == 1);
            }
        });
        return convertView;
    }
}
