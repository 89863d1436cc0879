package com.zalralio.network.volley;

import com.zalralio.network.volley.base.NetworkResponse;
import com.zalralio.network.volley.base.ParseError;
import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.toolbox.HttpHeaderParser;
import com.zalralio.network.volley.base.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a JSON object but expects a JSON array in reply, so the body and the reply types differ.
 */
public class JsonArrayPostRequest extends JsonRequest<JSONArray> {

	/**
	 * Creates a new request.
	 * 
	 * @param url
	 *            URL to fetch the JSON at
	 * @param jsonRequest
	 *            A {@link JSONObject} to post with the request. Null is allowed
	 *            and indicates no parameters will be posted along with request.
	 * @param listener
	 *            Listener to receive the JSON response
	 * @param errorListener
	 *            Error listener
	 */
	public JsonArrayPostRequest(String url, JSONObject jsonRequest,
			Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		// The object is sent as its toString() text. A null object passes a null body, not the
		// string "null".
		super(Method.POST, url, (jsonRequest == null) ? null : jsonRequest
				.toString(), listener, errorListener);
	}

	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {

		Response<JSONArray> result;
		try {
			String jsonString = new String(response.data, "UTF-8");
			// An empty reply body gives an empty array rather than an error. Malformed JSON
			// becomes a ParseError.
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

}
