/*
 * Reads and writes the app's user preferences as typed key/value pairs through ShareData. Each
 * getter returns a fixed fallback when shareData is null or the key was never stored, and each
 * setter does nothing when shareData is null. The two saveUserUnitSettings overloads copy unit and
 * idle settings from server responses into the same keys that the unit getters read. The
 * force-update record is kept as a Gson JSON string, and geocoding keys are kept as one
 * comma-separated string from which a single key is picked at random.
 */
package com.lanvevan.tracker.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.AppUpdataEntry;
import com.lanvevan.tracker.model.CustomSettingsEntry;
import com.lanvevan.tracker.model.UserEntry;

import java.util.Random;

public class SettingsUtil {

    /**
     * Unit code 1 is the fallback for the mileage, pressure, volume, temperature and
     * fuel-efficiency getters, not only for mileage.
     */
    private static final int DEFAULT_MILEAGE_UNIT = 1;
    /**
     * Both interval getters fall back to 10 when nothing is stored.
     */
    private static final int DEFAULT_MONITOR_INTERVAL = 10;
    private static final int DEFAULT_TRACKING_INTERVAL = 10;
    /**
     * The offset is counted in minutes, so 8 * 60 = 480 is the value getUserTimezone returns for
     * an unset key or a null shareData.
     */
    private static final int DEFAULT_TIMEZONE = 8 * 60; // 时区默认GMT+8

    /**
     * Returns the stored int, or 10 when shareData is null or the key is absent; the other int
     * getters below follow the same pattern with their own keys and defaults.
     */
    public static int getMonitorInterval(ShareData shareData) {
        if (shareData == null) return DEFAULT_MONITOR_INTERVAL;
        return shareData.getInt("MonitorInterval",
                DEFAULT_MONITOR_INTERVAL);
    }

    /**
     * Does nothing on a null shareData, so the value is silently not saved; every setter below
     * behaves the same way.
     */
    public static void setMonitorInterval(ShareData shareData, int value) {
        if (shareData == null) return;
        shareData.setInt("MonitorInterval", value);
    }

    public static int getTrackingInterval(ShareData shareData) {
        if (shareData == null) return DEFAULT_TRACKING_INTERVAL;
        return shareData.getInt("TrackingInterval",
                DEFAULT_TRACKING_INTERVAL);
    }

    public static void setTrackingInterval(ShareData shareData, int value) {
        if (shareData == null) return;
        shareData.setInt("TrackingInterval", value);
    }

    public static int getMileageUnit(ShareData shareData) {
        if (shareData == null) return DEFAULT_MILEAGE_UNIT;
        return shareData.getInt("MileageUnit",
                DEFAULT_MILEAGE_UNIT);
    }

    public static void setMileageUnit(ShareData shareData, int value) {
        if (shareData == null) return;
        shareData.setInt("MileageUnit", value);
    }

    /**
     * Pressure uses the same fallback code 1 as mileage.
     */
    public static int getPressureUnit(ShareData shareData) {
        if (shareData == null) return DEFAULT_MILEAGE_UNIT;
        return shareData.getInt("PressureUnit",
                DEFAULT_MILEAGE_UNIT);
    }

    public static void setPressureUnit(ShareData shareData, int value) {
        if (shareData == null) return;
        shareData.setInt("PressureUnit", value);
    }

    public static void setEngineIdle(ShareData shareData, int value) {
        if (shareData == null) return;
        shareData.setInt("EngineIdle", value);
    }

    public static int getEngineIdle(ShareData shareData) {
        // Engine idle defaults to 0, unlike the unit codes, which default to 1.
        if (shareData == null) return 0;
        return shareData.getInt("EngineIdle", 0);
    }

    public static int getVolumeUnit(ShareData shareData) {
        if (shareData == null) return DEFAULT_MILEAGE_UNIT;
        return shareData.getInt("VolumeUnit", DEFAULT_MILEAGE_UNIT);
    }

    public static void setVolumeUnit(ShareData shareData, int value) {
        if (shareData == null) return;
        shareData.setInt("VolumeUnit", value);
    }

    public static int getTemperatureUnit(ShareData shareData) {
        if (shareData == null) return DEFAULT_MILEAGE_UNIT;
        return shareData.getInt("TemperatureUnit",
                DEFAULT_MILEAGE_UNIT);
    }

