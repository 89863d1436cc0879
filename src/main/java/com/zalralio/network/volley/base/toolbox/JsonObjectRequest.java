/*
 * Sends an optional JSONObject as the JSON body and parses the whole reply as one JSON object,
 * with cache data taken from its headers.
 */
package com.zalralio.network.volley.base.toolbox;

import com.zalralio.network.volley.base.NetworkResponse;
import com.zalralio.network.volley.base.ParseError;
import com.zalralio.network.volley.base.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends JsonRequest<JSONObject> {

	/**
	 * 发送 jsonRequest 的文本（null 时无请求体），应答解析为 JSONObject。
	 */
	public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Always decoded as UTF-8 whatever charset the reply names; an empty or non-JSON body
			// makes JSONObject throw, so it ends as a ParseError delivered to the error listener.
			String jsonString = new String(response.data, "UTF-8");
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}
}
