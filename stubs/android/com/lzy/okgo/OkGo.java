// Stand-in for OkGo 2.x (com.lzy.okgo, library not served by the registry): a working replacement on
// okhttp3 with only the API the app calls (OkGo.get/post, getInstance().cancelTag). One shared
// OkHttpClient keeps the platform's cookies (the login session) in memory for the app's run;
// callbacks are delivered on the main looper.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cookie.MemoryCookieJar;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OkGo {

    /** OkGo 2.x default timeout (ms) for connect, read and write. */
    public static final long DEFAULT_MILLISECONDS = 60000;

    private static volatile OkGo sInstance;

    private final MemoryCookieJar mCookieJar = new MemoryCookieJar();
    private final OkHttpClient mOkHttpClient;

    private OkGo() {
        mOkHttpClient = new OkHttpClient.Builder()
                .cookieJar(mCookieJar)
                .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .build();
    }

    public static OkGo getInstance() {
        if (sInstance == null) {
            synchronized (OkGo.class) {
                if (sInstance == null) {
                    sInstance = new OkGo();
                }
            }
        }
        return sInstance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /** The cookies kept for this run (the platform's session cookie among them). */
    public MemoryCookieJar getCookieJar() {
        return mCookieJar;
    }

    /**
     * A handler on the main looper, which the callbacks are delivered on (made per use, so it always
     * follows the current main looper).
     */
    public Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }

    /** Cancels every queued or running call whose request carries this tag. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        Dispatcher dispatcher = mOkHttpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
