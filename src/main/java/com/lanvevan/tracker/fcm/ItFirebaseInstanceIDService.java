/*
 * Reacts to Firebase instance-ID token refreshes: it logs the new token, passes it to
 * FcmUtil.sendRegistratioToServer, then reads an old/new token pair from ShareData and reports
 * both through ApiNetwork.refreshFcmToken.
 */
package com.lanvevan.tracker.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.FcmTokenEntry;
import com.lanvevan.tracker.net.OkgoUtil;
import com.lanvevan.tracker.utils.ApiNetwork;

public class ItFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FcmIDSInstanceervice";
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Can be null if the token has not been generated yet; it is still passed on as is.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "###Refreshed token:"+refreshedToken);

        FcmUtil.sendRegistratioToServer(refreshedToken);

        FcmTokenEntry entry = FcmUtil.getToken(new ShareData(this));
        Log.i(TAG,"##Fcm refresh Token="+entry.toString());
        // Any exception from building the client or making the report is only logged, so
        // onTokenRefresh never fails because of it.
        try{
            OkgoUtil okgoUtil = new OkgoUtil();
            ApiNetwork apiNetwork = new ApiNetwork(okgoUtil,null, null);
            apiNetwork.refreshFcmToken(entry.getOldToken(),entry.getNewToken());
        }catch (Exception e){
            Log.i(TAG," onTokenRefresh Exception:"+e.getMessage(),e);
        }

    }
}
