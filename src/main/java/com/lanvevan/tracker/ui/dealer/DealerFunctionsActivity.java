/*
 * Runs the dealer's business home screen. It shows summary counts for devices, new cards and
 * recharge cards, and opens search, import, batch and card screens. iniView binds the layout,
 * blanks the summary text, requests the summary for the logged-in customer, then hides
 * import-related rows according to flags stored in mShareDataUser. onResume requests the summary
 * again when the application-wide needRefreshHome flag is set, then clears that flag. onResponse
 * routes replies by request URL and fills the three summary views on success. A camera-permission
 * result either starts scanning or offers a dialog that leads to the app's settings page.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.SummaryInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.CommonUtils;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DealerFunctionsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DealerFunctionsActivity.class.getSimpleName();

    public View mTabsBackView;    //返回按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        super.onCreate(savedInstanceState);
    }

    protected void iniData() {
        super.iniData();
    }

    /**
     * These are bound in iniView and written only by fillSummaryInfo, which expects them to be
     * bound before a summary response arrives.
     */
    private TextView tvDevices;
    private TextView tvNewCards;
    private TextView tvRechargeCards;

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_dealer_functions);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.business));
        //返回按钮
        mTabsBackView = findViewById(R.id.tabs_back);

        setOnClickByView(mTabsBackView);

        tvDevices = (TextView)findViewById(R.id.tv_devices);
        tvNewCards = (TextView)findViewById(R.id.tv_newcards);
        tvRechargeCards = (TextView)findViewById(R.id.tv_rechargecards);

        // Cleared so no stale text shows before the summary response fills them.
        tvDevices.setText("");
        tvNewCards.setText("");
        tvRechargeCards.setText("");

        // Making the search field non-focusable means a tap does not raise the keyboard; the click
        // listener set below opens the search screen instead.
        findViewById(R.id.et_searchcontent).setFocusable(false);
        setOnClickByView(findViewById(R.id.rly_search));
        setOnClickByView(findViewById(R.id.iv_scan));

        setOnClickByView(findViewById(R.id.rly_deviceoverview));
        setOnClickByView(findViewById(R.id.rly_newcardoverview));
        setOnClickByView(findViewById(R.id.rly_rechargecardoverview));
        setOnClickByView(findViewById(R.id.rly_adddevice));
        setOnClickByView(findViewById(R.id.rly_devicerecharge));
        setOnClickByView(findViewById(R.id.rly_devicemove));
        setOnClickByView(findViewById(R.id.rly_devicesell));

        setOnClickByView(findViewById(R.id.rly_devicechangeimei));

        setOnClickByView(findViewById(R.id.rly_customeradd));
        setOnClickByView(findViewById(R.id.rly_customermove));

        setOnClickByView(findViewById(R.id.rly_newcardmove));
        setOnClickByView(findViewById(R.id.rly_rechargecardmove));

        setOnClickByView(findViewById(R.id.rly_cardhistory));

        setOnClickByView(findViewById(R.id.et_searchcontent));

        // The query is sent first, then the rows the account may not use are hidden.
        querySummaryInformation();
        updateUi();

    }

    public void setOnClickByView(View v) {
        v.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag lives on the application object, so other screens can set it to ask for a
        // refresh. Clearing it after the query means later resumes do not query again until it is
        // set anew.
        if(GpsApplication.getInstance().needRefreshHome) {
            querySummaryInformation();
            GpsApplication.getInstance().needRefreshHome = false;
        }
    }

    //返回键点击事件
    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tabs_back:
                finish();
                break;
            // A tap on the search field and a tap on the search row both open the same search
            // screen.
            case R.id.et_searchcontent:
            case R.id.rly_search:
                intent = new Intent(DealerFunctionsActivity.this, DealerSearchActivity.class);
                break;
            case R.id.iv_scan:
                intent = new Intent(DealerFunctionsActivity.this, DealerSearchActivity.class);
                // Opens the same search screen as above, with the boolean extra "scan" set to
                // true.
                intent.putExtra("scan", true);
                break;
            case R.id.rly_adddevice:
                intent = new Intent(DealerFunctionsActivity.this, DeviceImportActivity.class);
                break;
            case R.id.rly_cardhistory:
                intent = new Intent(DealerFunctionsActivity.this, CardHistoryActivity.class);
                break;
            case R.id.rly_customeradd:
                intent = new Intent(DealerFunctionsActivity.this, CustomerNewActivity.class);
                // The customer id is cast to int so the extra is stored as an int.
                intent.putExtra("customerid", (int)GpsApplication.getInstance().getLoginAccountInfo().getCustomerid());
                intent.putExtra("customername", GpsApplication.getInstance().getLoginAccountInfo().getDevicename());
                break;
            case R.id.rly_customermove:
                intent = new Intent(DealerFunctionsActivity.this, CustomerMoveActivity.class);
                break;
            case R.id.rly_devicechangeimei:
                intent = new Intent(DealerFunctionsActivity.this, DeviceChangeImeiActivity.class);
                break;
            case R.id.rly_devicemove:
                intent = new Intent(DealerFunctionsActivity.this, DeviceBatchMoveActivity.class);
                break;
            case R.id.rly_devicerecharge:
                intent = new Intent(DealerFunctionsActivity.this, DeviceBatchRechargeActivity.class);
                break;
            case R.id.rly_devicesell:
                intent = new Intent(DealerFunctionsActivity.this, DeviceBatchSellActivity.class);
                break;
            case R.id.rly_newcardmove:
                intent = new Intent(DealerFunctionsActivity.this, ImportCardMoveActivity.class);
                break;
            case R.id.rly_rechargecardmove:
                intent = new Intent(DealerFunctionsActivity.this, RechargeCardMoveActivity.class);
                break;
            default:
                break;
        }
        if(intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams params) {
        super.onResponse(response, call, response1, params);
        hideProssDialog();
        if (HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(response), DealerFunctionsActivity.this));
            return;
        }
        if (params.getUrl().equals(Constants.Urls.urlResetCustomerPasswd)) {
            showShortToast(getStrByResId(R.string.resetPwdSuceess));
            return;
        }
        // If the summary reply has no record, the text views keep their current contents.
        if (params.getUrl().equals(Constants.Urls.urlSummaryInfo)) {
            SummaryInfoEntry summaryInfoEntry = mGson.fromJson(response, SummaryInfoEntry.class);
            if(summaryInfoEntry == null || summaryInfoEntry.getRecord() == null) {
                return;
            }
            fillSummaryInfo(summaryInfoEntry);
        }
    }

    private void updateUi() {
        // Both flags default to false, so a missing key hides the rows. This code only hides rows
        // and never makes them visible again.
        if(!mShareDataUser.getBoolean("CanImportDevice", false)) {
            findViewById(R.id.rly_newcardoverview).setVisibility(View.GONE);
            findViewById(R.id.rly_adddevice).setVisibility(View.GONE);
        }
        if(!mShareDataUser.getBoolean("CanMoveImportPoint", false)) {
            findViewById(R.id.rly_newcardmove).setVisibility(View.GONE);
        }
    }

    private void querySummaryInformation() {
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("customerid", GpsApplication.getInstance().getLoginAccountInfo().getCustomerid() + "");
        mOkgoUtil.loadData(this, "SummaryInformation", new
                HttpPackageParams(Constants.Urls.urlSummaryInfo, params));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (TextUtils.isEmpty(result.getContents())) {
                return;
            } else {
                if(result.getContents() == null)
                    return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Scanning starts only when the first grant result is granted. An empty grantResults
        // array, as in a cancelled request, or a denial both show the settings dialog.
        switch (requestCode) {
            case Constants.PermissionRequestCode.CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.scan(DealerFunctionsActivity.this);
                } else {
                    showMissingPermissionDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancel closes the prompt, and the positive button opens this app's system settings page,
     * where the camera permission can be granted.
     */
    private void showMissingPermissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                DealerFunctionsActivity.this);
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.scanpermissiontips));
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.setting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        builder.show();
    }

    public void startAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme with this app's package name targets the details page of this app
        // rather than the general settings list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Builds three comma-separated "label:value" lines with labels from string resources. For
     * example, device counts 12, 3 and 1 give "<total>:12,<stock>:3,<expired>:1". The new-card and
     * recharge-card lines pair yearly and lifelong values, and each value passes through
     * cardNumberToString before formatting.
     */
    private void fillSummaryInfo(SummaryInfoEntry summaryInfoEntry) {
        String strDevice = String.format("%s:%s,%s:%s,%s:%s", getStrByResId(R.string.total),
                summaryInfoEntry.getRecord().getTotaldevicecount(),
                getStrByResId(R.string.stock),
                summaryInfoEntry.getRecord().getStockcount(),
                getStrByResId(R.string.expired),
                summaryInfoEntry.getRecord().getExpiredcount());
        tvDevices.setText(strDevice);

        strDevice = String.format("%s:%s,%s:%s", getStrByResId(R.string.ayear),
                ItStringUtil.cardNumberToString(summaryInfoEntry.getRecord().getImportpoint()),
                getStrByResId(R.string.lifeLong),
                ItStringUtil.cardNumberToString(summaryInfoEntry.getRecord().getZsimportpoint()));
        tvNewCards.setText(strDevice);

        strDevice = String.format("%s:%s,%s:%s", getStrByResId(R.string.ayear),
                ItStringUtil.cardNumberToString(summaryInfoEntry.getRecord().getYearrechargepoint()),
                getStrByResId(R.string.lifeLong),
                ItStringUtil.cardNumberToString(summaryInfoEntry.getRecord().getZsrechargepoint()));
        tvRechargeCards.setText(strDevice);
    }
}
