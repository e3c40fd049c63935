/*
 * Stand-in for the platform SDK's Dashboard launcher (no registry serves the SDK): starts the
 * dashboard screen for result (request code 1) with the type and parameters.
 */
package net.talveren.asdk.api.ui;

import android.app.Activity;
import android.content.Intent;

import java.util.TreeMap;

public class Dashboard {
    public static void launch(Activity activity, int type, TreeMap<String, Object> params) {
        Intent intent = new Intent(activity, DashboardActivity.class);
        intent.putExtra(ScreenActivity.EXTRA_TYPE, type);
        intent.putExtra(ScreenActivity.EXTRA_PARAMS, params);
        activity.startActivityForResult(intent, 1);
    }
}
