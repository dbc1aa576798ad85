/*
 * Lists card type names from a string array and highlights the selected one. The row at the
 * selected index gets the main colour and every other row gets black. The selection lives only
 * inside the adapter: setIndex stores it and triggers a redraw, and getView compares each position
 * against it.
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
 * 卡类型选择列表，选中项高亮
 */
public class CardTypeSelectAdapter extends BaseAdapter {
    private String[] mData;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first entry is highlighted before anything is chosen. An index outside
     * the array matches no position and highlights nothing.
     */
    private int index = 0;//选中的下标

    public CardTypeSelectAdapter(Context context, String[] data) {
        this.context = context;
        this.mData = data;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置选中项
     */
    public void setIndex(int index) {
        this.index = index;
        // Without this redraw, the previously highlighted row would keep its colour until it was
        // bound again.
        notifyDataSetChanged();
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
            convertView = inflater.inflate(R.layout.layout_item_cardtype_select, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_cardtype);
        tvName.setText(mData[position]);
        // Both branches set a colour because a recycled row may still carry the highlight from the
        // position it showed before.
        if (position == index) {
            tvName.setTextColor(context.getResources().getColor(R.color.main_color));
        } else {
            tvName.setTextColor(context.getResources().getColor(R.color.text_black));
        }

        return convertView;
    }
}
