package com.zalralio.network.volley;

import com.zalralio.network.volley.base.Response;
import com.zalralio.network.volley.base.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Only fixes the method to POST. Parsing of the reply is left to JsonObjectRequest.
 */
public class JsonObjectPostRequest extends JsonObjectRequest {

	/**
	 * A request to fetch a {@link org.json.JSONObject} response body at a given
	 * URL, optionally posting an additional JSONObject.
	 *
	 * @param url
	 *            URL to fetch the JSON at
	 * @param jsonRequest
	 *            JSONObject to post with the request
	 * @param listener
	 *            Listener to receive the JSONObject response
	 * @param errorListener
	 *            Error listener
	 */
	public JsonObjectPostRequest(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, jsonRequest, listener, errorListener);
	}


}
