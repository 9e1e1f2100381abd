/*
 * Sends a GET to the FACEBOOK_LOGIN endpoint carrying the uid and a Facebook token as headers, and
 * maps the reply body straight onto WSFBLogin. Volley passes that object to deliverResponse, which
 * hands it to the listener. Unlike the requests that screen for an error body, this one reports
 * any received body as a success.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSFBLogin;

import java.util.HashMap;
import java.util.Map;

public class RequestFacebookLogin extends RequestBase<WSFBLogin>  {

    private final String uid;
    private final String token;
    private final Response.Listener<WSFBLogin> listener;

    public RequestFacebookLogin(Response.ErrorListener errorListener, Response.Listener<WSFBLogin> listener, String uid, String token) {
        super(Method.GET, Api.getUrl(Path.FACEBOOK_LOGIN), errorListener);
        this.listener = listener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<WSFBLogin> parseNetworkResponse(NetworkResponse response) {

        WSFBLogin wsFBLogin;
        wsFBLogin = getGson().fromJson(getString(response), WSFBLogin.class);
        return Response.success(wsFBLogin, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Att-Deviceid", uid);
        // The token given to the constructor is sent as X-Facebook-Token. This call sends no
        // X-Session-ID header, unlike RequestFacebookUpgrade.
        headers.put("X-Facebook-Token", token);
        headers.put("X-Auth", "YOUR_X_AUTH_CREDENTIALS");

        return headers;
    }

    @Override
    protected void deliverResponse(WSFBLogin response) {
        listener.onResponse(response);
    }
}
