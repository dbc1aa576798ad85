/*
 * Lets the user change a device's name, plate number, SIM card and map icon, then saves the
 * changes to the server. iniData takes the RecordBean from the intent extra "bean" and sets the
 * layout. iniView wires the fields and their delete icons, builds the icon tables and asks the
 * server for the device's current details. The detail reply is copied into the shared bean, and
 * updateUI fills the fields and picks the selected icon position, stored in index. Tapping an icon
 * changes index, and the save button posts the edited fields with the icon code looked up from
 * index and the bean's optimistic value.
 */
package com.lanvevan.tracker.ui.Device;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.DeviceEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 *
 * 设备编辑
 *
 * 功能：修改设备的设备名称、车牌号码、icon类型
 *
 */


public class DeviceEditActivity extends BaseActivity {

    private final String TAG = "--DeviceEditActivity--";

    private EditText mEtTargetName,etSimcard, mEtCarNumber;

    private ImageView mDel,mDel1,mDelSimcard;

    /**
     * Maps each server icon type code to a position in the two drawable lists. mSelectIocns and
     * mGrayIocns hold the highlighted and gray image for that same position, so all three tables
     * must keep the same order and size.
     */
    private HashMap<String, Integer> mTypeIocns = null;

    private List<Integer> mSelectIocns = null, mGrayIocns = null;

    private LinearLayout mIconLly1,mIconLly2,mIconLly3;

    /**
     * Filled from the intent, then updated by the detail reply. Its deviceid and optimistic values
     * are sent back when saving.
     */
    private DeviceAndGpsoneEntry.RecordBean bean = null;

    /**
     * Position of the highlighted icon, shared by updateUI, onSelectListener and queryEditDevice;
     * it is turned back into a type code only at save time.
     */
    int index = 0;

    @Override
    protected void iniData() {
        super.iniData();
        bean = (DeviceAndGpsoneEntry.RecordBean) getIntent().getSerializableExtra("bean");
        if(bean == null){
           finish();
        }
        //contentView在这个地方设置
        setContentView(R.layout.activity_device_edit);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(ItStringUtil.safeToString(bean.getDevicename()));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.tabs_back).setVisibility(View.VISIBLE);

        mTypeIocns = new HashMap<>();
        mSelectIocns = new ArrayList<>();
        mGrayIocns = new ArrayList<>();
        // Must run after the three collections above are created and before any server reply
        // arrives, because updateUI and updateIconLly read them.
        initializeIcons();
        // 目标名称
        mEtTargetName = (EditText) findViewById(R.id.etTargetName);
        // 车牌号
        mEtCarNumber = (EditText) findViewById(R.id.etCarNumber);
        //sim卡
        etSimcard = (EditText) findViewById(R.id.etSimcard);
        // 删除图标
        mDel = (ImageView) findViewById(R.id.iv_del2);
        // 删除图标
        mDel1 = (ImageView) findViewById(R.id.iv_del3);

        mDelSimcard = (ImageView) findViewById(R.id.iv_delSimcard);
        // 图标选择
        mIconLly1 = (LinearLayout) findViewById(R.id.icon_lly1);
        mIconLly2 = (LinearLayout) findViewById(R.id.icon_lly2);
        mIconLly3 = (LinearLayout) findViewById(R.id.icon_lly3);

