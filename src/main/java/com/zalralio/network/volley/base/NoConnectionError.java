/*
 * NetworkError subtype with no state of its own, built bare or around a cause.
 */
package com.zalralio.network.volley.base;

public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
