package com.zalralio.network.volley;

import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Only fixes the method to GET. Everything else, including what happens to jsonRequest, comes from
 * JsonObjectRequest.
 */
public class JsonObjectGetRequest extends JsonObjectRequest {

	/**
	 * A GET request to fetch a {@link org.json.JSONObject} response body at a
	 * given URL.
	 *
	 * @param url
	 *            URL to fetch the JSON at
	 * @param jsonRequest
	 *            JSONObject passed along with the request
	 * @param listener
	 *            Listener to receive the JSONObject response
	 * @param errorListener
	 *            Error listener
	 */
	public JsonObjectGetRequest(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, jsonRequest, listener, errorListener);
	}


}
