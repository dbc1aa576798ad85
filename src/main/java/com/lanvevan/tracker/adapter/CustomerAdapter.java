/*
 * Feeds an ExpandableListView with device groups and the devices inside each group. Groups arrive
 * as an ordered list, and the devices for a group are found in a map keyed by group id. Group
 * position i therefore resolves to mGroups.get(i).getGroupid() and then to that id's device list,
 * and a group with no map entry reports zero children. Expanding or collapsing a group writes the
 * state onto the group bean itself. Each device row derives its status from the device's times
 * compared against the server time of the current entry, and setmCustomDeviceEntry can replace
 * that entry between refreshes.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客户设备列表：按分组显示设备，分组下为该组的设备（图标、名称、状态）
 */
public class CustomerAdapter extends BaseExpandableListAdapter {
    /**
     * Supplies the server time used for every device row's status. It may be null or hold no
     * record, in which case the status is computed against 0.
     */
    private CustomerDeviceAdnGpsEntry mCustomDeviceEntry;
    /**
     * Group order on screen follows this list. Its beans also store the expanded flag.
     */
    private ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean> mGroups;
    /**
     * Maps a group id to that group's devices. A key that matches no getGroupid value in mGroups
     * is never shown, and a group id missing from the map shows as empty.
     */
    private HashMap<Integer, ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean>> mGroupDevices;
    private Context context;
    private LayoutInflater inflater;

    public CustomerAdapter(CustomerDeviceAdnGpsEntry entry,
                           ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean> groups,
                           HashMap<Integer, ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean>> groupDevices,
                           Context context) {
        this.mCustomDeviceEntry = entry;
        this.mGroups = groups;
        this.mGroupDevices = groupDevices;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps only the entry that supplies the server time. Rows pick up the new time when they are
     * next bound.
     */
    public void setmCustomDeviceEntry(CustomerDeviceAdnGpsEntry entry) {
        this.mCustomDeviceEntry = entry;
    }

    /**
     * 分组下的设备，没有数据的分组返回null
     */
    private ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> getDevices(int groupPosition) {
        // Position selects the group bean, and that bean's id keys the map. For example, position
        // 2 holding a group with id 17 returns mGroupDevices.get(17).
        return mGroupDevices.get(mGroups.get(groupPosition).getGroupid());
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<CustomerDeviceAdnGpsEntry.RecordBean.DataBean> devices = getDevices(groupPosition);
        // A null list from getDevices counts as zero children, which also makes the group header
        // count read 0.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No null check here. The list only asks for child positions below the count
        // getChildrenCount returned, so a group without devices is never reached.
        return getDevices(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds reports false, so an id follows the position
        // rather than the group or device.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // 记录分组的展开状态，刷新列表时据此恢复
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        mGroups.get(groupPosition).setOpen(true);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Clears the flag that onGroupExpanded set, so the bean reflects the last expand or
        // collapse of that group.
        mGroups.get(groupPosition).setOpen(false);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_customer_group, null);
        }
        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_group_name);
        ImageView ivArrow = ViewHolderUtil.get(convertView, R.id.iv_group_arrow);

        CustomerDeviceAdnGpsEntry.RecordBean.GroupsBean group = mGroups.get(groupPosition);
        // The header reads as the group name followed by its child count in brackets, for example
        // a name with three devices ends in (3). A group missing from the map ends in (0).
        tvName.setText(ItStringUtil.safeToString(group.getName()) + "(" + getChildrenCount(groupPosition) + ")");
        // The arrow's selected state tracks isExpanded and is set on each bind, so a recycled
        // header never shows the arrow of another group.
        ivArrow.setSelected(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_customer_device, null);
        }
        ImageView ivIcon = ViewHolderUtil.get(convertView, R.id.iv_device_icon);
        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_devicename);
        TextView tvStatus = ViewHolderUtil.get(convertView, R.id.tv_device_status);

        CustomerDeviceAdnGpsEntry.RecordBean.DataBean bean = getDevices(groupPosition).get(childPosition);
        tvName.setText(ItStringUtil.safeToString(bean.getDevicename()));

        // Defaults to 0 when there is no entry or no record, and the status calculation then
        // receives 0 as the server time.
        long serverTime = 0;
        if (mCustomDeviceEntry != null && mCustomDeviceEntry.getRecord() != null) {
            serverTime = mCustomDeviceEntry.getRecord().getServertime();
        }
        // An invalid device skips the status calculation entirely. It gets the no-validity icon
        // for its icon type and the expired text.
        if (!bean.isValidate()) {
            // 过期设备
            ivIcon.setImageResource(MarkerIconUtil.getStatusNoVaImgId(bean.getIcontype()));
            tvStatus.setText(context.getString(R.string.expired));
        } else {
            // Status is derived from the device's system time, heart time, speed and overspeed
            // value against the server time.
            int status = DeviceUtil.getStatus(bean.getSystime(), bean.getHearttime(), serverTime,
                    bean.getSpeed(), bean.getOverspeed());
            // The same status value, combined with icon type, ACC status and engine idle status,
            // selects the icon.
            ivIcon.setImageResource(MarkerIconUtil.getStatusImgId(status, bean.getIcontype(),
                    bean.getAccstatus(), bean.getEngineidlestatus()));
            // The status text is built from the status value, the server time and the whole device
            // bean, so it can include time-based details.
            tvStatus.setText(ItStringUtil.safeToString(DeviceUtil.getStatusInfoTxt(status, serverTime, bean, context)));
        }
        return convertView;
    }
}
