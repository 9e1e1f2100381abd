/*
 * Fetches banners with a GET to the BANNER endpoint, sending only the uid and fixed headers, and
 * maps the reply onto WSBanner for responseListener. The raw body is logged before it is parsed.
 * No error screening takes place, so any received body is reported as a success.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSBanner;
import com.zendenia.internal.tools.RWLog;

import java.util.HashMap;
import java.util.Map;

public class RequestGetBanners extends RequestBase<WSBanner>  {

    String uid;
    private Response.Listener<WSBanner> responseListener;

    public RequestGetBanners(Response.ErrorListener listener, Response.Listener<WSBanner> responseListener, String uid) {
        super(Method.GET, Api.getUrl(Path.BANNER), listener);

        this.responseListener = responseListener;
        this.uid = uid;
    }

    @Override
    protected Response<WSBanner> parseNetworkResponse(NetworkResponse response) {
        WSBanner wsBanner;

        // Logs the whole raw body at debug level before parsing, so every banner reply appears in
        // the log.
        RWLog.d(new String(response.data));
        wsBanner = getGson().fromJson(getString(response), WSBanner.class);

        return Response.success(wsBanner, HttpHeaderParser.parseCacheHeaders(response));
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
    protected void deliverResponse(WSBanner response) {
        responseListener.onResponse(response);
    }
}
