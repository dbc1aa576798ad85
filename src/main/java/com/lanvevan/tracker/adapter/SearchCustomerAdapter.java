/*
 * Shows customer search results, one name per row. The result list is a public field that callers
 * replace directly after each search, so getCount treats a null list as no results.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.SearchCustomerResultEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 用户搜索结果
 */
public class SearchCustomerAdapter extends BaseAdapter {
    /**
     * 搜索结果,调用方查询后直接替换
     */
    public List<SearchCustomerResultEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public SearchCustomerAdapter(Context context, List<SearchCustomerResultEntry.RecordBean> data) {
        this.context = context;
        this.mData = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be attached before any search has filled
        // mData. getItem and getView have no null check and are reached only when the count is
        // above zero.
        return mData == null ? 0 : mData.size();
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
            convertView = inflater.inflate(R.layout.layout_item_search_customer_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_name);

        SearchCustomerResultEntry.RecordBean bean = mData.get(position);
        // Each bind sets the name again, so a recycled row never keeps another customer's name.
        tvName.setText(ItStringUtil.safeToString(bean.getName()));
        return convertView;
    }
}
