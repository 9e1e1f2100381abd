/*
 * Signs up a user by POSTing a caller-built JSON body to the sign-up endpoint and delivers the
 * created account as a WSUser. The reply is mapped directly, with no error-object check, and the
 * headers carry only the device id, content type and auth value.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.cysalor.sssq.models.WSUser;

import java.util.HashMap;
import java.util.Map;

public class RequestPostUser extends RequestBase<WSUser> {

    private final Response.Listener<WSUser> responseListener;
    private String uid;

    public RequestPostUser(Response.ErrorListener listener, Response.Listener<WSUser> responseListener, JsonElement userBody, String uid) {
        super(Method.POST, Api.getUrl(Path.SIGNUP), listener, userBody);
        this.responseListener = responseListener;
        this.uid = uid;
    }

    @Override
    protected Response<WSUser> parseNetworkResponse(NetworkResponse response) {
        // A 2xx body of any shape is mapped onto WSUser; fields the server leaves out keep their
        // default values.
        WSUser newUser = fromJson(response, WSUser.class);
        return Response.success(newUser, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(WSUser response) {
        responseListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();

        // No X-Session-ID is sent, so this request does not depend on an earlier session token.
        params.put("X-Att-Deviceid", uid);
        params.put("Content-Type", "application/json");
        String auth = "YOUR_X_AUTH_TOKEN";
        params.put("X-Auth", auth);

        return params;
    }
}
