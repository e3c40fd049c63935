/*
 * Tests the Unity player activity. Once set up, it is UnityPlayer.currentActivity and has a
 * content view. An intent carrying a "gree:notification_data" bundle opens
 * NotificationBoardActivity, both when the activity is created and when a new intent arrives,
 * while a plain intent opens nothing. The second test checks that onActivityResult sends
 * GreeReceiver.OnDashboardClosed only for request code 1 with RESULT_OK.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.core.notifications.ui.NotificationBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GreeUnityPlayerActivityTest {
    private static Intent withNotification() {
        // The bundle holds a "type" of "1" under the extra key the activity checks for
        // notifications.
        Bundle data = new Bundle();
        data.putString("type", "1");
        return new Intent().putExtra("gree:notification_data", data);
    }

    @Test
    public void hostsThePlayerAndOpensTheBoardForNotifications() {
        ActivityController<GreeUnityPlayerActivity> c =
                Robolectric.buildActivity(GreeUnityPlayerActivity.class, withNotification()).setup();
        GreeUnityPlayerActivity activity = c.get();
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(activity.findViewById(android.R.id.content) != null);
        assertEquals(NotificationBoardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        c.newIntent(withNotification());
        assertEquals(NotificationBoardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes each recorded start, so null here means the plain intent
        // started nothing new.
        c.newIntent(new Intent());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onlyAnOkDashboardResultReachesUnity() {
        GreeUnityPlayerActivity activity = Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup().get();
        UnityPlayer.messages.clear();
        // A canceled result on code 1 and an OK result on code 2 are both ignored; only the OK
        // result on code 1 reaches Unity.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertTrue(UnityPlayer.messages.isEmpty());
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("GreeReceiver", UnityPlayer.messages.get(0)[0]);
        assertEquals("OnDashboardClosed", UnityPlayer.messages.get(0)[1]);
    }
}
