/*
 * The field printed carries the one piece of state across the run: printSent prints only the log
 * entries after it, so each stage shows just its own messages. The stages share one activity and
 * the listener "GameManager", and the test asserts nothing.
 */
package com.lanreza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.swarmconnect.SwarmLeaderboard;

import java.util.List;

import nemo.DroidBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, as a C# script would: starts the plugin's activity, makes each class, calls
 * one job of each, taps where a job waits for the user, and prints what reaches Unity.
 * Run it with: mvn test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Index of the next "Unity" log entry to print.
     */
    private int printed;

    private void printSent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
        for (; printed < sent.size(); printed++)
            System.out.println("UnitySendMessage " + sent.get(printed).msg);
    }

    private void tap(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        printSent();
    }

    @Test
    public void run() {
        // The activity is kept because the Facebook login's result must be fed back through it.
        AgentActivity activity = Robolectric.buildActivity(AgentActivity.class).setup().get();

        DroidBridge bridge = new DroidBridge();
        bridge.SetListenerName("GameManager");
        bridge.ShowMessageBox(1, 1, "Start a new game?", "New game");
        tap(DialogInterface.BUTTON_POSITIVE);

        AdmobAgent admob = new AdmobAgent();
        admob.initAdmob("GameManager");
        admob.CreateBanner("bottom", "ca-app-pub-example", 0, 400, 1, 60);
        admob.SetBannerStatus("bottom", true);
        printSent();

        FacebookAgent facebook = new FacebookAgent();
        facebook.initFacebookAgent("example-app", "GameManager");
        facebook.OpenSession(1, "[\"email\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // The idle lets the login start; its intent is then answered with RESULT_OK, a token and a
        // name, as in FacebookAgentTest.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "example-token").putExtra("name", "Player One"));
        facebook.GrabUserInfo(2);
        printSent();

        // The board is set up before the agent is made, as SwarmAgentTest does, and the tap
        // accepts the login dialog that initBoards is expected to show.
        SwarmLeaderboard.hold(1, "High scores");
        SwarmAgent swarm = new SwarmAgent();
        swarm.initBoards("GameManager", 1, "example-secret");
        tap(DialogInterface.BUTTON_POSITIVE);
        swarm.SubmitScore(1, 1200);
        printSent();
    }
}
