/*
 * Fetches a summary by GET from a URL the caller supplies in full and delivers it as a WSSummary.
 * Unlike the other requests it adds no headers of its own.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSSummary;
import com.zendenia.internal.tools.RWLog;

public class RequestSummary extends RequestBase<WSSummary> {

    private final Response.Listener<WSSummary> summaryListener;

    public RequestSummary(String url, Response.ErrorListener listener, Response.Listener<WSSummary> summaryListener) {
        super(Method.GET, url, listener);
        this.summaryListener = summaryListener;
    }

    @Override
    protected Response<WSSummary> parseNetworkResponse(NetworkResponse response) {
        String body = getString(response);
        RWLog.i("Get summmary = " + body);
        // The body is read once and the same text is used for both the log and parsing.
        WSSummary summary = getGson().fromJson(body, WSSummary.class);

        return Response.success(summary, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(WSSummary response) {
        summaryListener.onResponse(response);
    }
}
