/*
 * Posts a tournament's JSON to the played-cups endpoint for that cup and passes the server's raw
 * reply text to a string listener. The URL and body are built from the Tournament inside the super
 * call, before any field is set, so a null tournament fails there. Volley later calls getHeaders,
 * parses the reply on its worker thread and delivers it to stringListener.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.Tournament;
import com.zendenia.internal.tools.RWLog;

import java.util.HashMap;
import java.util.Map;

public class RequestPostCupPlayed extends RequestBase<String> {
    String token, uid;
    Tournament tournament;

    private Response.Listener<String> stringListener;


    public RequestPostCupPlayed(Response.ErrorListener listener, Response.Listener<String> stringListener, String token, String uid, Tournament tournament) {
        // Example: with cup_id 7 the URL becomes the CUPS_PLAYED URL followed by "/7", and the
        // body is what tournament.toJsonElement() returns at this point.
        super(Method.POST, Api.getUrl(Path.CUPS_PLAYED) + "/" + tournament.cup_id, listener, tournament.toJsonElement());
        this.stringListener = stringListener;
        this.uid = uid;
        this.token = token;
        this.tournament = tournament;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        RWLog.i("Body - PostCupPlayed = " + getString(response));
        String t = getString(response);
        return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        stringListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();

        params.put("Content-Type", "application/json");
        params.put("X-Att-Deviceid", uid);
        // The constructor takes token before uid, so swapping them at a call site would send each
        // value in the other's header.
        params.put("X-Session-ID", token);

        String auth = "YOUR_X_AUTH_TOKEN";

        params.put("X-Auth", auth);

        return params;
    }

}
