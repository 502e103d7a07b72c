// Stand-in for the old Facebook Android SDK (com.facebook.android); a sign-in service is not rebuilt here.
package com.facebook.android;

/** An error that the service answered. */
public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
