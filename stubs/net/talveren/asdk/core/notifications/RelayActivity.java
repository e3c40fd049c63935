/*
 * Stand-in for the platform SDK's notification relay (no registry serves the SDK): turns a push
 * message's data into a notification board launch.
 */
package net.talveren.asdk.core.notifications;

import android.app.Activity;
import android.os.Bundle;

import java.util.TreeMap;

import net.talveren.asdk.core.notifications.ui.NotificationBoardActivity;

public class RelayActivity {
    /** Opens the screen that the data's "type" names as a number (else the app list), with the data as params. */
    public static void redirectToNotificationBoard(Activity activity, Bundle pushData) {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        for (String key : pushData.keySet()) {
            params.put(key, pushData.get(key));
        }
        NotificationBoardActivity.launch(activity, NotificationCounts.kindOf(pushData), params);
    }
}
