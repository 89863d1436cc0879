/*
 * Sends a POST whose parameters come from a string map and parses the reply as a single
 * JSONObject. The constructor fixes the method and stores the map and listener. The base Request
 * reads the map back through getParams. parseNetworkResponse builds the Response, and
 * deliverResponse forwards the parsed object to the listener.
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

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectPostMapRequest extends Request<JSONObject> {
	/**
	 * Kept by reference, not copied, so later edits by the caller appear in what getParams hands
	 * back.
	 */
	private Map<String, String> mMap;
	private Response.Listener<JSONObject> mListener;

	public JsonObjectPostMapRequest(String url,
			Map<String, String> paraMap, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorlistener) {
		super(Request.Method.POST, url, errorlistener);
		mMap = paraMap;
		mListener = listener;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

		Response<JSONObject> result;
		try {
			String jsonString = new String(response.data, "UTF-8");
			// A blank body yields an empty JSONObject, not a parse error; text that is not a JSON
			// object, such as an array, ends as a ParseError.
			JSONObject tmpResult = (jsonString != null && !jsonString.equals("")) ? 
					new JSONObject(jsonString) : new JSONObject();
			result = Response.success(tmpResult, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}

		return result;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}

	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}

}
