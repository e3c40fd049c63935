/*
 * Stand-in for the platform SDK's Url (see GreePlatform): whether the configuration points at the
 * sandbox.
 */
package net.talveren.asdk.core.util;

import net.talveren.asdk.api.GreePlatform;

public class Url {
    public static boolean isSandbox() {
        return "sandbox".equals(GreePlatform.getOption("developmentMode"));
    }
}
