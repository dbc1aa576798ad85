/*
 * Supplies the rows for choosing a playback speed. Each row shows one entry of the string array.
 * The row at the stored index is drawn in the main color and every other row uses black text.
 * setIndex only stores the new index and does not redraw the list, so the caller must refresh the
 * list before the new highlight appears.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.utils.ViewHolderUtil;

/**
 * 轨迹回放速度选择，当前选中的速度高亮显示
 */
public class PlayBackSpeedSelectAdapter extends BaseAdapter {
    private String[] mData;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first speed is highlighted until setIndex is called.
     */
    private int index = 0;   // 当前选中项

    public PlayBackSpeedSelectAdapter(Context context, String[] data) {
        this.mData = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_playback_speed, null);
        }

        TextView tvSpeed = ViewHolderUtil.get(convertView, R.id.tv_speed);
        tvSpeed.setText(mData[position]);
        // Only the row whose position equals index gets main_color. If index is outside
        // 0..length-1, no row is highlighted.
        tvSpeed.setTextColor(context.getResources().getColor(position == index ? R.color.main_color : R.color.text_black));
        return convertView;
    }
}
