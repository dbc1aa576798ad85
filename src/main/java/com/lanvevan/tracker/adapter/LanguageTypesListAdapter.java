/*
 * Lists the languages to choose from, showing each entry's display name and a check mark for
 * entries flagged as checked. The adapter only reflects the checked flag held on each
 * LanguageEntry. Changing the selection means updating those flags and then having the list
 * redraw.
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
import com.lanvevan.tracker.model.LanguageEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 语言选择列表
 */
public class LanguageTypesListAdapter extends BaseAdapter {
    /**
     * LanguageEntry objects held by reference. Their checked flags decide which check marks
     * appear.
     */
    private List<LanguageEntry> mData;
    private Context context;
    private LayoutInflater inflater;

    public LanguageTypesListAdapter(List<LanguageEntry> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_language_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_name);
        ImageView ivCheck = ViewHolderUtil.get(convertView, R.id.iv_check);

        LanguageEntry entry = mData.get(position);
        tvName.setText(ItStringUtil.safeToString(entry.getShowname()));
        // The check icon follows the entry's checked flag and is set on every bind, so a reused
        // row drops a mark left from another language.
        ivCheck.setSelected(entry.getChecked());
        return convertView;
    }
}
