/*
 * Lets the user choose between a scheduled and a single report task and reports the choice on
 * confirm. A tap on either row selects just that row. Schedule is preselected, and setUnit can
 * move the selection. Confirm passes getRunType to the listener if one is set, and every click
 * dismisses. getRunType reads only the single row, so any state in which that row is unselected
 * reports Schedule.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;

/**
 * 报表任务类型选择
 * 1:定时任务, 2:单次任务
 */
public class ReportTaskRunTypeDialog extends BaseCustomDialog implements View.OnClickListener {

    // 处理结果
    public interface ReportTaskTypeDialogListener {
        void onClick(int runType);
    }

    /**
     * Optional; confirm skips the callback while it is null.
     */
    private ReportTaskTypeDialogListener mDialogLisTener;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private int mWidth = 0;
    private View dialogView;

    /**
     * Holds the same two views as rlySchedule and rlySingle and is used only by the tap handlers'
     * loop.
     */
    private RelativeLayout rlyOptions[];
    private RelativeLayout rlySchedule;
    private RelativeLayout rlySingle;

    private Context context;

    public ReportTaskRunTypeDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_report_runtype, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);

        rlySchedule = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_schedule);
        rlySingle = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_single);
        rlyOptions = new RelativeLayout[]{rlySchedule, rlySingle};

        // Each handler selects only the row whose id matches the tapped view.
        for (int i = 0; i < rlyOptions.length; i++) {
            rlyOptions[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < rlyOptions.length; j++) {
                        rlyOptions[j].setSelected(v.getId() == rlyOptions[j].getId());
                    }
                }
            });
        }

        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);

        getWindow().setGravity(Gravity.CENTER);
        // Default selection, so a confirm without setUnit reports Schedule.
        rlySchedule.setSelected(true);
    }

    public void showDialog() {
        // Nine tenths of the window width read at construction; the height wraps the content.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(mWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_done) {
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(getRunType());
            }
        }
        // Runs for both confirm and cancel.
        dismiss();
    }

    /**
     * 设置选中的任务类型
     * 1:定时任务, 2:单次任务, 其他(未选)默认定时任务
     */
    public ReportTaskRunTypeDialog setUnit(int runType) {
        // Any value other than Single, such as 0 or an unknown number, leaves only the schedule
        // row selected.
        rlySingle.setSelected(runType == Constants.ReportTaskRunType.Single);
        rlySchedule.setSelected(runType != Constants.ReportTaskRunType.Single);
        return this;
    }

    /**
     * 获取选中的任务类型
     */
    private int getRunType() {
        // The schedule row's state is not read; only the single row decides the result.
        return rlySingle.isSelected() ? Constants.ReportTaskRunType.Single : Constants.ReportTaskRunType.Schedule;
    }

    /**
     * 设置对话框的监听
     */
    public void setmDialogLisTener(ReportTaskTypeDialogListener lis) {
        this.mDialogLisTener = lis;
    }
}
