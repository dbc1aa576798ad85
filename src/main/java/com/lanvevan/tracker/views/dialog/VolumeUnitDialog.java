/*
 * Shows a centered dialog in which the user picks one of three volume units: litres, US gallons or
 * UK gallons. The chosen unit constant goes to a listener when the right button is pressed.
 * iniData inflates dialog_volumeunit and groups the three option rows into rlyOptions. It gives
 * each row a click handler that leaves only the clicked row selected, with litres selected at
 * start. The rows' selected state is the only record of the choice: setUnit writes it, and getUnit
 * reads it back when the right button is pressed. showDialog attaches the view at nine tenths of
 * the window width.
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

public class VolumeUnitDialog extends BaseCustomDialog implements View.OnClickListener {

    // 处理结果
    public interface VolumeUnitDialogListener {
        void onClick(int unit);
    }

    private VolumeUnitDialogListener mDialogLisTener;
    private LinearLayout mContentView;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private int mWidth = 0;
    private boolean noDismiss = false;
    private View dialogView;


    /**
     * The three option rows in a fixed order, filled in iniData, so the click handler can loop
     * over them.
     */
    private RelativeLayout rlyOptions[];
    private RelativeLayout rlyLitres;
    private RelativeLayout rlyUsGallons;
    private RelativeLayout rlyUkGallons;

    private boolean canChick = true;
    private Context context;

    public VolumeUnitDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    public VolumeUnitDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        iniData();

    }

    public VolumeUnitDialog(Context context, boolean nodissmiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        noDismiss = nodissmiss;
        iniData();
    }

    public void setNoDismiss(boolean noDismiss) {
        this.noDismiss = noDismiss;
    }

    public void setCanChick(boolean canChick) {
        this.canChick = canChick;
    }

    protected VolumeUnitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_volumeunit, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view);

        rlyLitres = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_litres);
        rlyUsGallons = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_gallonus);
        rlyUkGallons = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_gallonuk);
        rlyOptions = new RelativeLayout[3];

        rlyOptions[0] = rlyLitres;
        rlyOptions[1] = rlyUsGallons;
        rlyOptions[2] = rlyUkGallons;

        // Every row gets the same handler: it compares each row's id with the clicked view's id,
        // selects the match and clears the others. For example, clicking litres while US gallons
        // is selected leaves only litres selected.
        for (int i = 0; i < rlyOptions.length; i++) {
            rlyOptions[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < rlyOptions.length; j++) {
                        if (v.getId() == rlyOptions[j].getId()) {
                            v.setSelected(true);
                        } else {
                            rlyOptions[j].setSelected(false);
                        }
                    }
                }
            });
        }

        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);

        getWindow().setGravity(Gravity.CENTER);
        // Litres is the default until the user or setUnit picks another row, so getUnit returns
        // Constants.VolumeUnit.L if nothing else is chosen.
        rlyLitres.setSelected(true);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // Nine tenths of the window width, e.g. a 1080-pixel window gives 972 pixels; height wraps
        // the content.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(mWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.show();
        if (noDismiss) {
            this.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The right button reports getUnit to the listener. With canChick false it returns before
        // both the listener call and dismiss. The listener is called with no null check, so
        // setmDialogLisTener must be called before the right button can be pressed.
        if (v.getId() == R.id.tv_done) {
            if (!canChick) {
                return;
            }
            mDialogLisTener.onClick(getUnit());
        } else if (v.getId() == R.id.tv_undone) {
            // The left button always closes the dialog, even with noDismiss set, whereas the right
            // button stays open in that case.
            dismiss();
        }
        if (noDismiss) {
            return;
        }
        dismiss();
    }

    @Override
    protected void onTouchOutside() {
        // Only the base handling runs here; no listener is told about touches outside the dialog.
        super.onTouchOutside();
    }

    /**
     * 增加一个View到内容区
     *
     * @param view
     * @return
     */
    public VolumeUnitDialog addViewToContentView(View view) {
        mContentView.addView(view);
        return this;
    }

    /**
     * 设置选中单位
     * 1：Litres,2:US Gallons,3:UK Gallons
     *
     * @param unit
     */
    public VolumeUnitDialog setUnit(int unit) {
        // Each branch sets all three rows, so exactly one ends up selected. Any value other than
        // the three constants falls back to litres.
        if (Constants.VolumeUnit.L == unit) {
            rlyUsGallons.setSelected(false);
            rlyLitres.setSelected(true);
            rlyUkGallons.setSelected(false);
        } else if (Constants.VolumeUnit.US_GAL == unit) {
            rlyUsGallons.setSelected(true);
            rlyLitres.setSelected(false);
            rlyUkGallons.setSelected(false);
        } else if (Constants.VolumeUnit.UK_GAL == unit) {
            rlyUsGallons.setSelected(false);
            rlyLitres.setSelected(false);
            rlyUkGallons.setSelected(true);
        } else {
            rlyUsGallons.setSelected(false);
            rlyLitres.setSelected(true);
            rlyUkGallons.setSelected(false);
        }
        return this;
    }

    /**
     * 获取选中单位
     * 1：Litres,2:US Gallons,3:UK Gallons
     *
     * @return
     */
    private int getUnit() {
        // Checks US gallons, then UK gallons, and otherwise falls back to litres. So if no row is
        // selected, the result is still Constants.VolumeUnit.L.
        int unit = Constants.VolumeUnit.L;
        if (rlyUsGallons.isSelected()) {
            unit = Constants.VolumeUnit.US_GAL;
        } else if (rlyUkGallons.isSelected()) {
            unit = Constants.VolumeUnit.UK_GAL;
        }
        return unit;
    }

    /**
     * 增加一个字符串到内容区
     *
     * @param msg
     * @return
     */
    public VolumeUnitDialog addTextViewToContentView(String msg) {
        // The margin is set after addView because the LinearLayout creates the child's
        // LinearLayout.LayoutParams during addView; 10 dp is converted to pixels for the screen.
        TextView item = new TextView(context);
        item.setTextColor(context.getResources().getColor(R.color.text_black));
        item.setText(msg);
        mContentView.addView(item);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) item.getLayoutParams();
        llp.topMargin = DipUtil.dip2px(context, 10);
        return this;
    }

    /**
     * 设置右边按钮文字
     *
     * @param msg
     * @return
     */
    public VolumeUnitDialog setRightBtnText(String msg) {
        msg = ItStringUtil.safeToString(msg);
        mDoneTv.setText(msg);
        return this;
    }

    public TextView getmDoneTv() {
        return mDoneTv;
    }

    /**
     * 设置左边按钮文字
     *
     * @param msg
     * @return
     */
    public VolumeUnitDialog setLeftBtn(String msg) {
        msg = ItStringUtil.safeToString(msg);
        mUnDoneTv.setText(msg);
        return this;
    }

    public VolumeUnitDialog setLeftBtnGone() {
        // GONE also removes the button's space from the layout.
        mUnDoneTv.setVisibility(View.GONE);
        return this;
    }

    /**
     * 设置对话框的监听
     *
     * @param lis
     */
    public void setmDialogLisTener(VolumeUnitDialogListener lis) {
        // Replaces any earlier listener. It hears only the unit chosen with the right button,
        // never a cancel or an outside touch.
        this.mDialogLisTener = lis;
    }
}
