/*
 * Shows a centred dialog with three mutually exclusive pressure-unit rows (psi, bar, kPa) and,
 * when done is tapped, passes the chosen unit's Constants.PressureUnit code to a listener. Every
 * constructor runs iniData, which inflates the layout, labels the rows, wires the single-selection
 * handling and preselects psi. Callers then chain setUnit and the text or content setters,
 * register the listener and call showDialog. The selection is held only in each row's selected
 * state, which getUnit reads back on confirm. The noDismiss and canChick flags, used by both
 * showDialog and onClick, decide whether the dialog stays open and whether confirming does
 * anything.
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

public class PressureUnitDialog extends BaseCustomDialog implements View.OnClickListener {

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

    private TextView tvPsi;
    private TextView tvBar;
    private TextView tvKpa;
    private RelativeLayout rlyPsi;
    private RelativeLayout rlyBar;
    private RelativeLayout rlyKpa;
    /**
     * 单位选项
     */
    private RelativeLayout rlyOptions[];
    /**
     * 确认监听事件
     */
    private PressureUnitDialogListener mDialogLisTener;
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
     * Context used for inflation, string lookup and building added text views. setContext replaces
     * it only for later calls such as addTextViewToContentView, not for views already inflated.
     */
    private Context context;

    /**
     * Each constructor stores the context before calling iniData, because iniData reads it for the
     * screen width, the inflation and the row labels.
     */
    public PressureUnitDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    public PressureUnitDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        iniData();
    }

    public PressureUnitDialog(Context context, boolean noDismiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.noDismiss = noDismiss;
        iniData();
    }

    /**
     * Takes cancelable and the cancel listener from the superclass constructor instead of applying
     * mbasedialog_style.
     */
    protected PressureUnitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        iniData();
    }

    public void setNoDismiss(boolean noDismiss) {
        this.noDismiss = noDismiss;
    }

    /**
     * When false, tapping done neither notifies the listener nor closes the dialog, while cancel
     * still closes it.
     */
    public void setCanChick(boolean canChick) {
        this.canChick = canChick;
    }

    void iniData() {
        // The width is captured once, at construction, and showDialog sizes the window from it
        // later.
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_pressureunit, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view);
        rlyPsi = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_psi);
        rlyBar = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_bar);
        rlyKpa = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_kpa);
        tvPsi = (TextView) dialogView.findViewById(R.id.tv_title_psi);
        tvBar = (TextView) dialogView.findViewById(R.id.tv_title_barbar);
        tvKpa = (TextView) dialogView.findViewById(R.id.tv_title_kpa);
        // Each label is built as "name(unit)" from two string resources.
        tvPsi.setText(String.format("%s(%s)", context.getString(R.string.psi), context.getString(R.string.psiUnit)));
        tvBar.setText(String.format("%s(%s)", context.getString(R.string.bar), context.getString(R.string.barUnit)));
        tvKpa.setText(String.format("%s(%s)", context.getString(R.string.KPa), context.getString(R.string.kpaUnit)));
        // The array order psi, bar, kPa is used only by the click handlers; getUnit reads the
        // three row fields directly.
        rlyOptions = new RelativeLayout[3];
        rlyOptions[0] = rlyPsi;
        rlyOptions[1] = rlyBar;
        rlyOptions[2] = rlyKpa;
        for (int i = 0; i < rlyOptions.length; i++) {
            rlyOptions[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row is marked selected and every other row is cleared, so exactly
                    // one row is selected after any tap. This inner i shadows the outer loop
                    // variable.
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
        // Preselecting psi means getUnit reflects a visible choice even if setUnit is never
        // called.
        rlyPsi.setSelected(true);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 展示dialog
     */
    public void showDialog() {
        // The dialog is 90% of the screen width, using integer maths: for example, 1080 px gives
        // 1080 * 9 / 10 = 972 px. The height wraps the content.
        ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(mWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, dialogParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
        // Touch-outside cancelling is turned off only after show when noDismiss is set.
        // setCancelable(true) still lets the back key close the dialog.
        if (noDismiss)
            setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Done reports the unit, unless canChick is false, in which case it returns at once.
        // Cancel dismisses the dialog even when noDismiss is true. After done, the dialog closes
        // only when noDismiss is false.
        if (v.getId() == R.id.tv_done) {
            if (!canChick)
                return;
            // The listener has to be registered through setmDialogLisTener before done is tapped,
            // because it is called here without a null check.
            mDialogLisTener.onClick(getUnit());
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
    public PressureUnitDialog addViewToContentView(View view) {
        mContentView.addView(view);
        return this;
    }

    public PressureUnitDialog setUnit(int UnitType) {

        // Any value other than PSI or BAR selects the kPa row.
        if (Constants.PressureUnit.PSI == UnitType) {
            rlyBar.setSelected(false);
            rlyPsi.setSelected(true);
            rlyKpa.setSelected(false);
        } else if (Constants.PressureUnit.BAR == UnitType) {
            rlyBar.setSelected(true);
            rlyPsi.setSelected(false);
            rlyKpa.setSelected(false);
        } else {
            rlyBar.setSelected(false);
            rlyPsi.setSelected(false);
            rlyKpa.setSelected(true);
        }
        return this;
    }

    private int getUnit() {
        // Rows are checked bar first, then kPa, and psi is the fallback, so if no row is selected
        // the result is PSI.
        if (rlyBar.isSelected())
            return Constants.PressureUnit.BAR;
        else if (rlyKpa.isSelected())
            return Constants.PressureUnit.KPA;
        return Constants.PressureUnit.PSI;

    }

    public PressureUnitDialog addTextViewToContentView(String text) {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.text_black));
        textView.setText(text);
        mContentView.addView(textView);
        // The layout params are read only after addView, which gives the child LinearLayout
        // params. The 10 dp top margin is converted to pixels for the current screen.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = DipUtil.dip2px(context, 10);
        return this;
    }

    public PressureUnitDialog setRightBtnText(String text) {
        mDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    public TextView getmDoneTv() {
        return mDoneTv;
    }

    public PressureUnitDialog setLeftBtn(String text) {
        mUnDoneTv.setText(ItStringUtil.safeToString(text));
        return this;
    }

    /**
     * GONE removes the cancel button from the layout, so it takes no space.
     */
    public PressureUnitDialog setLeftBtnGone() {
        mUnDoneTv.setVisibility(View.GONE);
        return this;
    }

    public void setmDialogLisTener(PressureUnitDialogListener listener) {
        this.mDialogLisTener = listener;
    }


    public interface PressureUnitDialogListener {
        /**
         * 点击确定按钮事件
         */
        public void onClick(int unit);
    }

}
