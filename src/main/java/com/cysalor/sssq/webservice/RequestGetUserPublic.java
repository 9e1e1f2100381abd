/*
 * Fetches one player's record with a GET to the PLAYER endpoint followed by a slash and the given
 * user ID. The body is logged and then mapped onto WSGetUser for responseListener. Two identifiers
 * are involved: userID picks the player in the path, while uid goes out as a header.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSGetUser;
import com.zendenia.internal.tools.RWLog;

import java.util.HashMap;
import java.util.Map;

public class RequestGetUserPublic extends RequestBase<WSGetUser>  {

    String uid;
    private Response.Listener<WSGetUser> responseListener;

    public RequestGetUserPublic(Response.ErrorListener listener, Response.Listener<WSGetUser> responseListener, String uid, String userID) {
        // userID is appended as given with no encoding, so it must already be safe in a URL path.
        // For userID 42, the URL is the PLAYER address followed by /42.
        super(Method.GET, Api.getUrl(Path.PLAYER)+"/"+userID, listener);

        this.responseListener = responseListener;
        this.uid = uid;
    }

    @Override
    protected Response<WSGetUser> parseNetworkResponse(NetworkResponse response) {
        WSGetUser wsGetUser;
        // Logs the decoded body at info level on every reply, before it is parsed.
        RWLog.i("Body = "+getString(response));
        wsGetUser = getGson().fromJson(getString(response), WSGetUser.class);
        return Response.success(wsGetUser, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Att-Deviceid", uid);
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth", "YOUR_X_AUTH_CREDENTIALS");

        return headers;
    }

    @Override
    protected void deliverResponse(WSGetUser response) {
        responseListener.onResponse(response);
    }
}
