/*
 * Two-option picker for the temperature unit: the Celsius and Fahrenheit rows behave as a radio
 * group through their selected state, and the done button hands the selected row to the listener
 * as a unit constant. Either button closes the dialog, and only done reports; cancel and outside
 * taps give no callback, because onTouchOutside keeps its empty base version.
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
 * 温度单位选择
 * 1:摄氏度, 2:华氏度
 */
public class TemperatureUnitDialog extends BaseCustomDialog implements View.OnClickListener {

    // 处理结果
    public interface TemperatureUnitDialogListener {
        void onClick(int unit);
    }

    private TemperatureUnitDialogListener mDialogLisTener;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private int mWidth = 0;
    private View dialogView;

    private RelativeLayout rlyOptions[];
    private RelativeLayout rlyCelsius;
    private RelativeLayout rlyFahrenheit;

    private Context context;

    public TemperatureUnitDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        // context has to be assigned before iniData, which needs it for the width and the
        // inflater.
        this.context = context;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_temperatureunit, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);

        rlyCelsius = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_celsius);
        rlyFahrenheit = (RelativeLayout) dialogView.findViewById(R.id.rly_dialog_fahrenheit);
        // Rows are matched by view id in the click logic below, so every row in this array needs a
        // distinct id.
        rlyOptions = new RelativeLayout[]{rlyCelsius, rlyFahrenheit};

        for (int i = 0; i < rlyOptions.length; i++) {
            rlyOptions[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row becomes selected and all others are cleared, keeping exactly
                    // one selected.
                    for (int j = 0; j < rlyOptions.length; j++) {
                        rlyOptions[j].setSelected(v.getId() == rlyOptions[j].getId());
                    }
                }
            });
        }

        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);

        getWindow().setGravity(Gravity.CENTER);
        // Celsius starts selected, so getUnit gives C if the user confirms without choosing.
        rlyCelsius.setSelected(true);
    }

    public void showDialog() {
        // Width is nine tenths of mWidth by integer division, e.g. 720 * 9 / 10 = 648 px.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(mWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.show();
    }

    @Override
    public void onClick(View v) {
        // Cancel never reaches the listener; it only dismisses.
        if (v.getId() == R.id.tv_done) {
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(getUnit());
            }
        }
        dismiss();
    }

    /**
     * 设置选中单位
     * 1:C, 2:F, 其他按C处理
     */
    public TemperatureUnitDialog setUnit(int unit) {
        // Setting both rows keeps exactly one selected, e.g. 0 or 3 selects Celsius.
        rlyFahrenheit.setSelected(unit == Constants.TemperatureUnit.F);
        rlyCelsius.setSelected(unit != Constants.TemperatureUnit.F);
        return this;
    }

    /**
     * 获取选中单位
     */
    private int getUnit() {
        // Only the Fahrenheit row is consulted, so every other state reports C.
        return rlyFahrenheit.isSelected() ? Constants.TemperatureUnit.F : Constants.TemperatureUnit.C;
    }

    /**
     * 设置对话框的监听
     */
    public void setmDialogLisTener(TemperatureUnitDialogListener lis) {
        this.mDialogLisTener = lis;
    }
}
