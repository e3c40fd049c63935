/*
 * Sends registration and receive broadcasts through the application, so the receivers in the
 * manifest handle them. The tests then check the messages recorded for Unity and the notifications
 * posted. The first test follows the tap intent of the posted notification through the proxy
 * activity and the player activity to the notification board, building each activity from the
 * intent the previous one started. The second counts receive broadcasts by their "type" extra as
 * badge values, and checks that each badge update sends exactly one message.
 */
package com.melvinex.risetofame1110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import net.talveren.asdk.core.notifications.ui.NotificationBoardActivity;
import net.talveren.asdk.unity.GreeBadgeValuePlugin;
import net.talveren.asdk.unity.GreeUnityPlayerActivity;
import net.talveren.asdk.unity.GreeUnityPlayerProxyActivity;
import net.talveren.vendor.com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push broadcasts reach GreeReceiver and the notification opens the board; badges. */
@RunWith(RobolectricTestRunner.class)
public class PushAndBadgeTest {
    /**
     * These action strings must match the intent filters of the receivers declared in the
     * manifest.
     */
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** Sends the broadcast to the receivers the manifest declares. */
    private static void broadcast(String action, String... extras) {
        Intent intent = new Intent(action);
        // Extras come as key/value pairs in order, so ("type", "3", "message", "one") puts type=3
        // and message=one. An odd count leaves the last key without a value, and reading i + 1
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Receivers run on the main looper, so idling it delivers the broadcast before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Arrays.toString renders a recorded message as "[object, method, payload]", the form the
     * expected strings use.
     */
    private static String sent(int i) {
        return Arrays.toString(UnityPlayer.messages.get(i));
    }

    @Test
    public void pushReachesUnityAndItsNotificationOpensTheBoard() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Starting with no notifications and no recorded messages lets the checks below use fixed
        // indexes 0, 1 and 2 and a notification count of one.
        nm.cancelAll();
        UnityPlayer.messages.clear();
        broadcast(REGISTRATION, "registration_id", "reg-1");
        broadcast(REGISTRATION, "error", "SERVICE_NOT_AVAILABLE");
        broadcast(RECEIVE, "message", "Hello");
        // The registration id and the error text arrive as JSON strings, hence the quotes around
        // them.
        assertEquals("[GreeReceiver, OnRegistered, \"reg-1\"]", sent(0));
        assertEquals("[GreeReceiver, OnError, \"SERVICE_NOT_AVAILABLE\"]", sent(1));
        assertEquals("GreeReceiver OnMessage", UnityPlayer.messages.get(2)[0] + " " + UnityPlayer.messages.get(2)[1]);
        // The payload is a JSON string whose content is itself JSON. Decoding it once with Gson
        // yields the object text {"message":"Hello"}.
        assertEquals("{\"message\":\"Hello\"}", new Gson().fromJson(UnityPlayer.messages.get(2)[2], String.class));

        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Only the message broadcast posts a notification; the two registration broadcasts add
        // none.
        assertEquals(1, posted.size());
        // The content intent is a PendingIntent, and its saved intent is the one a tap would send.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(GreeUnityPlayerProxyActivity.class.getName(), tap.getComponent().getClassName());
        GreeUnityPlayerProxyActivity proxy = Robolectric.buildActivity(GreeUnityPlayerProxyActivity.class, tap).setup().get();
        Intent toPlayer = shadowOf(proxy).getNextStartedActivity();
        assertEquals(GreeUnityPlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        GreeUnityPlayerActivity player = Robolectric.buildActivity(GreeUnityPlayerActivity.class, toPlayer).setup().get();
        Intent board = shadowOf(player).getNextStartedActivity();
        assertEquals(NotificationBoardActivity.class.getName(), board.getComponent().getClassName());
        // The pushed message had no "type" extra, so none is passed on; its extras arrive as a
        // serializable map under "params".
        assertFalse(board.hasExtra("type"));
        assertEquals("{message=Hello}", String.valueOf(board.getSerializableExtra("params")));
    }

    @Test
    public void badgeValuesCountPushMessagesByKind() {
        GreeBadgeValuePlugin badge = GreeBadgeValuePlugin.getInstance();
        // Two messages of type "3" raise that kind's count to 2, while kind 4, which received
        // nothing, stays 0.
        broadcast(RECEIVE, "type", "3", "message", "one");
        broadcast(RECEIVE, "type", "3", "message", "two");
        assertEquals(2, badge.getBadgeValue(3));
        assertEquals(0, badge.getBadgeValue(4));

        // Two rounds check that an update sends exactly one message each time and does not reset
        // the count: the second round still reports 2.
        for (int call = 0; call < 2; call++) {
            UnityPlayer.messages.clear();
            badge.updateBadgeValue();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, UnityPlayer.messages.size());
            assertEquals("[GreeReceiver, OnBadgeCountUpdated, 2]", sent(0));
        }
    }
}
