/*
 * Reads the current Firebase instance token, compares it with the copy cached through
 * SettingsUtil, saves it when it differs, and returns the old and new values in a FcmTokenEntry;
 * sendRegistratioToServer only logs.
 */
package com.lanvevan.tracker.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.FcmTokenEntry;
import com.lanvevan.tracker.utils.SettingsUtil;

public class FcmUtil {
    private static final String TAG = "FcmUtil";
    public static void sendRegistratioToServer(String token){
        Log.d(TAG,"####Refreshed token:"+token);
    }

    public static FcmTokenEntry getToken(ShareData shareData){
        String localCacheToken = SettingsUtil.getFcmToken(shareData);
        String fb_token = FirebaseInstanceId.getInstance().getToken();
        // If no token has been issued yet, both fields come back empty and the cache is not
        // touched.
        if(fb_token==null){
            return new FcmTokenEntry("","");
        }
        if(fb_token.equals(localCacheToken)){
            return new FcmTokenEntry(localCacheToken,localCacheToken);
        }
        SettingsUtil.setFcmToken(shareData,fb_token);
        return new FcmTokenEntry(localCacheToken,fb_token);
    }
}
