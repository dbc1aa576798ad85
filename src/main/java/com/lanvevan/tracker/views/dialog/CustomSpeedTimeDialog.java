/*
 * A dialog for choosing a time range for track playback. The today and yesterday rows report their
 * range and close. The start and end rows report the current custom range and stay open, so the
 * listener can open a picker and write back through setStartTime or setEndTime. Done checks that
 * end is after start before reporting the custom range. Every constructor calls iniData, which
 * inflates the view once, and showDialog attaches it at 90% of the window width.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.Calendar;

/**
 * 轨迹回放时间段选择
 * 今天 / 昨天 直接查询；自定义时先选开始时间、结束时间，再点确定查询。
 * 回调 onClick(type, startTime, endTime)：
 * type 1 今天，2 昨天，3 自定义，4 选择开始时间，5 选择结束时间，
 * 0 取消，-2 点击外部。
 */
public class CustomSpeedTimeDialog extends BaseCustomDialog implements View.OnClickListener {

    public static final int TYPE_TODAY = 1;
    public static final int TYPE_YESTERDAY = 2;
    public static final int TYPE_CUSTOM = 3;
    public static final int TYPE_CHOOSE_START = 4;
    public static final int TYPE_CHOOSE_END = 5;

    private View dialogView;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private TextView mBeginTimeTv;
    private TextView mEndTimeTv;
    private CustomDialogLisTener mDialogLisTener;
    /**
     * The window width in pixels, read once in iniData.
     */
    private int mWidth = 0;
    private Context context;

    /**
     * 自定义时间段
     */
    private long mStartTime;
    /**
     * Together with mStartTime, holds the custom range in milliseconds that the two time rows show
     * and that every callback reports.
     */
    private long mEndTime;

    public CustomSpeedTimeDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    public CustomSpeedTimeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        iniData();
    }

    protected CustomSpeedTimeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_speed_time, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        mBeginTimeTv = (TextView) dialogView.findViewById(R.id.tv_begintime);
        mEndTimeTv = (TextView) dialogView.findViewById(R.id.tv_endtime);

        dialogView.findViewById(R.id.rly_today).setOnClickListener(this);
        dialogView.findViewById(R.id.rly_yesterday).setOnClickListener(this);
        dialogView.findViewById(R.id.rly_begintime).setOnClickListener(this);
        dialogView.findViewById(R.id.rly_endtime).setOnClickListener(this);
        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);

        // 默认自定义时间段：今天0点到现在
        mStartTime = getDayStart(0);
        mEndTime = System.currentTimeMillis();
        showTimes();

        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 展示dialog
     */
    public void showDialog() {
        // For example, a 1080 px window gives a 972 px wide dialog.
        ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(mWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, dialogParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
    }

    public void setStartTime(long startTime) {
        // No ordering check is made here. An end not after start is only rejected when Done is
        // pressed.
        this.mStartTime = startTime;
        showTimes();
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
        showTimes();
    }

    private void showTimes() {
        mBeginTimeTv.setText(ItStringUtil.safeToString(DateUtil.getStringTimeByLong(mStartTime)));
        mEndTimeTv.setText(ItStringUtil.safeToString(DateUtil.getStringTimeByLong(mEndTime)));
    }

    /**
     * 当天0点，daysAgo天前
     */
    private long getDayStart(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        // Steps back whole days before zeroing the time, so month boundaries are handled. For
        // example, on the 1st with daysAgo=1 the result is 00:00:00.000 on the previous month's
        // last day, local time.
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_today:
                callBack(TYPE_TODAY, getDayStart(0), System.currentTimeMillis());
                dismiss();
                break;
            case R.id.rly_yesterday:
                // Runs from yesterday's midnight to today's midnight, so it covers exactly one
                // calendar day.
                callBack(TYPE_YESTERDAY, getDayStart(1), getDayStart(0));
                dismiss();
                break;
            case R.id.rly_begintime:
                // 由调用者打开时间选择，选好后调用setStartTime
                callBack(TYPE_CHOOSE_START, mStartTime, mEndTime);
                // The dialog is not dismissed, so it is still shown when the caller writes the
                // chosen time back.
                break;
            case R.id.rly_endtime:
                callBack(TYPE_CHOOSE_END, mStartTime, mEndTime);
                break;
            case R.id.tv_done:
                // Equal times are rejected too. The dialog stays open and no callback fires.
                if (mEndTime <= mStartTime) {
                    Toast.makeText(context, context.getString(R.string.endTimeError), Toast.LENGTH_SHORT).show();
                    return;
                }
                callBack(TYPE_CUSTOM, mStartTime, mEndTime);
                dismiss();
                break;
            case R.id.tv_undone:
                // Cancel still passes the current custom range, so the listener sees it along with
                // the cancel type.
                callBack(Constants.DialogOperationCancel, mStartTime, mEndTime);
                dismiss();
                break;
        }
    }

    private void callBack(int type, long startTime, long endTime) {
        // With no listener set, every event is dropped silently, but the dismisses in onClick
        // still happen.
        if (mDialogLisTener != null) {
            mDialogLisTener.onClick(type, startTime, endTime);
        }
    }

    @Override
    protected void onTouchOutside() {
        super.onTouchOutside();
        // Reports the outside touch with the current range after the base class handles it.
        // showDialog enables cancel-on-touch-outside.
        callBack(Constants.DialogOperationClickSpace, mStartTime, mEndTime);
    }

    public void setmDialogLisTener(CustomDialogLisTener listener) {
        this.mDialogLisTener = listener;
    }

    public interface CustomDialogLisTener {
        /**
         * @param type      1 今天 2 昨天 3 自定义 4 选择开始时间 5 选择结束时间 0 取消 -2 点击外部
         * @param startTime 开始时间(毫秒)
         * @param endTime   结束时间(毫秒)
         */
        void onClick(int type, long startTime, long endTime);
    }
}