    public static void setTemperatureUnit(ShareData shareData, int value) {
        if (shareData == null) return;
        shareData.setInt("TemperatureUnit", value);
    }

    public static int getFuelEfficiencyUnit(ShareData shareData) {
        if (shareData == null) return DEFAULT_MILEAGE_UNIT;
        return shareData.getInt("FuelEfficiencyUnit",
                DEFAULT_MILEAGE_UNIT);
    }

    public static void setFuelEfficiencyUnit(ShareData shareData, int value) {
        if (shareData == null) return;
        shareData.setInt("FuelEfficiencyUnit", value);
    }


    /**
     * Reads the user's offset in minutes under the key USER_TIMEZONE.
     */
    public static int getUserTimezone(ShareData shareData) {
        if (shareData == null) return DEFAULT_TIMEZONE;
        return shareData.getInt("USER_TIMEZONE",
                DEFAULT_TIMEZONE);
    }

    public static void setUserTimezone(ShareData shareData, int value) {
        if (shareData == null) return;
        shareData.setInt("USER_TIMEZONE", value);
    }

    /**
     * 根据用户信息接口更新本地存储容量,里程,温度,压力单位及怠速设置
     */
    public static void saveUserUnitSettings(UserEntry userEntry, ShareData shareData) {
        if (userEntry == null || shareData == null) return;
        UserEntry.RecordBean.SettingsBean settings = userEntry.getRecord().getSettings();
        // With no settings block, nothing is written, including the expire-tip flag below.
        if (settings == null) return;
        // Only positive unit codes overwrite local values, so a 0 or negative code from the server
        // keeps the user's earlier choice; for example capacity 0 leaves getVolumeUnit unchanged.
        if (settings.getCapacity() > 0) {
            SettingsUtil.setVolumeUnit(shareData, settings.getCapacity());
        }
        if (settings.getDistance() > 0) {
            SettingsUtil.setMileageUnit(shareData, settings.getDistance());
        }
        if (settings.getTemperature() > 0) {
            SettingsUtil.setTemperatureUnit(shareData, settings.getTemperature());
        }
        if (settings.getPressure() > 0) {
            SettingsUtil.setPressureUnit(shareData, settings.getPressure());
        }
        // Idle uses >= 0, so 0 is written and only negative values are skipped.
        if (settings.getAccidle() >= 0) {
            SettingsUtil.setEngineIdle(shareData, settings.getAccidle());
        }
        //从用户数据中读取系统配置中是否显示过期Tip
        setShowExpireTips(shareData, settings.isShowDeviceExpire());
    }

    /**
     * Applies the same copy rules as the UserEntry overload but reads the fields directly from the
     * record and leaves the expire-tip flag untouched.
     */
    public static void saveUserUnitSettings(CustomSettingsEntry entry, ShareData shareData) {
        if (entry == null || shareData == null) return;
        if (entry.getRecord().getCapacity() > 0) {
            SettingsUtil.setVolumeUnit(shareData, entry.getRecord().getCapacity());
        }
        if (entry.getRecord().getDistance() > 0) {
            SettingsUtil.setMileageUnit(shareData, entry.getRecord().getDistance());
        }
        if (entry.getRecord().getTemperature() > 0) {
            SettingsUtil.setTemperatureUnit(shareData, entry.getRecord().getTemperature());
        }
        if (entry.getRecord().getPressure() > 0) {
            SettingsUtil.setPressureUnit(shareData, entry.getRecord().getPressure());
        }
        if (entry.getRecord().getAccidle() >= 0) {
            SettingsUtil.setEngineIdle(shareData, entry.getRecord().getAccidle());
        }
    }

    /**
     * Returns an empty string, not null, when no token has been stored.
     */
    public static String getFcmToken(ShareData shareData) {
        if (shareData == null) return "";
        return shareData.getString("FCM_TOKEN", "");
    }


    /**
     * 设置逆地址解析配置的获取时间
     */
    public static void setGeocodingConfigTime(ShareData shareData, long value) {
        if (shareData == null) return;
        shareData.setLong("GeocodingConfigTime", value);
    }


    public static long getGeocodingConfigTime(ShareData shareData) {
        // Returns 0 when the config time was never recorded.
        if (shareData == null) return 0l;
        return shareData.getLong("GeocodingConfigTime", 0l);
    }

