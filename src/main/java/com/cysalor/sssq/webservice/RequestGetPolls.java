/*
 * Fetches polls with a GET to the POLLS endpoint, logs the raw body, maps it onto WSPoll and
 * passes the result to responseListener. Its flow matches the banner request step for step. Only
 * the uid and fixed headers go out, and every received body is reported as a success without
 * checking for a server error message.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSPoll;
import com.zendenia.internal.tools.RWLog;

import java.util.HashMap;
import java.util.Map;

public class RequestGetPolls extends RequestBase<WSPoll>  {

    String uid;
    private Response.Listener<WSPoll> responseListener;

    public RequestGetPolls(Response.ErrorListener listener, Response.Listener<WSPoll> responseListener, String uid) {
        super(Method.GET, Api.getUrl(Path.POLLS), listener);

        this.responseListener = responseListener;
        this.uid = uid;
    }

    @Override
    protected Response<WSPoll> parseNetworkResponse(NetworkResponse response) {
        WSPoll wsPoll;

        // The raw bytes are logged in full at debug level, so poll replies show up in the log
        // before parsing.
        RWLog.d(new String(response.data));
        wsPoll = getGson().fromJson(getString(response), WSPoll.class);

        return Response.success(wsPoll, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Att-Deviceid", uid);
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth", "YOUR_X_AUTH_CREDENTIALS");

        return headers;
    }

    @Override
    protected void deliverResponse(WSPoll response) {
        responseListener.onResponse(response);
    }
}
