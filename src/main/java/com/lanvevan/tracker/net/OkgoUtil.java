/*
 * Wraps OkGo HTTP calls so that a screen gets its results through an OnStringCallback along with
 * the HttpPackageParams that built the request. loadData sends a GET tagged for later cancelling,
 * logs the body, and checks the JSON result code; session-expired codes open the login screen
 * instead of reaching the listener. sendPostPhotoRequest uploads one file by POST and passes every
 * result straight through. Both methods store the listener in one shared field, and the callbacks
 * read it when they fire.
 */
package com.lanvevan.tracker.net;

import android.content.Intent;
import android.util.Log;

import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.ui.Login.LoginActivity;
import com.lanvevan.tracker.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class OkgoUtil
{
	/**
	 * Replaced on each request, so a callback reaches the listener of the latest call on this
	 * instance, not necessarily the one that started its request.
	 */
	private OnStringCallback mOnStringCallback = null;
	
	public void loadData(final Object Listener, final HttpPackageParams params)
	{
		// The listener doubles as the request tag, so passing it to cancleByTag cancels all of its
		// GET requests.
		this.loadData(Listener, Listener, params);
	}
	
	/**
	 * @param Listener 这个对象必须是OnStringCallback的子类
	 * @param tag
	 * @param params
	 */
	public void loadData(Object Listener, Object tag, final HttpPackageParams params)
	{
		mOnStringCallback = (OnStringCallback) Listener;
		GetRequest request = OkGo.get(params.getUrlFull()).tag(tag);
		request.execute(new StringCallback()
		{
			@Override
			public void onSuccess(String response, Call call, okhttp3.Response response0)
			{
				if(!params.getUrl().equals("https://maps.google.com/maps/api/geocode/json?language=en&sensor=true")){
					// Logs the body in 3000-character pieces; a 7000-character body gives n = 2,
					// printing 0–2999 and 3000–5999 in the loop, then the remaining 1000 from 6000
					// onward.
					int n = response.length()/3000;// 按3000字符分段打印
					for(int i=0; i<n; i++) {
						LogUtil.e("接口:"+params.getUrl()+"返回结果package\n"+i+":"+response.substring(i*3000, i*3000+3000));
					}
					LogUtil.e("接口:"+params.getUrl()+"返回结果\n"+n+":"+response.substring(n*3000));
				}
				
				int result = HttpUtils.getResultByJson(response);
				// On these two codes the listener is never called; the login screen is opened with
				// a flag saying the session failed, if a top context is known.
				if (result == Constants.NetCode.LOGIN_TIMEOUT || result == Constants.NetCode.NOT_LOGIN_YET) {
					// 会话失效时跳转登录页
					if (GpsApplication.mTopContext != null) {
						Intent loginIntent = new Intent(GpsApplication.mTopContext, LoginActivity.class);
						loginIntent.putExtra("SessionidError", true);
						GpsApplication.mTopContext.startActivity(loginIntent);
					}
					
				} else if (null != mOnStringCallback) {
					mOnStringCallback.onResponse(response, call, response0, params);
				}
			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception exce)
			{
				Log.e("OkgoUtil", "############"+"接口:"+params.getUrl()+" 异常:"+exce.getMessage()+", response="+response);
				if(null!=mOnStringCallback)
					mOnStringCallback.onError(call, response, exce, params);
			}
		});
	}
	
	public void cancleByTag(Object tag) {
		OkGo.getInstance().cancelTag(tag);
	}
	
	/**
	 * @param Listener
	 * @param file
	 * @param params
	 */
	public void sendPostPhotoRequest(Object Listener, File file, final HttpPackageParams params)
	{
		// A missing file returns without any callback, so the listener never hears about it.
		if(!file.exists())return;
		mOnStringCallback = (OnStringCallback) Listener;
		List<File> list = new ArrayList<>();
		list.add(file);
		// The file goes up as the multipart field "portrait"; unlike loadData, no session-code
		// check is made on the reply.
		PostRequest post = OkGo.post(params.getUrlFull()).addFileParams("portrait", list);
		post.execute(new StringCallback() {

			@Override
			public void onSuccess(String response, Call call, Response response2) {
				if(null!=mOnStringCallback) {
					mOnStringCallback.onResponse(response, call, response2, params);
				}
			}

			@Override
			public void onError(Call call, Response response, Exception exce) {
				Log.e("OkgoUtil", "############"+"接口:"+params.getUrl()+" 异常:"+exce.getMessage()+", response="+response);
				if(null!=mOnStringCallback) {
					mOnStringCallback.onError(call, response, exce, params);
				}
			}
		});
	}
	
	public void checkLoginCookie(){
	}
}
