package com.zalralio.network.volley.base;

/**
 * A Server Error exception thrown when there is a server side error
 *
 */
public class ServerError extends VolleyError {
   /**
    * Hands the failing NetworkResponse to VolleyError so the reply can be inspected.
    */
   public ServerError(NetworkResponse r) {
        super(r);
    }
    public ServerError() {
        super();
    }
}
