/*
 * Turns a reply body into a JSONArray for a request whose URL and string body go unchanged to the
 * JsonArrayRequest constructor. Only parsing is replaced here; delivery to the listener stays with
 * the parent class.
 */
package com.zalralio.network.volley;

import com.zalralio.network.volley.base.NetworkResponse;
import com.zalralio.network.volley.base.ParseError;
import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.toolbox.HttpHeaderParser;
import com.zalralio.network.volley.base.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayGetRequest extends JsonArrayRequest {

	public JsonArrayGetRequest(String url, String data, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener) {
		super(url, data, listener, errorListener);
	}
	
	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {

		Response<JSONArray> result;
		try {
			String jsonString = new String(response.data, "UTF-8");
			// A blank body gives an empty JSONArray instead of a parse error, so an empty reply
			// still succeeds with zero elements.
			JSONArray tmpResult = (jsonString != null && !jsonString.equals("")) ? 
					new JSONArray(jsonString) : new JSONArray();
			result = Response.success(tmpResult, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Decoding and JSON failures both end as a ParseError response rather than a thrown
			// exception.
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}

		return result;
	
	}

}
