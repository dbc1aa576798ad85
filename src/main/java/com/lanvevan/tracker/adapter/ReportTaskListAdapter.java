/*
 * Lists report tasks with the task name, the report type name, and a line describing how the task
 * runs. Type names use the same 1-based lookup into MarkerIconUtil.ReportType, falling back to the
 * generic name. getRunTypeText builds the run line from the run type: a time range for a single
 * run, or the repeat flags for a scheduled task.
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
import com.lanvevan.tracker.model.ReportTaskListEntry;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;

import java.util.List;

/**
 * 报表任务列表
 */
public class ReportTaskListAdapter extends BaseAdapter {
    private List<ReportTaskListEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;

    public ReportTaskListAdapter(List<ReportTaskListEntry.RecordBean> data, Context context) {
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
            convertView = inflater.inflate(R.layout.layout_item_report_task_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_taskname);
        TextView tvType = ViewHolderUtil.get(convertView, R.id.tv_reporttype);
        TextView tvRunType = ViewHolderUtil.get(convertView, R.id.tv_runtype);

        ReportTaskListEntry.RecordBean bean = mData.get(position);
        tvName.setText(ItStringUtil.safeToString(bean.getTaskname()));
        int type = bean.getReporttype();
        // Type 1 reads ReportType[0]. Values outside 1..length fall back to the generic report
        // name instead of indexing past the array.
        if (type >= 1 && type <= MarkerIconUtil.ReportType.length) {
            tvType.setText(context.getString(MarkerIconUtil.ReportType[type - 1]));
        } else {
            tvType.setText(context.getString(R.string.report));
        }
        tvRunType.setText(getRunTypeText(bean));
        return convertView;
    }

    /**
     * 定时任务:每天/每周; 单次任务:开始~结束时间
     */
    private String getRunTypeText(ReportTaskListEntry.RecordBean bean) {
        // A single task shows its label followed by start ~ end, each time formatted by DateUtil.
        if (bean.getRuntype() == Constants.ReportTaskRunType.Single) {
            return context.getString(R.string.singTask) + "  "
                    + DateUtil.getStringTimeByLong(bean.getStarttime()) + " ~ "
                    + DateUtil.getStringTimeByLong(bean.getEndtime());
        } else if (bean.getRuntype() == Constants.ReportTaskRunType.Schedule) {
            // A scheduled task always starts with the schedule label. The daily and weekly labels
            // are appended only when their flag equals 1: both flags set gives schedule, daily,
            // weekly separated by two spaces, and neither gives the label alone.
            StringBuilder builder = new StringBuilder(context.getString(R.string.schedule));
            if (bean.getIsrunbyday() == 1) {
                builder.append("  ").append(context.getString(R.string.daily));
            }
            if (bean.getIsrunbyweek() == 1) {
                builder.append("  ").append(context.getString(R.string.weekly));
            }
            return builder.toString();
        }
        // Any other run type leaves the run line empty.
        return "";
    }
}
