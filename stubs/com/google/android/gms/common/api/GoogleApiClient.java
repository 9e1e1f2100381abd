// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): a client that accepts
// connect/disconnect and logs them; there is no Play services connection behind it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    private final List<Object> apisAndScopes;
    private boolean connected = false;

    private GoogleApiClient(List<Object> apisAndScopes) {
        this.apisAndScopes = apisAndScopes;
    }

    public static class Builder {
        private final List<Object> apisAndScopes = new ArrayList<Object>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apisAndScopes.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            apisAndScopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apisAndScopes);
        }
    }

    public void connect() {
        // Connects at once, so isConnected is true on return; Play services connects
        // asynchronously and reports through connection callbacks.
        connected = true;
        Log.d(TAG, "connect " + apisAndScopes);
    }

    public void disconnect() {
        connected = false;
        Log.d(TAG, "disconnect");
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }
}
