/*
 * Sends one install-referrer broadcast to the app's own package and checks that two receivers each
 * stored its "referrer" extra under the key "referrer" in their own private preferences file.
 */
package com.melvinix.rise2fame.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginReciverTest {
    @Test
    public void installReferrerReachesBothSdkReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers, as the system does with this
        // broadcast.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=shop"));
        // Idling delivers the broadcast to both receivers before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=shop", app.getSharedPreferences("InstallReferrerReceiver",
                Context.MODE_PRIVATE).getString("referrer", null));
        assertEquals("utm_source=shop", app.getSharedPreferences("appsflyer-data",
                Context.MODE_PRIVATE).getString("referrer", null));
    }
}
