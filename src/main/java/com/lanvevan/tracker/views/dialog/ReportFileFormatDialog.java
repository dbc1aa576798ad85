/*
 * Shows a centred dialog with two mutually exclusive report-format rows, Excel and PDF, and, when
 * done is tapped, passes the matching Constants report-file code to a listener. Every constructor
 * runs iniData, which inflates the layout, wires the single-selection handling and preselects
 * Excel. Callers can then apply setFileType and the text setters, register the listener and call
 * showDialog. The choice is held only in the two rows' selected state, and getFileType reads it
 * back on confirm. The noDismiss and canChick flags, shared by showDialog and onClick, decide
 * whether the dialog closes after a button tap and whether confirming works.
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
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

public class ReportFileFormatDialog extends BaseCustomDialog implements View.OnClickListener {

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

    private RelativeLayout rlyExcel;
    private RelativeLayout rlyPdf;

    /**
     * Both format rows, used only by the click handlers to keep a single selection; getFileType
     * reads the two row fields directly.
     */
    private RelativeLayout rlyOptions[];
    /**
     * 确认监听事件
     */
    private ReportFileTypeDialogListener mDialogLisTener;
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

    /**
     * Each constructor stores the context before iniData, which uses it for the screen width and
     * the inflation.
     */
    public ReportFileFormatDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    public ReportFileFormatDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        iniData();
    }

    public ReportFileFormatDialog(Context context, boolean noDismiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.noDismiss = noDismiss;
        iniData();
    }

    /**
     * Takes cancelable and the cancel listener from the superclass constructor instead of applying
     * mbasedialog_style.
     */
    protected ReportFileFormatDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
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
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_report_filetype, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view);
        rlyExcel = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_excel);
        rlyPdf = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_pdf);

        rlyOptions = new RelativeLayout[2];
        rlyOptions[0] = rlyExcel;
        rlyOptions[1] = rlyPdf;
        for (int i = 0; i < rlyOptions.length; i++) {
            rlyOptions[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects the tapped row and clears the other row, so exactly one format is
                    // selected after any tap.
                    for (int i = 0; i < rlyOptions.length; i++) {
                        if (v.getId() == rlyOptions[i].getId())
                            v.setSelected(true);
                        else
                            rlyOptions[i].setSelected(false);
                    }
                }
            });
        }

        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);
        // Excel is preselected, so confirming without touching the rows reports the Excel code.
        rlyExcel.setSelected(true);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 展示dialog
     */
    public void showDialog() {
        // The dialog is 90% of the screen width: for example, 1440 px gives 1296 px. The height
        // wraps the content.
        ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(mWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, dialogParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
        // When noDismiss is set, touch-outside cancelling is turned off after show, while the back
        // key can still cancel.
        if (noDismiss)
            setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Done reports the format unless canChick is false. Cancel dismisses the dialog even with
        // noDismiss set. After done, the dialog closes only when noDismiss is false.
        if (v.getId() == R.id.tv_done) {
            if (!canChick)
                return;
            // The listener has to be registered before done is tapped, because it is called here
            // without a null check.
            mDialogLisTener.onClick(getFileType());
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
    public ReportFileFormatDialog addViewToContentView(View view) {
        mContentView.addView(view);
        return this;
    }

    public ReportFileFormatDialog setFileType(int type) {

        // Only an exact match with the Excel constant selects Excel; every other value selects
        // PDF.
        if (Constants.ReportFile_EXCEL == type) {//excel -1 pdf -2
            rlyPdf.setSelected(false);
            rlyExcel.setSelected(true);
        } else {
            rlyPdf.setSelected(true);
            rlyExcel.setSelected(false);
        }
        return this;
    }

    private int getFileType() {
        // PDF is returned only when its row is selected, and Excel otherwise, including when
        // neither row is selected.
        if (rlyPdf.isSelected())
            return Constants.ReportFile_PDF;
        return Constants.ReportFile_EXCEL;

    }

    public ReportFileFormatDialog addTextViewToContentView(String text) {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.text_black));
        textView.setText(text);
        mContentView.addView(textView);
        // The params are read after addView, which gives the child LinearLayout params, and then a
        // 10 dp top margin is set.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = DipUtil.dip2px(context, 10);
        return this;
    }

    public ReportFileFormatDialog setRightBtnText(String text) {
        mDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    public TextView getmDoneTv() {
        return mDoneTv;
    }

    public ReportFileFormatDialog setLeftBtn(String text) {
        mUnDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    /**
     * GONE removes the cancel button so that it takes no space.
     */
    public ReportFileFormatDialog setLeftBtnGone() {
        mUnDoneTv.setVisibility(View.GONE);
        return this;
    }

    public void setmDialogLisTener(ReportFileTypeDialogListener listener) {
        this.mDialogLisTener = listener;
    }


    public interface ReportFileTypeDialogListener {
        /**
         * 点击确定按钮事件
         */
        public void onClick(int reportFileType);
    }

}
