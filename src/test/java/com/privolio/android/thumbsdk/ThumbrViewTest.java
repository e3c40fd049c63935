/*
 * Tests ThumbrView's press art, the sign-in dialog it opens on release, its orientation handling,
 * its offline page, and the removal of its network receiver when its activity goes. Helpers send
 * raw touch events, read the drawable resource a background was made from, search a view tree
 * depth-first by type, and press and release a view, returning the newest dialog. The orientation
 * test uses two host activities that differ in whether they declare orientation config changes.
 */
package com.privolio.android.thumbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.melvinix.rise2fame.unity.PlasmaLevel;

import net.talveren.asdk.unity.GreeUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThumbrViewTest {

    /**
     * Each call obtains a fresh event with zero times and coordinates; only its action differs.
     */
    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * Robolectric records the resource id a drawable was made from, and comparing that id tells
     * which art the view shows.
     */
    static int art(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Searches depth-first in pre-order and returns the first view of the type, taking children in
     * index order, or null if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the latest dialog shown, which is expected to be the one the release opened; if none
     * opened it is null.
     */
    static Dialog pressAndRelease(ThumbrView view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void releaseOpensTheSignInPage() {
        Activity activity = Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup().get();
        ThumbrView view = new ThumbrView(activity);
        activity.addContentView(view, new ViewGroup.LayoutParams(100, 100));

        touch(view, MotionEvent.ACTION_DOWN);
        // The down event shows the pressed art and the up event brings back the normal art.
        assertEquals(R.drawable.thumbr_press, art(view));
        touch(view, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.thumbr, art(view));

        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Only the start of the loaded URL is compared; its query string is not checked.
        assertTrue(shadowOf(find(root, WebView.class)).getLastLoadedUrl()
                .startsWith("https://auth.sdk-provider.example/auth/authorize?"));
        Button close = find(root, Button.class);
        assertEquals("Close", close.getText().toString());
        // The close button is present by default and dismisses the dialog.
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "land")
    public void orientationLockOrSetOrientationAndNoNetworkMessage() {
        // PlasmaLevel does not declare configChanges orientation: the current one is locked.
        Activity plasma = Robolectric.buildActivity(PlasmaLevel.class).setup().get();
        int old = plasma.getRequestedOrientation();
        // This view is never added to plasma's window, yet its release is still expected to open
        // the dialog and lock the orientation.
        Dialog dialog = pressAndRelease(new ThumbrView(plasma));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, plasma.getRequestedOrientation());
        // Idling after dismiss runs the dismiss listener, which puts back the orientation
        // requested before.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(old, plasma.getRequestedOrientation());

        // GreeUnityPlayerActivity declares it: only the setOrientation value is applied.
        Activity unity = Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup().get();
        ThumbrView view = new ThumbrView(unity);
        unity.addContentView(view, new ViewGroup.LayoutParams(100, 100));
        // These settings are made before the press so that they apply to the dialog the press
        // opens.
        view.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        view.SetEnableButtonClose(false);
        view.setErrorConnectionMessage("Offline");
        View root = pressAndRelease(view).getWindow().getDecorView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, unity.getRequestedOrientation());
        assertNull(find(root, Button.class));

        // A connectivity broadcast reporting no connection makes the open dialog load the custom
        // message in place of the page; the WebView's last loadData shows it.
        unity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Offline", shadowOf(find(root, WebView.class)).getLastLoadData().data);
    }

    @Test
    public void networkReceiverGoesWithTheActivity() {
        ActivityController<GreeUnityPlayerActivity> c = Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup();
        c.get().addContentView(new ThumbrView(c.get()), new ViewGroup.LayoutParams(100, 100));
        // After destroy, no receiver registered for connectivity changes may have a class name
        // starting with ThumbrView's, which also covers its inner and anonymous classes.
        c.destroy();
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            assertFalse(r.getClass().getName().startsWith(ThumbrView.class.getName()));
        }
    }
}
