/*
 * Stand-in for the platform SDK's CookieStorage (see GreePlatform): cookies for the platform's
 * web pages, kept in the web views' CookieManager.
 */
package net.talveren.asdk.core.storage;

import android.webkit.CookieManager;

public class CookieStorage {
    /** The base URL of the platform's web pages. */
    public static final String PLATFORM_URL = "https://platform.example.com/";

    public static void setOriginalCookie(String name, String value) {
        CookieManager.getInstance().setCookie(PLATFORM_URL, name + "=" + value);
    }
}
