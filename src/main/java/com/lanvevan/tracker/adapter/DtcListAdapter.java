/*
 * Shows OBD diagnostic trouble codes, one row per code with its code text and description. The
 * adapter reads the caller's list by reference and refills both text views on every bind. A
 * recycled row therefore never shows a previous code.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.ObdDataEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * OBD故障码列表：故障码和描述
 */
public class DtcListAdapter extends BaseAdapter {
    /**
     * One entry per trouble code. The list must be non-null because getCount reads its size.
     */
    private List<ObdDataEntry.DtcdataBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public DtcListAdapter(List<ObdDataEntry.DtcdataBean> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_dtc_list, null);
        }

        TextView tvCode = ViewHolderUtil.get(convertView, R.id.tv_dtc_code);
        TextView tvDescrip = ViewHolderUtil.get(convertView, R.id.tv_dtc_descrip);

        // The record at this position supplies both texts. Nothing else in the row depends on it.
        ObdDataEntry.DtcdataBean bean = mData.get(position);
        tvCode.setText(ItStringUtil.safeToString(bean.getDtccode()));
        tvDescrip.setText(ItStringUtil.safeToString(bean.getDescrip()));
        return convertView;
    }
}
