/*
 * Shows pressure, temperature and alarm states for up to four tires of one device. The device id
 * and name come from the intent extras. Building the view fetches the tire details from the
 * server, and the title bar's right button repeats that request. onResponse parses a successful
 * reply into a TireDetailEntry and hands its records to fillTireInformation. That method writes
 * record n into the n-th group of five text views, coloring values red when the matching alarm
 * flag is 1.
 */
package com.lanvevan.tracker.ui.Device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.TireDetailEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CalculateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class TirePressureActivity extends BaseActivity {
    private static final String TAG = "TirePressureActivity";
    /**
     * Read from the "deviceid" extra and sent as a string in the query parameters.
     */
    private int deviceId;
    private String deviceName;
    public View mTabsRightView;
    /**
     * Each array holds one tire's views in a fixed order: pressure, temperature, pressure status,
     * battery, leak. fillOneTire relies on these indexes.
     */
    private TextView[] tire1, tire2, tire3, tire4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the fields are already set when anything
        // that call triggers runs.
        Bundle bundle = getIntent().getExtras();
        deviceId = bundle.getInt("deviceid");
        deviceName = bundle.getString("devicename");
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void iniData() {
        super.iniData();

    }

    @Override
    protected void iniView() {
        // The layout is set here rather than in iniData, and every view lookup below depends on
        // it.
        setContentView(R.layout.activity_tirepressure);
        mTabsRightView = findViewById(R.id.tabs_right);
        mTabsRightView.setVisibility(View.VISIBLE);

        TextView title = findViewById(R.id.tabs_title);
        title.setText(deviceName);

        tire1 = new TextView[]{findViewById(R.id.tv_tirepressure1), findViewById(R.id.tv_tiretemperature1), findViewById(R.id.tv_tirepressure_status1), findViewById(R.id.tv_tirebattery1), findViewById(R.id.tv_tireleakair1)};
        tire2 = new TextView[]{findViewById(R.id.tv_tirepressure2), findViewById(R.id.tv_tiretemperature2), findViewById(R.id.tv_tirepressure_status2), findViewById(R.id.tv_tirebattery2), findViewById(R.id.tv_tireleakair2)};
        tire3 = new TextView[]{findViewById(R.id.tv_tirepressure3), findViewById(R.id.tv_tiretemperature3), findViewById(R.id.tv_tirepressure_status3), findViewById(R.id.tv_tirebattery3), findViewById(R.id.tv_tireleakair3)};
        tire4 = new TextView[]{findViewById(R.id.tv_tirepressure4), findViewById(R.id.tv_tiretemperature4), findViewById(R.id.tv_tirepressure_status4), findViewById(R.id.tv_tirebattery4), findViewById(R.id.tv_tireleakair4)};
        // Fetches the details only after the view arrays exist, because the response is written
        // directly into them.
        queryTirePressureDetail();
    }

    private void queryTirePressureDetail() {
        // The progress dialog shown here is hidden again at the top of onResponse.
        mProssDialog.show();
        HashMap<String, String> datapack = new HashMap<>();
        datapack.put("deviceid", deviceId + "");
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlTirePressure, datapack));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    /**
     * Re-sends the same query to refresh the displayed values.
     */
    public void onTitleRightListener(View v) {
        queryTirePressureDetail();
    }

    @Override
    public void onResponse(String response, Call call, Response origin, HttpPackageParams httpPackageParams) {
        super.onResponse(response, call, origin, httpPackageParams);
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), TirePressureActivity.this));
            return;
        }

        if (httpPackageParams.getUrl().equals(Constants.Urls.urlTirePressure)) {

            TireDetailEntry tireDetailEntry = mGson.fromJson(response, TireDetailEntry.class);

            // A reply that does not parse to an entry with records leaves the views unchanged.
            if (tireDetailEntry == null || tireDetailEntry.getRecord() == null) {
                return;
            }
            fillTireInformation(tireDetailEntry);

        }

    }


    private void fillTireInformation(TireDetailEntry tireDetailEntry) {
        if (tireDetailEntry.getRecord() == null || tireDetailEntry.getRecord().size() == 0) {
            return;
        }
        // Records map to tires by position. With two records, tire1 and tire2 are filled while
        // tire3 and tire4 keep their previous text; records past the fourth are ignored.
        int size = tireDetailEntry.getRecord().size();
        // 初始化胎参数据
        fillOneTire(tire1, tireDetailEntry.getRecord().get(0));
        if (size > 1) fillOneTire(tire2, tireDetailEntry.getRecord().get(1));
        if (size > 2) fillOneTire(tire3, tireDetailEntry.getRecord().get(2));
        if (size > 3) fillOneTire(tire4, tireDetailEntry.getRecord().get(3));

    }

    /**
     * A flag equal to 1 means an alarm; any other value is treated as normal.
     */
    private void fillOneTire(TextView[] textViews, TireDetailEntry.RecordBean recordBean) {

        // Pressure turns red when either the high or the low pressure flag is set. The status line
        // below shows which one, checking high first, so a record with both flags set reads as
        // high.
        textViews[0].setText(CalculateUtil.getPressureDisplay(this, recordBean.getTirePressure()));
        if (recordBean.getHighairpressure() == 1 || recordBean.getLowairpressure() == 1) {
            textViews[0].setTextColor(getResources().getColor(R.color.red));
        } else {
            textViews[0].setTextColor(getResources().getColor(R.color.colortirepressure));
        }

        // Temperature is formatted by CalculateUtil and turns red only when the temperature flag
        // is 1.
        textViews[1].setText(CalculateUtil.getTemperatureUnitDisplay(this, recordBean.getTireTemperature()));
        if (recordBean.getTemperature() == 1) {
            textViews[1].setTextColor(getResources().getColor(R.color.red));
        } else {
            textViews[1].setTextColor(getResources().getColor(R.color.colortirepressure));
        }

        if (recordBean.getHighairpressure() == 1) {
            textViews[2].setText(getStrByResId(R.string.pressure) + ":" + getStrByResId(R.string.high));
            textViews[2].setTextColor(getResources().getColor(R.color.red));
        } else if (recordBean.getLowairpressure() == 1) {
            textViews[2].setText(getStrByResId(R.string.pressure) + ":" + getStrByResId(R.string.low));
            textViews[2].setTextColor(getResources().getColor(R.color.red));
        } else {
            textViews[2].setText(getStrByResId(R.string.pressure) + ":" + getStrByResId(R.string.normal));
            textViews[2].setTextColor(getResources().getColor(R.color.text_black_light));
        }

        // A battery flag of 1 shows as low battery and a leak flag of 1 as leaking; each is shown
        // in red, otherwise in the normal text color.
        if (recordBean.getBattery() == 1) {
            textViews[3].setText(getStrByResId(R.string.battery) + ":" + getStrByResId(R.string.low));
            textViews[3].setTextColor(getResources().getColor(R.color.red));
        } else {
            textViews[3].setText(getStrByResId(R.string.battery) + ":" + getStrByResId(R.string.normal));
            textViews[3].setTextColor(getResources().getColor(R.color.text_black_light));
        }

        if (recordBean.getLeakair() == 1) {
            textViews[4].setText(getStrByResId(R.string.leak) + ":" + getStrByResId(R.string.yes));
            textViews[4].setTextColor(getResources().getColor(R.color.red));
        } else {
            textViews[4].setText(getStrByResId(R.string.leak) + ":" + getStrByResId(R.string.no));
            textViews[4].setTextColor(getResources().getColor(R.color.text_black_light));
        }

    }
}
