package net.talveren.asdk.unity;

import android.content.Context;

/**
 * Resource ids looked up by name, since the plugins are built without the game's R class.
 */
public class RR {
    public static int xml(String name) {
        Context context = GreeUnityApplication.getStaticContext();
        return context.getResources().getIdentifier(name, "xml", context.getPackageName());
    }
}
