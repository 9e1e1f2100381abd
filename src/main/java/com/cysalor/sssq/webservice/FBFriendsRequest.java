/*
 * Fetches a Facebook Graph path with the session's access token. Each element of the reply's
 * "data" array becomes an FBFriend with its id, its name and, when present, its picture URL. The
 * list is handed to the listener.
 */
package com.cysalor.sssq.webservice;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysalor.sssq.models.FBFriend;
import com.facebook.Session;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A Facebook Graph GET ({@code {"data":[{"id","name","picture":{"data":{"url"}}}]}}) read into FBFriends.
 */
public class FBFriendsRequest extends RequestBase<List<FBFriend>> {

    private final Response.Listener<List<FBFriend>> listener;

    public FBFriendsRequest(Session session, String graphPath, Response.ErrorListener errorListener, Response.Listener<List<FBFriend>> listener) {
        // The token goes into the query string. "me/friends" has no "?", so the URL becomes
        // graphUrl/me/friends?access_token=...; a path that already has a query gets
        // "&access_token=..." instead. The token is URI-encoded.
        super(Method.GET, Api.getGraphUrl(graphPath) + (graphPath.contains("?") ? "&" : "?")
                + "access_token=" + Uri.encode(session.getAccessToken()), errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<List<FBFriend>> parseNetworkResponse(NetworkResponse response) {
        List<FBFriend> friends = new ArrayList<FBFriend>();
        JsonObject json = new JsonParser().parse(getString(response)).getAsJsonObject();
        for (JsonElement element : json.getAsJsonArray("data")) {
            JsonObject o = element.getAsJsonObject();
            FBFriend friend = new FBFriend();
            friend.id = o.get("id").getAsString();
            friend.name = o.get("name").getAsString();
            // picture is optional; without it pictureUrl keeps its default.
            if (o.has("picture")) {
                friend.pictureUrl = o.getAsJsonObject("picture").getAsJsonObject("data").get("url").getAsString();
            }
            friends.add(friend);
        }
        // Cache metadata is taken from the HTTP reply's headers.
        return Response.success(friends, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(List<FBFriend> response) {
        listener.onResponse(response);
    }
}
