/*
 * Parses a response body as JSON and reads its errorcode or errormsg field. Text that doesn't
 * parse falls back to 0 or an empty string.
 */
package com.lanvevan.tracker.net;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils
{
public static int getResultByJson(String json){
	int result = 0;
	try {
		JSONObject jobj = new JSONObject(json);
		// optInt also returns 0 when the key is missing, so missing, unparsable and explicit 0 all
		// look alike.
		result = jobj.optInt("errorcode");
	} catch (JSONException e) {
		e.printStackTrace();
		result = 0;
	}
	return result;
}
public static String getDesByJson(String json) {
	String errorDes = "";
	try {
		JSONObject jobj = new JSONObject(json);
		errorDes = jobj.optString("errormsg");
	} catch (JSONException e) {
		errorDes = "";
	}
	return errorDes;
}
}
