/*
 * Lets the user choose a GPS drift-filter speed threshold from six rows and reports the chosen
 * value on confirm. The constructor builds the rows and their labels: the first row shows the
 * disable string, and each other row shows its speed with a KM/H suffix. setInterval then marks
 * the row whose value equals the given threshold. Tapping a row selects only that row. Confirm
 * reports getThreshold through the listener, and any other click just dismisses. The selection is
 * held only in the rows and is mapped to values by index through THRESHOLD_OPTIONS.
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
import com.lanvevan.tracker.utils.DipUtil;

/**
 * GPS漂移过滤阈值选择(速度 KM/H, 不大于阈值的点视为漂移), 0 为关闭
 */
public class DriftFilterThresholdDialog extends BaseCustomDialog implements View.OnClickListener {

    /**
     * 与选项一一对应的阈值(KM/H), 0为关闭
     */
    private static final int[] THRESHOLD_OPTIONS = {0, 2, 5, 10, 15, 20};

    /**
     * 默认阈值
     */
    private static final int DEFAULT_THRESHOLD = 2;

    private View dialogView;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private TextView tvTitle;
    /**
     * Set only in the constructor, before iniData copies it into tvTitle.
     */
    private String title;
    private RelativeLayout options[];
    private IntervalDialogListener mDialogListener;
    private int mWidth = 0;
    private Context context;

    public DriftFilterThresholdDialog(Context context, String title) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.title = title;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_drift_filter, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        tvTitle = (TextView) dialogView.findViewById(R.id.tv_driftfiltertitle);
        tvTitle.setText(title);

        // Sized from THRESHOLD_OPTIONS but filled by six explicit lookups, so adding a value also
        // needs a row id here and a label id below.
        options = new RelativeLayout[THRESHOLD_OPTIONS.length];
        options[0] = (RelativeLayout) dialogView.findViewById(R.id.rly_drift_close);
        options[1] = (RelativeLayout) dialogView.findViewById(R.id.rly_drift_2);
        options[2] = (RelativeLayout) dialogView.findViewById(R.id.rly_drift_5);
        options[3] = (RelativeLayout) dialogView.findViewById(R.id.rly_drift_10);
        options[4] = (RelativeLayout) dialogView.findViewById(R.id.rly_drift_15);
        options[5] = (RelativeLayout) dialogView.findViewById(R.id.rly_drift_20);

        // Label ids, in the same order as the rows and THRESHOLD_OPTIONS.
        int[] labelIds = {R.id.tv_drift_close, R.id.tv_drift_2, R.id.tv_drift_5, R.id.tv_drift_10,
                R.id.tv_drift_15, R.id.tv_drift_20};
        ((TextView) dialogView.findViewById(labelIds[0])).setText(context.getString(R.string.disable));
        // Starts at 1 because index 0 is the off option, which gets the disable string; for
        // example, index 3 reads 10KM/H.
        for (int i = 1; i < labelIds.length; i++) {
            ((TextView) dialogView.findViewById(labelIds[i])).setText(String.format("%sKM/H", THRESHOLD_OPTIONS[i]));
        }

        // Each row's handler compares view ids and selects only the tapped row.
        for (int i = 0; i < options.length; i++) {
            options[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < options.length; j++) {
                        options[j].setSelected(v.getId() == options[j].getId());
                    }
                }
            });
        }

        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);

        // No row is preselected here, so without a setInterval call getThreshold falls back to
        // DEFAULT_THRESHOLD.
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 展示dialog
     */
    public void showDialog() {
        // Nine tenths of the window width read at construction; the height wraps the content.
        ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(mWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, dialogParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_done) {
            // Only confirm reaches the listener; cancel and any other click just dismiss.
            if (mDialogListener != null) {
                mDialogListener.onClick(getThreshold());
            }
        }
        dismiss();
    }

    /**
     * 设置当前阈值,不在选项中时不选中任何项
     */
    public DriftFilterThresholdDialog setInterval(int threshold) {
        for (int i = 0; i < options.length; i++) {
            // Compares against each option value; for example, 5 selects the third row, while 7
            // selects none, so confirm would then report DEFAULT_THRESHOLD.
            options[i].setSelected(threshold == THRESHOLD_OPTIONS[i]);
        }
        return this;
    }

    private int getThreshold() {
        // The first selected row wins. With no row selected, DEFAULT_THRESHOLD (2) is returned
        // rather than the off value 0.
        for (int i = 0; i < options.length; i++) {
            if (options[i].isSelected())
                return THRESHOLD_OPTIONS[i];
        }
        return DEFAULT_THRESHOLD;
    }

    public void setmDialogLisTener(IntervalDialogListener listener) {
        this.mDialogListener = listener;
    }

    public interface IntervalDialogListener {
        /**
         * 点击确定按钮事件
         */
        public void onClick(int threshold);
    }
}
