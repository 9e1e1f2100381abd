/*
 * Fetches the shop lists with a GET to the SHOP endpoint, sending the uid and fixed headers, and
 * maps the whole reply onto WSShopLists. Volley hands that object to deliverResponse, which passes
 * it to responseListener. The body is not checked for a server error message first.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.WSShopLists;

import java.util.HashMap;
import java.util.Map;

public class RequestGetShop extends RequestBase<WSShopLists>  {


    private Response.Listener<WSShopLists> responseListener;
    private String uid;
    private String token;

    public RequestGetShop(Response.ErrorListener listener, Response.Listener<WSShopLists> responseListener, String uid, String token) {
        super(Method.GET, Api.getUrl(Path.SHOP), listener);

        this.responseListener = responseListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<WSShopLists> parseNetworkResponse(NetworkResponse response) {
        WSShopLists wsShopList;
        // Gson reads the body straight into WSShopLists, so its fields must match the JSON keys
        // the SHOP endpoint returns.
        wsShopList = getGson().fromJson(getString(response), WSShopLists.class);
        return Response.success(wsShopList, HttpHeaderParser.parseCacheHeaders(response));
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
    protected void deliverResponse(WSShopLists response) {
        responseListener.onResponse(response);
    }
}
