/*
 * Fetches the list of nationalities with a GET and delivers it parsed as WSNationalities. Only the
 * device id identifies the caller, and the reply gets no error-envelope check.
 */
package com.cysalor.sssq.webservice;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSNationalities;

import java.util.HashMap;
import java.util.Map;

public class RequestNations extends RequestBase<WSNationalities> {

    private Response.Listener<WSNationalities> listener;
    private String uid;

    public RequestNations(Response.ErrorListener errorListener,
                        Response.Listener<WSNationalities> listener, String uid) {
        super(Method.GET, Api.getUrl(Path.NATIONS), errorListener);
        this.listener = listener;
        this.uid = uid;
    }

    @Override
    protected Response<WSNationalities> parseNetworkResponse(NetworkResponse response) {
        // new String(response.data) decodes the raw bytes with the platform default charset,
        // independently of the getString call used for parsing.
        Log.d("Response", new String(response.data));
        WSNationalities wsNationalities = getGson().fromJson(getString(response), WSNationalities.class);
        return Response.success(wsNationalities, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("X-Att-Deviceid", uid);
        params.put("Content-Type", "application/json");
        params.put("X-Auth", "YOUR_X_AUTH_TOKEN");
        // Only the device id, content type and X-Auth are sent; no session token is included.
        return params;
    }

    @Override
    protected void deliverResponse(WSNationalities response) {
        listener.onResponse(response);
    }

}
