package com.cysalor.sssq.helpers;

import android.app.Activity;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

/**
 * This class is to help transfer Facebook session to others
 * @Example
 * You first send an activity to the constructor.
 * Then set the listener using {@link #setListener(com.cysalor.sssq.helpers.FacebookHelper.Listener)}
 * and pass this from whichever object you are on - this needs to implement
 * FacebookHelper.Listener interface.
 * Finally you call {@link #attemptLoginForPermissions(String...)}
 * {@link Listener#onSessionReady(com.facebook.Session)} will receive either an
 * open Session or {@link Listener#onSessionFail(com.facebook.Session, Exception)} receives a failed one.
 * It is up to you to {@link android.app.Activity#finish()} your object.
 */
public class FacebookHelper {

    private Activity activity;
    private Listener listener;

    public FacebookHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the permission names from a string-array resource and delegates to the varargs
     * version.
     */
    public void attemptLoginForPermissions(int stringArrayID) {
        String[] perms = activity.getResources().getStringArray(stringArrayID);
        attemptLoginForPermissions(perms);
    }

    /**
     * setListener must be called first. Without a listener this throws before any session is
     * touched.
     */
    public void attemptLoginForPermissions(String... permissions) {
        if (listener == null) {
            throw new IllegalStateException("You forget to set the facebook listener");
        }
        Session session = Session.getActiveSession();
        // An active, open session with a non-empty token is reused and reported to the listener
        // straight away, with no new login.
        if ((session != null) && (session.isOpened()) && (!session.isClosed()) && (!session.getAccessToken().isEmpty())) {
            manageSession(session, null);
        } else {
            // Otherwise a fresh session becomes the active one and is opened for read.
            // SSO_WITH_FALLBACK tries the Facebook app first and falls back to a web dialog.
            session = new Session(activity);
            Session.setActiveSession(session);
            Session.OpenRequest openRequest = new Session.OpenRequest(activity);
            openRequest.setCallback(statusCallback);
            openRequest.setPermissions(permissions);
            openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            session.openForRead(openRequest);
        }
    }

    /**
     * Only the opened and closed states reach the listener. Intermediate states such as opening
     * produce no call.
     */
    private void manageSession(Session session, Exception e) {
        if (session.isOpened()) {
            // do something when you know they are logged in
            listener.onSessionReady(session);
        } else if (session.isClosed()) {
            // do something when it hasn't all gone to plan
            listener.onSessionFail(session, e);
        }
    }

    /**
     * Forwards every state change of the opening session. The exception reaches the listener only
     * through onSessionFail.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState sessionState, Exception e) {
            manageSession(session, e);
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        public void onSessionReady(Session session);

        public void onSessionFail(Session session, Exception exception);
    }
}
