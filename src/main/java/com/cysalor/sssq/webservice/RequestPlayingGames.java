/*
 * Loads the player's matches with a GET and delivers them as a WSMatch. The reply is logged first.
 * A WSError with a non-empty message is sent to the error listener; otherwise the reply is parsed
 * with the base fromJson helper.
 */
package com.cysalor.sssq.webservice;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSError;
import com.cysalor.sssq.models.WSMatch;

import java.util.HashMap;
import java.util.Map;

public class RequestPlayingGames extends RequestBase<WSMatch> {

    private Response.Listener<WSMatch> turnsListener;
    private String uid;
    private String token;

    public RequestPlayingGames(String playerID, Response.ErrorListener listener,
                               Response.Listener<WSMatch> turnsListener, String uid, String token) {
        // The timestamp is fixed at 0, unlike the lobby request, which passes the caller's
        // last-update time.
        super(Method.GET, Api.getUrl(Path.GET_MATCHES) + "?timestamp=0", listener);
        this.turnsListener = turnsListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<WSMatch> parseNetworkResponse(NetworkResponse response) {
        Log.d("Response", new String(response.data));
        // Gson leaves absent fields null, so every level is checked before the message is read. An
        // empty message falls through to parsing the body as matches.
        WSError error = getGson().fromJson(getString(response), WSError.class);
        if (error != null && error.error != null && error.error.message != null && !error.error.message.isEmpty()) {
            return Response.error(new VolleyError(error.error.message));
        }
        WSMatch matches = fromJson(response, WSMatch.class);
        return Response.success(matches, HttpHeaderParser.parseCacheHeaders(response));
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
    protected void deliverResponse(WSMatch response) {
        // Volley calls this only for successful parses, so an error envelope never reaches
        // turnsListener.
        turnsListener.onResponse(response);
    }

}
