/*
 * Stand-in for the platform SDK's push (C2DM) receiver (no registry serves the SDK): routes the
 * REGISTRATION and RECEIVE broadcasts to onRegistered / onError / onMessage. Its own part keeps
 * the registration id, counts each message by its "type" in NotificationCounts and posts a
 * notification whose tap opens the launcher with gree:notification_data = the message's extras.
 */
package net.talveren.asdk.api.notifications.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.notifications.NotificationCounts;

public class GreeC2DMReceiver extends BroadcastReceiver {
    private static final String TAG = "GreeC2DMReceiver";
    private static final String PREFS = "gree_c2dm";
    private static final int NOTIFY_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String error = intent.getStringExtra("error");
            if (error != null) {
                onError(context, error);
            } else {
                onRegistered(context, intent.getStringExtra("registration_id"));
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(context, intent);
        }
    }

    public void onRegistered(Context context, String registrationId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("registration_id", registrationId).commit();
    }

    public void onError(Context context, String errorId) {
        GLog.e(TAG, "registration failed: " + errorId);
    }

    public void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Injector.getInstance(NotificationCounts.class).countMessage(extras);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra("gree:notification_data", extras);
        PendingIntent tap = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        String message = extras.getString("message");
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setTicker(message)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFY_ID, notification);
    }
}
