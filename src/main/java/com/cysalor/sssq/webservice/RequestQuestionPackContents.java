/*
 * Fetches a number of entries from a named question pack with a GET and delivers them as a list of
 * strings. The pack name and amount are built into the URL at construction, with xp fixed at 0;
 * the reply must be a JSON array of strings, which Gson reads through a TypeToken. Headers send
 * the session token and device id.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.zendenia.internal.tools.RWLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestQuestionPackContents extends RequestBase<List<String>> {

    private Response.Listener<List<String>> responseListener;
    private String uid;
    private String token;

    public RequestQuestionPackContents(Response.ErrorListener listener, Response.Listener<List<String>> responseListener, String uid, String token, String questionPackName, int amount) {
        // Example: pack "sports" and amount 10 give the QUESTION URL plus
        // "/sports?amount=10&xp=0"; the name is inserted as given, so it must already be valid in
        // a URL path.
        super(Method.GET, Api.getUrl(Path.QUESTION) + "/" + questionPackName + "?amount=" + amount + "&xp=0", listener);
        this.responseListener = responseListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<List<String>> parseNetworkResponse(NetworkResponse response) {
        RWLog.i("Body = " + getString(response));

        // The anonymous TypeToken subclass keeps the List<String> element type at runtime, which a
        // plain List.class would lose to erasure.
        Type listType = new TypeToken<List<String>>() {
        }.getType();

        // A body of "null" yields a null list, which is passed on to the listener as it is.
        List<String> list = getGson().fromJson(getString(response), listType);
        return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(List<String> response) {
        responseListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();

        params.put("Content-Type", "application/json");
        params.put("X-Session-ID", token);
        params.put("X-Att-Deviceid", uid);

        String auth = "YOUR_X_AUTH_TOKEN";

        params.put("X-Auth", auth);

        return params;
    }

}
