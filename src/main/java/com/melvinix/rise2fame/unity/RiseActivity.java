package com.melvinix.rise2fame.unity;

import net.talveren.asdk.unity.GreeUnityPlayerActivity;

/**
 * The game's activity. The game's C# sets the notification texts below; DisplayNotification
 * shows them for the alarms with NotifID 999999991, 999999993 and 999999995.
 */
public class RiseActivity extends GreeUnityPlayerActivity {
    public static String notificationText1;
    public static String notificationText3;
    public static String notificationText5;
}
