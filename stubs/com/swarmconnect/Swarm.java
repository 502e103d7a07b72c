// Stand-in for the Swarm SDK (com.swarmconnect), which no registry serves; a game's server and its sign-in are
// not rebuilt here. The login is a plain dialog, and the screens are plain dialogs listing what the server holds.
package com.swarmconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.swarmconnect.delegates.SwarmLoginListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds static state in place of the SDK: init records the activity and marks the SDK enabled, a
 * tap on the dialog's login button creates an empty user, and the show methods list the names of
 * the boards and achievements held in memory.
 */
public class Swarm {
    public static SwarmActiveUser user;
    private static Activity activity;
    private static boolean enabled;

    /**
     * The secret is never used in this stub, unlike Swarm, which needs it to authenticate the app.
     */
    public static void init(Activity act, int appId, String secret, final SwarmLoginListener listener) {
        activity = act;
        enabled = true;
        listener.loginStarted();
        new AlertDialog.Builder(act)
                .setTitle("Swarm")
                .setMessage("Log in to game " + appId)
                .setPositiveButton("Log in", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        user = new SwarmActiveUser();
                        listener.userLoggedIn(user);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.loginCanceled();
                    }
                })
                .show();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLoggedIn() {
        return user != null;
    }

    public static void setActive(Activity act) {
        activity = act;
    }

    public static void setInactive(Activity act) {
        activity = act;
    }

    public static void showDashboard() {
        List<Object> all = new ArrayList<Object>(SwarmLeaderboard.held.values());
        all.addAll(SwarmAchievement.held.values());
        show("Dashboard", all);
    }

    public static void showAchievements() {
        show("Achievements", SwarmAchievement.held.values());
    }

    public static void showLeaderboards() {
        show("Leaderboards", SwarmLeaderboard.held.values());
    }

    private static void show(String title, Collection<?> items) {
        CharSequence[] names = new CharSequence[items.size()];
        int i = 0;
        for (Object item : items)
            names[i++] = item.toString();
        new AlertDialog.Builder(activity).setTitle(title).setItems(names, null).show();
    }
}
