/*
 * Fills a list with one row per location-share record, each showing the share's name, its
 * begin-to-end time range and a status label picked from an integer code. The adapter keeps the
 * caller's list itself, so counts and rows reflect whatever that list holds when the widget asks,
 * and row views are inflated once and then reused.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.SharelocationHistoryListEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

public class SharelocationListAdapter extends BaseAdapter {
    /**
     * Stored as given, not copied; a null list makes getCount throw.
     */
    private List<SharelocationHistoryListEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public SharelocationListAdapter(List<SharelocationHistoryListEntry.RecordBean> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_sharelocation_list, null);
        }

        TextView tvTitle = ViewHolderUtil.get(convertView, R.id.tv_title);
        TextView tvTime = ViewHolderUtil.get(convertView, R.id.tv_timerange);
        TextView tvStatus = ViewHolderUtil.get(convertView, R.id.tv_status);

        SharelocationHistoryListEntry.RecordBean recordBean = mData.get(position);
        tvTitle.setText(ItStringUtil.safeToString(recordBean.getSharename()));
        // Both ends go through the same formatter and are joined with " ~ ", giving "begin ~ end".
        tvTime.setText(DateUtil.getStringTimeByLong(recordBean.getBegintime()) + " ~ " + DateUtil.getStringTimeByLong(recordBean.getEndtime()));
        // Code 2 shows expired and 1 shows available; any other value, such as 0 or 3, falls
        // through to unavailable.
        int status = recordBean.getAvailable();
        if (2 == status) {
            tvStatus.setText(context.getString(R.string.expired));
        } else if (1 == status) {
            tvStatus.setText(context.getString(R.string.available));
        } else {
            tvStatus.setText(context.getString(R.string.unavailable));
        }

        return convertView;
    }
}
