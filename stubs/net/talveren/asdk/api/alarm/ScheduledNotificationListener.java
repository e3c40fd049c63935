/*
 * Stand-in for the platform SDK's scheduled notification listener (no registry serves the SDK).
 */
package net.talveren.asdk.api.alarm;

public interface ScheduledNotificationListener {
    void onNotified(String callbackParam);
}
