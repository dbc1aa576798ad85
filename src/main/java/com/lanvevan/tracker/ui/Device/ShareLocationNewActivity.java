/*
 * Collects a name, a remark and a time window for a new location share of one device, and sends
 * them to the new-share URL. iniView fills the defaults: the name from the device, a start of now
 * and an end six hours later. It also wires clear buttons to the two text fields. The start and
 * end rows open a date picker activity, whose callback writes the chosen time into begintime or
 * endtime. The save text in the title bar runs queryCreateSharelocation, which checks the form
 * before posting, and onResponse closes the screen after a successful reply.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.DateDialogAfterActivity;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * ShareLocationNewActivity
 * 新增分享位置
 */
public class ShareLocationNewActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "ShareLocationNewActivity";

    private int deviceId;//设备号
    private String deviceName;//设备名

    private EditText etShareName,etRemark;
    private TextView tvBegintime,tvEndtime;
    /**
     * Set in iniView and replaced only by the picker callbacks, each time with a new Date.
     */
    private Date begintime,endtime;

    /**
     * Clear-button ids pair by index with viewArray: entry 0 with the share name field and entry 1
     * with the remark field. initDelButton relies on this order.
     */
    private int[] delArray = {R.id.iv_sharename_del, R.id.iv_remark_del};
    private ArrayList<View> viewArray = new ArrayList<View>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle mBundle = getIntent().getExtras();
        deviceId = mBundle.getInt("deviceid");
        deviceName = mBundle.getString("devicename");
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化-程序
     */
    @Override
    protected void iniData() {
        super.iniData();
    }

    /**
     * 初始化-界面
     */
    @Override
    protected void iniView() {
        setContentView(R.layout.activity_sharelocation_new);
        ((TextView) findViewById(R.id.tabs_title)).setText(deviceName);
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        etShareName = (EditText) findViewById(R.id.et_sharename);
        etRemark = (EditText) findViewById(R.id.et_remark);

        tvBegintime = (TextView) findViewById(R.id.tv_begintime);
        tvEndtime = (TextView) findViewById(R.id.tv_endtime);

        begintime = new Date();
        // 21600000 ms is 6 × 60 × 60 × 1000, so the default window ends six hours from now.
        endtime = new Date(System.currentTimeMillis() + 21600000L);//默认6小时

        tvBegintime.setText(DateUtil.getYyyyMMddHHmm(begintime));
        tvEndtime.setText(DateUtil.getYyyyMMddHHmm(endtime));

        // The share name defaults to the device name, so it passes the empty check unless the user
        // clears it.
        etShareName.setText(deviceName);

        setOnClickById(R.id.rly_begintime);
        setOnClickById(R.id.rly_endtime);

        viewArray.add(etShareName);
        viewArray.add(etRemark);

        // Must run after both fields are added to viewArray, because it walks that list.
        initDelButton();
    }

    public void setOnClickById(int id){
        View view = findViewById(id);
        if (view == null)
            return;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_begintime:{
                inputBeginDate();
                break;
            }
            case R.id.rly_endtime:{
                inputEndDate();
                break;
            }
        }
    }

    /**
     * For each field, the clear button shows only while the field has focus and holds text. Both
     * focus changes and edits update it. Tapping the button empties the field, and
     * afterTextChanged then hides the button.
     */
    private void initDelButton() {
        for (int i = 0; i < viewArray.size(); i++) {
            final EditText editText = (EditText) viewArray.get(i);
            final ImageView delButton = (ImageView) findViewById(delArray[i]);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (((EditText) v).getText().length() > 0) {
                            delButton.setVisibility(View.VISIBLE);
                        } else {
                            delButton.setVisibility(View.GONE);
                        }
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Checking focus as well keeps the button hidden when text changes in a field
                    // that is not focused.
                    if (s.length() > 0 && editText.hasFocus()) {
                        delButton.setVisibility(View.VISIBLE);
                    } else {
                        delButton.setVisibility(View.GONE);
                    }
                }
            });

            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("");
                }
            });
        }
    }

    /**
     * 查询-新增分享链接
     */
    private void queryCreateSharelocation() {
        //获取表单上的数据
        String shareName = etShareName.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();
        // Trimmed input is checked, so a name made only of spaces counts as empty.
        if(TextUtils.isEmpty(shareName)){
            showShortToast(getStrByResId(R.string.inputShareName));
            return;
        }
        if(begintime == null ){
            showShortToast(getStrByResId(R.string.beginTime));
            return;
        }
        if(endtime == null ){
            showShortToast(getStrByResId(R.string.endTime));
            return;
        }
        // A start equal to the end passes this check, because before is strict.
        if(endtime.before(begintime)){
            showShortToast(getStrByResId(R.string.endTimeError));
            return;
        }
        // The dialog appears only after every check has passed, so a rejected form leaves no
        // dialog open; onResponse hides it.
        mProssDialog.show();
        // A start already in the past is moved to now before sending; for example, a start picked
        // an hour ago goes out as the current time. endtime is sent unchanged.
        if(begintime.getTime() < System.currentTimeMillis()){
            begintime = new Date();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceid", "" + deviceId);
        map.put("sharename", "" + shareName);
        // Times go out as epoch milliseconds in string form.
        map.put("begintime",""+begintime.getTime());
        map.put("endtime", "" + endtime.getTime());
        map.put("remark", remark);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlNewShareLink, map));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleLeftListener(View v) {
        this.onBackPressed();
    }

    /**
     * The save text in the title bar starts the checks and the submission.
     */
    public void onTitleRightTextListener(View v) {
        queryCreateSharelocation();
    }

    @Override
    public void onResponse(String response, Call call, okhttp3.Response mResponse, HttpPackageParams params) {
        super.onResponse(response, call, mResponse, params);
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response),ShareLocationNewActivity.this));
            return;
        }
        // Success closes the screen, and the list screen's reload in onResume then shows the new
        // share.
        if (params.getUrl().equals(Constants.Urls.urlNewShareLink)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
            finish();
        }
    }

    /**
     * 输入起始日期
     */
    private void inputBeginDate() {
        Calendar mCalendar = Calendar.getInstance();
        if (begintime != null) {
            mCalendar.setTime(begintime);
        }

        // The picker starts first and the callback is registered right after, through a static
        // setter on DateDialogAfterActivity. Each opening therefore registers a callback bound to
        // the field it edits.
        Intent intent = new Intent(ShareLocationNewActivity.this, DateDialogAfterActivity.class);
        intent.putExtra("title",getStrByResId(R.string.beginTime));
        startActivity(intent);
        DateDialogAfterActivity.setmDateChooseListener(new DateDialogAfterActivity.DateChooseListener() {
            @Override
            public void onUpdata(long time) {
                // The picked time replaces begintime as chosen; a past start is moved to now only
                // when saving.
                begintime = new Date(time);
                tvBegintime.setText(DateUtil.getYyyyMMddHHmm(begintime));
            }
        });
    }

    /**
     * 输入终止日期
     */
    private void inputEndDate() {
        Calendar mCalendar = Calendar.getInstance();
        if (endtime != null) {
            mCalendar.setTime(endtime);
        }

        Intent intent = new Intent(ShareLocationNewActivity.this, DateDialogAfterActivity.class);
        intent.putExtra("title",getStrByResId(R.string.endTime));
        startActivity(intent);
        DateDialogAfterActivity.setmDateChooseListener(new DateDialogAfterActivity.DateChooseListener() {
            @Override
            public void onUpdata(long time) {
                // The picked end is stored as chosen; its order against the start is checked only
                // when saving.
                endtime = new Date(time);
                tvEndtime.setText(DateUtil.getYyyyMMddHHmm(endtime));
            }
        });
    }
}
