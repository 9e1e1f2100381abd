/*
 * POSTs the JSON body to the change-password path with the device id, session token and X-Auth
 * headers. The raw reply text is handed to the string listener without being parsed.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.zendenia.internal.tools.RWLog;

import java.util.HashMap;
import java.util.Map;

public class RequestChangePassword extends RequestBase<String> {

    private Response.Listener<String> stringListener;
    String uid, token;

    public RequestChangePassword(Response.ErrorListener listener, Response.Listener<String> stringListener, String uid, String token, JsonObject body) {
        super(Method.POST, Api.getUrl(Path.CHANGE_PASSWORD), listener, body);
        this.stringListener = stringListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The reply is passed on as plain text, so reading success or failure from its body is
        // left to the listener.
        String t = getString(response);
        RWLog.i("Body - ChangePassword = " + t);
        return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        stringListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Built fresh on each call; the Content-Type set here matches getBodyContentType.
        Map<String, String> params = new HashMap<String, String>();

        params.put("Content-Type", "application/json");
        params.put("X-Att-Deviceid", uid);
        params.put("X-Session-ID", token);
        params.put("X-Auth", "YOUR_X_AUTH_TOKEN");

        return params;
    }
}
