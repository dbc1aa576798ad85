/*
 * Shows wheel pickers for a day within the last 450 days plus an hour and minute, or for an hour
 * and minute alone when the "isHM" extra is true. onCreate builds the day labels, positions the
 * three NumberPickers from the intent extras and attaches value listeners that copy each wheel's
 * position into mDay, mHour and mMinute. On the done button, onClick reads those fields and
 * reports either the long returned by DateUtil.getLongByStringTime through the static
 * DateChooseListener, or an "H:M" string through DateChooseListener1, then finishes. onDestroy
 * clears both static listeners, so a caller must set them before each launch.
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
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * 日历弹出Dialog类
 */
public class DateDialogActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DateDialogActivity";

    private NumberPicker mDateDayPicker;
    private TextView okButtonLH;
    private TextView cancelButtonLH;

    /**
     * Number of selectable days and the length of mDayDatas; index MaxDay - 1 is today.
     */
    private final int MaxDay = 450;
    /**
     * mDay is an index into mDayDatas, not a day of month; mHour and mMinute hold the hour (0–23)
     * and minute (0–59) wheel values.
     */
    private int mDay;private int mHour;

    private Calendar mDate;


    /**
     * Day labels of the form year-month-day with no zero padding, oldest first, so index 0 is 449
     * days before today.
     */
    private String[] mDayDatas;
    //时分
    private int mMinute;
    /**
     * When true the day wheel is hidden and only the hour and minute are reported, as a string.
     */
    private boolean isHM = false;

    private NumberPicker mHourDayPicker;
    private NumberPicker mMinuteDayPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_picker_dialog);

        isHM = getIntent().getBooleanExtra("isHM", false);

        okButtonLH = (TextView) this.findViewById(R.id.tv_done);
        cancelButtonLH = (TextView) this.findViewById(R.id.tv_undone);

        okButtonLH.setOnClickListener(this);
        cancelButtonLH.setOnClickListener(this);

        mDateDayPicker = (NumberPicker) findViewById(R.id.day_picker);
        // Each picker's divider is recoloured before its values are set; see
        // setNumberPickerDividerColor.
        setNumberPickerDividerColor(mDateDayPicker);

        mHourDayPicker = (NumberPicker) findViewById(R.id.hour_picker);
        setNumberPickerDividerColor(mHourDayPicker);

        mMinuteDayPicker = (NumberPicker) findViewById(R.id.minute_picker);
        setNumberPickerDividerColor(mMinuteDayPicker);

        if (isHM) {
            mDateDayPicker.setVisibility(View.GONE);
        }

		/*
         * 设置各个 圆形滚动选择器NumberPicker 和系统类之间的不允许点击等焦点转移动事件，以免用户点掉。只滚动选择。
		 */
        mDateDayPicker
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mHourDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMinuteDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


        // Must run before the day picker is configured below, which takes its range and labels
        // from mDayDatas.
        iniDayData();

        // Only the hour and minute of this extra are used; the day wheel's position comes from
        // "initialday".
        Calendar tempCalendar = (Calendar) getIntent().getSerializableExtra("initialtime");
        if (tempCalendar != null) {
            mDate = tempCalendar;
        } else {
            mDate = Calendar.getInstance();
        }

        // "initialday" counts days back from today; any value outside 0 to 449 falls back to 0,
        // meaning today.
        int tempday = getIntent().getIntExtra("initialday", 0);
        if (tempday < 0 || tempday > 449) {
            tempday = 0;
        }
        tempday = tempday + 1;
        // Maps days-back to an array index: 0 gives 450 - 1 = 449 (today) and 449 gives 450 - 450
        // = 0 (the oldest label).
        mDay = MaxDay - tempday;

        mHour = mDate.get(Calendar.HOUR_OF_DAY);
        mMinute = mDate.get(Calendar.MINUTE);

        mDateDayPicker.setMaxValue(mDayDatas.length - 1);
        mDateDayPicker.setMinValue(0);
        // The picker works on indices 0 to 449 while showing the matching date strings.
        mDateDayPicker.setDisplayedValues(mDayDatas);
        mDateDayPicker.setValue(mDay);

        mHourDayPicker.setMaxValue(23);
        mHourDayPicker.setMinValue(0);
        mHourDayPicker.setValue(mHour);

        mMinuteDayPicker.setMaxValue(59);
        mMinuteDayPicker.setMinValue(0);
        mMinuteDayPicker.setValue(mMinute);

        // Listeners are attached only after the initial setValue calls, so the fields set above
        // are the starting selection.
        initListener();

        // A non-empty "title" extra replaces the header text; otherwise the layout's own text
        // stays.
        String mtitle = getIntent().getStringExtra("title");
        if (!ItStringUtil.isEmpty(mtitle)) {
            ((TextView) findViewById(R.id.tv_time)).setText(mtitle);
        }

    }

    /**
     * 数据加载
     */
    private void iniDayData() {
        mDayDatas = new String[MaxDay];
        Calendar tempCalendar = Calendar.getInstance();
        // Walks from the last index down to 0 while stepping the calendar one day earlier each
        // pass, so today lands at index 449.
        for (int i = mDayDatas.length - 1; i >= 0; i--) {
            String tempDateIni = tempCalendar.get(Calendar.YEAR) + "-"
                    + (tempCalendar.get(Calendar.MONTH) + 1) + "-"
                    + tempCalendar.get(Calendar.DAY_OF_MONTH);

            mDayDatas[i] = tempDateIni;
            tempCalendar.add(Calendar.DAY_OF_YEAR, -1);
        }
    }

    /**
     * Uses reflection to replace the picker's private "mSelectionDivider" drawable with a solid
     * R.color.text_black colour; if no field has that name the picker keeps its default divider,
     * and errors while setting are only printed.
     */
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {

		/* 这是NumberPicker类中存在的一个成员变量 */
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // 设置分割线颜色
                    pf.set(numberPicker, new ColorDrawable(getResources().getColor(
                            R.color.text_black)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first matching field.
                break;
            }
        }

    }

    /**
     * Done reports to the listener that matches the mode and then closes; cancel closes without
     * calling either listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                if (mDateChooseListener != null && !isHM) {
                    // Builds "label H:M:00" from the stored values, e.g. index 449 with hour 9 and
                    // minute 5 gives today's label followed by " 9:5:00", as hour and minute are
                    // not zero-padded.
                    long res = DateUtil.getLongByStringTime(mDayDatas[mDay] + " " + mHour + ":" + mMinute + ":00");
                    mDateChooseListener.onUpdata(res);
                }
                if (isHM && mDateChooseListener1 != null) {
                    mDateChooseListener1.onUpdata(mHour + ":" + mMinute);
                }
                // Finishes even when no listener was set, in which case the selection is not
                // passed on.
                finish();
                break;

            case R.id.tv_undone:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Clearing the static listeners here means the next launch has none unless they are set again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDateChooseListener = null;
        mDateChooseListener1 = null;
    }

    /**
     * 给控件添加监听
     */
    private void initListener() {
        // Each wheel listener copies the picker's current value into its field, which onClick
        // reads; without them the initial positions from onCreate would be reported.
        mDateDayPicker
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {

                        LogUtil.e("当前所选日期:" + mDayDatas[newVal]);
                        // Shifts mDate by the same number of days the wheel moved, e.g. moving
                        // from index 449 to 447 subtracts two days.
                        mDate.add(Calendar.DATE, newVal - oldVal);
                        mDay = mDateDayPicker.getValue();


                    }
                });


        mHourDayPicker
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        mHour = mHourDayPicker.getValue();

                    }
                });

        mMinuteDayPicker
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        mMinute = mMinuteDayPicker.getValue();

                    }
                });

    }

    /**
     * 获取某月的天数
     */
    private int getDaysInMonthAndYear(int year, int month) {
        // Takes a 1-based month and sets it as Calendar's 0-based MONTH before asking for the
        // largest day of month.
        Calendar cale = Calendar.getInstance();
        cale.set(Calendar.YEAR, year);
        cale.set(Calendar.MONTH, month - 1);
        return cale.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Static, so it is shared by every instance of this activity; onClick calls it only when isHM
     * is false.
     */
    private static DateChooseListener mDateChooseListener;
    public static void setmDateChooseListener(DateChooseListener dateChooseListener) {
        mDateChooseListener = dateChooseListener;
    }

    private static DateChooseListener1 mDateChooseListener1;
    public static void setmDateChooseListener1(DateChooseListener1 dateChooseListener1) {
        mDateChooseListener1 = dateChooseListener1;
    }

    /**
     * 选择时间完毕调用接口
     */
    public interface DateChooseListener {
        void onUpdata(long res);
    }

    /**
     * Receives the hour and minute as "H:M" when isHM is true, e.g. "14:30" or "8:5".
     */
    public interface DateChooseListener1 {
        void onUpdata(String res);
    }
}
