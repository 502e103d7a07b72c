/*
 * Checks SwarmAgent's login, score and achievement submission, cloud data and screens under
 * Robolectric. initBoards is expected to show a login dialog, and the tests answer it by tapping
 * one of its buttons. Messages to Unity open with "Boards" and are read from the "Unity" log tag.
 */
package com.lanreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static nemo.DroidBridgeTest.lastSent;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmAchievement;
import com.swarmconnect.SwarmLeaderboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SwarmAgentTest {
    private SwarmAgent agent;

    @Before
    public void start() {
        Robolectric.buildActivity(AgentActivity.class).setup();
        // Swarm.user is a static field, so it is cleared so that each test starts logged out;
        // leaderboard 1 and achievement 5 are then set up through hold before the agent is made.
        Swarm.user = null;
        SwarmLeaderboard.hold(1, "High scores");
        SwarmAchievement.hold(5, "First win");
        agent = new SwarmAgent();
        agent.initBoards("Boards", 123, "secret");
    }

    /**
     * Every message sent to Unity so far, in order, taken after the looper is idled.
     */
    private static List<String> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }

    /**
     * Idles first so the login dialog exists, then again so the work the tap starts has run.
     */
    private void tapLogin(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginSendsLoggedInAndTheLists() {
        assertTrue(agent.isEnabled());
        assertFalse(agent.isLoggedIn());
        tapLogin(DialogInterface.BUTTON_POSITIVE);
        // containsAll ignores order and extra messages; these three events are expected after a
        // positive tap.
        assertTrue(sent().containsAll(Arrays.asList("Boards.Droid_SwarmAgent_Event {\"Event\":1}",
                "Boards.Droid_SwarmAgent_Event {\"Event\":6}", "Boards.Droid_SwarmAgent_Event {\"Event\":8}")));
        assertTrue(agent.isLoggedIn());
    }

    @Test
    public void canceledLogin() {
        tapLogin(DialogInterface.BUTTON_NEGATIVE);
        // A cancel must send exactly one message.
        assertEquals(Arrays.asList("Boards.Droid_SwarmAgent_Event {\"Event\":3}"), sent());
        assertFalse(agent.isLoggedIn());
    }

    @Test
    public void callsBeforeLoginDoNotCrash() {
        // Before login, the achievement and cloud calls are expected to send nothing, while a
        // score for board 1 is still reported.
        agent.SubmitAchievement(5);
        agent.SubmitCloud("progress", "level 3");
        agent.RequestCloudData("progress", 7);
        assertTrue(sent().isEmpty());
        agent.SubmitScore(1, 500);
        assertEquals("Boards.Droid_SwarmAgent_Event {\"ID\":1,\"Type\":\"Leaderboard\",\"Event\":4}", lastSent());
    }

    @Test
    public void submitScoreToAListedBoardAndOneFoundById() {
        tapLogin(DialogInterface.BUTTON_POSITIVE);
        agent.SubmitScore(1, 500);
        assertEquals("Boards.Droid_SwarmAgent_Event {\"ID\":1,\"Type\":\"Leaderboard\",\"Event\":4}", lastSent());
        // Board 2 is set up only after login, and a score for it must still be reported; the
        // unknown id 77 is expected to send nothing.
        SwarmLeaderboard.hold(2, "Fastest");
        agent.SubmitScore(2, 30);
        assertEquals("Boards.Droid_SwarmAgent_Event {\"ID\":2,\"Type\":\"Leaderboard\",\"Event\":4}", lastSent());
        int count = sent().size();
        agent.SubmitScore(77, 1);
        assertEquals(count, sent().size());
    }

    @Test
    public void submitAchievement() {
        tapLogin(DialogInterface.BUTTON_POSITIVE);
        agent.SubmitAchievement(5);
        assertEquals("Boards.Droid_SwarmAgent_Event {\"ID\":5,\"Type\":\"Achievement\",\"Event\":9}", lastSent());
        int count = sent().size();
        // Achievement 6 was never set up, so no message is expected.
        agent.SubmitAchievement(6);
        assertEquals(count, sent().size());
    }

    @Test
    public void cloudDataComesBackToTheListenersMethod() {
        tapLogin(DialogInterface.BUTTON_POSITIVE);
        // The value saved under "progress" is expected back as Response, with the request's id 7.
        agent.SubmitCloud("progress", "level 3");
        agent.RequestCloudData("progress", 7);
        assertEquals("Boards.Droid_SwarmAgent_Event {\"Response\":\"level 3\",\"Event\":7,\"ID\":7}", lastSent());
    }

    @Test
    public void screensOpen() {
        tapLogin(DialogInterface.BUTTON_POSITIVE);
        // Both lists are expected as dialogs whose items are the names given in start, and the
        // dashboard must open even after SetWindowInActive.
        agent.SetWindowActive();
        agent.ShowLeaderboards();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog screen = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leaderboards", shadowOf(screen).getTitle().toString());
        assertEquals("High scores", shadowOf(screen).getItems()[0].toString());
        agent.ShowAchievements();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First win", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        agent.SetWindowInActive();
        agent.ShowDashboard();
        shadowOf(Looper.getMainLooper()).idle();
        screen = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dashboard", shadowOf(screen).getTitle().toString());
    }
}
