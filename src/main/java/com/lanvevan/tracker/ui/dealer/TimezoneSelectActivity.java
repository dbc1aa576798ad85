/*
 * Lets the user pick one UTC offset from a fixed list and hands the choice back to the calling
 * screen as whole minutes. The caller's current offset arrives as the "timezone" extra and is read
 * before the base class's creation runs. iniData then builds the list with that offset checked and
 * records its row, and iniView binds the list and scrolls to that row. Tapping a row, or pressing
 * back, both go through setTheResult. That method returns the current minutes under the same
 * "timezone" key and finishes the screen.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.TimezoneAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.TimezoneEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class TimezoneSelectActivity extends BaseActivity {

    private final String TAG = "--TimezoneSelectActivity--";
    private ListView listView;

    private TimezoneAdapter adapter;

    private List<TimezoneEntry> tzList;

    /**
     * Offset in minutes east of UTC that is returned on finish. It is overwritten first by the
     * intent extra and then by each row tap.
     */
    private int chosedTimezoneMinutes = TimezoneEntry.DEFAULT.getTimezoneMinute();  //已经选中的时区，默认为DEFAULT

    /**
     * Row of tzList matching the incoming offset, used only to scroll the list. It stays 0, the
     * UTC-12:00 row, when no entry matches.
     */
    private int selectedItemIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bundle.getInt yields 0 when the key is absent, which selects UTC+00:00.
        chosedTimezoneMinutes = getIntent().getExtras().getInt("timezone");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_timezone_list);
        tzList = new ArrayList<>();
        // Snapshot of the caller's offset so every entry's checked flag and the row search below
        // compare against the same value.
        int tempValue = chosedTimezoneMinutes;

        // Entries are in ascending order of minutes and include half- and quarter-hour offsets.
        // Each entry is checked when its minutes equal the incoming value. For example, 5*60+30 =
        // 330 marks UTC+05:30.
        tzList.add(new TimezoneEntry(-12 * 60, "UTC-12:00", -12 * 60 == tempValue));
        tzList.add(new TimezoneEntry(-11 * 60, "UTC-11:00", -11 * 60 == tempValue));
        tzList.add(new TimezoneEntry(-10 * 60, "UTC-10:00", -10 * 60 == tempValue));
        tzList.add(new TimezoneEntry(-9 * 60 - 30, "UTC-09:30", -9 * 60 - 30 == tempValue));
        tzList.add(new TimezoneEntry(-9 * 60, "UTC-09:00", -9 * 60 == tempValue));
        tzList.add(new TimezoneEntry(-8 * 60, "UTC-08:00", -8 * 60 == tempValue));
        tzList.add(new TimezoneEntry(-7 * 60, "UTC-07:00", -7 * 60 == tempValue));
        tzList.add(new TimezoneEntry(-6 * 60, "UTC-06:00", -6 * 60 == tempValue));
        tzList.add(new TimezoneEntry(-5 * 60, "UTC-05:00", -5 * 60 == tempValue));
        tzList.add(new TimezoneEntry(-4 * 60, "UTC-04:00", -4 * 60 == tempValue));
        tzList.add(new TimezoneEntry(-3 * 60 - 30, "UTC-03:30", -3 * 60 - 30 == tempValue));
        tzList.add(new TimezoneEntry(-3 * 60, "UTC-03:00", -3 * 60 == tempValue));

        tzList.add(new TimezoneEntry(-2 * 60, "UTC-02:00", -2 * 60 == tempValue));
        tzList.add(new TimezoneEntry(-1 * 60, "UTC-01:00", -1 * 60 == tempValue));
        tzList.add(new TimezoneEntry(0 * 60, "UTC+00:00", tempValue == 0));
        tzList.add(new TimezoneEntry(1 * 60, "UTC+01:00", 1 * 60 == tempValue));
        tzList.add(new TimezoneEntry(2 * 60, "UTC+02:00", 2 * 60 == tempValue));
        tzList.add(new TimezoneEntry(3 * 60, "UTC+03:00", 3 * 60 == tempValue));
        tzList.add(new TimezoneEntry(3 * 60 + 30, "UTC+03:30", 3 * 60 + 30 == tempValue));
        tzList.add(new TimezoneEntry(4 * 60, "UTC+04:00", 4 * 60 == tempValue));
        tzList.add(new TimezoneEntry(4 * 60 + 30, "UTC+04:30", 4 * 60 + 30 == tempValue));
        tzList.add(new TimezoneEntry(5 * 60, "UTC+05:00", 5 * 60 == tempValue));
        tzList.add(new TimezoneEntry(5 * 60 + 30, "UTC+05:30", 5 * 60 + 30 == tempValue));

        tzList.add(new TimezoneEntry(6 * 60, "UTC+06:00", 6 * 60 == tempValue));
        tzList.add(new TimezoneEntry(6 * 60 + 30, "UTC+06:30", 6 * 60 + 30 == tempValue));
        tzList.add(new TimezoneEntry(7 * 60, "UTC+07:00", 7 * 60 == tempValue));
        tzList.add(new TimezoneEntry(8 * 60, "UTC+08:00", 8 * 60 == tempValue));
        tzList.add(new TimezoneEntry(9 * 60, "UTC+09:00", 9 * 60 == tempValue));
        tzList.add(new TimezoneEntry(9 * 60 + 30, "UTC+09:30", 9 * 60 + 30 == tempValue));
        tzList.add(new TimezoneEntry(10 * 60, "UTC+10:00", 10 * 60 == tempValue));
        tzList.add(new TimezoneEntry(10 * 60 + 30, "UTC+10:30", 10 * 60 + 30 == tempValue));
        tzList.add(new TimezoneEntry(11 * 60, "UTC+11:00", 11 * 60 == tempValue));
        tzList.add(new TimezoneEntry(12 * 60, "UTC+12:00", 12 * 60 == tempValue));
        tzList.add(new TimezoneEntry(12 * 60 + 45, "UTC+12:45", 12 * 60 + 45 == tempValue));
        tzList.add(new TimezoneEntry(13 * 60, "UTC+13:00", 13 * 60 == tempValue));
        tzList.add(new TimezoneEntry(14 * 60, "UTC+14:00", 14 * 60 ==tempValue));


        // Stops at the first match. If nothing matches (for example 75), no row is checked, the
        // index stays 0, and the unmatched value is still returned unchanged on back.
        for (int i = 0; i < tzList.size(); i++) {
            if (tzList.get(i).getTimezoneMinute() == tempValue) {
                chosedTimezoneMinutes = tzList.get(i).getTimezoneMinute();//获取选中的时区
                selectedItemIndex = i;
                break;
            }
        }
    }


    @Override
    protected void iniView() {
        super.iniView();
        ((TextView)findViewById(R.id.tabs_title)).setText(getString(R.string.timeZone));
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        // The save button is hidden because a tap returns the choice immediately.
        findViewById(R.id.tabs_right_tv).setVisibility(View.INVISIBLE);
        listView = findViewById(R.id.listview);
        // The adapter gets tzList itself, so setChecked calls below appear once
        // notifyDataSetChanged runs.
        adapter = new TimezoneAdapter(tzList, this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosedTimezoneMinutes = tzList.get(position).getTimezoneMinute();

                // Leaves exactly one entry checked: the tapped one.
                for (int i = 0; i < tzList.size(); i++) {
                    if (i == position) {
                        tzList.get(i).setChecked(true);
                    } else {
                        tzList.get(i).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();

                // onBackPressed is overridden, so this returns the tapped offset and finishes.
                onBackPressed();//点击了item直接回退到上层

            }
        });

        // Brings the preselected row into view when the screen opens.
        listView.setSelection(selectedItemIndex);

    }

    /**
     * super is not called, so back never finishes on its own. It always returns
     * chosedTimezoneMinutes, which is the incoming value if no row was tapped.
     */
    @Override
    public void onBackPressed() {
        //设置返回值
        setTheResult(chosedTimezoneMinutes);
    }


    private void setTheResult(int timezoneValue) {
        Intent intent = new Intent();
        intent.putExtra("timezone", timezoneValue);
        // The result code is Constants.PageCode.TimezoneSelect rather than RESULT_OK, so the
        // caller has to test for that code.
        setResult(Constants.PageCode.TimezoneSelect, intent);
        finish();
    }

    /**
     * A failure code only shows the mapped error message, and a success response causes no action
     * here.
     */
    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams httpPackageParams) {
        super.onResponse(response, call, response1, httpPackageParams);
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }
    }
}
