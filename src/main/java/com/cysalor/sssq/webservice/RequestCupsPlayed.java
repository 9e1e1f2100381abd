/*
 * Fetches the played-cups list with a GET to the CUPS_PLAYED endpoint and turns the reply into a
 * WSTournament. Volley calls getHeaders to attach the session token and uid stored by the
 * constructor, then calls parseNetworkResponse on the reply. That method first screens the body
 * for a server error message, treats the exact body "{}" as an empty result, and otherwise reads
 * each top-level value as a Tournament. A success reaches responseListener through
 * deliverResponse; a screened error is returned as Response.error, which Volley reports through
 * the request's error listener and not through deliverResponse.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cysalor.sssq.models.Tournament;
import com.cysalor.sssq.models.WSError;
import com.cysalor.sssq.models.WSTournament;
import com.zendenia.internal.tools.RWLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestCupsPlayed extends RequestBase<WSTournament>  {

    String uid;
    private String token;
    private Response.Listener<WSTournament> responseListener;

    public RequestCupsPlayed(Response.ErrorListener listener, Response.Listener<WSTournament> responseListener, String uid, String token) {
        super(Method.GET, Api.getUrl(Path.CUPS_PLAYED), listener);

        this.responseListener = responseListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<WSTournament> parseNetworkResponse(NetworkResponse response) {
        Response<WSTournament> returnResponse;

        // The body is parsed as WSError only to screen for a server error. A non-empty
        // error.message turns the whole reply into a VolleyError carrying that message, and
        // nothing else in the body is read.
        WSError errorCheck = getGson().fromJson(getString(response), WSError.class);
        if(errorCheck != null && errorCheck.error != null && errorCheck.error.message != null && !errorCheck.error.message.isEmpty()) {
            returnResponse = Response.error(new VolleyError(errorCheck.error.message));
        } else {
            // Only the exact text "{}" takes the empty branch. A body with whitespace inside the
            // braces goes through the parser instead and yields an empty list.
            if(!getString(response).equals("{}")) {

                JsonParser parser = new JsonParser();

                // The body must be a JSON object here, and each value inside it must itself be an
                // object for getAsJsonObject to succeed.
                JsonObject o = (JsonObject) parser.parse(getString(response));
                WSTournament tournament = new WSTournament();
                tournament.tournaments = new ArrayList<>();
                // Each top-level entry of the response object is one tournament
                for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                    // Keys are only logged and then dropped, and each Tournament is built from its
                    // value alone. With {"a":{...},"b":{...}} the list gets two entries, in the
                    // order the keys appear.
                    RWLog.i("Tournament = " + entry.getKey());

                    JsonObject obj = entry.getValue().getAsJsonObject();
                    tournament.tournaments.add(getGson().fromJson(obj, Tournament.class));
                }
                returnResponse = Response.success(tournament, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // The empty case leaves tournaments at whatever WSTournament sets by default, not
                // the fresh list built above, so listeners should not rely on the list being
                // present.
                WSTournament wsTournament = new WSTournament();
                returnResponse = Response.success(wsTournament, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
        return returnResponse;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // The token and uid from the constructor become the session and device headers on every
        // send.
        headers.put("X-Session-ID", token);
        headers.put("X-Att-Deviceid", uid);
        headers.put("X-Auth", "YOUR_X_AUTH_CREDENTIALS");

        return headers;
    }

    @Override
    protected void deliverResponse(WSTournament response) {
        responseListener.onResponse(response);
    }
}
