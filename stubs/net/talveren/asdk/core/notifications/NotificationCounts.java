/*
 * Stand-in for the platform SDK's notification counts (no registry serves the SDK): the number of
 * push messages received per kind, kept in memory; updateCounts reports the total to the
 * listeners.
 */
package net.talveren.asdk.core.notifications;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.api.GreePlatform;

public class NotificationCounts {
    private final Map<Integer, Integer> mCounts = new TreeMap<Integer, Integer>();
    private final List<GreePlatform.BadgeListener> mListeners = new ArrayList<GreePlatform.BadgeListener>();

    /** The kind that a push message's "type" names as a number, or null. */
    static Integer kindOf(Bundle pushData) {
        try {
            return Integer.valueOf(String.valueOf(pushData.get("type")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Counts one push message of the kind its "type" names; other messages are not counted. */
    public synchronized void countMessage(Bundle pushData) {
        Integer kind = kindOf(pushData);
        if (kind != null) {
            mCounts.put(kind, getNotificationCount(kind) + 1);
        }
    }

    public synchronized int getNotificationCount(int kind) {
        Integer count = mCounts.get(kind);
        return count != null ? count : 0;
    }

    public synchronized void addApplicationCountListener(GreePlatform.BadgeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void updateCounts() {
        int total = 0;
        List<GreePlatform.BadgeListener> listeners;
        synchronized (this) {
            for (int count : mCounts.values()) {
                total += count;
            }
            listeners = new ArrayList<GreePlatform.BadgeListener>(mListeners);
        }
        for (GreePlatform.BadgeListener listener : listeners) {
            listener.onBadgeCountUpdated(total);
        }
    }
}
