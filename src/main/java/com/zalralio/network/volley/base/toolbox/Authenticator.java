package com.zalralio.network.volley.base.toolbox;

import com.zalralio.network.volley.base.AuthFailureError;

/**
 * getAuthToken blocks and must stay off the main thread. A token that draws AuthFailureError
 * should be invalidated.
 */
public interface Authenticator {
    /**
     * Synchronously retrieves an authentication token, which may require user interaction.
     * Must not be called from the main thread.
     *
     * @return the auth token.
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * 当在获得授权中受到了AuthFailureError，
     * 在返回前使这些的所有授权token失效是个不错的主意
     * @param authToken
     */
    public void invalidateAuthToken(String authToken);
}
