// Stand-in for the old Facebook Android SDK (com.facebook.android); a sign-in service is not rebuilt here.
// It knows one graph path, "me": the user fields that the login result carried.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class AsyncFacebookRunner {
    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    /**
     * Calls the listener at once on the caller's thread, while the SDK's runner makes the request
     * on a new thread and calls back from there.
     */
    public void request(String graphPath, RequestListener listener) {
        if (!facebook.isSessionValid()) {
            listener.onFacebookError(new FacebookError("An active access token must be used"), null);
        } else if ("me".equals(graphPath)) {
            JSONObject me = new JSONObject();
            try {
                for (String key : facebook.user.keySet())
                    me.put(key, facebook.user.get(key));
            } catch (org.json.JSONException e) {
                listener.onFacebookError(new FacebookError(e.getMessage()), null);
                return;
            }
            listener.onComplete(me.toString(), null);
        } else {
            listener.onFileNotFoundException(new FileNotFoundException(graphPath), null);
        }
    }
}
