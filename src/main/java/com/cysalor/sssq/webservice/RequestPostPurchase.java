/*
 * Sends a purchase to the purchase endpoint with a caller-built JSON body and returns the
 * resulting user as a WSUser. As in the nudge request, the reply text is checked for an error
 * object before it is mapped; a non-empty message becomes a VolleyError, otherwise the body is
 * converted through RequestBase.fromJson. The request identifies itself with device id, session
 * token and the auth header.
 */
package com.cysalor.sssq.webservice;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.cysalor.sssq.models.WSError;
import com.cysalor.sssq.models.WSUser;

import java.util.HashMap;
import java.util.Map;

public class RequestPostPurchase extends RequestBase<WSUser> {

    private final Response.Listener<WSUser> responseListener;
    private String uid, token;

    /**
     * userBody goes to RequestBase unchanged; this class neither builds nor inspects it.
     */
    public RequestPostPurchase(Response.ErrorListener listener, Response.Listener<WSUser> responseListener, JsonElement userBody, String uid, String token) {
        super(Method.POST, Api.getUrl(Path.PURCHASE), listener, userBody);
        this.responseListener = responseListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<WSUser> parseNetworkResponse(NetworkResponse response) {
        Response<WSUser> res = null;
        // Logs the raw bytes, decoded with the platform default charset, under the tag "Response".
        Log.d("Response", new String(response.data));

        WSError error = getGson().fromJson(getString(response), WSError.class);

        // A missing or empty message is not treated as an error, so the success branch runs.
        if (error != null && error.error != null && error.error.message != null && !error.error.message.isEmpty()) {
            res = Response.error(new VolleyError(error.error.message));
        } else {
            // This branch maps the response through fromJson, while the check above parses the
            // text from getString; both read the same body.
            WSUser newUser = fromJson(response, WSUser.class);
            res = Response.success(newUser, HttpHeaderParser.parseCacheHeaders(response));
        }

        return res;
    }

    @Override
    protected void deliverResponse(WSUser response) {
        responseListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();

        params.put("X-Att-Deviceid", uid);
        params.put("Content-Type", "application/json");
        String auth = "YOUR_X_AUTH_TOKEN";
        params.put("X-Auth", auth);
        params.put("X-Session-ID", token);

        return params;
    }
}
