// Part of the stand-in for OkGo 2.x (com.lzy.okgo): the base of the callbacks. convertSuccess runs on
// okhttp's thread; onSuccess / onError / downloadProgress are called on the main looper.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Turns the (successful) response into the result; runs off the main thread. */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** Network failure (response null), an HTTP error status, or a failed conversion. */
    public void onError(Call call, Response response, Exception e) {
    }

    /**
     * Download progress; progress is currentSize / totalSize (0..1), negative when the size is unknown.
     * networkSpeed in bytes per second.
     */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
