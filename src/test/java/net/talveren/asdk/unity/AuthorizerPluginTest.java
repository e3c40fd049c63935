/*
 * Tests the Unity authorizer plugin's login, logout, direct logout, direct login with a user grade
 * and grade upgrade, reading each outcome from the queued UnityPlayer messages. Before each test,
 * signOut builds the player activity, logs out directly, drains the main looper and clears the
 * message queue, so the first message a test reads is its own. The helper next drains the looper
 * again and pops the oldest message, checking receiver, method and the quoted guid in the payload.
 * Messages are consumed in arrival order, so the next calls must follow the order in which the
 * plugin sends its results.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.core.storage.CookieStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthorizerPluginTest {
    private final AuthorizerPlugin plugin = AuthorizerPlugin.getInstance();

    @Before
    public void signOut() {
        Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup();
        Authorizer.directLogout(null, null, null, null);
        // Running the queued main-thread work lets the logout finish and post whatever it sends
        // before the queue is cleared; clearing first would leave stale messages for the test to
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.messages.clear();
    }

    /** Asserts and takes the next message: receiver, method, guid. */
    private static void next(String receiver, String method, String guid) {
        shadowOf(Looper.getMainLooper()).idle();
        // remove(0) takes the oldest message, so results are read first in, first out; if nothing
        // was sent, this throws instead of failing an assertion.
        String[] m = UnityPlayer.messages.remove(0);
        assertEquals(receiver + "." + method, m[0] + "." + m[1]);
        // The guid is matched with its surrounding quotes, so "g1" does not also match a payload
        // carrying "g12".
        assertTrue(m[2], m[2].contains("\"" + guid + "\""));
    }

    @Test
    public void loginLogoutAndDirectLogout() {
        // All cookies are cleared so the cookie check after login only sees what the login itself
        // stored.
        CookieManager.getInstance().removeAllCookies(null);
        plugin.login("Auth", "g1");
        next("Auth", "OnSuccess", "g1");
        assertTrue(plugin.isAuthorized());
        assertTrue(plugin.isSandbox());
        String token = plugin.getOAuthAccessToken();
        assertNotNull(token);
        assertNotNull(plugin.getOAuthAccessTokenSecret());
        assertTrue(CookieManager.getInstance().getCookie(CookieStorage.PLATFORM_URL).contains("Unity=3.3.1 Rev. 2"));
        String user = GreePlatform.getLocalUser().getId();

        // Logout reports to two receivers: "Out" gets the logout result under g2, then "Auth" gets
        // the result of signing a new user in under g3, which is why the user id and token both
        // change afterwards.
        plugin.logout("Out", "Auth", "g2", "g3");
        next("Out", "OnSuccess", "g2");
        next("Auth", "OnSuccess", "g3");
        assertNotEquals(user, GreePlatform.getLocalUser().getId());
        assertNotEquals(token, plugin.getOAuthAccessToken());

        plugin.directLogout("Out", "g4");
        next("Out", "OnSuccess", "g4");
        assertFalse(plugin.isAuthorized());
        assertNull(plugin.getOAuthAccessToken());
        assertNull(plugin.getOAuthAccessTokenSecret());

        // While signed out, a second direct logout fails, and logout fails on its first receiver
        // only; the empty queue afterwards shows that "Auth" got nothing for g7.
        plugin.directLogout("Out", "g5");
        next("Out", "OnFailure", "g5");
        plugin.logout("Out", "Auth", "g6", "g7");
        next("Out", "OnFailure", "g6");
        assertTrue(UnityPlayer.messages.isEmpty());
        assertFalse(plugin.isAuthorized());
    }

    @Test
    public void directLoginWithGradeAndUpgrade() {
        // Upgrading before anyone is signed in fails.
        plugin.upgrade("Up", "u1", 2);
        next("Up", "OnFailure", "u1");

        plugin.directLogin("Auth", "d1", 2);
        next("Auth", "OnSuccess", "d1");
        assertTrue(GreePlatformPlugin.getInstance().getLocalUser().contains("\"userGrade\":2"));

        plugin.upgrade("Up", "u2", 3);
        next("Up", "OnSuccess", "u2");
        assertEquals(3, GreePlatform.getLocalUser().getUserGrade());

        // This message is read without idling the looper, so the test expects the invalid-grade
        // failure to be posted during the upgrade call itself; the grade stays at 3.
        plugin.upgrade("Up", "u3", 5);
        String[] m = UnityPlayer.messages.remove(0);
        assertEquals("OnFailure", m[1]);
        assertTrue(m[2], m[2].contains("Invalid user grade: 5"));
        assertEquals(3, GreePlatform.getLocalUser().getUserGrade());
    }
}
