/*
 * Checks FacebookAgent's login, session reuse, user info and story sharing inside a Robolectric
 * activity. Login answers travel the way the device delivers them: the test takes the started
 * login intent from the activity and feeds a result back through it. AgentActivity then hands that
 * result to FacebookAgent.instance(). Saved tokens live in the activity's private preferences,
 * under access_token and access_expires. Messages to Unity open with "FB".
 */
package com.lanreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static nemo.DroidBridgeTest.lastSent;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookAgentTest {
    private AgentActivity activity;
    private FacebookAgent agent;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AgentActivity.class).setup().get();
        // Unity makes one agent; the activity hands its results to that one, the first ever made.
        new FacebookAgent();
        // Taking the agent from instance() keeps the test on the same object that the activity
        // calls back.
        agent = FacebookAgent.instance();
        agent.initFacebookAgent("app-1", "FB");
    }

    /** The user's answer on the login screen comes back through the activity. */
    private void answerLogin(int resultCode, Intent data) {
        // Idling first lets a login that was posted to the main looper start. receiveResult then
        // runs the activity's onActivityResult with that login's request code.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, resultCode, data);
    }

    @Test
    public void tryOpenningSessionUsesTheSavedToken() {
        // With no saved token nothing is expected to be sent and the session stays closed; once a
        // token is stored, the same call opens it and reports with handle 4.
        agent.TryOpenningSession(4);
        assertNull(lastSent());
        assertFalse(agent.isSessionOpen());
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putString("access_token", "saved").commit();
        agent.TryOpenningSession(4);
        assertEquals("FB.Droid_FacebookAgentEvent {\"ID\":1,\"HandleID\":4}", lastSent());
        assertTrue(agent.isSessionOpen());
    }

    @Test
    public void openSessionLogsInThroughTheActivity() {
        // A successful login must store the token and an expiry later than the current time.
        agent.OpenSession(2, "[\"email\"]");
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("access_token", "t1").putExtra("expires_in", "3600"));
        assertEquals("FB.Droid_FacebookAgentEvent {\"ID\":1,\"HandleID\":2}", lastSent());
        SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
        assertEquals("t1", prefs.getString("access_token", null));
        assertTrue(prefs.getLong("access_expires", 0) > System.currentTimeMillis());

        // With a session already open, a second OpenSession is expected to answer at once and
        // start no new login.
        agent.OpenSession(3, "[]");
        assertEquals("FB.Droid_FacebookAgentEvent {\"ID\":1,\"HandleID\":3}", lastSent());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void openSessionCanceledFailedOrMalformed() {
        // A cancel and an error extra each send their own event, and the error text goes in Data.
        agent.OpenSession(5, "[]");
        answerLogin(Activity.RESULT_CANCELED, null);
        assertEquals("FB.Droid_FacebookAgentEvent {\"ID\":5,\"HandleID\":5}", lastSent());
        agent.OpenSession(6, "[]");
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("error", "access_denied"));
        assertEquals("FB.Droid_FacebookAgentEvent {\"ID\":6,\"Data\":\"access_denied\",\"HandleID\":6}", lastSent());
        int sent = ShadowLog.getLogsForTag("Unity").size();
        // Permissions that are not JSON are expected to send nothing; lastSent is called here only
        // to idle the looper before counting.
        agent.OpenSession(7, "not json");
        lastSent();
        assertEquals(sent, ShadowLog.getLogsForTag("Unity").size());
    }

    @Test
    public void grabUserInfo() throws Exception {
        // Without a session, the request is expected to fail with a message that still carries
        // handle 8.
        agent.GrabUserInfo(8);
        assertTrue(lastSent().startsWith("FB.Droid_FacebookAgentEvent {\"ID\":6,\"HandleID\":8,\"Data\":"));
        agent.OpenSession(2, "[]");
        // The login result carries name and id beside the token; the user info sent back must hold
        // name and id but not the token.
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("access_token", "t1").putExtra("id", "42")
                .putExtra("name", "Ann"));
        agent.GrabUserInfo(9);
        // A message is the listener name and method, a space, then JSON; Data holds the user info
        // as a JSON string nested inside.
        JSONObject event = new JSONObject(lastSent().substring("FB.Droid_FacebookAgentEvent ".length()));
        assertEquals(3, event.getInt("ID"));
        assertEquals(9, event.getInt("HandleID"));
        JSONObject me = new JSONObject(event.getString("Data"));
        assertEquals("Ann", me.getString("name"));
        assertEquals("42", me.getString("id"));
        assertFalse(me.has("access_token"));
    }

    @Test
    public void shareStoryReportsItsOutcome() {
        // The story's fields are expected as "key: value" lines in a dialog titled "feed"; the
        // positive and negative buttons each report a different event.
        agent.ShareStory(9, "{\"name\":\"High score\",\"link\":\"https://example.com/\"}");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog feed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("feed", shadowOf(feed).getTitle().toString());
        String text = shadowOf(feed).getMessage().toString();
        assertTrue(text, text.contains("name: High score") && text.contains("link: https://example.com/"));
        feed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("FB.Droid_FacebookAgentEvent {\"ID\":4,\"HandleID\":9}", lastSent());

        agent.ShareStory(10, "{}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("FB.Droid_FacebookAgentEvent {\"ID\":5,\"HandleID\":10}", lastSent());
    }
}
