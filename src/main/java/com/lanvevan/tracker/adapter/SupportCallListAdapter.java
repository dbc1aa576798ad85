/*
 * Fills a list with one row per support contact, showing an icon for how the contact is reached,
 * plus its name and contact text. Rows are inflated once and reused. Each getView call rebinds all
 * three views from the record at that position, so a recycled row never keeps the icon or text of
 * an earlier record. The record list is the caller's own and is read live on each count and
 * lookup.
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
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.SupportCallEntry;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

public class SupportCallListAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the caller makes to this list are what the adapter reports.
     */
    private List<SupportCallEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public SupportCallListAdapter(List<SupportCallEntry.RecordBean> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_supportcall_list, null);
        }

        ImageView typeIv = ViewHolderUtil.get(convertView, R.id.iv_supporttype);
        TextView titleTv = ViewHolderUtil.get(convertView, R.id.tv_supportname);
        TextView contentTv = ViewHolderUtil.get(convertView, R.id.tv_supportcontact);

        SupportCallEntry.RecordBean recordBean = mData.get(position);
        // SMS and PHONE each get their own icon; any other type value gets the generic other-info
        // icon.
        if (recordBean.getSupporttype() == Constants.SupportCallType.SMS) {
            typeIv.setImageResource(R.drawable.sms_fill);
        } else if (recordBean.getSupporttype() == Constants.SupportCallType.PHONE) {
            typeIv.setImageResource(R.drawable.phonecall_fill);
        } else {
            typeIv.setImageResource(R.drawable.otherinfo_fill);
        }

        // Name and contact are shown exactly as the record holds them.
        titleTv.setText(recordBean.getSupportname());
        contentTv.setText(recordBean.getSupportcontact());

        return convertView;
    }
}
