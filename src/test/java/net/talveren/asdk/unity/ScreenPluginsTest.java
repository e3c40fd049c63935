/*
 * Tests the screens opened from Unity: dashboard launches and their close callback, invite and
 * request dialogs with their open and close messages, and notification board launches. Each test
 * builds a new player activity, clears the Unity messages and registers recorder, which stores
 * each task event as a "classType/eventType" string in events; tearDown unregisters it so no later
 * test adds to this list. sent drains the main looper and collects the "method payload" text of
 * each message for receiver "Go". Messages accumulate within a test, so later indexes count every
 * earlier message.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreePlatformListener.TaskEventListener;
import net.talveren.asdk.api.ui.DashboardActivity;
import net.talveren.asdk.core.notifications.ui.NotificationBoardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The screens opened from Unity, their callbacks and task events. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPluginsTest {
    private final List<String> events = new ArrayList<String>();
    private final TaskEventListener recorder = p -> events.add(p.get("classType") + "/" + p.get("eventType"));
    private GreeUnityPlayerActivity player;

    @Before
    public void setUp() {
        player = Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup().get();
        UnityPlayer.messages.clear();
        GreePlatform.instance().getTaskEventDispatcher().registerTaskEventListener(recorder, false);
    }

    @After
    public void tearDown() {
        GreePlatform.instance().getTaskEventDispatcher().unRegisterTaskEventListener(recorder);
    }

    /** What Unity object "Go" got, one "method text" per message. */
    private static List<String> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> got = new ArrayList<String>();
        for (String[] m : UnityPlayer.messages) {
            if (m[0].equals("Go")) {
                got.add(m[1] + " " + m[2]);
            }
        }
        return got;
    }

    private static String text(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void dashboardOpensWithParamsAndBackReachesUnity() {
        // The dashboard is started for a result with request code 1 and shows the type and each
        // param as "key: value" lines.
        DashboardPlugin.getInstance().launch(2, "{\"app_id\":\"7\",\"user_id\":\"u1\"}");
        IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, started.intent).setup().get();
        String shown = ((TextView) dashboard.findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.contains("type: 2\napp_id: 7\nuser_id: u1\n"));
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
        // Passing the dashboard's result code back to the player produces OnDashboardClosed with
        // an empty payload.
        shadowOf(player).receiveResult(started.intent, shadowOf(dashboard).getResultCode(), null);
        assertEquals("[GreeReceiver, OnDashboardClosed, ]", java.util.Arrays.toString(UnityPlayer.messages.get(0)));
        // Robolectric's Back skips the finish() override; the board test below checks the close event.
        assertEquals("1/1", events.get(0));

        // Truncated JSON stops the launch, so no activity is started.
        DashboardPlugin.getInstance().launch(2, "{\"app_id\": 7,");
        assertNull(shadowOf(player).getNextStartedActivityForResult());
        // The JSON null literal launches with no params, as an empty text does.
        DashboardPlugin.getInstance().launch(2, "null");
        assertEquals(1, shadowOf(player).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void inviteDialogShowsFifteenRecipientsAndReportsClose() throws Exception {
        // The plugin's private dialog field is cleared by reflection, so dismiss finds no dialog
        // and must send nothing.
        java.lang.reflect.Field last = InviteDialogPlugin.class.getDeclaredField("mInviteDialog");
        last.setAccessible(true);
        last.set(InviteDialogPlugin.getInstance(), null);
        InviteDialogPlugin.getInstance().dismiss();
        assertTrue(sent().isEmpty());

        // Twenty ids, u100 to u119, are built; the dialog and the close payload keep only the
        // first fifteen, up to u114.
        StringBuilder ids = new StringBuilder("\"u100\"");
        for (int i = 101; i < 120; i++) {
            ids.append(",\"u").append(i).append('"');
        }
        String query = "{\"body\":\"Join me\",\"to_user_id\":[" + ids + "]}";
        InviteDialogPlugin.getInstance().show("Go", "g1", query);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog).contains("body: Join me"));
        assertTrue(text(dialog).contains("\"u114\"]"));
        // Pressing the positive button closes the dialog, giving OnOpened and then OnClosed.
        dialog.findViewById(android.R.id.button1).performClick();
        List<String> got = sent();
        assertEquals(2, got.size());
        assertTrue(got.get(0).startsWith("OnOpened"));
        assertTrue(got.get(1).startsWith("OnClosed") && got.get(1).contains("u114") && !got.get(1).contains("u115"));

        InviteDialogPlugin.getInstance().show("Go", "g2", query);
        InviteDialogPlugin.getInstance().dismiss();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Index 3 is the second dialog's OnClosed, because the first dialog's two messages come
        // before it.
        assertTrue(sent().get(3).startsWith("OnClosed"));
        assertEquals("[101/1, 101/2, 101/1, 101/2]", events.toString());
    }

    @Test
    public void requestDialogGetsItsParamsAndReportsClose() {
        // attrs is sent as a JSON string; the dialog lists the params sorted by key and shows
        // attrs unescaped.
        RequestDialogPlugin.getInstance().show("Go", "g1", "{\"title\":\"Gift\",\"body\":\"Take it\","
                + "\"list_type\":\"all\",\"expire_time\":\"2030-01-01\",\"attrs\":\"{\\\"k\\\":\\\"v\\\"}\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("attrs: {\"k\":\"v\"}\nbody: Take it\nexpire_time: 2030-01-01\nlist_type: all\ntitle: Gift\n",
                text(dialog));
        dialog.findViewById(android.R.id.button2).performClick();

        // attrs that are not valid JSON are dropped, so only the body is shown.
        RequestDialogPlugin.getInstance().show("Go", "g2", "{\"body\":\"B\",\"attrs\":\"{oops\"}");
        assertEquals("body: B\n", text(ShadowDialog.getLatestDialog()));
        RequestDialogPlugin.getInstance().dismiss();
        List<String> got = sent();
        // Two dialogs give four messages: an open and a close for each.
        assertEquals(4, got.size());
        assertTrue(got.get(0).startsWith("OnOpened") && got.get(2).startsWith("OnOpened"));
        assertTrue(got.get(1).startsWith("OnClosed") && got.get(3).startsWith("OnClosed"));
        assertEquals("[102/1, 102/2, 102/1, 102/2]", events.toString());
    }

    @Test
    public void notificationBoardLaunchesCarryTypeAndParams() {
        NotificationBoardPlugin board = NotificationBoardPlugin.getInstance();
        // Seven launches; with the order reversed, appList carries no type, snsList carries a null
        // params extra, and an empty request detail or external URL carries empty params.
        board.launchAppList();
        board.launchPlatformAppMessageDetail("m1");
        board.launchPlatformAppRequestDetail("");
        board.launchSnsList();
        board.launchSpecifiedExternalUrl("");
        board.launchSpecifiedExternalUrl("http://example.com/");
        board.launchSpecifiedInternalAction("act");
        // Robolectric hands the started activities back newest first.
        String[] expected = {"1 {action=act}", "2 {url=http://example.com/}", "2 {}", "3 null", "5 {}",
                "6 {info-key=m1}", "null null"};
        Intent first = null;
        for (String e : expected) {
            first = shadowOf(player).getNextStartedActivity();
            assertEquals(NotificationBoardActivity.class.getName(), first.getComponent().getClassName());
            assertEquals(e, first.getSerializableExtra("type") + " " + first.getSerializableExtra("params"));
        }
        // After the loop, first holds the oldest start, the app-list launch, which opens the board
        // with "type: app list".
        Activity screen = Robolectric.buildActivity(NotificationBoardActivity.class, first).setup().get();
        assertTrue(((TextView) screen.findViewById(android.R.id.message)).getText().toString().contains("type: app list"));
        // Pressing the positive button closes the board, and the recorder logs the pair of board
        // events.
        screen.findViewById(android.R.id.button1).performClick();
        assertEquals("[2/1, 2/2]", events.toString());
    }
}
