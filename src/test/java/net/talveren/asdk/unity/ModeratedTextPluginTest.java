/*
 * Tests creating, loading, updating and deleting moderated texts, and the failure texts, using the
 * LeaderboardPluginTest helpers. create checks the record returned (content, status 0, application
 * id, author id) and returns its textId. load joins the contents of the loaded texts with spaces,
 * so a result can be compared as one string.
 */
package net.talveren.asdk.unity;

import static net.talveren.asdk.unity.LeaderboardPluginTest.idle;
import static net.talveren.asdk.unity.LeaderboardPluginTest.last;
import static net.talveren.asdk.unity.LeaderboardPluginTest.newUser;
import static org.junit.Assert.assertEquals;

import net.talveren.asdk.api.GreePlatform;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModeratedTextPluginTest {
    private final ModeratedTextPlugin plugin = ModeratedTextPlugin.getInstance();

    private String create(String text) throws Exception {
        plugin.create("o", "g", text);
        idle();
        // The success param is an array, and the newly created text is its first element.
        JSONObject t = ((JSONArray) last("OnSuccess")).getJSONObject(0);
        assertEquals(text, t.getString("content"));
        assertEquals(0, t.getInt("status"));
        assertEquals(GreePlatform.getApplicationId(), t.getString("appId"));
        assertEquals(GreePlatform.getLocalUser().getId(), t.getString("authorId"));
        return t.getString("textId");
    }

    /** The contents of the texts loaded by these ids. */
    private String load(String... ids) throws Exception {
        plugin.load("o", "g", ids);
        idle();
        JSONArray a = (JSONArray) last("OnSuccess");
        String s = "";
        for (int i = 0; i < a.length(); i++) {
            s += a.getJSONObject(i).getString("content") + " ";
        }
        return s;
    }

    @Test
    public void createLoadUpdateDelete() throws Exception {
        newUser(false);
        String first = create("hello");
        String second = create("world");
        assertEquals("hello world ", load(first, second));
        plugin.update("o", "g", first, "hi");
        idle();
        last("OnSuccess");
        assertEquals("hi ", load(first));
        plugin.delete("o", "g", second);
        idle();
        last("OnSuccess");
        // Loading a deleted id together with a live one returns only the live text.
        assertEquals("hi ", load(first, second));
    }

    @Test
    public void failuresCarryTheirText() throws Exception {
        newUser(false);
        // These two checks run without idling, so the test expects empty input to be rejected
        // during the call itself, before any request.
        plugin.create("o", "g", "");
        assertEquals("text input is null or its length is zero.", last("OnFailure"));
        plugin.delete("o", "g", "");
        assertEquals("textId is null", last("OnFailure"));
        // An unknown id reaches the server and fails there, so an idle is needed before its
        // failure text can be read.
        plugin.update("o", "g", "unknown", "x");
        idle();
        assertEquals("cannot update textinfo", last("OnFailure"));
        plugin.delete("o", "g", "unknown");
        idle();
        assertEquals("cannot load textinfo", last("OnFailure"));
    }
}
