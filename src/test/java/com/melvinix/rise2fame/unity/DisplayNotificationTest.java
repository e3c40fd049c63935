/*
 * Fires the DisplayNotification alarm broadcast with different "NotifID" values and reads back the
 * notification posted under each id. The three known ids show the text the game stored in
 * RiseActivity's static fields, and another id, here 7, shows a single space. Every notification
 * opens RiseActivity with the id passed on, carries a fixed title and ticker, and cancels itself
 * when tapped.
 */
package com.melvinix.rise2fame.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private Notification alarm(int id) {
        // The explicit intent reaches the receiver once the main looper is idled; the notification
        // is then looked up by the id it was fired with.
        app.sendBroadcast(new Intent(app, DisplayNotification.class).putExtra("NotifID", id));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(nm).getNotification(id);
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void alarmPostsTheGamesTextThatOpensRiseActivity() {
        RiseActivity.notificationText1 = "one";
        RiseActivity.notificationText3 = "three";
        RiseActivity.notificationText5 = "five";
        int[] ids = {999999991, 999999993, 999999995, 7};
        // The expected texts line up by index with the ids; the last one is for an id outside the
        // three.
        String[] texts = {"one", "three", "five", " "};
        for (int k = 0; k < ids.length; k++) {
            Notification n = alarm(ids[k]);
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(RiseActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(ids[k], open.getIntExtra("NotifID", 0));
            assertEquals(texts[k], text(n));
            assertEquals("Rise To Fame", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            assertEquals("Time's up!", String.valueOf(n.tickerText));
            assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        }

        // The text is read again when the alarm fires, so changing the field and firing again
        // shows the new text.
        RiseActivity.notificationText1 = "again";
        assertEquals("again", text(alarm(999999991)));
        // Reposting under 999999991 replaces that notification, so the four distinct ids leave
        // four notifications, not five.
        assertEquals(4, shadowOf(nm).size());
    }
}
