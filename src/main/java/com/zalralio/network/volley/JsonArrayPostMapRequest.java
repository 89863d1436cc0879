/*
 * Sends a POST whose parameters come from a string map and parses the reply as a JSONArray. The
 * constructor fixes the method and keeps the map and listener. The base Request reads the map
 * through getParams. parseNetworkResponse turns the reply bytes into a Response, and
 * deliverResponse passes its array to the listener.
 */
package com.zalralio.network.volley;

import com.zalralio.network.volley.base.AuthFailureError;
import com.zalralio.network.volley.base.NetworkResponse;
import com.zalralio.network.volley.base.ParseError;
import com.zalralio.network.volley.base.Request;
import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayPostMapRequest extends Request<JSONArray> {
	/**
	 * Kept by reference, not copied, so changes the caller makes to the map still show up in what
	 * getParams returns.
	 */
	private Map<String, String> mMap;
	private Response.Listener<JSONArray> mListener;

	public JsonArrayPostMapRequest(String url,
			Map<String, String> paraMap, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorlistener) {
		super(Request.Method.POST, url, errorlistener);
		mMap = paraMap;
		mListener = listener;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {

		Response<JSONArray> result;
		try {
			String jsonString = new String(response.data, "UTF-8");
			// A blank body becomes an empty JSONArray; malformed JSON becomes a ParseError
			// response instead of an exception.
			JSONArray tmpResult = (jsonString != null && !jsonString.equals("")) ? 
					new JSONArray(jsonString) : new JSONArray();
			result = Response.success(tmpResult, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}

		return result;
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		mListener.onResponse(response);
	}

	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}

}
