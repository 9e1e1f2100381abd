/*
 * Posts a password reset request to the PLAYER_RESET_PASSWORD endpoint, with the caller's
 * JsonObject handed to the base class as the request body. The uid goes out as a header, and the
 * reply is mapped onto WSUser and passed to responseListener. No session token is sent, and the
 * reply is not screened for an error message before being reported as a success.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.cysalor.sssq.models.WSUser;

import java.util.HashMap;
import java.util.Map;

public class RequestForgotPassword extends RequestBase<WSUser>  {

    String uid;
    private Response.Listener<WSUser> responseListener;

    public RequestForgotPassword(Response.ErrorListener listener, Response.Listener<WSUser> responseListener, String uid, JsonObject param) {
        // This is the only request here that uses POST, and the only one that passes a body to
        // RequestBase.
        super(Method.POST, Api.getUrl(Path.PLAYER_RESET_PASSWORD), listener, param);

        this.responseListener = responseListener;
        this.uid = uid;
    }

    @Override
    protected Response<WSUser> parseNetworkResponse(NetworkResponse response) {
        WSUser wsUser;
        wsUser = getGson().fromJson(getString(response), WSUser.class);
        return Response.success(wsUser, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Att-Deviceid", uid);
        headers.put("X-Auth", "YOUR_X_AUTH_CREDENTIALS");

        return headers;
    }

    @Override
    protected void deliverResponse(WSUser response) {
        responseListener.onResponse(response);
    }
}
