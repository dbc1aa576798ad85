/*
 * Shows one row per point-of-interest record. Each row has an icon picked from the record's icon
 * value by MarkerIconUtil.getPoiIcon, the name, and the remark. Rows are recycled through
 * convertView and looked up with ViewHolderUtil, and the remark line is hidden when the record has
 * no remark text.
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
import com.lanvevan.tracker.model.PoiListEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 兴趣点列表
 */
public class PoiListAdapter extends BaseAdapter {
    private List<PoiListEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public PoiListAdapter(List<PoiListEntry.RecordBean> data, Context context) {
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
        // A recycled row is reused as it is, so every field below is set again on each call and
        // nothing from the previous record stays visible.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_poi_list, null);
        }

        ImageView ivIcon = ViewHolderUtil.get(convertView, R.id.iv_poiicon);
        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_poiname);
        TextView tvRemark = ViewHolderUtil.get(convertView, R.id.tv_remark);

        PoiListEntry.RecordBean bean = mData.get(position);
        ivIcon.setImageResource(MarkerIconUtil.getPoiIcon(bean.getIcon()));
        tvName.setText(ItStringUtil.safeToString(bean.getPoiname()));
        // The remark is converted once, so the same text decides both what is shown and whether
        // the remark view is visible.
        String remark = ItStringUtil.safeToString(bean.getRemark());
        tvRemark.setText(remark);
        // GONE removes the remark's space, so rows without a remark are shorter. Because rows are
        // recycled, VISIBLE must be set again when a later record has a remark.
        tvRemark.setVisibility(ItStringUtil.isEmpty(remark) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
