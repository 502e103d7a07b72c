// Stand-in for the old Facebook Android SDK (com.facebook.android); a sign-in service is not rebuilt here.
package com.facebook.android;

/** A dialog that could not be shown. */
public class DialogError extends Throwable {
}
