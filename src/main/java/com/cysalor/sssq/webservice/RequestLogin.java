/*
 * Logs a user in with a POST whose JSON body holds the email, password and device id, and delivers
 * the reply parsed as a WSUser. No session header is sent. The reply is not checked for an error
 * envelope, so the parsed user goes straight to the listener.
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

public class RequestLogin extends RequestBase<WSUser> {

    private final Response.Listener<WSUser> listener;
    private final String email;
    private final String password;
    private final String uid;

    public RequestLogin(Response.ErrorListener errorListener,
                        Response.Listener<WSUser> listener, String email, String password, String uid) {
        super(Method.POST, Api.getUrl(Path.LOGIN), errorListener);
        this.listener = listener;
        this.email = email;
        this.password = password;
        this.uid = uid;
    }

    @Override
    protected Response<WSUser> parseNetworkResponse(NetworkResponse response) {
        WSUser wsUser = getGson().fromJson(getString(response), WSUser.class);
        return Response.success(wsUser, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        JsonObject body = new JsonObject();
        body.addProperty("username", email);
        body.addProperty("password", password);
        body.addProperty("device", uid);
        return body.toString().getBytes();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json");
        params.put("X-Att-Deviceid", uid);
        params.put("X-Auth", "YOUR_X_AUTH_TOKEN");
        return params;
    }

    @Override
    protected void deliverResponse(WSUser response) {
        listener.onResponse(response);
    }

}
