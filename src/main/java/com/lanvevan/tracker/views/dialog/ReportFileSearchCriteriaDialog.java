/*
 * Holds three search criteria, a report type and begin and end times passed to DateUtil, and shows
 * them in text rows. Every tap, whether on a row, a button or outside, goes through
 * notifyListener, which sends the which code together with the current criteria. Each setter
 * stores its value and redraws the rows through showCriteria, so the caller can write back a
 * picked value while the dialog is open. Only done and cancel dismiss it, and done is refused when
 * both times are set and the end is not after the begin.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;

/**
 * 报表文件搜索条件:报表类型、开始时间、结束时间
 * 回调 which: 101 选择报表类型, 102 选择开始时间, 103 选择结束时间(对话框保持打开, 由调用方回填),
 * 104 确认搜索, 105 取消, 106 点击外部
 */
public class ReportFileSearchCriteriaDialog extends BaseCustomDialog implements View.OnClickListener {

    public static final int WHICH_REPORT_TYPE = 101;
    public static final int WHICH_BEGIN_TIME = 102;
    public static final int WHICH_END_TIME = 103;
    public static final int WHICH_SEARCH = 104;
    public static final int WHICH_CANCEL = 105;
    public static final int WHICH_OUTSIDE = 106;

    /**
     * 全部报表类型
     */
    private static final int REPORT_TYPE_ALL = -1;

    private int mWidth = 0;
    private View dialogView;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private TextView tvReportType;
    private TextView tvBeginTime;
    private TextView tvEndTime;
    private CustomDialogListener mDialogLisTener;
    private Context context;

    /**
     * 0 means unset: showCriteria leaves the row blank and the done check ignores it.
     */
    private long beginTime = 0;
    private long endTime = 0;
    /**
     * Starts as all types; any value outside 1..ReportType.length also shows the all label.
     */
    private int reportType = REPORT_TYPE_ALL;

    public ReportFileSearchCriteriaDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        // context must be set before iniData, since showCriteria there reads it for strings.
        this.context = context;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_report_search_criteria, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        tvReportType = (TextView) dialogView.findViewById(R.id.tv_reporttype);
        tvBeginTime = (TextView) dialogView.findViewById(R.id.tv_begintime);
        tvEndTime = (TextView) dialogView.findViewById(R.id.tv_endtime);

        dialogView.findViewById(R.id.rly_reporttype).setOnClickListener(this);
        dialogView.findViewById(R.id.rly_begintime).setOnClickListener(this);
        dialogView.findViewById(R.id.rly_endtime).setOnClickListener(this);
        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);

        // At construction this shows the all-types label and two blank times before any setter
        // runs.
        showCriteria();
    }

    public void showDialog() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 9 / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_reporttype:
                // The three row cases only notify; the dialog stays open.
                notifyListener(WHICH_REPORT_TYPE);
                break;
            case R.id.rly_begintime:
                notifyListener(WHICH_BEGIN_TIME);
                break;
            case R.id.rly_endtime:
                notifyListener(WHICH_END_TIME);
                break;
            case R.id.tv_done:
                // Example: begin 1000 with end 1000 is refused, as the end must be strictly later;
                // begin 0 with any end passes, since an unset time is not checked.
                if (beginTime > 0 && endTime > 0 && endTime <= beginTime) {
                    Toast.makeText(context, context.getString(R.string.endTimeError), Toast.LENGTH_SHORT).show();
                    // Returning here keeps the dialog open and sends no callback.
                    return;
                }
                // The listener hears of the search before the dialog is dismissed.
                notifyListener(WHICH_SEARCH);
                dismiss();
                break;
            case R.id.tv_undone:
                notifyListener(WHICH_CANCEL);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 点击外面
     */
    @Override
    protected void onTouchOutside() {
        super.onTouchOutside();
        // Outside taps also carry the current criteria; closing is left to
        // setCanceledOnTouchOutside(true) from showDialog.
        notifyListener(WHICH_OUTSIDE);
    }

    private void notifyListener(int which) {
        if (mDialogLisTener != null) {
            // Every which code comes with the full current criteria, so the caller need not track
            // them itself.
            mDialogLisTener.onClick(which, beginTime, endTime, reportType);
        }
    }

    public ReportFileSearchCriteriaDialog setStartTime(long time) {
        beginTime = time;
        // The new time shows on screen at once, and the setter returns this for chaining, e.g.
        // setStartTime(a).setEndTime(b).
        showCriteria();
        return this;
    }

    public ReportFileSearchCriteriaDialog setEndTime(long time) {
        endTime = time;
        showCriteria();
        return this;
    }

    /**
     * 报表类型 1~17, -1 为全部
     */
    public ReportFileSearchCriteriaDialog setReportType(int type) {
        reportType = type;
        showCriteria();
        return this;
    }

    private void showCriteria() {
        // Type n maps to ReportType[n - 1], so type 1 shows the first entry, while 0, -1 or a
        // value past the array length shows the all label.
        if (reportType >= 1 && reportType <= MarkerIconUtil.ReportType.length) {
            tvReportType.setText(context.getString(MarkerIconUtil.ReportType[reportType - 1]));
        } else {
            tvReportType.setText(context.getString(R.string.all));
        }
        // A time of 0 or below shows as empty text.
        tvBeginTime.setText(beginTime > 0 ? DateUtil.getStringTimeByLong(beginTime) : "");
        tvEndTime.setText(endTime > 0 ? DateUtil.getStringTimeByLong(endTime) : "");
    }

    public void setmDialogLisTener(CustomDialogListener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }

    public interface CustomDialogListener {
        void onClick(int which, long beginTime, long endTime, int reportType);
    }
}