        mEtTargetName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon shows only while the field has text and focus, so clearing the
                // text also hides it.
                if (s.length() > 0 && mEtTargetName.hasFocus())
                    mDel.setVisibility(View.VISIBLE);
                else
                    mDel.setVisibility(View.GONE);
            }
        });

        mEtCarNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && mEtCarNumber.hasFocus())
                    mDel1.setVisibility(View.VISIBLE);
                else
                    mDel1.setVisibility(View.GONE);
            }
        });

        // Complements the text watcher: the watcher reacts to typing, this reacts to focus moving
        // in or out. The SIM field has only this listener, so its delete icon does not change
        // while the user types.
        mEtTargetName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (((EditText) v).getText().length() > 0) {
                        mDel.setVisibility(View.VISIBLE);
                    } else {
                        mDel.setVisibility(View.GONE);
                    }
                } else {
                    mDel.setVisibility(View.GONE);
                }
            }
        });

        mEtCarNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (((EditText) v).getText().length() > 0) {
                        mDel1.setVisibility(View.VISIBLE);
                    } else {
                        mDel1.setVisibility(View.GONE);
                    }
                } else {
                    mDel1.setVisibility(View.GONE);
                }
            }
        });
        etSimcard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (((EditText) view).getText().length() > 0) {
                        mDelSimcard.setVisibility(View.VISIBLE);
                    } else {
                        mDelSimcard.setVisibility(View.GONE);
                    }
                } else {
                    mDelSimcard.setVisibility(View.GONE);
                }
            }
        });
        // Sent last, after every view is bound, because the reply writes into these fields.
        queryDetailById();

    }

    /**
     * Clearing the field fires the text watcher, which hides mDel because the length is now 0.
     */
    public void onDelDeviceNameListener(View view) {
        mEtTargetName.setText("");
    }

    public void onDelSimCardListener(View view){
        etSimcard.setText("");
    }

    public void onDelCarNumberListener(View view) {
        mEtCarNumber.setText("");
    }

    /**
     *
     * @param view
     * save device information
     */
    public void onTitleRightTextListener(View view){
        // The values are trimmed and only the name is required. An empty plate or SIM is sent as
        // an empty string. The progress dialog shown here is hidden in onResponse.
        String devname = mEtTargetName.getText().toString().trim();
        String carnumber = mEtCarNumber.getText().toString().trim();
        String simcard = etSimcard.getText().toString().trim();
        if (TextUtils.isEmpty(devname)) {
            showShortToast(getStrByResId(R.string.customerNameNull));
            return;
        } else {
            mProssDialog.show();
        }
        queryEditDevice(devname, carnumber, simcard);
    }

    /**
     * 刷新界面
     */
    private void updateUI(){
        mEtTargetName.setText(ItStringUtil.safeToString(bean.getDevicename()));
        mEtCarNumber.setText(ItStringUtil.safeToString(bean.getCarnumber()));
        etSimcard.setText(ItStringUtil.safeToString(bean.getSimcard()));
        // Example: icontype "22" maps to 3; a code missing from the table also falls back to 3,
        // the device_car_normal entry.
        Integer type = mTypeIocns.get(ItStringUtil.safeToString(bean.getIcontype()));
        if(type != null){
            index = type;
        }else{
            index = 3;
        }
        updateIconLly(index);
    }

    /**
     *
     * @param devname name of device to update
     * @param carnumber car number of device to update
     * @param simcard simcard number of device to update
     * 编辑设备
     */
    private void queryEditDevice(String devname, String carnumber, String simcard) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", ItStringUtil.safeToString(bean.getDeviceid()));
        params.put("devicename", devname);
        params.put("carnumber", carnumber);
        params.put("simcard", simcard);
        // Reverse lookup of the current position, e.g. index 9 sends "27".
        params.put("icontype", getKey(mTypeIocns, index));
        // Sends back the optimistic value received from the detail reply, so the server can
        // compare it with the record it holds.
        params.put("optimistic", "" + bean.getOptimistic());
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlEditdevice, params));
    }

    private void queryDetailById() {
        mProssDialog.show();
        // With a device id of 0 no detail request is sent and the fields keep their empty layout
        // values.
        if (0 == bean.getDeviceid()) {
            return;
        }
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceid", "" + bean.getDeviceid());
        mOkgoUtil.loadData(this,new HttpPackageParams( Constants.Urls.urlDeviceDetailById, params));
    }

    @Override
    public void onResponse(String result, Call call, Response response, HttpPackageParams params) {
        super.onResponse(result, call, response, params);
        hideProssDialog();
        // Both requests share this check: any non-success result code shows the mapped error text
        // and stops here.
        if (Constants.Config.NET_SUCCESS_CODE != HttpUtils.getResultByJson(result)) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), this));
            return;
        }
        // Both requests report to this one callback, so the request URL decides which branch
        // handles the reply.
        if (params.getUrl().equals(Constants.Urls.urlEditdevice)) {
            // A successful save sets the shared GpsApplication.mHasRefreshMo flag to 0 before this
            // screen closes.
            GpsApplication.mHasRefreshMo = 0;
            showShortToast(getStrByResId(R.string.saveSuccess));
            finish();
        } else if (params.getUrl().equals(Constants.Urls.urlDeviceDetailById)) {
            DeviceEntry detailEntry = mGson.fromJson(result, DeviceEntry.class);
            if (detailEntry == null || detailEntry.getRecord() == null) {
                return;
            }
            // Only these four values are copied; the SIM card keeps the value that came with the
            // intent bean.
            bean.setOptimistic(detailEntry.getRecord().getOptimistic());
            bean.setDevicename(detailEntry.getRecord().getName());
            bean.setCarnumber(detailEntry.getRecord().getCarnum());
            bean.setIcontype(detailEntry.getRecord().getIcontype());
            updateUI();
        }
    }

    /**
     * Icons sit in three rows: positions 0–4 in row one, 5–9 in row two and 10–13 in row three.
     * For example, i = 7 is child 2 of mIconLly2. Each view is tagged with its position so
     * onSelectListener can read the tap back. The loop stops at the first missing child.
     */
    void updateIconLly(int index) {
        for (int i = 0; i < mSelectIocns.size(); i++) {
            ImageView iconIv = null;
            if (i < 5) {
                iconIv = (ImageView) mIconLly1.getChildAt(i);
            } else if (i < 10) {
                iconIv = (ImageView) mIconLly2.getChildAt(i - 5);
            } else {
                iconIv = (ImageView) mIconLly3.getChildAt(i - 10);
            }
            if (iconIv == null) return;
            iconIv.setTag(i);
            if (i == index)
                iconIv.setImageResource(mSelectIocns.get(i));
            else
                iconIv.setImageResource(mGrayIocns.get(i));
        }
    }

    public void onSelectListener(View view) {
        // The tag is the position set in updateIconLly, and taps outside 0..size-1 are ignored.
        int index_s = ItStringUtil.safeToInt(view.getTag().toString());
        if (index_s < 0 || index_s > mSelectIocns.size() - 1) return;
        index = index_s;
        updateIconLly(index);
        getKey(mTypeIocns, index);
    }

    /**
     * The list order is the contract. For example, code "33" is position 8, which is the ship
     * drawables in both lists, and code "13" is position 13. The codes are not in numeric order,
     * so the position, not the code, decides the row and the image.
     */
    void initializeIcons() {
        mTypeIocns.put("11", 0);
        mTypeIocns.put("12", 1);
        mTypeIocns.put("21", 2);
        mTypeIocns.put("22", 3);
        mTypeIocns.put("23", 4);
        mTypeIocns.put("24", 5);
        mTypeIocns.put("25", 6);
        mTypeIocns.put("26", 7);
        mTypeIocns.put("33", 8);
        mTypeIocns.put("27", 9);
        mTypeIocns.put("28", 10);
        mTypeIocns.put("29", 11);
        mTypeIocns.put("30", 12);
        mTypeIocns.put("13", 13);

        mSelectIocns.add(R.drawable.device_persion_normal);
        mSelectIocns.add(R.drawable.device_default_normal);
        mSelectIocns.add(R.drawable.device_czc_normal);
        mSelectIocns.add(R.drawable.device_car_normal);
        mSelectIocns.add(R.drawable.device_noto_normal);
        mSelectIocns.add(R.drawable.device_hc_small_normal);
        mSelectIocns.add(R.drawable.device_hc_big_normal);
        mSelectIocns.add(R.drawable.device_db_normal);
        mSelectIocns.add(R.drawable.device_ship_normal);
        mSelectIocns.add(R.drawable.device_jbc_blue);
        mSelectIocns.add(R.drawable.device_cc_blue);
        mSelectIocns.add(R.drawable.device_sjj_blue);
        mSelectIocns.add(R.drawable.device_wjj_blue);
        mSelectIocns.add(R.drawable.device_pet_stop);

        mGrayIocns.add(R.drawable.device_persion_gray);
        mGrayIocns.add(R.drawable.device_default_gray);
        mGrayIocns.add(R.drawable.device_czc_gray);
        mGrayIocns.add(R.drawable.device_car_gray);
        mGrayIocns.add(R.drawable.device_noto_gray);
        mGrayIocns.add(R.drawable.device_hc_small_gray);
        mGrayIocns.add(R.drawable.device_hc_big_gray);
        mGrayIocns.add(R.drawable.device_db_gray);
        mGrayIocns.add(R.drawable.device_ship_gray);
        mGrayIocns.add(R.drawable.device_jbc_gray);
        mGrayIocns.add(R.drawable.device_cc_gray);
        mGrayIocns.add(R.drawable.device_sjj_gray);
        mGrayIocns.add(R.drawable.device_wjj_gray);
        mGrayIocns.add(R.drawable.device_pet_gray);
    }

    /**
     * Scans every entry and returns null when no value matches. If two keys shared a value, the
     * last one in HashMap iteration order would be returned. The int argument is boxed to Integer
     * for equals.
     */
    public static String getKey(HashMap<String, Integer> map, int val){
        String key = null;

        Iterator<String> iterator = map.keySet().iterator();
        while(iterator.hasNext()){
            String k = iterator.next();
            Integer v = map.get(k);
            if(v.equals(val)){
                key = k;
            }
        }
        return key;
    }

}
