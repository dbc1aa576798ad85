/*
 * Lists sub-customers, one row each, showing name, account and a customer-grade label. The label
 * comes from the record's customer-type code. The records list is held by reference, so the caller
 * changes it and then calls notifyDataSetChanged.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.SubCustomerListEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 下级客户列表
 */
public class SubCustomerListAdapter extends BaseAdapter {
    /**
     * Must be non-null, since getCount and getView index it directly.
     */
    private List<SubCustomerListEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public SubCustomerListAdapter(List<SubCustomerListEntry.RecordBean> data, Context context) {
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
        // Every row reports id 0, so callers should use the position to find the record.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_subcustomer_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_customername);
        TextView tvAccount = ViewHolderUtil.get(convertView, R.id.tv_account);
        TextView tvType = ViewHolderUtil.get(convertView, R.id.tv_customertype);

        SubCustomerListEntry.RecordBean recordBean = mData.get(position);
        // Name and account pass through ItStringUtil.safeToString before being shown, so the text
        // views never receive the raw objects.
        tvName.setText(ItStringUtil.safeToString(recordBean.getName()));
        tvAccount.setText(ItStringUtil.safeToString(recordBean.getAccount()));
        // 1:经销商 2:终端用户 3:虚拟用户
        if (recordBean.getCustomertype() == Constants.CustomerType.Dealer) {
            tvType.setText(context.getString(R.string.gradeDealer));
        } else if (recordBean.getCustomertype() == Constants.CustomerType.Virtual) {
            tvType.setText(context.getString(R.string.gradeVirtual));
        } else {
            tvType.setText(context.getString(R.string.gradeUser));
        }

        return convertView;
    }
}
