/*
 * POSTs a JSON array describing questions to the question endpoint and delivers the server's reply
 * as a list of Question objects. The array becomes the body at construction; the reply is logged,
 * then read through a TypeToken so Gson builds Question elements rather than generic maps. The
 * session token and device id travel as headers.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.cysalor.sssq.models.Question;
import com.zendenia.internal.tools.RWLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestQuestions extends RequestBase<List<Question>> {

    private Response.Listener<List<Question>> responseListener;
    private String uid;
    private String token;

    /**
     * uid comes before token here, as in the other question requests, and the array is sent
     * exactly as the caller built it.
     */
    public RequestQuestions(Response.ErrorListener listener, Response.Listener<List<Question>> responseListener, String uid, String token, JsonArray questions) {
        super(Method.POST, Api.getUrl(Path.QUESTION), listener, questions);
        this.responseListener = responseListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<List<Question>> parseNetworkResponse(NetworkResponse response) {
        RWLog.i("Body = " + getString(response));

        // Without the TypeToken Gson would fill the list with LinkedTreeMap objects instead of
        // Question, and the cast would fail when the listener reads an element.
        Type listType = new TypeToken<List<Question>>() {
        }.getType();

        List<Question> list = getGson().fromJson(getString(response), listType);
        return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(List<Question> response) {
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