    /**
     * 设置当前逆地址解析区域
     */
    public static void setGeocodingArea(ShareData shareData, String value) {
        // A null area is ignored, so the previously stored area stays in place.
        if (shareData == null || value == null) return;
        shareData.setString("GeocodingArea", value);
    }

    public static String getGeocodingArea(ShareData shareData) {
        if (shareData == null) return "";
        return shareData.getString("GeocodingArea", "");
    }

    /**
     * 设置 FCM_TOKEN
     */
    public static void setFcmToken(ShareData shareData, String token) {
        if (shareData == null) return;
        shareData.setString("FCM_TOKEN", token);
    }


    /**
     * 设置逆地址解析Google Key
     */
    public static void setGeocodingGoogleKeys(ShareData shareData, String key) {
        // The value is one string that may hold several keys separated by commas;
        // getGeocodingOneGoogleKey splits it.
        if (shareData == null || key == null) return;
        shareData.setString("GeocodingGoogleKey", key);
    }

    public static String getGeocodingGoogleKeys(ShareData shareData) {
        if (shareData == null) return "";
        return shareData.getString("GeocodingGoogleKey", "");
    }


    /**
     * 获取一个google key
     */
    public static String getGeocodingOneGoogleKey(ShareData shareData) {
        // Returns null when nothing is stored; otherwise it splits on commas and picks one entry
        // with a new Random on each call, so "a,b,c" gives three entries and nextInt(3) returns
        // index 0, 1 or 2.
        String keys = getGeocodingGoogleKeys(shareData);
        if (TextUtils.isEmpty(keys)) return null;
        String[] keyList = keys.split(",");
        Random random = new Random();
        int index = random.nextInt(keyList.length);
        return keyList[index];
    }

    /**
     * 是否显示POI
     */
    public static boolean isShowPoi(ShareData shareData) {
        // POI display is off unless it has been explicitly stored as true.
        if (shareData == null) return false;
        return shareData.getBoolean("DisplayPoi", false);
    }

    public static void setPoiShowSettings(ShareData shareData, boolean poiInfo) {
        if (shareData == null) return;
        shareData.setBoolean("DisplayPoi", poiInfo);
    }

    public static boolean isShowLabelOnMap(ShareData shareData) {
        if (shareData == null) return false;
        return shareData.getBoolean("DisplayLabel", false);
    }

    public static void setShowLabelOnMap(ShareData shareData, boolean labelInfo) {
        if (shareData == null) return;
        shareData.setBoolean("DisplayLabel", labelInfo);
    }

    public static int getDriftFilterThreshold(ShareData shareData) {
        // Drift filtering falls back to a threshold of 2.
        if (shareData == null) return 2;
        return shareData.getInt("DriftFilterThreshold",
                2);
    }

    public static void setDriftFilterThreshold(ShareData shareData, int value) {
        if (shareData == null) return;
        shareData.setInt("DriftFilterThreshold", value);
    }


    //设置忽略的版本号
    public static void setIgnoredNewVersion(ShareData shareData, String version) {
        if (shareData == null) return;
        // A null version also removes the saved force-update record before the ignored version is
        // written.
        if (version == null) {
            shareData.clearInfo("ForceUpdateVersion");
        }
        shareData.setString("IgnoredNewVersion", version);
    }

    //得到忽略的版本号
    public static String getIgnoredNewVersion(ShareData shareData) {
        if (shareData == null) return "";
        return shareData.getString("IgnoredNewVersion", "");
    }

    //得到强制更新提示信息
    public static AppUpdataEntry getForceUpdateVersionInfo(ShareData shareData) {
        if (shareData == null) return null;
        // An empty or missing record yields null, which callers treat as "no pending force
        // update".
        String json = shareData.getString("ForceUpdateVersion", "");
        if (TextUtils.isEmpty(json)) return null;
        // These Gson options match the ones in setForceUpdateVersionInfo, so a record written
        // there parses back the same way here.
        Gson gson = new GsonBuilder()
                .setLenient()// json宽松
                .enableComplexMapKeySerialization()//支持Map的key为复杂对象的形式
                .serializeNulls() //序列化null
                .create();
        return gson.fromJson(json, AppUpdataEntry.class);
    }

