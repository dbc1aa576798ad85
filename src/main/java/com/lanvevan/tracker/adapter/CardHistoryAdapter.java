/*
 * Shows recharge-card usage records from a list the caller owns, one row each for card type,
 * operation, quantity and time. A row view is recycled when the list offers one and inflated
 * otherwise. Every text field is rewritten for the record at the requested position, so values
 * from an earlier item never remain. The context is kept because the card type and operation texts
 * are built from string resources.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.CardHistoryEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 充值卡使用记录列表
 */
public class CardHistoryAdapter extends BaseAdapter {
    /**
     * Held by reference. getCount reads its size directly, so the list must exist before the
     * adapter is attached.
     */
    private List<CardHistoryEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public CardHistoryAdapter(List<CardHistoryEntry.RecordBean> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_cardhistory_list, null);
        }

        TextView tvCardType = ViewHolderUtil.get(convertView, R.id.tv_cardtype);
        TextView tvOperation = ViewHolderUtil.get(convertView, R.id.tv_operation);
        TextView tvQuantity = ViewHolderUtil.get(convertView, R.id.tv_quantity);
        TextView tvTime = ViewHolderUtil.get(convertView, R.id.tv_operationtime);

        CardHistoryEntry.RecordBean recordBean = mData.get(position);
        // The card type label is built from the point type through resources.
        tvCardType.setText(ItStringUtil.getCardDescription(context, recordBean.getPointtype()));
        // The operation label depends on both the operation type and the point type, so the same
        // operation can read differently for each card kind.
        tvOperation.setText(ItStringUtil.getCardOperation(context, recordBean.getOperationtype(), recordBean.getPointtype()));
        // The point number goes through cardNumberToString rather than straight into setText. A
        // plain int passed to setText would be read as a string resource id.
        tvQuantity.setText(ItStringUtil.cardNumberToString(recordBean.getPointnumber()));
        // Creation time is a long that DateUtil converts into display text.
        tvTime.setText(DateUtil.getStringTimeByLong(recordBean.getCreatetime()));

        return convertView;
    }
}
