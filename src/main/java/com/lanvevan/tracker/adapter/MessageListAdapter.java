/*
 * Lists messages with their content, creation time and an unread dot. The dot's visibility is set
 * on every bind from the read status, so a recycled row never carries another message's state.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.MessageListEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 消息列表,未读消息前显示红点
 */
public class MessageListAdapter extends BaseAdapter {
    /**
     * Message records from the caller, read by position.
     */
    private List<MessageListEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public MessageListAdapter(List<MessageListEntry.RecordBean> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_message_list, null);
        }

        View vUnread = ViewHolderUtil.get(convertView, R.id.v_unread);
        TextView tvContent = ViewHolderUtil.get(convertView, R.id.tv_content);
        TextView tvTime = ViewHolderUtil.get(convertView, R.id.tv_time);

        // INVISIBLE rather than GONE keeps the dot's space, so content lines up between read and
        // unread rows. Any read status other than 0 hides the dot.
        MessageListEntry.RecordBean bean = mData.get(position);
        // 0:未读 1:已读
        vUnread.setVisibility(bean.getReadstatus() == 0 ? View.VISIBLE : View.INVISIBLE);
        tvContent.setText(ItStringUtil.safeToString(bean.getContent()));
        // Creation time is a long converted to display text by DateUtil.
        tvTime.setText(DateUtil.getStringTimeByLong(bean.getCreatetime()));
        return convertView;
    }
}
