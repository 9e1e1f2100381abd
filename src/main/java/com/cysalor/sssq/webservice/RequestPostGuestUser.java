/*
 * Creates a guest account by POSTing to the guest sign-up endpoint, using only the device id to
 * identify the caller, and turns the reply into a WSGuestUser for the listener. No JSON body is
 * passed to RequestBase and no session header is sent.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSGuestUser;

import java.util.HashMap;
import java.util.Map;

public class RequestPostGuestUser extends RequestBase<WSGuestUser> {

    private final Response.Listener<WSGuestUser> responseListener;
    private String uid;

    public RequestPostGuestUser(Response.ErrorListener listener, Response.Listener<WSGuestUser> responseListener, String uid) {
        super(Method.POST, Api.getUrl(Path.SIGNUP_GUEST), listener);
        this.responseListener = responseListener;
        this.uid = uid;
    }

    @Override
    protected Response<WSGuestUser> parseNetworkResponse(NetworkResponse response) {
        // The body is mapped straight onto WSGuestUser with no check for an error object, unlike
        // the purchase and nudge requests.
        WSGuestUser newUser = fromJson(response, WSGuestUser.class);
        return Response.success(newUser, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(WSGuestUser response) {
        responseListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // These headers carry the device id and the fixed auth value but no X-Session-ID.
        Map<String, String> params = new HashMap<String, String>();

        params.put("X-Att-Deviceid", uid);
        params.put("Content-Type", "application/json");

        String auth = "YOUR_X_AUTH_TOKEN";

        params.put("X-Auth", auth);

        return params;
    }
}
