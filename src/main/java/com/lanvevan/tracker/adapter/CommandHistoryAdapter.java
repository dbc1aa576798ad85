/*
 * Lists previously sent device commands with their send time and the device's reply. The reply
 * column shows the response text only for records whose status is 5. Every other record gets a
 * localized no-response string, so each bind overwrites the column either way. Rows are recycled
 * where possible and refilled from the record at the given position.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.CommandHistoryEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 指令历史：指令、发送时间、设备回复（status 5 为已回复）
 */
public class CommandHistoryAdapter extends BaseAdapter {
    /**
     * The caller's list of sent-command records. The adapter reads it and never changes it.
     */
    private List<CommandHistoryEntry.RecordsBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public CommandHistoryAdapter(List<CommandHistoryEntry.RecordsBean> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_cmdhistory_list, null);
        }

        TextView tvCmd = ViewHolderUtil.get(convertView, R.id.tv_cmd);
        TextView tvTime = ViewHolderUtil.get(convertView, R.id.tv_sendtime);
        TextView tvResponse = ViewHolderUtil.get(convertView, R.id.tv_response);

        CommandHistoryEntry.RecordsBean bean = mData.get(position);
        tvCmd.setText(ItStringUtil.safeToString(bean.getCmd()));
        // Send time is a long converted to display text by DateUtil.
        tvTime.setText(ItStringUtil.safeToString(DateUtil.getStringTimeByLong(bean.getSendtime())));
        // Any status other than 5, for example 0 or 4, falls through to the no-response text even
        // if the record carries a response value.
        if (bean.getStatus() == 5) {
            tvResponse.setText(ItStringUtil.safeToString(bean.getResponse()));
        } else {
            tvResponse.setText(context.getString(R.string.noResponse));
        }
        return convertView;
    }
}
