// Stand-in for the Facebook Android SDK 3.x (com.facebook.Session): a sign-in service with no Facebook behind it.
// openForRead opens the session with an access token for a local Facebook user; when the login is refused (a test's
// own call to setLoginAccepted(false)) the session closes and the callback gets a FacebookAuthorizationException.
// The token is "local-fb-<user id>", the same for the same local user, so the game server can map it to one account.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Session {

    private static final String TAG = "FacebookSession";

    public static final String DEFAULT_LOCAL_USER_ID = "100000000000001";

    private static Session activeSession;
    private static boolean loginAccepted = true;
    private static String localUserId = DEFAULT_LOCAL_USER_ID;

    private SessionState state = SessionState.CREATED;
    private String accessToken = "";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions;
        private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            this.permissions = Arrays.asList(permissions);
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            this.loginBehavior = loginBehavior;
            return this;
        }
    }

    /** Test hook: whether the next logins are accepted (the default) or refused. */
    public static void setLoginAccepted(boolean accepted) {
        loginAccepted = accepted;
    }

    /** Test hook: the local Facebook user the next accepted logins sign in as. */
    public static void setLocalUserId(String userId) {
        localUserId = userId;
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void openForRead(final OpenRequest request) {
        state = SessionState.OPENING;
        final boolean accepted = loginAccepted;
        final String userId = localUserId;
        Log.d(TAG, "login " + request.loginBehavior + " for " + request.permissions + (accepted ? " accepted" : " refused"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Exception exception = null;
                if (accepted) {
                    accessToken = "local-fb-" + userId;
                    state = SessionState.OPENED;
                } else {
                    accessToken = "";
                    state = SessionState.CLOSED_LOGIN_FAILED;
                    exception = new FacebookAuthorizationException("Login refused");
                }
                if (request.callback != null) {
                    request.callback.call(Session.this, state, exception);
                }
            }
        });
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No login activity is started, so there is no result to take.
        return false;
    }
}
