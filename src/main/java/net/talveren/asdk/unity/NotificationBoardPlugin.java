/*
 * Opens the platform's notification board screens from Unity, on the current Unity activity. Every
 * method but launchAppList passes launch a screen number and a sorted map holding at most one key;
 * a null or empty argument leaves the map empty rather than putting in a null value.
 */
package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import java.util.TreeMap;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.notifications.ui.NotificationBoardActivity;

public class NotificationBoardPlugin {

    private static final String TAG = "NotificationBoardPlugin";

    private static NotificationBoardPlugin plugin = new NotificationBoardPlugin();

    private NotificationBoardPlugin() {

    }

    public static NotificationBoardPlugin getInstance() {
        return plugin;
    }

    /**
     * Uses the one-argument launch, with no screen number or parameters.
     */
    public void launchAppList() {
        GLog.v(TAG, "launchAppList");
        NotificationBoardActivity.launch(UnityPlayer.currentActivity);
    }

    public void launchPlatformAppMessageDetail(String msgId) {
        GLog.v(TAG, "launchPFAppMesDetail");

        // The id goes under "info-key"; launchPlatformAppRequestDetail puts its request id under
        // the same key.
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        if (null != msgId && msgId.length() > 0) {
            params.put("info-key", msgId);
        }
        // 6: message detail
        NotificationBoardActivity.launch(UnityPlayer.currentActivity,
                6,
                params);
    }

    public void launchPlatformAppRequestDetail(String requestId) {
        GLog.v(TAG, "launchPFAppReqDetail");

        TreeMap<String, Object> params = new TreeMap<String, Object>();
        if (null != requestId && requestId.length() > 0) {
            params.put("info-key", requestId);
        }
        // 5: request detail
        NotificationBoardActivity.launch(UnityPlayer.currentActivity,
                5,
                params);
    }

    /**
     * No parameter map is built here; launch is given null instead.
     */
    public void launchSnsList() {
        GLog.v(TAG, "launchSnsList");
        // 3: SNS list
        NotificationBoardActivity.launch(UnityPlayer.currentActivity,
                3,
                null);
    }

    /**
     * The url goes under the key "url"; nothing checks its form here.
     */
    public void launchSpecifiedExternalUrl(String url) {
        GLog.v(TAG, "launchSpecifiedExternalUrl");
        // The url itself is written to the verbose log.
        GLog.v(TAG, "url = " + url);
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        if (null != url && url.length() > 0) {
            params.put("url", url);
        }
        // 2: external URL
        NotificationBoardActivity.launch(UnityPlayer.currentActivity,
                2,
                params);
    }

    /**
     * The action text goes under the key "action" unchanged.
     */
    public void launchSpecifiedInternalAction(String action) {
        GLog.v(TAG, "launchSpecifiedInternalAction");
        GLog.v(TAG, "action = " + action);
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        if (null != action && action.length() > 0) {
            params.put("action", action);
        }
        // 1: internal action
        NotificationBoardActivity.launch(UnityPlayer.currentActivity,
                1,
                params);
    }
}
