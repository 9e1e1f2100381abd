/*
 * Shared base for the game's Volley requests. A subclass passes the method, the URL, an error
 * listener and an optional JSON body, then uses getString or fromJson in its parseNetworkResponse.
 * A given body is sent as UTF-8 JSON text; without one, getBody returns null and no body is sent.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;

/**
 * Base of the game's requests: sends an optional JSON body and reads the answer with Gson.
 */
public abstract class RequestBase<T> extends Request<T> {

    private static final String CHARSET = "UTF-8";
    /**
     * One static Gson instance is shared by every request.
     */
    private static final Gson gson = new Gson();

    private final JsonElement body;

    public RequestBase(int method, String url, Response.ErrorListener listener) {
        this(method, url, listener, null);
    }

    public RequestBase(int method, String url, Response.ErrorListener listener, JsonElement body) {
        super(method, url, listener);
        this.body = body;
    }

    public Gson getGson() {
        return gson;
    }

    public String getString(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, defaulting to UTF-8; an
            // unsupported charset name falls back to UTF-8.
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Decodes the response text with getString, then maps it onto the given class with the shared
     * Gson.
     */
    public <X> X fromJson(NetworkResponse response, Class<X> type) {
        return getGson().fromJson(getString(response), type);
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body == null) {
            return null;
        }
        try {
            // A Gson JsonElement's toString gives compact JSON text, e.g. {"friends":[]}.
            return body.toString().getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
