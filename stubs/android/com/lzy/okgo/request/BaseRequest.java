// Part of the stand-in for OkGo 2.x (com.lzy.okgo): the request base (url, tag, execute). The call runs
// on okhttp's shared client; the callback's results are posted to the main looper, and nothing is
// delivered for a call cancelled by tag.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected final String url;
    protected Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    /** Sets the HTTP method (and body) on the builder. */
    protected abstract void setMethod(Request.Builder builder);

    /**
     * Unlike OkGo 2.x, execute never calls onBefore or onAfter on the callback and has no cache
     * mode: the request goes straight to okhttp.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final Handler delivery = OkGo.getInstance().getDelivery();
        final Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (tag != null) builder.tag(tag);
            setMethod(builder);
            request = builder.build();
        } catch (final RuntimeException e) { // 错误的url等
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, null, e);
                }
            });
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(delivery, callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    int code = response.code();
                    if (code == 404 || code >= 500) { // OkGo 2.x: 服务器数据异常
                        postError(delivery, callback, call, response, new IOException("HTTP " + code + " " + response.message()));
                        return;
                    }
                    T data = callback.convertSuccess(response);
                    postSuccess(delivery, callback, data, call, response);
                } catch (Exception e) {
                    postError(delivery, callback, call, response, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void postSuccess(Handler delivery, final AbsCallback<T> callback, final T data,
                                        final Call call, final Response response) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) callback.onSuccess(data, call, response);
            }
        });
    }

    private static void postError(Handler delivery, final AbsCallback<?> callback, final Call call,
                                  final Response response, final Exception e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) callback.onError(call, response, e);
            }
        });
    }
}
