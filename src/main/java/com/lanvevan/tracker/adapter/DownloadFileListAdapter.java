/*
 * Renders a list of downloaded report files as rows: a check mark driven by the entry's selected
 * flag, a PDF or Excel icon, the file name, the creation time and a readable file size. The list
 * is held by reference, so getCount and getView always read its current contents, and callers that
 * change it must call notifyDataSetChanged for the rows to refresh. Recycled rows are reused
 * through convertView, so every view in a row is reset on each bind.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DownloadFileEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 已下载的报表文件列表
 */
public class DownloadFileListAdapter extends BaseAdapter {
    /**
     * Must be non-null, since getCount reads its size directly.
     */
    private List<DownloadFileEntry> mData;
    private Context context;
    private LayoutInflater inflater;

    public DownloadFileListAdapter(List<DownloadFileEntry> data, Context context) {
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
        // Every row reports id 0, so click listeners should identify rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_download_file_list, null);
        }

        ImageView ivCheck = ViewHolderUtil.get(convertView, R.id.iv_check);
        ImageView ivFormat = ViewHolderUtil.get(convertView, R.id.iv_fileformat);
        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_filename);
        TextView tvTime = ViewHolderUtil.get(convertView, R.id.tv_filetime);
        TextView tvSize = ViewHolderUtil.get(convertView, R.id.tv_filesize);

        DownloadFileEntry entry = mData.get(position);
        // Set to true or false on every bind, so a recycled row never keeps the previous file's
        // check state.
        ivCheck.setSelected(entry.getSelected());
        // 1:Excel 2:PDF
        ivFormat.setImageResource(entry.getFileFormat() == Constants.ReportFile_PDF ? R.drawable.icon_file_pdf : R.drawable.icon_file_excel);
        tvName.setText(ItStringUtil.safeToString(entry.getFileName()));
        tvTime.setText(DateUtil.getStringTimeByLong(entry.getCreatetime()));
        // The size in bytes is formatted for the context's locale, e.g. 1536 shows as about 1.5
        // kB, with units and rounding chosen by the platform.
        tvSize.setText(Formatter.formatFileSize(context, entry.getFileSize()));
        return convertView;
    }
}
