package net.talveren.asdk.unity;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the plugins and initializes the platform at start.
 */
public class GreeUnityApplication extends Application {
    private static Context sContext;

    public static Context getStaticContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        GreePlatformPlugin.getInstance().initialize(this);
    }
}
