/*
 * GETs the team list and parses it with Gson into a WSTeam for the listener. Its headers carry the
 * device id and X-Auth but, unlike the session requests, no session token.
 */
package com.cysalor.sssq.webservice;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSTeam;

import java.util.HashMap;
import java.util.Map;

public class RequestTeams extends RequestBase<WSTeam> {

    private Response.Listener<WSTeam> listener;
    private String uid;

    public RequestTeams(Response.ErrorListener errorListener,
                        Response.Listener<WSTeam> listener, String uid) {
        // No body: the three-argument RequestBase constructor leaves it null.
        super(Method.GET, Api.getUrl(Path.TEAMS), errorListener);
        this.listener = listener;
        this.uid = uid;
    }

    @Override
    protected Response<WSTeam> parseNetworkResponse(NetworkResponse response) {
        Log.d("Response", getString(response));
        // The body is decoded twice, once for the debug log and once for parsing.
        WSTeam wsTeam = getGson().fromJson(getString(response), WSTeam.class);
        return Response.success(wsTeam, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("X-Att-Deviceid", uid);
        params.put("Content-Type", "application/json");
        params.put("X-Auth", "YOUR_X_AUTH_TOKEN");
        return params;
    }

    @Override
    protected void deliverResponse(WSTeam response) {
        listener.onResponse(response);
    }

}
