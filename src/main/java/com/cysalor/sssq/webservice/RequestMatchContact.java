/*
 * Posts a caller-supplied JSON array to the contact-matching endpoint and delivers the reply as a
 * list of WSReturnedContact. The reply is expected to be a top-level JSON array. The headers carry
 * the session token and the device id.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.cysalor.sssq.models.WSReturnedContact;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestMatchContact extends RequestBase<List<WSReturnedContact>> {
    private Response.Listener<List<WSReturnedContact>> responseListener;
    private String uid;
    private String token;

    public RequestMatchContact(Response.ErrorListener listener, Response.Listener<List<WSReturnedContact>> responseListener,
                               String uid, String token, JsonArray body) {
        super(Method.POST, Api.getUrl(Path.MATCH_CONTACTS), listener, body);
        this.responseListener = responseListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<List<WSReturnedContact>> parseNetworkResponse(NetworkResponse response) {
        // The anonymous TypeToken subclass keeps the generic List<WSReturnedContact> type that
        // erasure would otherwise drop, so Gson builds WSReturnedContact elements rather than
        // generic maps.
        Type collectionType = new TypeToken<List<WSReturnedContact>>() {
        }.getType();
        // There is no error-envelope check here. A reply of JSON null makes Gson return null,
        // which is delivered as a successful null list.
        List<WSReturnedContact> returnedContacts = getGson().fromJson(getString(response), collectionType);
        return Response.success(returnedContacts, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json");
        params.put("X-Session-ID", token);
        params.put("X-Att-Deviceid", uid);
        params.put("X-Auth", "YOUR_X_AUTH_TOKEN");

        return params;
    }

    @Override
    protected void deliverResponse(List<WSReturnedContact> response) {
        responseListener.onResponse(response);
    }
}
