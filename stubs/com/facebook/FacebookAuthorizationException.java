// Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookAuthorizationException): the login was refused.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException() {
        super();
    }

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
