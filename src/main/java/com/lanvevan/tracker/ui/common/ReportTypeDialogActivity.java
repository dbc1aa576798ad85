/*
 * Shows a scroll-only wheel of report type names and hands the chosen type to a listener held in a
 * static field. The listener must be set through the static setter before this activity starts.
 * Pressing done passes the 1-based type and finishes. Cancel just finishes. onDestroy clears the
 * listener, so each launch needs it set again.
 */
package com.lanvevan.tracker.ui.common;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;

import java.lang.reflect.Field;

/**
 * 报表类型选择弹出Dialog类
 * 类型为 Constants.ReportType 1~17, 名称见 MarkerIconUtil.ReportType
 */
public class ReportTypeDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Wheel positions run from 0 to one less than the name count. The position is the index into
     * mTypeDatas.
     */
    private NumberPicker mTypePicker;
    private TextView okButton;
    private TextView cancelButton;

    /**
     * 各报表类型的名称, 下标+1 即报表类型
     */
    private String[] mTypeDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_type_dialog);

        // Both buttons share this activity's onClick, which tells them apart by view id.
        okButton = (TextView) this.findViewById(R.id.tv_done);
        cancelButton = (TextView) this.findViewById(R.id.tv_undone);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        mTypePicker = (NumberPicker) findViewById(R.id.type_picker);
        // This runs before the values are set, and only changes how the divider is drawn.
        setNumberPickerDividerColor(mTypePicker);
        // 只滚动选择, 不允许点击编辑
        mTypePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // The names must be loaded first, because the maximum value below comes from their count.
        iniTypeData();
        mTypePicker.setMinValue(0);
        // The range is set before setDisplayedValues. NumberPicker needs at least max-min+1
        // displayed values, and the range here matches the array length exactly.
        mTypePicker.setMaxValue(mTypeDatas.length - 1);
        mTypePicker.setDisplayedValues(mTypeDatas);
        // The wheel opens on the first name, which maps to report type 1.
        mTypePicker.setValue(0);

        // An optional "title" extra replaces the dialog heading; when it is absent or empty the
        // layout's text stays.
        String mtitle = getIntent().getStringExtra("title");
        if (!ItStringUtil.isEmpty(mtitle)) {
            ((TextView) findViewById(R.id.tv_time)).setText(mtitle);
        }
    }

    /**
     * 数据加载
     */
    private void iniTypeData() {
        // Each MarkerIconUtil.ReportType entry is a string resource id. The array keeps the same
        // order, so index i shows type i+1.
        mTypeDatas = new String[MarkerIconUtil.ReportType.length];
        for (int i = 0; i < mTypeDatas.length; i++) {
            mTypeDatas[i] = getString(MarkerIconUtil.ReportType[i]);
        }
    }

    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        /* 这是NumberPicker类中存在的一个成员变量 */
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        // The divider drawable is a private field of the platform NumberPicker, so it is found by
        // name through reflection and replaced with a plain color drawable.
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                // This lifts Java access checks so the private field can be written.
                pf.setAccessible(true);
                try {
                    // 设置分割线颜色
                    pf.set(numberPicker, new ColorDrawable(getResources().getColor(
                            R.color.text_black)));
                } catch (IllegalArgumentException e) {
                    // Failures are only logged; the picker keeps its default divider and the
                    // dialog still works.
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Only one field has this name, so the search stops after the first match.
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                if (mReportTypeChooseListener != null) {
                    // The 0-based wheel position becomes the 1-based report type: position 0 gives
                    // 1, and position 16 gives 17.
                    mReportTypeChooseListener.onChose(mTypePicker.getValue() + 1);
                }
                // The dialog closes after done whether or not a listener was set.
                finish();
                break;

            case R.id.tv_undone:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here drops the caller's listener when this dialog goes away. It also means a
        // later launch gets no callback unless the setter is called again.
        mReportTypeChooseListener = null;
    }

    /**
     * A static field, so it is shared by every instance and outlives any single dialog until
     * onDestroy clears it.
     */
    private static ReportTypeChooseListener mReportTypeChooseListener;

    public static void setmDateChooseListener(ReportTypeChooseListener reportTypeChooseListener) {
        mReportTypeChooseListener = reportTypeChooseListener;
    }

    /**
     * 选择报表类型完毕调用接口
     */
    public interface ReportTypeChooseListener {
        void onChose(int reportType);
    }
}
