/*
 * Fetches the fans leaderboard with a GET to the LEADERBOARD_FANS endpoint, sending the uid and
 * session token as headers. The reply is screened the same way as in RequestCupsPlayed. It is
 * parsed first as WSError and becomes a VolleyError when error.message is non-empty; otherwise it
 * is parsed a second time as WSLeaderBoard. Only the success case reaches responseListener through
 * deliverResponse. The error case is returned as Response.error, which Volley reports through the
 * request's error listener.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSError;
import com.cysalor.sssq.models.WSLeaderBoard;

import java.util.HashMap;
import java.util.Map;

public class RequestLeaderBoardFans extends RequestBase<WSLeaderBoard>  {

    String uid;
    String token;
    private Response.Listener<WSLeaderBoard> responseListener;

    public RequestLeaderBoardFans(Response.ErrorListener listener, Response.Listener<WSLeaderBoard> responseListener, String uid, String token) {
        super(Method.GET, Api.getUrl(Path.LEADERBOARD_FANS), listener);

        this.responseListener = responseListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<WSLeaderBoard> parseNetworkResponse(NetworkResponse response) {
        WSLeaderBoard wsLeaderboard;
        Response<WSLeaderBoard> returnResponse;

        // The body is read twice, once per type. A leaderboard reply must therefore not carry a
        // non-empty error.message of its own, or it will be reported as a failure.
        WSError errorCheck = getGson().fromJson(getString(response), WSError.class);
        if(errorCheck != null && errorCheck.error != null && errorCheck.error.message != null && !errorCheck.error.message.isEmpty()) {
            // The VolleyError carries only the server's message text; the status code and cache
            // headers from the response are not attached.
            returnResponse = Response.error(new VolleyError(errorCheck.error.message));
        } else {
            wsLeaderboard = getGson().fromJson(getString(response), WSLeaderBoard.class);
            returnResponse = Response.success(wsLeaderboard, HttpHeaderParser.parseCacheHeaders(response));
        }
        return returnResponse;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Att-Deviceid", uid);
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth", "YOUR_X_AUTH_CREDENTIALS");
        // Unlike most requests here, this one needs the session token, sent as X-Session-ID.
        headers.put("X-Session-ID", token);

        return headers;
    }

    @Override
    protected void deliverResponse(WSLeaderBoard response) {
        responseListener.onResponse(response);
    }

}
