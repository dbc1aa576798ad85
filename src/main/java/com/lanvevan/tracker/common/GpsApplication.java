/*
 * Holds process-wide state: the working account, the login account, the customer being viewed, the
 * customer picked in agent functions, the download and temp folder paths, and the open activities
 * tracked through lifecycle callbacks. onCreate sets the singleton, creates the folders, starts
 * the image loader, and loads the login account from ShareDataUser. mAccountInfo is a copy of the
 * login account, so selecting a device changes only the copy. getCustomAccInfo falls back to the
 * login account when no customer is being viewed.
 */
package com.lanvevan.tracker.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanvevan.tracker.model.CustomAccountEntry;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GpsApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static GpsApplication mInstance;

    /**
     * 当前在前台的Activity
     */
    public static Context mTopContext;

    /**
     * 报表文件下载目录(以"/"结尾)
     */
    public static String downloadFilePath;

    /**
     * 临时文件目录(以"/"结尾)
     */
    private static String mTempDataPath;

    /**
     * 监控页/设备列表页的刷新计数
     */
    public static int mHasRefreshMo = 0;

    /**
     * 代理商操作后需要刷新首页
     */
    public boolean needRefreshHome = false;

    /**
     * 当前账号(含当前选中的设备)
     */
    public CustomAccountEntry mAccountInfo;

    /**
     * 登录账号
     */
    private CustomAccountEntry mLoginAccountInfo;

    /**
     * 客户树中当前查看的客户, 为空时使用登录账号
     */
    private CustomAccountEntry mCustomAccountInfo;

    /**
     * 代理商功能中选中的客户
     */
    private ChoosedCustomerBean mChoosedCustomer = new ChoosedCustomerBean(0, "");

    /**
     * 打开着的Activity
     */
    private final List<Activity> mActivities = new ArrayList<>();

    public static GpsApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mTopContext = null;
        mHasRefreshMo = 0;

        // getExternalFilesDir returns null when shared storage is not available, so the
        // app-private files directory is used instead.
        File baseDir = getExternalFilesDir(null);
        if (baseDir == null) {
            baseDir = getFilesDir();
        }
        // Both paths end with the separator, so callers can append a file name directly, for
        // example downloadFilePath + "report.xls".
        downloadFilePath = makeDir(new File(baseDir, "download"));
        mTempDataPath = makeDir(new File(baseDir, "temp"));

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Activities are added on create and removed on destroy, so mActivities keeps them in
        // creation order. mTopContext follows the most recently resumed activity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mTopContext = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
                // When the front activity is destroyed, the most recently created remaining
                // activity becomes mTopContext. It becomes null when no activity is left. This
                // choice follows creation order, not resume order.
                if (mTopContext == activity) {
                    mTopContext = mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
                }
            }
        });

        // Runs last so that, once onCreate returns, both mLoginAccountInfo and mAccountInfo are
        // set.
        iniAccountInfo();
    }

    private static String makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getTempDataPath() {
        return mTempDataPath;
    }

    /**
     * 根据当前账号保存的数据(ShareDataUser)初始化账号信息
     */
    public void iniAccountInfo() {
        ShareDataUser user = new ShareDataUser(this);
        CustomAccountEntry login = new CustomAccountEntry();
        login.setCustomerid(user.getLong(ShareDataUserKeys.CustomerId, 0));
        // A device account stores the device id and name and never has children. Other accounts
        // put the customer name in the devicename field and read HasChild. Missing keys give 0, ""
        // and false.
        if (user.getInt(ShareDataUserKeys.ACCOUNT_TYPE, 0) == Constants.ConfigUser.AccountTypeDevice) {
            //设备账号
            login.setDeviceid(user.getLong(ShareDataUserKeys.Deviceid, 0));
            login.setDevicename(user.getString(ShareDataUserKeys.DeviceName, ""));
            login.setHaschild(false);
        } else {
            login.setDevicename(user.getString(ShareDataUserKeys.Name, ""));
            login.setHaschild(user.getBoolean(ShareDataUserKeys.HasChild, false));
        }
        mLoginAccountInfo = login;
        // Copied so that setAccDeviceId changes only the working account while the login account
        // keeps its saved device id.
        mAccountInfo = copyAccount(login);
        // Clears any customer being viewed, so getCustomAccInfo returns the login account.
        mCustomAccountInfo = null;
    }

    private static CustomAccountEntry copyAccount(CustomAccountEntry src) {
        CustomAccountEntry entry = new CustomAccountEntry();
        entry.setCustomerid(src.getCustomerid());
        entry.setDeviceid(src.getDeviceid());
        entry.setDevicename(src.getDevicename());
        entry.setHaschild(src.getHaschild());
        return entry;
    }

    public CustomAccountEntry getLoginAccountInfo() {
        return mLoginAccountInfo;
    }

    public CustomAccountEntry getAccInfo() {
        return mAccountInfo;
    }

    /**
     * 设置当前选中的设备
     */
    public void setAccDeviceId(long deviceId) {
        // After setmAccountInfoNull, the next device selection rebuilds the working account from
        // the login account before setting the id.
        if (mAccountInfo == null) {
            mAccountInfo = copyAccount(mLoginAccountInfo);
        }
        mAccountInfo.setDeviceid(deviceId);
    }

    public void setmAccountInfoNull() {
        mAccountInfo = null;
    }

    public CustomAccountEntry getCustomAccInfo() {
        // Falls back to the login account when no customer has been chosen in the tree.
        return mCustomAccountInfo != null ? mCustomAccountInfo : mLoginAccountInfo;
    }

    public void setmCustomAccountInfo(long customerid, boolean haschild, String name) {
        CustomAccountEntry entry = new CustomAccountEntry();
        entry.setCustomerid(customerid);
        entry.setHaschild(haschild);
        // The customer name goes in the devicename field, as iniAccountInfo does for non-device
        // accounts.
        entry.setDevicename(name);
        mCustomAccountInfo = entry;
    }

    /**
     * 清除查看的客户, 之后使用登录账号
     */
    public void setmCustomAccountInfoNull() {
        mCustomAccountInfo = null;
    }

    public ChoosedCustomerBean getChoosedCustomer() {
        return mChoosedCustomer;
    }

    public void setChoosedCustomer(long customerId, String customerName) {
        // A new immutable bean replaces the old one, so a reference a caller already holds keeps
        // the previous choice.
        mChoosedCustomer = new ChoosedCustomerBean(customerId, customerName);
    }

    /**
     * 关闭某个类的所有Activity
     */
    public void FinishActivityByClass(Class<?> cls) {
        // Iterates over a copy because finishing activities can remove entries from mActivities
        // through onActivityDestroyed. The class comparison is exact, so subclasses of cls are not
        // finished.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭除某个类以外的所有Activity
     */
    public void FinishActivityWithout(Class<?> cls) {
        // Uses the same copy-and-exact-class rule; every open instance of cls stays open.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用: 关闭所有Activity
     */
    @Override
    public void onTerminate() {
        // Finishes every tracked activity, iterating over a copy so removals during the loop do
        // not disturb it.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        super.onTerminate();
    }

    /**
     * An immutable pair of customer id and name. It is Serializable so it can travel in an Intent
     * or Bundle. The field starts as id 0 with an empty name until setChoosedCustomer is called.
     */
    public static class ChoosedCustomerBean implements Serializable {
        private final long customerId;
        private final String customerName;

        public ChoosedCustomerBean(long customerId, String customerName) {
            this.customerId = customerId;
            this.customerName = customerName;
        }

        public long getCustomerId() {
            return customerId;
        }

        public String getCustomerName() {
            return customerName;
        }
    }
}
