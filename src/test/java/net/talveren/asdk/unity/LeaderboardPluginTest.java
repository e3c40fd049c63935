/*
 * Tests leaderboard score posting, score lists for all players, friends and the current user, the
 * board list, icon loading and the unauthorized failure. It also provides static helpers shared
 * with other plugin tests. Messages pile up in UnityPlayer.messages and last reads the newest one,
 * whose "param" is itself JSON text, so it can be an object, an array or plain text. Server state
 * and the plugin cache survive between tests, so each instance works on a board named after a
 * fresh random UUID. scores turns a loaded array into "rank:userId=value " pieces so a whole
 * ranking can be compared as one string.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.UUID;

import net.talveren.asdk.api.GreePlatform;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardPluginTest {
    private final LeaderboardPlugin plugin = LeaderboardPlugin.getInstance();
    // Server and plugin cache outlive a test: each test uses boards of its own.
    private final String board = "b" + UUID.randomUUID();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The param of Unity's last message, read as JSON, checking the message's method. */
    static Object last(String method) throws Exception {
        String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals(method, m[1]);
        // The param is nested as a string and parsed again; a plain error text comes back as a
        // String, which lets callers compare it directly.
        return new JSONTokener(new JSONObject(m[2]).getString("param")).nextValue();
    }

    /** Signs a new user in (logout signs in another) and answers the user's id. */
    static String newUser(boolean logout) {
        Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup();
        if (logout) {
            // Logging out signs another user in, so true yields a fresh user different from the
            // current one.
            AuthorizerPlugin.getInstance().logout("a", "a", "g", "g");
        } else {
            AuthorizerPlugin.getInstance().login("a", "g");
        }
        idle();
        return GreePlatform.getLocalUser().getId();
    }

    private String scores(String what) throws Exception {
        if (what.equals("all")) {
            plugin.loadAllScores("o", "g", board);
        } else if (what.equals("friends")) {
            plugin.loadFriendsScores("o", "g", board);
        } else {
            plugin.loadMyScores("o", "g", board, 0);
        }
        idle();
        JSONArray a = (JSONArray) last("OnSuccess");
        String s = "";
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            assertEquals(board, o.getString("leaderboardID"));
            // The formatted value is the number followed by a space, for example 300 gives "300 ".
            assertEquals(o.getLong("value") + " ", o.getString("formattedvalue"));
            s += o.getInt("rank") + ":" + o.getString("userId") + "=" + o.getLong("value") + " ";
        }
        return s;
    }

    @Test
    public void listsBoardsAndRanksEveryUsersBest() throws Exception {
        String first = newUser(false);
        plugin.createScore("o", "g", board, 100);
        plugin.createScore("o", "g", board + "2", 5);
        String second = newUser(true);
        plugin.createScore("o", "g", board, 300);
        // The second user posts 300 and then 200; only their best score, 300, is ranked, with one
        // entry per user.
        plugin.createScore("o", "g", board, 200);
        idle();
        // Not cached yet: the plugin loads the list first.
        assertEquals("1:" + second + "=300 2:" + first + "=100 ", scores("all"));

        plugin.loadLeaderboards("o", "g", 1, 0xFFFF);
        idle();
        JSONArray boards = (JSONArray) last("OnSuccess");
        String found = ""; // title, format, suffix, sort order, secret
        for (int i = 0; i < boards.length(); i++) {
            JSONObject b = boards.getJSONObject(i);
            if (b.getString("id").startsWith(board)) {
                found += b.getString("title") + b.getInt("format") + b.getString("formatSuffix")
                        + b.getInt("sortOrder") + b.getBoolean("isSecret") + " ";
            }
        }
        // Boards are expected to report their id as the title, format 0, an empty suffix, sort
        // order 0 and not secret; the second board's id has "2" appended, giving "...200false".
        assertEquals(board + "00false " + board + "200false ", found);
    }

    @Test
    public void friendsAndMyScoresAndDelete() throws Exception {
        String friend = newUser(false);
        plugin.createScore("o", "g", board, 10);
        // The friend's code is requested with an empty expiry, which the server accepts.
        FriendCodePlugin.getInstance().requestCode("o", "g", "");
        idle();
        String code = ((JSONObject) last("OnSuccess")).getString("code");
        String stranger = newUser(true);
        plugin.createScore("o", "g", board, 30);
        String me = newUser(true);
        plugin.createScore("o", "g", board, 20);
        FriendCodePlugin.getInstance().verifyCode("o", "g", code);
        idle();
        // The friend list ranks only the current user and the verified friend (20, then 10); the
        // stranger's 30 is left out.
        assertEquals("1:" + me + "=20 2:" + friend + "=10 ", scores("friends"));
        // Here the rank is 2 even though the list has one entry: it is the place among all three
        // scores (30, 20, 10).
        assertEquals("2:" + me + "=20 ", scores("my"));

        plugin.deleteScore("o", "g", board);
        idle();
        // After deletion, the user's own list is empty and the overall ranking closes up to the
        // two remaining scores.
        assertEquals("", scores("my"));
        assertEquals("1:" + stranger + "=30 2:" + friend + "=10 ", scores("all"));
    }

    @Test
    public void iconIsTakenOnce() throws Exception {
        newUser(false);
        plugin.createScore("o", "g", board, 1);
        plugin.loadIcon("o", "g", board);
        idle();
        String uuid = (String) last("OnSuccess");
        byte[] png = plugin.getIcon(uuid);
        // The first four bytes are the PNG signature, 0x89 then "PNG".
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // An icon is handed out once; the second read under the same UUID returns null.
        assertNull(plugin.getIcon(uuid));

        plugin.loadIcon("o", "g", board + "-none");
        idle();
        assertEquals("Not found leaderboard specified by id", last("OnFailure"));
    }

    @Test
    public void signedOutCallsFailWith401Text() throws Exception {
        newUser(false);
        AuthorizerPlugin.getInstance().directLogout("a", "g");
        idle();
        // Once signed out, leaderboard, friend code and moderated text calls each fail with the
        // platform's unauthorized text.
        plugin.createScore("o", "g", board, 1);
        idle();
        assertEquals(GreePlatform.UNAUTHORIZED, last("OnFailure"));
        FriendCodePlugin.getInstance().loadCode("o", "g");
        idle();
        assertEquals(GreePlatform.UNAUTHORIZED, last("OnFailure"));
        ModeratedTextPlugin.getInstance().create("o", "g", "hi");
        idle();
        assertEquals(GreePlatform.UNAUTHORIZED, last("OnFailure"));
    }
}
