/*
 * Exposes notification badge counts to Unity. getBadgeValue reads the count for a mode
 * synchronously, while updateBadgeValue registers this singleton with NotificationCounts and asks
 * for a refresh; each count then reported to onBadgeCountUpdated is sent to the GreeReceiver
 * object's OnBadgeCountUpdated method as a decimal string.
 */
package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.notifications.NotificationCounts;

public class GreeBadgeValuePlugin extends UnityMessageSender implements GreePlatform.BadgeListener{
    private static String TAG = "GreeBadgeValuePlugin";
    
    private static GreeBadgeValuePlugin plugin = new GreeBadgeValuePlugin();
    private static NotificationCounts mNotificationCounts;

    private GreeBadgeValuePlugin() {}

    public static GreeBadgeValuePlugin getInstance() {
        return plugin;
    }

    /**
     * Fetched from Injector on first use and kept in a static field for all later calls.
     */
    private static NotificationCounts getNotificationCounts() {
        if (mNotificationCounts == null) {
            mNotificationCounts = Injector.getInstance(NotificationCounts.class);
        }
        return mNotificationCounts;
    }
    
    public int getBadgeValue(int mode){
        GLog.v(TAG, "getBadgeValue - type: " + mode);
        return getNotificationCounts().getNotificationCount(mode);
    }

    @Override
    public void onBadgeCountUpdated(int count) {
        GLog.v(TAG, "badge count updated: "+count);
        UnityPlayer.UnitySendMessage("GreeReceiver", "OnBadgeCountUpdated", Integer.toString(count));
    }
    
    public void updateBadgeValue(){
        updateBadgeValues(GreeBadgeValuePlugin.getInstance());
    }
    
    private static void updateBadgeValues(GreePlatform.BadgeListener listener) {
        if(listener != null) {
            // The listener is added before updateCounts, so it is registered by the time the
            // refreshed count is reported.
            getNotificationCounts().addApplicationCountListener(listener);
        }
        getNotificationCounts().updateCounts();
    }

}
