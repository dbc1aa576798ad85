/*
 * Lists sub-customers by name. For a customer that has children, an arrow is shown that leads one
 * level down the tree. The arrow's tag holds the row position and its click goes to the listener
 * given to the constructor, so that listener can map the click back to a record in the list it
 * shares with this adapter.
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
import com.lanvevan.tracker.model.SubCustomerEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 下级用户树,有下级的用户显示进入下一级的箭头(tag 为行位置)
 */
public class SubCustomerAdapter extends BaseAdapter {
    private List<SubCustomerEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;
    /**
     * 点击箭头进入下一级
     */
    private View.OnClickListener mNextListener;

    public SubCustomerAdapter(List<SubCustomerEntry.RecordBean> data, Context context, View.OnClickListener nextListener) {
        this.mData = data;
        this.context = context;
        this.mNextListener = nextListener;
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
            convertView = inflater.inflate(R.layout.layout_item_subcustomer_tree, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_name);
        ImageView ivNext = ViewHolderUtil.get(convertView, R.id.iv_next);

        SubCustomerEntry.RecordBean bean = mData.get(position);
        tvName.setText(ItStringUtil.safeToString(bean.getName()));
        // Both branches set visibility and the listener explicitly because a recycled row may come
        // from a different customer. Clearing the listener stops a hidden arrow from carrying the
        // previous customer's handler.
        if (bean.getHaschild()) {
            ivNext.setVisibility(View.VISIBLE);
            // The tag is the boxed row position; row 4 sets tag 4, which is the index into mData.
            ivNext.setTag(position);
            ivNext.setOnClickListener(mNextListener);
        } else {
            ivNext.setVisibility(View.GONE);
            ivNext.setOnClickListener(null);
        }
        return convertView;
    }
}
