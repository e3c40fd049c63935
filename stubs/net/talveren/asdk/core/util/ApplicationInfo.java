/*
 * Stand-in for the platform SDK's ApplicationInfo (see GreePlatform): the configured application id.
 */
package net.talveren.asdk.core.util;

import net.talveren.asdk.api.GreePlatform;

public class ApplicationInfo {
    public static String getId() {
        return GreePlatform.getApplicationId();
    }
}
