// Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookException): base of the SDK's errors.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }
}
