/*
 * Loads the lobby data with a GET whose timestamp query parameter is the caller's last-update
 * time, and delivers a WSLobby. After the error-envelope check the body is parsed three ways: by
 * Gson into WSLobby, by JsonParser into a tree, and entry by entry into Tournament objects. The
 * player's cups arrive as a JSON object keyed by string, so they are rebuilt by hand into a list
 * on wsLobby.player.cups.
 */
package com.cysalor.sssq.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cysalor.sssq.models.Tournament;
import com.cysalor.sssq.models.WSError;
import com.cysalor.sssq.models.WSLobby;
import com.cysalor.sssq.models.WSTournament;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestLobby extends RequestBase<WSLobby> {
    private Response.Listener<WSLobby> responseListener;
    String uid;
    String token;

    public RequestLobby(Response.ErrorListener listener, Response.Listener<WSLobby> responseListener,
                        String uid, String token, long lastUpdated) {
        // lastUpdated is appended as a plain decimal number; for example, 1500 ends the URL with
        // "?timestamp=1500".
        super(Method.GET, Api.getUrl(Path.HOME) + "?timestamp=" + lastUpdated, listener);
        this.responseListener = responseListener;
        this.uid = uid;
        this.token = token;
    }

    @Override
    protected Response<WSLobby> parseNetworkResponse(NetworkResponse response) {
        WSError error = getGson().fromJson(getString(response), WSError.class);
        if (error != null && error.error != null && error.error.message != null && !error.error.message.isEmpty()) {
            return Response.error(new VolleyError(error.error.message));
        }
        WSLobby wsLobby = getGson().fromJson(getString(response), WSLobby.class);
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(getString(response)).getAsJsonObject();

        // getAsJsonObject returns null when the member is absent. A lobby with no player, or a
        // player with no cups, therefore keeps whatever Gson assigned to wsLobby.player.cups.
        JsonObject jsonPlayer = json.getAsJsonObject("player");
        JsonObject jsonCups = null;
        if (jsonPlayer != null) {
            jsonCups = jsonPlayer.getAsJsonObject("cups");
        }
        if (jsonCups != null) {
            // The cups value that Gson built is replaced outright, so only the entries parsed
            // below end up in tournaments.
            wsLobby.player.cups = new WSTournament();
            wsLobby.player.cups.tournaments = new ArrayList<>();
            Iterator it = jsonCups.entrySet().iterator();
            while (it.hasNext()) {
                // Keys are ignored, and each value must be a JSON object or getAsJsonObject
                // throws. Tournaments are added in the order the entries iterate, and null parse
                // results are skipped.
                Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) it.next(); // cups <string, JsonObject> map

                JsonObject jsonObject = entry.getValue().getAsJsonObject();
                Tournament t = getGson().fromJson(jsonObject, Tournament.class);
                if (t != null) {
                    wsLobby.player.cups.tournaments.add(t);
                }
            }
        }
        return Response.success(wsLobby, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("X-Att-Deviceid", uid);
        params.put("Content-Type", "application/json");
        params.put("X-Auth", "YOUR_X_AUTH_TOKEN");
        params.put("X-Session-ID", token);

        return params;
    }

    @Override
    protected void deliverResponse(WSLobby response) {
        responseListener.onResponse(response);
    }
}
