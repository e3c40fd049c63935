/*
 * Tests the launcher proxy activity. It stores the URL-decoded "greeArgs" JSON as the platform
 * args and sends OnRequestAttributeReceived to Unity. It copies int, float and string entries from
 * the player activity's preferences file into the package-named file, but leaves booleans out and
 * keeps a file that already holds entries. It then starts the player activity with the args
 * unchanged and finishes. Args that are not JSON set nothing and send no message, but the player
 * is still started.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GreeUnityPlayerProxyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private GreeUnityPlayerProxyActivity launch(String greeArgs) {
        // Asserting the launch intent's target confirms that the proxy, not the player, is the
        // app's launcher entry.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("greeArgs", greeArgs);
        assertEquals(GreeUnityPlayerProxyActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GreeUnityPlayerProxyActivity> c =
                Robolectric.buildActivity(GreeUnityPlayerProxyActivity.class, intent);
        return c.setup().get();
    }

    @Test
    public void launcherStoresArgsCopiesPrefsAndStartsThePlayer() {
        SharedPreferences unityPrefs = app.getSharedPreferences(GreeUnityPlayerActivity.class.getName(), 0);
        // One value of each type is stored; after launch the int, float and string are copied, but
        // the boolean is not.
        unityPrefs.edit().putInt("level", 3).putFloat("volume", 0.5f).putString("name", "ann")
                .putBoolean("muted", true).commit();
        UnityPlayer.messages.clear();

        GreeUnityPlayerProxyActivity proxy = launch("{\"invite\":\"a%20b\"}");

        assertEquals("{\"invite\":\"a b\"}", GreePlatformPlugin.getInstance().getPlatformArgs());
        assertEquals("OnRequestAttributeReceived", UnityPlayer.messages.get(0)[1]);
        Intent started = shadowOf(proxy).getNextStartedActivity();
        assertEquals(GreeUnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The player receives the args still encoded; only the stored platform args are decoded.
        assertEquals("{\"invite\":\"a%20b\"}", started.getStringExtra("greeArgs"));
        assertTrue(proxy.isFinishing());

        SharedPreferences core = app.getSharedPreferences(app.getPackageName(), 0);
        assertEquals(3, core.getInt("level", 0));
        assertEquals(0.5f, core.getFloat("volume", 0f), 0f);
        assertEquals("ann", core.getString("name", null));
        assertFalse(core.contains("muted"));

        // Core preferences that hold anything are never overwritten.
        unityPrefs.edit().putInt("level", 9).commit();
        launch("{}");
        assertEquals(3, core.getInt("level", 0));

        // A '%' that starts no escape is kept as it is.
        launch("{\"off\":\"100%\"}");
        assertEquals("{\"off\":\"100%\"}", GreePlatformPlugin.getInstance().getPlatformArgs());
    }

    @Test
    public void badArgsSetNothing() {
        UnityPlayer.messages.clear();
        GreeUnityPlayerProxyActivity proxy = launch("not json");
        assertTrue(UnityPlayer.messages.isEmpty());
        assertEquals(GreeUnityPlayerActivity.class.getName(),
                shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
    }
}
