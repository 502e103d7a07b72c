// Stand-in for the old Facebook Android SDK (com.facebook.android); a sign-in service is not rebuilt here.
// The login screen is started for a result and finished by what the activity hands on to authorizeCallback;
// dialogs are plain dialogs that list their parameters.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Keeps the token and its expiry in fields, and authorizeCallback turns the result of the login
 * started by authorize into exactly one listener call: an error, a completion that stores the
 * token and the user's remaining fields, or a cancel.
 */
public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    static final int AUTHORIZE_REQUEST = 32665;

    private final String appId;
    private String accessToken;
    private long accessExpires;
    private DialogListener authorizeListener;
    /** What the login result carried besides the token: the user's own fields. */
    final Bundle user = new Bundle();

    public Facebook(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    /** Milliseconds since the epoch; 0 is never. */
    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authorizeListener = listener;
        Intent login = new Intent("com.facebook.android.LOGIN");
        login.putExtra("client_id", appId);
        login.putExtra("scope", permissions);
        activity.startActivityForResult(login, AUTHORIZE_REQUEST);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTHORIZE_REQUEST || authorizeListener == null)
            return;
        Bundle values = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        if (values.getString("error") != null) {
            authorizeListener.onFacebookError(new FacebookError(values.getString("error")));
        } else if (resultCode == Activity.RESULT_OK && values.getString("access_token") != null) {
            accessToken = values.getString("access_token");
            long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
            // expires_in is read as seconds and turned into an absolute time in milliseconds, so
            // 3600 gives now plus 3,600,000, while 0 or a missing value leaves the token never
            // expiring.
            accessExpires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000;
            user.clear();
            user.putAll(values);
            user.remove("access_token");
            user.remove("expires_in");
            authorizeListener.onComplete(values);
        } else {
            authorizeListener.onCancel();
        }
    }

    public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
        StringBuilder text = new StringBuilder();
        for (String key : parameters.keySet())
            text.append(key).append(": ").append(parameters.getString(key)).append('\n');
        new AlertDialog.Builder(context)
                .setTitle(action)
                .setMessage(text)
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onComplete(parameters);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
