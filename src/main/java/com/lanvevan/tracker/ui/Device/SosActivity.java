/*
 * Edits up to three SOS numbers for one device: the stored list is loaded from the server when the
 * screen is built and shown in three text fields. On save, the fields are joined into one
 * comma-separated string and sent back. The device id comes from the launching intent and is used
 * for both the load request and the save request. Both requests go through the shared network
 * helper with the progress dialog shown. onResponse tells them apart by URL, hides the dialog, and
 * shows a toast for any non-success result code.
 */
package com.lanvevan.tracker.ui.Device;

import android.text.Editable;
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
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.JsonUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class SosActivity extends BaseActivity {
    private final String TAG = "--SosActivity--";
    private ImageView mSos1Del, mSos2Del, mSos3Del1;
    private EditText mSos1Et, mSos2Et, mSos3Et;
    /**
     * Device id from the "mDeviceid" intent extra; it is sent as the "deviceid" parameter of both
     * requests.
     */
    private String mDeviceid;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_sos);
        mDeviceid = getIntent().getStringExtra("mDeviceid");
        // Without a device id there is nothing to load or save, so the screen is closed.
        if (ItStringUtil.isEmpty(mDeviceid)) {
            finish();
        }
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById(R.id.tabs_title)).setText(getString(R.string.setSos));
        ((TextView) findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);
        // The save label in the title bar routes to onTitleRightListener, so tapping it and any
        // other caller of that method behave the same.
        findViewById(R.id.tabs_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleRightListener(v);
            }
        });

        mSos1Et = findViewById(R.id.login_et_pw1);
        mSos2Et = findViewById(R.id.login_et_pw2);
        mSos3Et = findViewById(R.id.login_et_pw3);

        mSos1Del = findViewById(R.id.iv_del1);
        mSos2Del = findViewById(R.id.iv_del2);
        mSos3Del1 = findViewById(R.id.iv_del3);

        // Each field's delete icon is visible only while its field has text. Clearing the field,
        // including through the delete handlers below, fires this watcher and hides the icon
        // again.
        mSos1Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mSos1Del.setVisibility(View.GONE);
                } else {
                    mSos1Del.setVisibility(View.VISIBLE);
                }
            }
        });

        mSos2Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mSos2Del.setVisibility(View.GONE);
                } else {
                    mSos2Del.setVisibility(View.VISIBLE);
                }
            }
        });

        mSos3Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mSos3Del1.setVisibility(View.GONE);
                } else {
                    mSos3Del1.setVisibility(View.VISIBLE);
                }
            }
        });

        // Requests the stored list only after the fields are looked up, because onResponse writes
        // the result straight into them.
        loadDataGet(mDeviceid);


    }

    public void onDel1Listener(View v) {
        mSos1Et.setText("");
    }

    public void onDel2Listener(View v) {
        mSos2Et.setText("");
    }

    public void onDel3Listener(View v) {
        mSos3Et.setText("");
    }


    /**
     * Fields are trimmed and joined in order with getStr. An empty first field is dropped: fields
     * "", "b", "c" give "b,c", while "a", "", "c" give "a,,c". All three empty give an empty
     * string.
     */
    public void onTitleRightListener(View v) {
        String mSos1 = mSos1Et.getText().toString().trim();
        String mSos2 = mSos2Et.getText().toString().trim();
        String mSos3 = mSos3Et.getText().toString().trim();
        String sos = "";
        sos = getStr(sos, mSos1);
        sos = getStr(sos, mSos2);
        sos = getStr(sos, mSos3);

        loadData(mDeviceid, sos);
    }


    /**
     * Appends str after a comma unless old is still empty, in which case str alone is returned. An
     * empty str after a non-empty old still adds the comma, so ("a", "") gives "a,".
     */
    String getStr(String old, String str) {

        if (old.length() > 0) {
            return old + "," + str;
        } else {
            return str;
        }
    }


    /**
     * Sends the joined list to the set URL; the reply arrives in onResponse, which hides the
     * dialog shown here.
     */
    private void loadData(String deviceid, String sos) {
        mProssDialog.show();
        HashMap<String, String> datapack = new HashMap<>();
        datapack.put("deviceid", deviceid);
        datapack.put("sos", sos);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlSetsos, datapack));
    }

    private void loadDataGet(String deviceid) {
        mProssDialog.show();
        HashMap<String, String> datapack = new HashMap<>();
        datapack.put("deviceid", deviceid);
        mOkgoUtil.loadData(this, new HttpPackageParams(Constants.Urls.urlGetsos, datapack));
    }


    @Override
    public void onResponse(String response, Call call, Response origin, HttpPackageParams httpPackageParams) {
        super.onResponse(response, call, origin, httpPackageParams);
        hideProssDialog();
        // Any result code other than the success code ends handling here with a localized error
        // toast, for both the load and the save request.
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), this));
            return;
        }

        if (httpPackageParams.getUrl().equals(Constants.Urls.urlGetsos)) {
            // The record value is passed through safeToString; when the result is empty, the
            // fields keep whatever text they had.
            String record = ItStringUtil.safeToString(JsonUtil.getStrByKey("record", response));
            if (record.length() > 0) {
                // Only the first three entries are used. String.split also drops trailing empty
                // entries, so "a,b," fills two fields and the third keeps its current text.
                String[] strs = record.split(",");
                for (int i = 0; i < strs.length; i++) {
                    if (i == 0) {
                        mSos1Et.setText(strs[0]);
                    }
                    if (i == 1) {
                        mSos2Et.setText(strs[1]);
                    }
                    if (i == 2) {
                        mSos3Et.setText(strs[2]);
                    }
                }
            }
        } else if (httpPackageParams.getUrl().equals(Constants.Urls.urlSetsos)) {
            // A successful save only shows the server's description text; the fields are not
            // reloaded.
            showShortToast(HttpUtils.getDesByJson(response));
        }
    }

}
