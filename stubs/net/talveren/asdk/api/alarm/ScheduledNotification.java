/*
 * Stand-in for the platform SDK's scheduled (local) notification (no registry serves the SDK):
 * after "interval" seconds on the main looper it posts a notification (title, message,
 * barMessage as ticker, notifyId as its id) and calls the listener with callbackParam.
 */
package net.talveren.asdk.api.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import net.talveren.asdk.api.GreePlatform;

public class ScheduledNotification {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTask;

    /** False when "interval" is not a whole number of seconds >= 0. */
    public boolean set(final Map<String, Object> map, final ScheduledNotificationListener listener) {
        int interval;
        try {
            interval = Integer.parseInt(String.valueOf(map.get("interval")));
        } catch (NumberFormatException e) {
            return false;
        }
        if (interval < 0) {
            return false;
        }
        mTask = new Runnable() {
            public void run() {
                mTask = null;
                Context context = GreePlatform.getContext();
                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(android.R.drawable.stat_notify_chat)
                        .setContentTitle((String) map.get("title"))
                        .setContentText((String) map.get("message"))
                        .setTicker((String) map.get("barMessage"))
                        .build();
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(Integer.parseInt(String.valueOf(map.get("notifyId"))), notification);
                listener.onNotified((String) map.get("callbackParam"));
            }
        };
        mHandler.postDelayed(mTask, interval * 1000L);
        return true;
    }

    public void cancel() {
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
            mTask = null;
        }
    }
}
