/*
 * POSTs a caller-supplied JSON body to the nudge endpoint for one match and returns the updated
 * Match. The reply is first read as a WSError; a non-empty error message turns it into a Volley
 * error for the error listener, otherwise the same text is read again as a Match and delivered to
 * responseListener. Headers carry the device id, session token and auth value.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.WSError;
import com.zendenia.internal.tools.RWLog;

import java.util.HashMap;
import java.util.Map;

public class RequestPostNudge extends RequestBase<Match> {
    String token, uid;

    private Response.Listener<Match> responseListener;


    /**
     * uid comes before token here, the opposite order from the cup requests, so call sites must
     * follow this signature.
     */
    public RequestPostNudge(Response.ErrorListener listener, Response.Listener<Match> responseListener, String uid, String token, String matchID, JsonObject body) {
        super(Method.POST, Api.getUrl(Path.NUDGE) + "/" + matchID, listener, body);
        this.responseListener = responseListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<Match> parseNetworkResponse(NetworkResponse response) {
        Response<Match> res = null;

        RWLog.d(new String(response.data));
        // The error shape is tried first because a 2xx reply may still hold an error object; a
        // body without an error field leaves error.error null and falls through to the Match
        // branch.
        WSError error = getGson().fromJson(getString(response), WSError.class);

        // Each null check guards the next dereference, and a present but empty message counts as
        // no error.
        if (error != null && error.error != null && error.error.message != null && !error.error.message.isEmpty()) {
            // The VolleyError carries only the server's message text; the status and body are not
            // attached to it.
            res = Response.error(new VolleyError(error.error.message));
        } else {
            Match newMatch = getGson().fromJson(getString(response), Match.class);
            res = Response.success(newMatch, HttpHeaderParser.parseCacheHeaders(response));
        }

        return res;
    }

    @Override
    protected void deliverResponse(Match response) {
        responseListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();

        params.put("Content-Type", "application/json");
        params.put("X-Att-Deviceid", uid);
        params.put("X-Session-ID", token);

        String auth = "YOUR_X_AUTH_TOKEN";

        params.put("X-Auth", auth);

        return params;
    }

}
