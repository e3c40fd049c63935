/*
 * Tests that set schedules a notification that is posted once its delay in seconds has passed,
 * that cancel removes a pending one, and that a negative delay is refused. The main looper's clock
 * is moved forward with idleFor so scheduled work runs at the right moment. Notifications are then
 * looked up by id in the shadow NotificationManager, and the Unity messages sent to receiver
 * "Local" are checked.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** A local notification after its interval, then OnSuccess with the caller's data. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationPluginTest {
    @Test
    public void setPostsAfterIntervalAndCancelDropsIt() {
        GreeUnityPlayerActivity player = Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup().get();
        UnityPlayer.messages.clear();
        ShadowNotificationManager nm = shadowOf((NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE));
        LocalNotificationPlugin plugin = LocalNotificationPlugin.getInstance();

        // The arguments are receiver, guid, notification id, title, message, ticker, delay in
        // seconds and data for Unity.
        assertTrue(plugin.set("Local", "g1", 71, "Title", "Message", "Ticker", 5, "abc"));
        assertTrue(plugin.set("Local", "g2", 72, "T2", "M2", "B2", 5, ""));
        assertTrue(plugin.set("Local", "g3", 73, "T3", "M3", "B3", 5, "gone"));
        assertTrue(plugin.cancel(73));
        // A delay of -1 is refused with false, and nothing is scheduled or sent.
        assertFalse(plugin.set("Local", "g4", 74, "T4", "M4", "B4", -1, "never"));

        // After 4 of the 5 seconds nothing has been posted; one more second posts notifications 71
        // and 72, but not the canceled 73.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(nm.getNotification(71));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Notification n = nm.getNotification(71);
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Message", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Ticker", n.tickerText.toString());
        assertTrue(nm.getNotification(72) != null);
        assertNull(nm.getNotification(73));

        List<String> got = new ArrayList<String>();
        for (String[] m : UnityPlayer.messages) {
            if (m[0].equals("Local")) {
                got.add(m[1] + " " + m[2]);
            }
        }
        // Only g1 and g2 report back; the canceled g3 and the refused g4 send nothing.
        assertEquals(2, got.size());
        // The data appears escaped, as \"abc\", because it sits inside a JSON string in the
        // payload; empty data shows up as \"\".
        assertTrue(got.get(0), got.get(0).startsWith("OnSuccess") && got.get(0).contains("g1") && got.get(0).contains("\\\"abc\\\""));
        assertTrue(got.get(1), got.get(1).startsWith("OnSuccess") && got.get(1).contains("g2") && got.get(1).contains("\\\"\\\""));
    }
}
