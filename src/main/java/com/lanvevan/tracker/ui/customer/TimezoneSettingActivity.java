/*
 * Lets the user pick a UTC offset from a fixed list and saves it to the server and then to local
 * settings. iniData builds 36 entries, each an offset in minutes with a label, and marks the one
 * equal to the stored user timezone as checked. iniView shows the list in a ListView through
 * TimezoneAdapter; tapping a row makes it the only checked entry and the current choice. Save
 * finishes at once when the choice equals the stored value; otherwise it posts the offset and
 * customer id, and onResponse writes the new value locally only after the server reports success.
 */
package com.lanvevan.tracker.ui.customer;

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
import com.lanvevan.tracker.utils.SettingsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class TimezoneSettingActivity extends BaseActivity {

    private final String TAG = "--TimezoneSettingActivity--";
    /**
     * Shared by the adapter and the click handler: rows are changed in place and the adapter is
     * refreshed, so this list must not be replaced after iniView wraps it.
     */
    private List<TimezoneEntry> tzList;
    private ListView listView;
    private TimezoneAdapter adapter;
    /**
     * Stays DEFAULT when the stored offset matches no entry, so Save then compares against
     * DEFAULT's minutes.
     */
    private TimezoneEntry chosedTimezone = TimezoneEntry.DEFAULT;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_timezone_list);
        tzList = new ArrayList<>();
        // Offsets are whole minutes east of UTC, so an entry is checked only on an exact match
        // with this stored value.
        int userTimezone = SettingsUtil.getUserTimezone(mShareData);
        // Entries are in ascending order of minutes, and the row position is the list index used
        // by the click handler.
        tzList.add(new TimezoneEntry(-720,"UTC-12:00",-720==userTimezone));
        tzList.add(new TimezoneEntry(-660,"UTC-11:00",-660==userTimezone));
        tzList.add(new TimezoneEntry(-600,"UTC-10:00",-600==userTimezone));
        tzList.add(new TimezoneEntry(-570,"UTC-09:30",-570==userTimezone));
        tzList.add(new TimezoneEntry(-540,"UTC-09:00",-540==userTimezone));
        tzList.add(new TimezoneEntry(-480,"UTC-08:00",-480==userTimezone));
        tzList.add(new TimezoneEntry(-420,"UTC-07:00",-420==userTimezone));
        tzList.add(new TimezoneEntry(-360,"UTC-06:00",-360==userTimezone));
        tzList.add(new TimezoneEntry(-300,"UTC-05:00",-300==userTimezone));
        tzList.add(new TimezoneEntry(-240,"UTC-04:00",-240==userTimezone));
        tzList.add(new TimezoneEntry(-210,"UTC-03:30",-210==userTimezone));
        tzList.add(new TimezoneEntry(-180,"UTC-03:00",-180==userTimezone));
        tzList.add(new TimezoneEntry(-120,"UTC-02:00",-120==userTimezone));
        tzList.add(new TimezoneEntry(-60,"UTC-01:00",-60==userTimezone));
        tzList.add(new TimezoneEntry(0,"UTC-00:00",0==userTimezone));
        tzList.add(new TimezoneEntry(60,"UTC+01:00",60==userTimezone));
        tzList.add(new TimezoneEntry(120,"UTC+02:00",120==userTimezone));
        tzList.add(new TimezoneEntry(180,"UTC+03:00",180==userTimezone));
        tzList.add(new TimezoneEntry(210,"UTC+03:30",210==userTimezone));
        tzList.add(new TimezoneEntry(240,"UTC+04:00",240==userTimezone));
        tzList.add(new TimezoneEntry(270,"UTC+04:30",270==userTimezone));
        tzList.add(new TimezoneEntry(300,"UTC+05:00",300==userTimezone));
        tzList.add(new TimezoneEntry(330,"UTC+05:30",330==userTimezone));
        tzList.add(new TimezoneEntry(360,"UTC+06:00",360==userTimezone));
        tzList.add(new TimezoneEntry(390,"UTC+06:30",390==userTimezone));
        tzList.add(new TimezoneEntry(420,"UTC+07:00",420==userTimezone));
        tzList.add(new TimezoneEntry(480,"UTC+08:00",480==userTimezone));
        tzList.add(new TimezoneEntry(540,"UTC+09:00",540==userTimezone));
        tzList.add(new TimezoneEntry(570,"UTC+09:30",570==userTimezone));
        tzList.add(new TimezoneEntry(600,"UTC+10:00",600==userTimezone));
        tzList.add(new TimezoneEntry(630,"UTC+10:30",630==userTimezone));
        tzList.add(new TimezoneEntry(660,"UTC+11:00",660==userTimezone));
        tzList.add(new TimezoneEntry(720,"UTC+12:00",720==userTimezone));
        // Offsets need not be whole hours: 765 minutes is 12 hours 45 minutes, shown as
        // "UTC+12:45".
        tzList.add(new TimezoneEntry(765,"UTC+12:45",765==userTimezone));
        tzList.add(new TimezoneEntry(780,"UTC+13:00",780==userTimezone));
        tzList.add(new TimezoneEntry(840,"UTC+14:00",840==userTimezone));

        // Takes the first entry equal to the stored value; for example a stored 330 selects
        // "UTC+05:30", already checked above.
        for (int i=0;i<tzList.size();i++){
            if (tzList.get(i).getTimezoneMinute()==userTimezone){
                chosedTimezone = tzList.get(i);
                break;
            }
        }
    }

    @Override
    protected void iniView() {
        super.iniView();

        ((TextView)findViewById(R.id.tabs_title)).setText(getString(R.string.timeZone));
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listview);
        // The adapter is built on tzList, so iniData must already have filled it.
        adapter=new TimezoneAdapter(tzList,this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes tzList directly, e.g. tapping row 0 chooses -720
                // ("UTC-12:00").
                chosedTimezone = tzList.get(i);
                // Clears every other entry so exactly one row stays checked, whatever was checked
                // before.
                for (int j = 0; j < tzList.size(); j++) {
                    if (j==i){
                        tzList.get(j).setChecked(true);
                    }else{
                        tzList.get(j).setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

        });
        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the network call when nothing changed, comparing stored minutes with the
                // chosen entry's minutes.
                if (SettingsUtil.getUserTimezone(mShareData)==chosedTimezone.getTimezoneMinute()){
                    finish();
                }else{
                    saveTimezone();
                }
            }
        });
    }

    private void saveTimezone(){
        mProssDialog.show();
        HashMap<String, String> map = new HashMap<>();

        // Both values are sent as strings; the timezone is the offset in minutes, e.g. "330".
        map.put("timezone", chosedTimezone.getTimezoneMinute() + "");
        // Falls back to 0 when no customer id is stored, and that 0 is still sent.
        map.put("customerid", ""+mShareDataUser.getLong("customerid",0));
        // The reply comes back to this activity's onResponse, where the progress dialog shown
        // above is hidden.
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlEditTimezone, map));
    }

    @Override
    public void onResponse(String response, Call call, okhttp3.Response response2, HttpPackageParams httpPackageParams) {
        super.onResponse(response, call, response2, httpPackageParams);
        // Hidden before the result code is checked, so the dialog closes on both success and error
        // replies.
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            // On failure the stored timezone is left unchanged and the screen stays open, so the
            // user can retry.
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
        } else {
            // Only the edit-timezone reply updates settings; other successful replies are ignored
            // here.
            if (httpPackageParams.getUrl().equals(Constants.Urls.urlEditTimezone)) {
                // Local storage follows the server, so reopening this screen after success checks
                // the saved entry.
                SettingsUtil.setUserTimezone(mShareData,chosedTimezone.getTimezoneMinute());
                finish();
            }
        }
    }
}
