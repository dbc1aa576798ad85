/*
 * Lists alarm types with a check mark that reflects each type's status. Status 1 means selected.
 * The adapter only displays the state, so changing it means updating the CustomArmTypeEntry
 * objects in the list and refreshing the view.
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
import com.lanvevan.tracker.model.CustomArmTypeEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 报警类型列表(选中的类型会推送通知)
 */
public class TypesListAdapter extends BaseAdapter {
    /**
     * Only status 1 counts as selected; any other value shows the check mark unselected.
     */
    private static final int STATUS_SELECTED = 1;

    private List<CustomArmTypeEntry> mData;
    private Context context;
    private LayoutInflater inflater;

    public TypesListAdapter(List<CustomArmTypeEntry> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_alarm_type_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_name);
        ImageView ivCheck = ViewHolderUtil.get(convertView, R.id.iv_check);

        CustomArmTypeEntry entry = mData.get(position);
        tvName.setText(ItStringUtil.safeToString(entry.getName()));
        // setSelected drives the image's selected state, so the iv_check drawable decides how
        // checked and unchecked look. Setting it on every bind resets recycled rows.
        ivCheck.setSelected(entry.getStatus() == STATUS_SELECTED);
        return convertView;
    }
}
