/*
 * Fetches the cup list with a GET to the CUPS endpoint and maps the whole reply body onto WSCups,
 * which deliverResponse passes to responseListener. Only the uid and fixed headers are sent.
 * Unlike the played-cups request, the body is neither screened for an error message nor split into
 * entries.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSCups;

import java.util.HashMap;
import java.util.Map;

public class RequestGetCups extends RequestBase<WSCups>  {

    String uid;
    private Response.Listener<WSCups> responseListener;

    public RequestGetCups(Response.ErrorListener listener, Response.Listener<WSCups> responseListener, String uid) {
        super(Method.GET, Api.getUrl(Path.CUPS), listener);

        this.responseListener = responseListener;
        this.uid = uid;
    }

    @Override
    protected Response<WSCups> parseNetworkResponse(NetworkResponse response) {
        WSCups wsCups;
        wsCups = getGson().fromJson(getString(response), WSCups.class);
        return Response.success(wsCups, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // No session header is sent, so this request carries the same headers as the banner and
        // poll requests.
        headers.put("X-Att-Deviceid", uid);
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth", "YOUR_X_AUTH_CREDENTIALS");

        return headers;
    }

    @Override
    protected void deliverResponse(WSCups response) {
        responseListener.onResponse(response);
    }
}
