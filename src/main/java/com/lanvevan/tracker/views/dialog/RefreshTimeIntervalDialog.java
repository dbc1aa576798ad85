/*
 * Shows a centred dialog listing six refresh-interval rows (off, 10 s, 30 s, 1 min, 3 min, 5 min)
 * and, when done is tapped, passes the selected interval in seconds to a listener. iniData
 * inflates the layout, sets the title, fills the options array and the parallel intervalOptions
 * table, and wires the single-selection handling. setInterval maps a seconds value onto a row.
 * getInterval maps the selected row back to seconds, falling back to 10 when no row is selected.
 * showDialog and onClick share the noDismiss and canChick flags, which decide whether the dialog
 * stays open after a button tap and whether confirming works.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

public class RefreshTimeIntervalDialog extends BaseCustomDialog implements View.OnClickListener {

    /**
     * 主布局
     */
    private View dialogView;
    /**
     * 确认按钮
     */
    private TextView mDoneTv;
    /**
     * 取消按钮
     */
    private TextView mUnDoneTv;
    /**
     * 内容布局
     */
    private LinearLayout mContentView;
    /**
     * title
     */
    private TextView tvTitle;
    /**
     * title String
     */
    private String title;
    /**
     * 10s刷新
     */
    private RelativeLayout rly10s;
    /**
     * 5s刷新
     */
    private RelativeLayout rly5s;
    /**
     * 30s刷新
     */
    private RelativeLayout rly30s;
    /**
     * 1min刷新
     */
    private RelativeLayout rly1min;
    /**
     * 3min刷新
     */
    private RelativeLayout rly3min;
    /**
     * 5min刷新
     */
    private RelativeLayout rly5min;

    /**
     * 关闭刷新
     */
    private RelativeLayout rlyClose;

    /**
     * Rows in display order. Index i matches intervalOptions[i], so both arrays have to keep the
     * same length and order.
     */
    private RelativeLayout options[];

    /**
     * Seconds for each row, where 0 means refresh is off. setInterval and getInterval translate
     * through this table by index.
     */
    private int[] intervalOptions;

    /**
     * 确认监听事件
     */
    private IntervalDialogListener mDialogListener;
    /**
     * 屏幕宽度
     */
    private int mWidth = 0;

    /**
     * 点击按钮后是否不关闭该Dialog
     */
    private boolean noDismiss = false;

    /**
     * 是否可以点击确认
     */
    private boolean canChick = true;
    /**
     * Context used for inflation and for building added text views. setContext affects only views
     * created afterwards.
     */
    private Context context;

    public RefreshTimeIntervalDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        iniData();
    }

    /**
     * The title is assigned before iniData so the title view shows it. Every other constructor
     * leaves title null when iniData sets the text.
     */
    public RefreshTimeIntervalDialog(Context context, String title) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.title = title;
        iniData();
    }

    /**
     * Each constructor stores the context before iniData, which uses it for the screen width and
     * the inflation.
     */
    public RefreshTimeIntervalDialog(Context context, boolean noDismiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.noDismiss = noDismiss;
        iniData();
    }

    protected RefreshTimeIntervalDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        iniData();
    }

    public void setNoDismiss(boolean noDismiss) {
        this.noDismiss = noDismiss;
    }

    /**
     * When false, tapping done neither notifies the listener nor closes the dialog.
     */
    public void setCanChick(boolean canChick) {
        this.canChick = canChick;
    }

    void iniData() {
        // The width is captured once, at construction, and showDialog sizes the window from it.
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_time_interval, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        tvTitle = (TextView) dialogView.findViewById(R.id.tv_timeintervaltitle);
        tvTitle.setText(title);
        mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view);
        rlyClose = (RelativeLayout) dialogView.findViewById(R.id.rly_refresh_close);
        rly10s = (RelativeLayout) dialogView.findViewById(R.id.rly_refresh_10s);
        rly30s = (RelativeLayout) dialogView.findViewById(R.id.rly_refresh_30s);
        rly1min = (RelativeLayout) dialogView.findViewById(R.id.rly_refresh_1min);
        rly3min = (RelativeLayout) dialogView.findViewById(R.id.rly_refresh_3min);
        rly5min = (RelativeLayout) dialogView.findViewById(R.id.rly_refresh_5min);

        // Six entries, starting with the "close" row, so that index 0 pairs with the 0-second
        // entry.
        options = new RelativeLayout[6];
        options[0] = rlyClose;
        options[1] = rly10s;
        options[2] = rly30s;
        options[3] = rly1min;
        options[4] = rly3min;
        options[5] = rly5min;

        // 与options一一对应的刷新间隔(秒)，0为关闭
        intervalOptions = new int[]{0, 10, 30, 60, 180, 300};

        for (int i = 0; i < options.length; i++) {
            options[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects the tapped row and clears every other row, keeping at most one row
                    // selected. This inner i shadows the outer loop variable.
                    for (int i = 0; i < options.length; i++) {
                        if (v.getId() == options[i].getId())
                            v.setSelected(true);
                        else
                            options[i].setSelected(false);
                    }
                }
            });
        }

        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);

        // No row is preselected here. Until setInterval is called or a row is tapped, getInterval
        // returns its fallback of 10.
        getWindow().setGravity(Gravity.CENTER);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 展示dialog
     */
    public void showDialog() {
        // The dialog is 90% of the screen width, using integer maths: for example, 720 px gives
        // 720 * 9 / 10 = 648 px.
        ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(mWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, dialogParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
        // Touch-outside cancelling is turned off only after show when noDismiss is set. The back
        // key can still close the dialog.
        if (noDismiss)
            setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Done reports the interval unless canChick is false. Cancel dismisses the dialog
        // regardless of noDismiss. After done, the dialog closes only when noDismiss is false.
        if (v.getId() == R.id.tv_done) {
            if (!canChick)
                return;
            // A listener has to be registered through setmDialogLisTener before done is tapped,
            // because it is called here without a null check.
            mDialogListener.onClick(getInterval());
        } else if (v.getId() == R.id.tv_undone) {
            this.dismiss();
        }
        if (noDismiss)
            return;
        dismiss();
    }

    @Override
    protected void onTouchOutside() {
        super.onTouchOutside();
    }

    /**
     * 加View 用于加自定义的布局
     */
    public RefreshTimeIntervalDialog addViewToContentView(View view) {
        mContentView.addView(view);
        return this;
    }

    public RefreshTimeIntervalDialog setInterval(int interval) {
        // Every row is cleared first, so a previous selection never survives. For example,
        // setInterval(180) selects only index 4 (3 min), while setInterval(45) matches nothing and
        // leaves every row unselected.
        clearAll();
        for (int i = 0; i < intervalOptions.length; i++) {
            if (interval == intervalOptions[i]) {
                options[i].setSelected(true);
            }
        }
        return this;
    }

    private void clearAll() {
        for (int i = 0; i < options.length; i++) {
            options[i].setSelected(false);
        }
    }

    private int getInterval() {
        // Returns the seconds value of the first selected row. For example, if the 1 min row is
        // selected, the result is intervalOptions[3] = 60.
        for (int i = 0; i < options.length; i++) {
            if (options[i].isSelected())
                return intervalOptions[i];
        }
        // Reached when no row is selected, such as after setInterval with a value missing from the
        // table.
        return 10;
    }

    public RefreshTimeIntervalDialog addTextViewToContentView(String text) {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.text_black));
        textView.setText(text);
        mContentView.addView(textView);
        // The layout params are read only after addView has given the child LinearLayout params.
        // The 10 dp top margin is converted to pixels.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = DipUtil.dip2px(context, 10);
        return this;
    }

    public RefreshTimeIntervalDialog setRightBtnText(String text) {
        mDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    public TextView getmDoneTv() {
        return mDoneTv;
    }

    public RefreshTimeIntervalDialog setLeftBtn(String text) {
        mUnDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    /**
     * GONE removes the cancel button from the layout entirely.
     */
    public RefreshTimeIntervalDialog setLeftBtnGone() {
        mUnDoneTv.setVisibility(View.GONE);
        return this;
    }

    public void setmDialogLisTener(IntervalDialogListener listener) {
        this.mDialogListener = listener;
    }


    public interface IntervalDialogListener {
        /**
         * 点击确定按钮事件
         */
        public void onClick(int refreshCfgTime);
    }

}
