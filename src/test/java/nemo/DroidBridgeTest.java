/*
 * Checks DroidBridge's message boxes, mail, orientation, options menu and in-app browser under
 * Robolectric. It also holds two helpers that the agent tests import: lastSent, which reads the
 * newest message to Unity from the "Unity" log tag, and find, which searches a view tree. Buttons
 * are pressed on the dialogs directly. Each press is expected to send a MessageResult message to
 * "Game" with a button code and the box's id.
 */
package nemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanreza.AgentActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DroidBridgeTest {
    private AgentActivity activity;
    private DroidBridge bridge;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AgentActivity.class).setup().get();
        bridge = new DroidBridge();
        bridge.SetListenerName("Game");
    }

    /** The last message that reached Unity, once the main looper has run what waits. */
    public static String lastSent() {
        // Idling first runs work queued on the main looper, so a message posted by a callback is
        // already logged; it gives null when nothing has been sent.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * The button's text, or "-" when the dialog keeps it hidden, so one string shows which slots a
     * box fills.
     */
    private static String label(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : "-";
    }

    @Test
    public void typedBoxSendsTheTappedButton() {
        // Type 7 is "Sure Later Never"; the neutral tap is expected to send 8 and the positive tap
        // 6, each with id 7.
        bridge.ShowMessageBox(7, 7, "Rate us?", "Rate");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("Game.Droid_XcodeBridge_MessageResult {\"Button\":8,\"ID\":7}", lastSent());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Game.Droid_XcodeBridge_MessageResult {\"Button\":6,\"ID\":7}", lastSent());
    }

    @Test
    public void eachTypeGetsItsButtons() {
        // One row per type from 1 to 8, giving the positive, negative and neutral labels; type 8
        // is expected to show no buttons.
        String[] expected = {"Yes No -", "OK Cancel -", "Retry Cancel -", "OK - -", "Sure Later -", "Never Later -",
                "Sure Later Never", "- - -"};
        for (int type = 1; type <= 8; type++) {
            // The loop number is passed as both id and type, so each box has its own id.
            bridge.ShowMessageBox(type, type, "m", "t");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("type " + type, expected[type - 1], label(dialog, DialogInterface.BUTTON_POSITIVE) + " "
                    + label(dialog, DialogInterface.BUTTON_NEGATIVE) + " " + label(dialog, DialogInterface.BUTTON_NEUTRAL));
        }
    }

    @Test
    public void customBoxLeavesOutNoneAndNull() {
        // The three labels go to the positive, neutral and negative buttons in that order, and
        // each row shows which of them the box is expected to show.
        bridge.ShowCustomMessageBox(3, "Play again?", "Game over", "Play", "nonetheless", "Quit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Play - Quit", label(dialog, DialogInterface.BUTTON_POSITIVE) + " "
                + label(dialog, DialogInterface.BUTTON_NEUTRAL) + " " + label(dialog, DialogInterface.BUTTON_NEGATIVE));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative tap sends 9 for this box; in the next box the neutral tap sends 11.
        assertEquals("Game.Droid_XcodeBridge_MessageResult {\"Button\":9,\"ID\":3}", lastSent());

        bridge.ShowCustomMessageBox(4, "m", "t", null, "Later", "none");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("- Later -", label(dialog, DialogInterface.BUTTON_POSITIVE) + " "
                + label(dialog, DialogInterface.BUTTON_NEUTRAL) + " " + label(dialog, DialogInterface.BUTTON_NEGATIVE));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("Game.Droid_XcodeBridge_MessageResult {\"Button\":11,\"ID\":4}", lastSent());
    }

    @Test
    public void textInputBoxReturnsTheFieldsText() {
        // "Bob" is expected as the field's starting text, and getMSGwTextValue reads the field at
        // call time, so it follows later edits.
        bridge.ShowMessageBoxWithTextInput(5, "Bob", "Your name?", "Player", "Cancel", "OK", "Skip");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bob", bridge.getMSGwTextValue());
        EditText field = (EditText) shadowOf(dialog).getView();
        field.setText("Alice");
        assertEquals("Alice", bridge.getMSGwTextValue());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Positive, negative and neutral taps send 14, 15 and 13 with id 5.
        assertEquals("Game.Droid_XcodeBridge_MessageResult {\"Button\":14,\"ID\":5}", lastSent());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Game.Droid_XcodeBridge_MessageResult {\"Button\":15,\"ID\":5}", lastSent());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("Game.Droid_XcodeBridge_MessageResult {\"Button\":13,\"ID\":5}", lastSent());
    }

    @Test
    public void closeMessageBoxAndQueries() {
        assertFalse(bridge.isAnyMessageOpen());
        bridge.ShowMessageBox(1, 4, "a", "t");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Boxes 1 and 2 are open at once; after a tap on box 1 it must still count as open until
        // CloseMessageBox.
        bridge.ShowMessageBox(2, 4, "b", "t");
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(bridge.isMessageOpenWithID(1));

        bridge.CloseMessageBox(1, 0);
        // Closing the unknown id 99 must do nothing; closing 1 dismisses its dialog and leaves 2
        // open.
        bridge.CloseMessageBox(99, 0);
        assertFalse(first.isShowing());
        assertFalse(bridge.isMessageOpenWithID(1));
        assertTrue(bridge.isMessageOpenWithID(2));
        assertTrue(bridge.isAnyMessageOpen());
        bridge.CloseMessageBox(2, 0);
        assertFalse(bridge.isAnyMessageOpen());
    }

    @Test
    public void sendMailOpensAChooserOrToasts() {
        // The body is HTML; the chooser's inner ACTION_SEND intent is expected to carry it as text
        // with the tags stripped.
        bridge.SendMail("ann@example.com", "<b>Hi</b>", "Hello");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ann@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // checkActivities(true) makes starting an intent fail when no activity resolves it, which
        // leads to the no-mail-client toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge.SendMail("ann@example.com", "Hi", "Hello");
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setOrientation() {
        bridge.SetOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void showOptionsMenu() {
        // The window's callback (the activity) hears which panel opens.
        final Window.Callback activityCallback = activity.getWindow().getCallback();
        final List<Object> opened = new ArrayList<>();
        // The proxy records the feature id of each onMenuOpened and passes every call on to the
        // activity's callback, so the window keeps its usual handling.
        activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMenuOpened"))
                        opened.add(args[0]);
                    return method.invoke(activityCallback, args);
                }));
        bridge.ShowOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one panel, the options panel, is expected to open once the looper runs the
        // posted request.
        assertEquals(Arrays.<Object>asList(Window.FEATURE_OPTIONS_PANEL), opened);
    }

    @Test
    public void openUrlShowsThePageAndItsCross() {
        bridge.OpenURL("https://example.com/", "Help", 10, 20, 300, 400);
        shadowOf(Looper.getMainLooper()).idle();
        BrowserDialog dialog = (BrowserDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = (WebView) find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals("https://example.com/", shadowOf(page).getLastLoadedUrl());
        // The page sits in a container inside a frame that takes the given width 300 and height
        // 400; the cross is the frame's ImageView.
        FrameLayout frame = (FrameLayout) page.getParent().getParent();
        assertEquals(300, frame.getLayoutParams().width);
        assertEquals(400, frame.getLayoutParams().height);
        ImageView cross = (ImageView) find(frame, ImageView.class);
        // Page and cross are expected to stay hidden until the page finishes loading.
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals(View.INVISIBLE, cross.getVisibility());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // The client's callbacks are called by hand: start must show a spinner dialog, and finish
        // must hide it and show the page and the cross.
        client.onPageStarted(page, "https://example.com/", null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        client.onPageFinished(page, "https://example.com/");
        assertFalse(spinner.isShowing());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.VISIBLE, cross.getVisibility());
        assertTrue(cross.getDrawable().getIntrinsicWidth() > 0);
        // A higher child index draws the cross above the page's container, so it stays on top of
        // the page.
        assertTrue(frame.indexOfChild(cross) > frame.indexOfChild((View) page.getParent()));

        // The cross must close the browser, and a finish that arrives afterwards must not show it
        // again.
        cross.performClick();
        assertFalse(dialog.isShowing());
        client.onPageFinished(page, "https://example.com/");
        assertFalse("a load that ends after closing must not bring it back", dialog.isShowing());
    }

    /** The first view of that type in the tree. */
    public static View find(View view, Class<?> type) {
        // Depth-first, with a parent before its children and children in index order; the view
        // itself counts, so a match at the root is returned.
        if (type.isInstance(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
