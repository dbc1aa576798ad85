/*
 * Decides whether to show the new-version dialog for an update record from the server and sends
 * the user to the app's Play Store page when they accept. Ignored versions and pending
 * force-update records are stored through SettingsUtil, so the decision depends on what earlier
 * dialogs saved. compareVersionNames orders dotted version strings segment by segment and is used
 * to drop a stored force-update record once a newer version arrives.
 */
package com.lanvevan.tracker.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.AppUpdataEntry;
import com.lanvevan.tracker.views.dialog.VersionDialog;

import java.io.File;
import java.math.BigInteger;
import java.util.List;

public class VersionUtils {

    private static final String TAG = "VersionUtils";
    private Context mContext;
    private DownLoadCompleteReceiver receiver;
    private long mDownloadId;
    private String mUrlString, mPath;
    private List<String> mDetails;
    /**
     * Once setCancle(true) is called, downloadNewVersion returns before reading storage or showing
     * any dialog.
     */
    private boolean isCancle = false;

    public VersionUtils(Context mContext, String mUrlString, List<String> mDetails) {
        this.mContext = mContext;
        this.mUrlString = mUrlString;
        this.mDetails = mDetails;
        receiver = new DownLoadCompleteReceiver();
    }

    public void downloadNewVersion(final AppUpdataEntry entry) {
        if (mContext == null) return;
        //首先判断是否被取消
        if (isCancle) {
            return;
        }
        // A new ShareData is created on each call from the stored context.
        final ShareData shareData = new ShareData(mContext);
        // A missing entry or record clears any saved force-update info, and no dialog is shown.
        if (entry == null || entry.getRecord() == null) {
            SettingsUtil.setForceUpdateVersionInfo(shareData, null);
            return;
        }
        // Only forceupdate == 1 counts as forced; any other value is treated as an optional
        // update.
        final boolean isForceUpdate = entry.getRecord().getForceupdate() == 1;
        //如果非强制更新，则查看用户是否点击过取消
        if (!isForceUpdate) {
            // An optional update that equals the version the user dismissed shows no dialog; a
            // different version resets the ignored marker to "", so that version can be prompted.
            String ignoreVersion = SettingsUtil.getIgnoredNewVersion(shareData);
            if (entry.getRecord().getVersion().equals(ignoreVersion)) {
                Log.i(TAG, "User already ignored version:" + ignoreVersion);
                return;
            } else {
                //用户之前忽略的不是当前版本号，清空之前忽略的表示
                SettingsUtil.setIgnoredNewVersion(shareData, "");
            }
        } else {
            //强制更新，清空之前保存的强制更新信息
            SettingsUtil.setForceUpdateVersionInfo(shareData, null);
        }
        //再次拿，因为上面做过判断有可能设置为空
        AppUpdataEntry forceUpdateEntry = SettingsUtil.getForceUpdateVersionInfo(shareData);
        // On the forced path the record was just cleared, so this only matters on the optional
        // path; a stored "1.2" against a new "1.3" compares as negative and is removed.
        if (forceUpdateEntry != null) {
            //保存的强制更新版本比当前新版本旧，则清空
            if (compareVersionNames(forceUpdateEntry.getRecord().getVersion(), entry.getRecord().getVersion()) < 0) {
                SettingsUtil.setForceUpdateVersionInfo(shareData, null);
            }
        }

        VersionDialog versionDialog = new VersionDialog(mContext);
        versionDialog.setTitle(mContext.getString(R.string.newVersion))
                .setRightBtnText(mContext.getString(R.string.updateNow))
                .setContent(mDetails);
        versionDialog.setForceUpdate(isForceUpdate);
        // Forced updates hide the left button, leaving only the update action.
        if (isForceUpdate) {
            versionDialog.setLeftBtnGone();
        }
        versionDialog.setmDialogLisTener(new VersionDialog.CustomDialogLisTener() {
            @Override
            public void onClick(int which) {
                // Accepting opens the store page; tapping outside or cancelling marks this version
                // as ignored, and a forced update also saves the entry so
                // getForceUpdateVersionInfo can return it later. Forced updates skip the
                // ignored-version check, so their dialog appears again on the next call.
                if (which == Constants.DialogOperationDone) {
                    toGooglePlay();
                } else if (which == Constants.DialogOperationClickSpace || which == Constants.DialogOperationCancel) {
                    SettingsUtil.setIgnoredNewVersion(shareData, entry.getRecord().getVersion());
                    if (isForceUpdate) {
                        SettingsUtil.setForceUpdateVersionInfo(shareData, entry);
                    }

                }
            }
        });
        versionDialog.showDialog();
    }

    /**
     * Returns negative, zero or positive like compareTo; a missing segment counts as "0", so "1.0"
     * equals "1", and "1.10" beats "1.9" because the segments compare 10 against 9 numerically.
     */
    public static int compareVersionNames(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            // Keeps only the leading digits of each segment by removing everything from the first
            // non-digit onward, so "3rc1" becomes "3".
            String na = sa.replaceAll("\\D.*", "");
            String nb = sb.replaceAll("\\D.*", "");
            int c;
            if (!na.isEmpty() && !nb.isEmpty()) {
                c = new BigInteger(na).compareTo(new BigInteger(nb));
                if (c == 0) {
                    // Equal numbers fall back to comparing the remaining suffixes as text, so "2b"
                    // ranks above "2a".
                    c = sa.substring(na.length()).compareTo(sb.substring(nb.length()));
                }
            } else {
                // If either segment has no leading digit, the whole segments are compared as plain
                // strings.
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    //谷歌市场
    public void toGooglePlay() {
        try {
            // The store link is built from the package_name string resource.
            Intent intent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getString(R.string.package_name)));
            // When no app can handle the link, a toast is shown instead of starting an activity.
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.googleplayUpdateTips), Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            //there is no google market installed
            Log.e(TAG, "GoogleMarket Intent not found");
        }
    }

    //下载当前应用最新的APK
    private void downloadApk() {
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrlString));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(mContext.getString(R.string.it_app_name));
        request.setDescription("downloading...");
        request.setAllowedOverRoaming(false);
        mPath = System.currentTimeMillis() + "myApp.apk";
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mPath);
        DownloadManager dMgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mDownloadId = dMgr.enqueue(request);
    }

    //安装下载好的APK
    private void installApk() {
        if (isCancle) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                + "/download/" + mPath));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    public boolean isCancle() {
        return isCancle;
    }

    public void setCancle(boolean isCancle) {
        this.isCancle = isCancle;
    }

    private class DownLoadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long completeDownloadId =
                        intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                //如果之前取消了，这里不再安装
                if (isCancle) {
                    return;
                }
                if (mDownloadId == completeDownloadId) {
                    mContext.unregisterReceiver(receiver);
                    installApk();
                }
            } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                //点击通知不做处理
            }
        }
    }
}
