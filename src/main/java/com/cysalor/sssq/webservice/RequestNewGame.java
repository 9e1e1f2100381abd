/*
 * Starts a new game by POSTing a caller-built JSON body and delivers the server's reply as a
 * Match. It parses the response with the base class's fromJson helper and skips the error-envelope
 * check made by the leaderboard, lobby and playing-games requests.
 */
package com.cysalor.sssq.webservice;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.cysalor.sssq.models.Match;

import java.util.HashMap;
import java.util.Map;

public class RequestNewGame extends RequestBase<Match> {
    private final Response.Listener<Match> gameListener;
    private String uid;
    private String token;

    public RequestNewGame(Response.ErrorListener listener, Response.Listener<Match> gameListener, JsonObject body, String uid, String token) {
        super(Method.POST, Api.getUrl(Path.NEW_GAME), listener, body);
        this.gameListener = gameListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<Match> parseNetworkResponse(NetworkResponse response) {
        // Logs the raw reply, decoded with the platform default charset, before it is parsed.
        Log.d("Response", new String(response.data));
        Match newGame = fromJson(response, Match.class);
        return Response.success(newGame, HttpHeaderParser.parseCacheHeaders(response));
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

    @Override
    public void deliverError(VolleyError error) {
        // Only calls the inherited implementation, so error delivery behaves as if this method
        // were not overridden.
        super.deliverError(error);
    }
}
