/*
 * Lets the user pick one of thirteen device icons and returns the chosen icon type code to the
 * caller. The incoming "icontype" extra is turned into a grid position through iconIndexMap.
 * updateIconLly then draws that position with its normal drawable and every other position in
 * gray. Tapping an icon maps its position back to a type code through indexIconMap and finishes
 * the screen. The back key, the title back button and tabs_back all finish the same way, so the
 * caller gets a result carrying the current type, which is the incoming one if nothing was tapped.
 */
package com.lanvevan.tracker.ui.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceIconsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceIconsActivity";
    public View mTabsBackView;

    /**
     * Used as the result code, not a request code, when this screen finishes.
     */
    public static final int PAGE_CODE = Constants.PageCode.DeviceIcons;

    //icon选择框，Lly
    private LinearLayout mIconLly1;
    private LinearLayout mIconLly2;
    private LinearLayout mIconLly3;

    // 图标编号和下标对照
    private HashMap<Integer, Integer> iconIndexMap = null;
    private HashMap<Integer, Integer> indexIconMap = null;

    private List<Integer> mSelectIocns = null;
    private List<Integer> mGrayIocns = null;

    /**
     * Defaults to the person type when the extra is absent; this is also the value returned if the
     * user leaves without choosing.
     */
    private int choseIconType = Constants.IconType.IconTypePersion;
    private int index = 0;

    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        choseIconType = getIntent().getExtras().getInt("icontype", Constants.IconType.IconTypePersion);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_deviceicons);
        ((TextView) findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.icon));
        mTabsBackView = findViewById(R.id.tabs_back);
        setOnClickByView(mTabsBackView);
        // The maps and lists are created before initializeIcons fills them and before
        // updateIconLly reads them.
        iconIndexMap = new HashMap<>();
        indexIconMap = new HashMap<>();
        mSelectIocns = new ArrayList<>();
        mGrayIocns = new ArrayList<>();
        //初始化图标
        initializeIcons();
        mIconLly1 = (LinearLayout) findViewById(R.id.icon_lly1);
        mIconLly2 = (LinearLayout) findViewById(R.id.icon_lly2);
        mIconLly3 = (LinearLayout) findViewById(R.id.icon_lly3);
        //更新图标选择框
        Integer temp = iconIndexMap.get(choseIconType);
        // A type code with no position, e.g. 99, highlights position 0, the person icon, while
        // choseIconType keeps 99 until the user picks.
        index = temp == null ? 0 : temp;
        updateIconLly(index);
    }

    /**
     * 文 件 名: DeviceIconsActivity <br>
     * 功能描述:设置图标<br>
     */
    void initializeIcons() {
        //第一行
        iconIndexMap.put(11, 0);//人
        // Type codes are not in position order: 33 sits at position 8, between 26 and 27, and
        // indexIconMap below must hold the exact inverse.
        iconIndexMap.put(12, 1);//通用
        iconIndexMap.put(21, 2);
        iconIndexMap.put(22, 3);//车
        iconIndexMap.put(23, 4);//摩托
        //第二行
        iconIndexMap.put(24, 5);
        iconIndexMap.put(25, 6);
        iconIndexMap.put(26, 7);
        iconIndexMap.put(33, 8);//船
        iconIndexMap.put(27, 9);
        //第三行
        iconIndexMap.put(28, 10);
        iconIndexMap.put(29, 11);
        iconIndexMap.put(30, 12);
        // 下标到图标编号
        indexIconMap.put(0, 11);
        indexIconMap.put(1, 12);
        indexIconMap.put(2, 21);
        indexIconMap.put(3, 22);
        indexIconMap.put(4, 23);
        indexIconMap.put(5, 24);
        indexIconMap.put(6, 25);
        indexIconMap.put(7, 26);
        indexIconMap.put(8, 33);
        indexIconMap.put(9, 27);
        indexIconMap.put(10, 28);
        indexIconMap.put(11, 29);
        indexIconMap.put(12, 30);

        // Position i in both drawable lists must match position i in the maps; the list size of 13
        // also bounds the grid loop and the selection check.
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
        //灰色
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
    }

    /**
     * 文 件 名: DeviceIconsActivity <br>
     * 功能描述:更新图标选择框 <br>
     */
    void updateIconLly(int selectedIndex) {
        // Positions 0–4 are children of the first row, 5–9 of the second and 10–12 of the third;
        // e.g. position 8 is child 3 of mIconLly2 and position 12 is child 2 of mIconLly3.
        for (int i = 0; i < mSelectIocns.size(); i++) {
            ImageView tempIV;
            if (i < 5) {
                tempIV = (ImageView) mIconLly1.getChildAt(i);
            } else if (i >= 5 && i < 10) {
                tempIV = (ImageView) mIconLly2.getChildAt(i - 5);
            } else {
                tempIV = (ImageView) mIconLly3.getChildAt(i - 10);
            }
            // A row with fewer children than expected stops the loop, leaving later icons without
            // a tag or image.
            if (tempIV == null) {
                return;
            }
            // onSelectListener reads this position back from the tag.
            tempIV.setTag(i);
            if (i == selectedIndex) {
                tempIV.setImageResource(mSelectIocns.get(i));
            } else {
                tempIV.setImageResource(mGrayIocns.get(i));
            }
        }
    }

    /**
     * 文 件 名: DeviceIconsActivity <br>
     * 功能描述:选中数字图标触发返回上一界面<br>
     */
    public void onSelectListener(View view) {
        // Out-of-range tags are ignored; a valid tag such as 3 sets the type to 22, and the screen
        // finishes with it.
        int indexTemp = ItStringUtil.safeToInt(view.getTag().toString());
        if (indexTemp < 0 || indexTemp > (mSelectIocns.size() - 1)) {
            return;
        }
        index = indexTemp;
        choseIconType = indexIconMap.get(index);
        updateIconLly(index);
        // onBackPressed here does not call super, so finishing goes through setTheResult with the
        // new type.
        onBackPressed();
    }

    /**
     * 文 件 名: DeviceIconsActivity <br>
     * 功能描述:返回上一界面 <br>
     */
    private void setTheResult(int DeviceIcon) {
        Intent intent = new Intent();
        intent.putExtra("icontype", DeviceIcon);
        setResult(PAGE_CODE, intent);
        finish();
    }

    /**
     * 文 件 名: DeviceIconsActivity <br>
     * 功能描述:绑定事件 <br>
     */
    public void setOnClickByView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleLeftListener(View view) {
        onBackPressed();
    }

    /**
     * Replaces the default back behaviour, so leaving this screen sends the current type back.
     */
    @Override
    public void onBackPressed() {
        setTheResult(choseIconType);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tabs_back) {
            setTheResult(choseIconType);
        }
    }

    /**
     * Error codes are only reported as a toast; a successful reply gets no further handling here.
     */
    @Override
    public void onResponse(String s, Call call, Response response, HttpPackageParams params) {
        super.onResponse(s, call, response, params);
        hideProssDialog();
        if (HttpUtils.getResultByJson(s) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(s), this));
            return;
        }
    }

}
