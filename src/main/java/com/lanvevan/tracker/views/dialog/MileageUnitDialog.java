/*
 * Two-option picker for the mileage unit: the km and mile rows act as a radio group through their
 * selected state, and the done button reports the selected row to the listener as a unit constant.
 * Either button dismisses the dialog; cancel and outside taps close it without any callback, as
 * onTouchOutside is not overridden here.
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
 * 里程单位选择
 * 1:公里(km), 2:英里(mile)
 */
public class MileageUnitDialog extends BaseCustomDialog implements View.OnClickListener {

    // 处理结果
    public interface MileageUnitDialogListener {
        void onClick(int unit);
    }

    private MileageUnitDialogListener mDialogLisTener;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private int mWidth = 0;
    private View dialogView;

    private RelativeLayout rlyOptions[];
    private RelativeLayout rlyKm;
    private RelativeLayout rlyMile;

    private Context context;

    public MileageUnitDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        // context must be set before iniData, which uses it for the width and the inflater.
        this.context = context;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_mileageunit, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);

        rlyKm = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_km);
        rlyMile = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_mile);
        // The shared click logic matches rows by view id, so each row in this array needs its own
        // id.
        rlyOptions = new RelativeLayout[]{rlyKm, rlyMile};

        for (int i = 0; i < rlyOptions.length; i++) {
            rlyOptions[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click selects the tapped row and clears every other one, so exactly one
                    // row stays selected.
                    for (int j = 0; j < rlyOptions.length; j++) {
                        rlyOptions[j].setSelected(v.getId() == rlyOptions[j].getId());
                    }
                }
            });
        }

        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);

        getWindow().setGravity(Gravity.CENTER);
        // km is preselected, so getUnit has an answer before any click or setUnit.
        rlyKm.setSelected(true);
    }

    public void showDialog() {
        // Same 90% width as the other dialogs; the view was inflated once in the constructor and
        // is attached here on each show.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(mWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.show();
    }

    @Override
    public void onClick(View v) {
        // Cancel skips the listener and falls through to dismiss.
        if (v.getId() == R.id.tv_done) {
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(getUnit());
            }
        }
        dismiss();
    }

    /**
     * 设置选中单位
     * 1:km, 2:mile, 其他按km处理
     */
    public MileageUnitDialog setUnit(int unit) {
        // Both rows are set every time, so exactly one ends up selected whatever the earlier
        // state, e.g. 0 or 3 selects km.
        rlyMile.setSelected(unit == Constants.MileageUnit.MILE);
        rlyKm.setSelected(unit != Constants.MileageUnit.MILE);
        return this;
    }

    /**
     * 获取选中单位
     */
    private int getUnit() {
        // Only the mile row is read: any state where it is not selected reports KM.
        return rlyMile.isSelected() ? Constants.MileageUnit.MILE : Constants.MileageUnit.KM;
    }

    /**
     * 设置对话框的监听
     */
    public void setmDialogLisTener(MileageUnitDialogListener lis) {
        this.mDialogLisTener = lis;
    }
}
