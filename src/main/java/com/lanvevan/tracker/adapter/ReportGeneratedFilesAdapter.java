/*
 * Lists generated report files with the name, report type name, data time range and device count.
 * Each row has two buttons that open the file as Excel (1) or PDF (2). Clicks go through showFile
 * to ReportGeneratedActivity.showFileDetail, which is reached only when the adapter's context is
 * that activity; with any other context a click does nothing. Type names come from
 * MarkerIconUtil.ReportType using a 1-based type value.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.ReportGeneratedFileListEntry;
import com.lanvevan.tracker.ui.customer.ReportGeneratedActivity;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 已生成报表文件列表,每行可选择以 Excel 或 PDF 查看
 */
public class ReportGeneratedFilesAdapter extends BaseAdapter {
    /**
     * 文件格式 1:Excel 2:PDF
     */
    private static final int FORMAT_EXCEL = 1;
    /**
     * Passed to showFileDetail as the format code, next to FORMAT_EXCEL (1).
     */
    private static final int FORMAT_PDF = 2;

    private List<ReportGeneratedFileListEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public ReportGeneratedFilesAdapter(List<ReportGeneratedFileListEntry.RecordBean> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_report_file_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_reportname);
        TextView tvType = ViewHolderUtil.get(convertView, R.id.tv_reporttype);
        TextView tvTime = ViewHolderUtil.get(convertView, R.id.tv_timerange);
        TextView tvDevices = ViewHolderUtil.get(convertView, R.id.tv_devicecount);
        TextView tvExcel = ViewHolderUtil.get(convertView, R.id.tv_excel);
        TextView tvPdf = ViewHolderUtil.get(convertView, R.id.tv_pdf);

        // Declared final because the click listeners below capture it. A recycled row gets new
        // listeners on every call, so a click always acts on the record currently bound to that
        // row.
        final ReportGeneratedFileListEntry.RecordBean bean = mData.get(position);
        tvName.setText(ItStringUtil.safeToString(bean.getReportname()));
        tvType.setText(getReportTypeName(bean.getReporttype()));
        // The start and end times are formatted separately by DateUtil and joined with " ~ ".
        tvTime.setText(DateUtil.getStringTimeByLong(bean.getDatastarttime()) + " ~ "
                + DateUtil.getStringTimeByLong(bean.getDataendtime()));
        // The device count fills the placeholder of the reportDeviceCount format string.
        tvDevices.setText(context.getString(R.string.reportDeviceCount, bean.getDevicecount()));
        tvExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFile(bean, FORMAT_EXCEL);
            }
        });
        tvPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFile(bean, FORMAT_PDF);
            }
        });
        return convertView;
    }

    private void showFile(ReportGeneratedFileListEntry.RecordBean bean, int format) {
        // When the context is not a ReportGeneratedActivity, the click is ignored.
        if (context instanceof ReportGeneratedActivity) {
            ((ReportGeneratedActivity) context).showFileDetail(bean, format);
        }
    }

    /**
     * 报表类型(1~17)的名称
     */
    private String getReportTypeName(int type) {
        // Type is 1-based: type 3 reads ReportType[2]. A type of 0, a negative type, or one larger
        // than the array length shows the generic report name, which also keeps the index inside
        // the array.
        if (type >= 1 && type <= MarkerIconUtil.ReportType.length) {
            return context.getString(MarkerIconUtil.ReportType[type - 1]);
        }
        return context.getString(R.string.report);
    }
}
