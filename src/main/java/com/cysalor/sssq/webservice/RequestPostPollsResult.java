/*
 * Records a vote with a PUT to the polls endpoint for one poll and choice, sending no body, and
 * delivers the poll the server returns as a WSPoll. Only the device id identifies the caller; no
 * session header is sent.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSPoll;

import java.util.HashMap;
import java.util.Map;

public class RequestPostPollsResult extends RequestBase<WSPoll> {

    private Response.Listener<WSPoll> responseListener;
    String uid;

    public RequestPostPollsResult(Response.ErrorListener listener, Response.Listener<WSPoll> responseListener, String uid, String poll_id, String choice_id) {
        // Example: poll_id "p1" and choice_id "c2" give the POLLS URL followed by "/p1/c2"; both
        // ids travel in the path, not in a body.
        super(Method.PUT, Api.getUrl(Path.POLLS) + "/" + poll_id + "/" + choice_id, listener);
        this.responseListener = responseListener;
        this.uid = uid;
    }

    @Override
    protected Response<WSPoll> parseNetworkResponse(NetworkResponse response) {
        // The reply is mapped straight onto WSPoll with no error check, so any 2xx body reaches
        // the listener.
        WSPoll poll = getGson().fromJson(getString(response), WSPoll.class);

        return Response.success(poll, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(WSPoll response) {
        responseListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();

        params.put("X-Att-Deviceid", uid);
        params.put("Content-Type", "application/json");

        String auth = "YOUR_X_AUTH_TOKEN";

        params.put("X-Auth", auth);

        return params;
    }

}
