/*
 * Drives AdmobAgent inside a Robolectric activity and checks both what it sends to Unity and what
 * it does to the banner view. Messages to Unity are read from the log tag "Unity", and ad loads
 * from the tag "AdView". Each read comes after the main looper is idled, because queued work runs
 * only then. Every test builds a fresh activity and an agent named "Ads", which opens each
 * expected message. A banner is created first and loads only once SetBannerStatus turns it on.
 */
package com.lanreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static nemo.DroidBridgeTest.find;
import static nemo.DroidBridgeTest.lastSent;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdmobAgentTest {
    private AgentActivity activity;
    private AdmobAgent agent;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its window and decor
        // view exist before a banner is attached.
        activity = Robolectric.buildActivity(AgentActivity.class).setup().get();
        agent = new AdmobAgent();
        agent.initAdmob("Ads");
    }

    /**
     * Runs everything queued on the main looper before reading, so entries logged by queued work
     * are included in the list for the tag.
     */
    private static List<ShadowLog.LogItem> idleAndLog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag);
    }

    /**
     * The newest "AdView" entry, which the tests read as the last ad request with its targeting;
     * it throws if none has been logged.
     */
    private static String lastRequest() {
        List<ShadowLog.LogItem> requests = idleAndLog("AdView");
        return requests.get(requests.size() - 1).msg;
    }

    /**
     * Searches the whole window; it gives null once the banner has been removed, which is how
     * teardown is checked.
     */
    private AdView adView() {
        return (AdView) find(activity.getWindow().getDecorView(), AdView.class);
    }

    @Test
    public void bannerShowsReportsItsOwnSizeAndGoes() {
        // Size code 5 is expected to report 160 by 600, and x 40 and y 30 to become the view's
        // left and top margins.
        agent.CreateBanner("top", "unit-1", 40, 30, 5, 60);
        agent.SetBannerStatus("top", true);
        assertEquals("Ads.Droid_AdmobBannerEvent {\"Event\":2,\"Banner\":\"top\",\"BannerWidth\":160,\"BannerHeight\":600}",
                lastSent());
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) adView().getLayoutParams();
        assertEquals(40, place.leftMargin);
        assertEquals(30, place.topMargin);

        // A click on the ad's first child is expected to send two messages, in this order, read as
        // the second-last and last entries.
        adView().getChildAt(0).performClick();
        List<ShadowLog.LogItem> sent = idleAndLog("Unity");
        assertEquals("Ads.Droid_AdmobBannerEvent {\"Event\":3,\"Banner\":\"top\"}", sent.get(sent.size() - 2).msg);
        assertEquals("Ads.Droid_AdmobBannerEvent {\"Event\":6,\"Banner\":\"top\"}", sent.get(sent.size() - 1).msg);

        // Turning the banner off must take its view out of the window and leave it inactive; the
        // idle lets the removal run.
        agent.SetBannerStatus("top", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(adView());
        assertFalse(agent.isBannerActive("top"));
    }

    @Test
    public void emptyUnitIdFails() {
        // An empty unit id is expected to give an INVALID_REQUEST error in the message rather than
        // an exception.
        agent.CreateBanner("bad", "", 0, 0, 2, 60);
        agent.SetBannerStatus("bad", true);
        assertEquals("Ads.Droid_AdmobBannerEvent {\"Event\":1,\"Banner\":\"bad\",\"Error\":\"INVALID_REQUEST\"}",
                lastSent());
    }

    @Test
    public void targetingGoesIntoEachRequest() {
        // SetLocationWithGPS needs the fine-location permission and a GPS fix, so both are in
        // place before it is called.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);

        // Targeting set before the banner exists must still reach its first request: 10 is
        // expected to give MALE. The year is checked on its own because Date.toString puts the
        // time and zone between the day and the year.
        agent.SetGender(10);
        agent.SetBirthday("12/15/1980");
        agent.SetLocation("Berlin");
        agent.CreateBanner("top", "unit-1", 0, 0, 1, 60);
        agent.SetBannerStatus("top", true);
        String request = lastRequest();
        assertTrue(request, request.startsWith("loadAd unit-1 AdRequest{gender=MALE, birthday=Mon Dec 15"));
        assertTrue(request, request.contains("1980") && request.contains("location=Location[Berlin"));

        // Changed targeting must rebuild the request on refresh: 20 is expected to give FEMALE,
        // and the GPS fix replaces the named place.
        agent.SetGender(20);
        agent.SetLocationWithGPS();
        agent.RefreshAllActiveBanners();
        request = lastRequest();
        assertTrue(request, request.contains("gender=FEMALE") && request.contains("location=Location[gps 52.5"));

        // Gender 3 is expected to give UNKNOWN, and a named place to take over from GPS again.
        agent.SetGender(3);
        agent.SetLocation("Paris");
        agent.RefreshAllActiveBanners();
        request = lastRequest();
        assertTrue(request, request.contains("gender=UNKNOWN") && request.contains("location=Location[Paris"));
    }

    @Test
    public void visiblePositionAndAutoRefreshActOnTheView() {
        // The last argument, 30, works as the refresh period in seconds: with auto refresh on,
        // each 31-second idle is expected to add one request.
        agent.CreateBanner("top", "unit-1", 0, 0, 1, 30);
        agent.SetBannerStatus("top", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Visibility is expected to change without an idle, while the new position needs the
        // looper run.
        agent.SetBannerVisible("top", false);
        assertEquals(View.INVISIBLE, adView().getVisibility());
        agent.SetBannerPosition("top", 15, 25);
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) adView().getLayoutParams();
        assertEquals(15, place.leftMargin);
        assertEquals(25, place.topMargin);

        // Counting requests around timed idles shows what is scheduled: none while auto refresh is
        // off, two over 62 seconds once it is on, and none after it is turned off again.
        int requests = idleAndLog("AdView").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("no refresh while auto refresh is off", requests, idleAndLog("AdView").size());
        agent.SetBannerAutoRefresh("top", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(requests + 2, idleAndLog("AdView").size());
        agent.SetBannerAutoRefresh("top", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(requests + 2, idleAndLog("AdView").size());

        // Turning the banner off must also stop a refresh that is switched on.
        agent.SetBannerAutoRefresh("top", true);
        agent.SetBannerStatus("top", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(requests + 2, idleAndLog("AdView").size());
    }

    /** Runs the calls on another thread, as Unity's game thread makes them, and rethrows what they throw. */
    private static void onGameThread(Runnable calls) throws Exception {
        // FutureTask.get rethrows, wrapped in an ExecutionException, any assertion error raised in
        // the calls, so a failed check on the other thread still fails the test.
        FutureTask<Void> task = new FutureTask<>(calls, null);
        new Thread(task).start();
        task.get();
    }

    @Test
    public void callsBeforeTheViewExistsWaitForIt() throws Exception {
        // Position and visibility are set before the banner has a view; they must be kept and
        // applied once the view appears.
        agent.CreateBanner("top", "unit-1", 0, 0, 1, 60);
        agent.SetBannerPosition("top", 5, 6);
        agent.SetBannerVisible("top", true);
        onGameThread(() -> {
            // Before the main looper runs, the queries are expected to answer invisible and width
            // 0, and the doubled turn-on to add only one view.
            agent.SetBannerStatus("top", true);
            agent.SetBannerStatus("top", true);
            assertFalse(agent.isBannerVisible("top"));
            assertEquals(0, agent.getBannerWidth("top"));
            agent.SetBannerVisible("top", false);
        });
        shadowOf(Looper.getMainLooper()).idle();
        // A single child in the banner's parent shows that the doubled turn-on did not add a
        // second view.
        assertEquals(1, ((RelativeLayout) adView().getParent()).getChildCount());
        assertEquals(View.INVISIBLE, adView().getVisibility());
        assertEquals(5, ((RelativeLayout.LayoutParams) adView().getLayoutParams()).leftMargin);

        onGameThread(() -> {
            agent.SetBannerStatus("top", false);
            agent.SetBannerStatus("top", false);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(adView());
    }

    @Test
    public void queriesAnswer() {
        // Size code 2 is expected to report 300 by 250 once the banner is on; before that it is
        // neither active nor visible.
        agent.CreateBanner("side", "unit-2", 0, 0, 2, 60);
        assertFalse(agent.isBannerActive("side"));
        assertFalse(agent.isBannerVisible("side"));
        agent.SetBannerStatus("side", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agent.isBannerActive("side"));
        assertTrue(agent.isBannerVisible("side"));
        assertEquals(300, agent.getBannerWidth("side"));
        assertEquals(250, agent.getBannerHeight("side"));
    }
}
