/*
 * PUTs a game update to the game path plus "/" and the match id, and returns the updated Match.
 * The reply is first read as a WSError: a non-empty error.message becomes a VolleyError for the
 * error listener. Otherwise the same text is parsed again as a Match and handed to gameListener.
 * Headers carry the session token and device id.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.WSError;
import com.zendenia.internal.tools.RWLog;

import java.util.HashMap;
import java.util.Map;

public class RequestUpdateGame extends RequestBase<Match> {
    private final Response.Listener<Match> gameListener;
    private String uid;
    private String token;

    public RequestUpdateGame(Response.ErrorListener listener, Response.Listener<Match> gameListener, JsonElement body, String uid, String token, String matchID) {
        super(Method.PUT, Api.getUrl(Path.GAME) + "/" + matchID, listener, body);
        this.gameListener = gameListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<Match> parseNetworkResponse(NetworkResponse response) {
        RWLog.d(getString(response));
        // A reply without error.message passes this check; one such as {"error":{"message":"..."}}
        // stops here, and its message becomes the VolleyError's message.
        WSError error = getGson().fromJson(getString(response), WSError.class);

        if (error != null && error.error != null && error.error.message != null && !error.error.message.isEmpty()) {
            return Response.error(new VolleyError(error.error.message));
        }
        // Parsed from the raw response a second time rather than reusing the text decoded above.
        Match match = fromJson(response, Match.class);
        return Response.success(match, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Match response) {
        gameListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/json");
        params.put("X-Session-ID", token);
        params.put("X-Att-Deviceid", uid);
        params.put("X-Auth", "YOUR_X_AUTH_TOKEN");

        return params;
    }
}
