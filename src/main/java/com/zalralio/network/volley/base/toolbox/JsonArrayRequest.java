/*
 * Turns a response body into a JSONArray. The bytes are read as UTF-8 whatever charset the headers
 * name, then parsed, and the array is returned as a success with cache data from HttpHeaderParser.
 * A decoding or JSON failure becomes a ParseError response rather than a thrown exception.
 */
package com.zalralio.network.volley.base.toolbox;

import com.zalralio.network.volley.base.NetworkResponse;
import com.zalralio.network.volley.base.ParseError;
import com.zalralio.network.volley.base.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends JsonRequest<JSONArray> {

    /**
     *请求并返回一个JSONArray。
     * @param url
     * @param requestBody
     * @param listener
     * @param errorListener
     */
    public JsonArrayRequest(String url, String requestBody, Response.Listener<JSONArray> listener,
            Response.ErrorListener errorListener) {
        // GET is fixed here, whatever requestBody holds.
        super(Method.GET, url, requestBody,listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                new String(response.data, "UTF-8");
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            // Malformed JSON ends up here, and so does valid JSON that is not an array, such as a
            // body holding one object.
            return Response.error(new ParseError(je));
        }
    }
}
