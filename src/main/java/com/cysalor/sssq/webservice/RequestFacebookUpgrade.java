/*
 * Sends a GET to the FACEBOOK_UPGRADE endpoint carrying three identity headers: the uid, the
 * Facebook token and the session token. The reply is mapped onto the same WSFBLogin type the login
 * request uses. The body is not screened for server errors, so any received body reaches the
 * listener as a success.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSFBLogin;

import java.util.HashMap;
import java.util.Map;

public class RequestFacebookUpgrade extends RequestBase<WSFBLogin>  {

    private final Response.Listener<WSFBLogin> listener;
    private final String uid;
    private final String facebookToken;
    private final String token;

    /**
     * uid, facebookToken and token are all Strings, in this order. Swapping the last two still
     * compiles but sends each token under the other's header.
     */
    public RequestFacebookUpgrade(Response.ErrorListener errorListener, Response.Listener<WSFBLogin> listener,String uid, String facebookToken, String token) {
        super(Method.GET, Api.getUrl(Path.FACEBOOK_UPGRADE), errorListener);
        this.listener = listener;
        this.uid = uid;
        this.token = token;
        this.facebookToken = facebookToken;
    }

    @Override
    protected Response<WSFBLogin> parseNetworkResponse(NetworkResponse response) {
        WSFBLogin wsFBLogin = getGson().fromJson(getString(response), WSFBLogin.class);
        return Response.success(wsFBLogin, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Att-Deviceid", uid);
        headers.put("X-Facebook-Token", facebookToken);
        headers.put("X-Session-ID", token);
        headers.put("X-Auth", "YOUR_X_AUTH_CREDENTIALS");

        return headers;
    }

    @Override
    protected void deliverResponse(WSFBLogin response) {
        listener.onResponse(response);
    }
}
