/*
 * Tests friend codes: requesting one with an expiry, loading it back, verifying it as a second
 * user so that user gains an owner and a friend, and the server's failure texts. It reuses the
 * LeaderboardPluginTest helpers: newUser signs a user in, idle drains the main looper and last
 * returns the parsed param of the newest Unity message after checking its method. Receiver "o" and
 * guid "g" never vary because only the newest message is read. The request and verify wrappers
 * pair each call with the idle its asynchronous answer needs.
 */
package net.talveren.asdk.unity;

import static net.talveren.asdk.unity.LeaderboardPluginTest.idle;
import static net.talveren.asdk.unity.LeaderboardPluginTest.last;
import static net.talveren.asdk.unity.LeaderboardPluginTest.newUser;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendCodePluginTest {
    private final FriendCodePlugin plugin = FriendCodePlugin.getInstance();

    /** Requests a code with this expiry and answers it. */
    private String request(String expireTime) throws Exception {
        // The expiry is passed on as text; the server validates it, and the code is read from the
        // success param's "code" field.
        plugin.requestCode("o", "g", expireTime);
        idle();
        return ((JSONObject) last("OnSuccess")).getString("code");
    }

    private Object verify(String code, String method) throws Exception {
        plugin.verifyCode("o", "g", code);
        idle();
        return last(method);
    }

    @Test
    public void verifiedCodeMakesOwnerAndFriend() throws Exception {
        String owner = newUser(false);
        String code = request("2030-01-01T00:00:00+0900");
        plugin.loadCode("o", "g");
        idle();
        JSONObject loaded = (JSONObject) last("OnSuccess");
        assertEquals(code, loaded.getString("code"));
        assertEquals("2030-01-01T00:00:00+0900", loaded.getString("expireTime"));

        // newUser(true) logs out, which signs another user in, so the verifier here is a different
        // user from the code's owner.
        newUser(true);
        verify(code, "OnSuccess");
        plugin.loadOwner("o", "g");
        idle();
        assertEquals(owner, last("OnSuccess"));
        plugin.loadFriends("o", "g", 1, 10);
        idle();
        assertEquals(owner, ((JSONArray) last("OnSuccess")).getString(0));
    }

    @Test
    public void failuresCarryTheServerText() throws Exception {
        newUser(false);
        // A non-ISO-8601 expiry is rejected, and the failure text quotes the value it received.
        plugin.requestCode("o", "g", "next friday");
        idle();
        assertEquals("expire_time is not an ISO-8601 date: next friday", last("OnFailure"));
        // A code that expired in 2001 is still issued; the expiry is only enforced when someone
        // verifies the code.
        String expired = request("2001-01-01T00:00:00Z");

        newUser(true);
        assertEquals("friend code has expired: " + expired, verify(expired, "OnFailure"));
        assertEquals("no such friend code: NOPE", verify("NOPE", "OnFailure"));
        // An empty expiry is accepted, and verifying your own code fails even though the code is
        // valid.
        assertEquals("cannot verify your own friend code", verify(request(""), "OnFailure"));

        // deleteCode gets no idle of its own; the single idle after loadCode runs both, and the
        // empty object shows the code is gone.
        plugin.deleteCode("o", "g");
        plugin.loadCode("o", "g");
        idle();
        assertEquals(0, ((JSONObject) last("OnSuccess")).length());
    }
}