    //设置强制更新提示信息
    public static void setForceUpdateVersionInfo(ShareData shareData, AppUpdataEntry entry) {
        if (shareData == null) return;
        // For a null entry, the key is cleared and then Gson writes the JSON literal null, which
        // getForceUpdateVersionInfo parses back to null.
        if (entry == null) {
            shareData.clearInfo("ForceUpdateVersion");
        }
        Gson gson = new GsonBuilder()
                .setLenient()// json宽松
                .enableComplexMapKeySerialization()//支持Map的key为复杂对象的形式
                .serializeNulls() //序列化null
                .create();
        String json = gson.toJson(entry);
        Log.i("ForceUpdateVersionInfo", "#####" + json);
        shareData.setString("ForceUpdateVersion", json);
    }


    //得到用户选择的地图类型
    public static int getChoseGoogleMapType(ShareData shareData) {
        // The default map type depends on the build-wide isNordicGPSMap flag.
        int defType = Constants.Config.isNordicGPSMap ? Constants.GoogleMapType.NorskTopokart : Constants.GoogleMapType.STREET;
        if (shareData == null) return defType;
        int type = shareData.getInt("GoogleMapType", defType);
        // Any stored value outside the range STREET..NorskTopokart is replaced by the default, so
        // callers only receive a type within that range.
        if (type < Constants.GoogleMapType.STREET || type > Constants.GoogleMapType.NorskTopokart) {
            type = defType;
        }
        return type;
    }

    //设置用户选择的地图类型
    public static void setChoseGoogleMapType(ShareData shareData, int mapType) {
        if (shareData == null) return;
        shareData.setInt("GoogleMapType", mapType);
    }

    //得到客服信息
    public static String getSupportCall(ShareData shareData) {
        // Returns null rather than an empty string when no support info is stored.
        return shareData.getString("SupportCall", null);
    }

    public static void setSupportCallInfo(ShareData shareData, String info) {
        if (shareData == null) return;
        shareData.setString("SupportCall", info);
    }

    public static void setCheckServiceTerms(ShareData shareData, boolean flag) {
        if (shareData == null) return;
        // The flag is stored as an int, 1 for true and 0 for false, instead of as a boolean.
        shareData.setInt("CHECK__SERVICE_TERMS", flag ? 1 : 0);
    }

    public static boolean getCheckServiceTerms(ShareData shareData) {
        if (shareData == null) return false;
        // Only an exact 1 counts as accepted; 0, a missing key or any other int reads as false.
        if (shareData.getInt("CHECK__SERVICE_TERMS", 0) == 1) {
            return true;
        }
        return false;
    }

    public static void setShowDemo(ShareData shareData, boolean isShow) {
        if (shareData == null) return;
        shareData.setBoolean("DemoShow", isShow);
    }

    public static boolean isShowDemo(ShareData shareData) {
        if (shareData == null) return false;
        return shareData.getBoolean("DemoShow", false);
    }

    public static void setShowExpireTips(ShareData shareData, boolean isShowExpireTips) {
        if (shareData == null) return;
        shareData.setBoolean("ShowExpireTips", isShowExpireTips);
    }

    public static boolean isShowExpireTips(ShareData shareData) {
        // Expire tips stay hidden until saveUserUnitSettings or a caller stores true.
        if (shareData == null) return false;
        return shareData.getBoolean("ShowExpireTips", false);
    }

    public static void setDemoAccount(ShareData shareData, String account) {
        if (shareData == null) return;
        // A null account is ignored, so an earlier demo account remains stored.
        if (account == null) return;
        shareData.setString("DemoAccount", account);
    }

    public static String getDemoAccount(ShareData shareData) {
        if (shareData == null) return null;
        return shareData.getString("DemoAccount", null);
    }

    public static void setDemoPasswdMd5(ShareData shareData, String pwd) {
        if (shareData == null) return;
        // A null value is ignored; any other string is stored as given under the DemoPasswordMd5
        // key.
        if (pwd == null) return;
        shareData.setString("DemoPasswordMd5", pwd);
    }

    public static String getDemoPasswdMd5(ShareData shareData) {
        if (shareData == null) return null;
        return shareData.getString("DemoPasswordMd5", null);
    }
}
