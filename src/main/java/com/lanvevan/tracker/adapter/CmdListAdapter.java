/*
 * Shows the commands available for a device, each with a label and a hint for commands that need a
 * password. The label falls back to the raw command when no display name is set. The hint's
 * visibility is set on every bind, so a recycled row never keeps it from an earlier command.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.CmdListEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 设备指令列表：指令名称，需要密码的指令显示提示
 */
public class CmdListAdapter extends BaseAdapter {
    /**
     * Command records held by reference from the caller. getCount and getView read the list
     * directly.
     */
    private List<CmdListEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public CmdListAdapter(List<CmdListEntry.RecordBean> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_cmd_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_cmd_name);
        TextView tvNeedPwd = ViewHolderUtil.get(convertView, R.id.tv_cmd_needpwd);

        CmdListEntry.RecordBean bean = mData.get(position);
        // 没有显示名称时显示指令本身
        String name = TextUtils.isEmpty(bean.getDisplay()) ? bean.getCmd() : bean.getDisplay();
        // The fallback test uses TextUtils.isEmpty, so a null display name and an empty one both
        // show the cmd value instead.
        tvName.setText(ItStringUtil.safeToString(name));
        // Only a needpasswd of exactly 1 shows the hint. Any other value, such as 0 or 2, hides it
        // with GONE, which also removes its space from the row.
        tvNeedPwd.setVisibility(bean.getNeedpasswd() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
