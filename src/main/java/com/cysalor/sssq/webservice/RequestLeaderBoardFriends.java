/*
 * Sends a POST carrying a caller-supplied JSON body to the friends leaderboard endpoint and turns
 * the reply into a WSLeaderBoard. Volley calls getHeaders when sending and parseNetworkResponse on
 * its worker thread, then passes the parsed result to deliverResponse. A reply that parses as a
 * WSError with a non-empty message goes to the error listener instead of the response listener.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.cysalor.sssq.models.WSError;
import com.cysalor.sssq.models.WSLeaderBoard;

import java.util.HashMap;
import java.util.Map;

public class RequestLeaderBoardFriends extends RequestBase<WSLeaderBoard> {
    private Response.Listener<WSLeaderBoard> responseListener;
    /**
     * Device id and session token, sent as the X-Att-Deviceid and X-Session-ID headers each time
     * the request is sent.
     */
    String uid;
    String token;

    public RequestLeaderBoardFriends(Response.ErrorListener listener, Response.Listener<WSLeaderBoard> responseListener,
                                     String uid, String token, JsonObject body) {
        super(Method.POST, Api.getUrl(Path.LEADERBOARD_FRIENDS), listener, body);
        this.responseListener = responseListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<WSLeaderBoard> parseNetworkResponse(NetworkResponse response) {
        // The body is read twice, once as an error envelope and again as a leaderboard. A reply
        // whose error message is "expired" yields VolleyError("expired") and never reaches the
        // response listener.
        WSError error = getGson().fromJson(getString(response), WSError.class);
        if (error != null && error.error != null && error.error.message != null && !error.error.message.isEmpty()) {
            return Response.error(new VolleyError(error.error.message));
        }
        WSLeaderBoard wsLeaderboard = getGson().fromJson(getString(response), WSLeaderBoard.class);
        return Response.success(wsLeaderboard, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("X-Att-Deviceid", uid);
        params.put("Content-Type", "application/json");
        params.put("X-Auth", "YOUR_X_AUTH_TOKEN");
        params.put("X-Session-ID", token);

        return params;
    }

    @Override
    protected void deliverResponse(WSLeaderBoard response) {
        responseListener.onResponse(response);
    }
}
