/*
 * Receives an OkHttp request's outcome: the body string on success or the exception on failure,
 * each with its HttpPackageParams.
 */
package com.lanvevan.tracker.net;

import okhttp3.Call;
import okhttp3.Response;

public interface OnStringCallback {
	
	public void onResponse(String response, Call call, Response response0,HttpPackageParams packageParams);
	
	public void onError(Call call, Response response, Exception e,HttpPackageParams packageParams);
}
