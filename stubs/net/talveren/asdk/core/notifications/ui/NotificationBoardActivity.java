/*
 * Stand-in for the platform SDK's notification board screen (no registry serves the SDK): a plain
 * screen showing the board's type (the app list when none is given) and parameters, with a Close
 * button (see ScreenActivity). Task events use class type 2.
 */
package net.talveren.asdk.core.notifications.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.TreeMap;

import net.talveren.asdk.api.ui.ScreenActivity;

public class NotificationBoardActivity extends ScreenActivity {
    public NotificationBoardActivity() {
        super(2, "Notification board");
    }

    /** Opens the app list. */
    public static void launch(Context context) {
        launch(context, null, null);
    }

    public static void launch(Context context, Integer type, TreeMap<String, Object> params) {
        Intent intent = new Intent(context, NotificationBoardActivity.class);
        if (type != null) {
            intent.putExtra(EXTRA_TYPE, type.intValue());
        }
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS, params);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
