/*
 * These Robolectric tests check the helper rules the app's jobs rely on: unit settings saved from
 * a sign-in answer, result codes read from platform JSON, IMEI length limits, the list of
 * remembered accounts, and the OkGo request path. State is held in the application's storage and
 * in the fake platform, and each test reads it back through fresh objects or recorded calls.
 */
package com.lanvevan.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.host.Platform;
import com.lanvevan.tracker.model.UserEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.net.OkgoUtil;
import com.lanvevan.tracker.net.OnStringCallback;
import com.lanvevan.tracker.utils.DeviceUtil;
import com.lanvevan.tracker.utils.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/** The rules the jobs rest on: unit settings, result codes, the IMEI check, remembered accounts. */
@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {
    /**
     * ShareData and ShareDataUser are built on this application context, so a new instance reads
     * back what an earlier one saved.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginUnitSettingsOverwriteOnlyGivenValues() {
        ShareData shareData = new ShareData(context);
        // The distance and accidle values are both 0, yet the test expects mileage 1 and engine
        // idle 0. So a zero does not simply overwrite every unit.
        UserEntry user = new Gson().fromJson("{\"errorcode\":0,\"record\":{\"settings\":{\"capacity\":2,"
                + "\"distance\":0,\"temperature\":2,\"pressure\":3,\"accidle\":0,\"showDeviceExpire\":true}}}", UserEntry.class);
        SettingsUtil.saveUserUnitSettings(user, shareData);
        assertEquals(2, SettingsUtil.getVolumeUnit(shareData));
        assertEquals(1, SettingsUtil.getMileageUnit(shareData));
        assertEquals(2, SettingsUtil.getTemperatureUnit(shareData));
        assertEquals(3, SettingsUtil.getPressureUnit(shareData));
        assertEquals(0, SettingsUtil.getEngineIdle(shareData));
        // A fresh ShareData is used here to show the flag was written to storage and not only kept
        // in the first instance.
        assertTrue(SettingsUtil.isShowExpireTips(new ShareData(context)));
    }

    @Test
    public void resultCodeComesFromErrorcodeAndDefaultsToSuccess() {
        // The errorcode field decides the result when it is present. A missing field, or text that
        // is not JSON at all, yields 0.
        assertEquals(20001, HttpUtils.getResultByJson("{\"errorcode\":20001,\"record\":null}"));
        assertEquals(0, HttpUtils.getResultByJson("{\"record\":[]}"));
        assertEquals(0, HttpUtils.getResultByJson("<html>not json</html>"));
    }

    @Test
    public void imeiMustHaveSixToTwentyCharacters() {
        // Both limits are tested at the edge: 5 and 21 characters fail, while 6 and 20 pass.
        assertFalse(DeviceUtil.isValidateImei(""));
        assertFalse(DeviceUtil.isValidateImei("12345"));
        assertTrue(DeviceUtil.isValidateImei("123456"));
        assertTrue(DeviceUtil.isValidateImei("12345678901234567890"));
        assertFalse(DeviceUtil.isValidateImei("123456789012345678901"));
    }

    @Test
    public void rememberedAccountsKeepTheNewestThreeWithoutGaps() {
        ShareDataUser current = new ShareDataUser(context);
        // After saving a, b, c and d the slots hold d, c, b with the newest first, and a has been
        // dropped.
        for (String uid : new String[]{"a", "b", "c", "d"}) {
            current.saveLoginAccount(uid, "md5-" + uid, true, true);
        }
        assertEquals("d", new ShareDataUser(context, 1).getString("uid", ""));
        assertEquals("b", new ShareDataUser(context, 3).getString("uid", ""));

        // Saving b again moves it to the front without a duplicate, giving b, d, c. changePw then
        // writes to slot 1.
        current.saveLoginAccount("b", "md5-b", true, true);
        current.changePw("md5-new");
        assertEquals("md5-new", new ShareDataUser(context, 1).getString("password", ""));

        // Deleting slot 2 removes d and shifts c up, which leaves b, c and an empty slot 3.
        current.delUserByIndex(2);
        assertEquals("b", new ShareDataUser(context, 1).getString("uid", ""));
        assertEquals("c", new ShareDataUser(context, 2).getString("uid", ""));
        assertEquals("", new ShareDataUser(context, 3).getString("uid", ""));
        assertEquals("md5-new", current.getString("password", ""));
    }

    @Test
    public void okgoRequestsTheUrlWithEncodedParamsAndHandsBackTheParams() throws Exception {
        Platform platform = Platform.start().reset();
        Map<String, String> params = new HashMap<>();
        params.put("latlng", "22.5,114.1");
        params.put("note", "a b&c");
        // This is a one-element array so the anonymous callback can hand its value back to the
        // test.
        final HttpPackageParams[] answered = new HttpPackageParams[1];
        new OkgoUtil().loadData(new OnStringCallback() {
            @Override
            public void onResponse(String json, Call call, Response response, HttpPackageParams p) {
                answered[0] = p;
            }

            @Override
            public void onError(Call call, Response response, Exception e, HttpPackageParams p) {
            }
        }, new HttpPackageParams(Constants.Config.urlConfiguration, params));
        // The loop polls for up to 100 times 50 ms, about 5 s. It idles the main looper on each
        // pass so callbacks queued there can run.
        for (int i = 0; i < 100 && answered[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answered[0]);
        assertEquals(Constants.Config.urlConfiguration, answered[0].getUrl());
        // The platform sees the decoded values, so the comma, space and ampersand arrive intact.
        assertEquals("22.5,114.1", platform.lastCall("config").get("latlng"));
        assertEquals("a b&c", platform.lastCall("config").get("note"));
    }
}
