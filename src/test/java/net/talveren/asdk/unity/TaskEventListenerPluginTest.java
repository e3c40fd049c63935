/*
 * Tests that task events sent through the platform's shared TaskEventDispatcher reach the right
 * listeners: a Unity listener registered through TaskEventListenerPlugin, which is observed
 * through UnityPlayer's message log, and plain listeners registered as public or private. Each
 * test dispatches (class type, event type) pairs and asserts which listeners heard them.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreePlatformListener;
import net.talveren.asdk.api.GreePlatformListener.TaskEventListener;
import net.talveren.asdk.core.TaskEventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskEventListenerPluginTest {
    /**
     * The dispatcher belongs to the GreePlatform singleton, so listeners left registered would
     * carry into later tests.
     */
    private final TaskEventDispatcher dispatcher = GreePlatform.instance().getTaskEventDispatcher();

    /**
     * UnityPlayer.messages is a static list shared by every sender, so only messages to the
     * "Tasks" game object count.
     */
    private static List<String[]> received() {
        List<String[]> got = new ArrayList<String[]>();
        for (String[] m : UnityPlayer.messages) {
            if (m[0].equals("Tasks")) {
                got.add(m);
            }
        }
        return got;
    }

    @Test
    public void inviteOpenReachesTheRegisteredListenerOnly() {
        UnityPlayer.messages.clear();
        TaskEventListenerPlugin.registerTaskEventListener("Tasks", "t1", 1, 2, "OnTask");
        dispatcher.dispatchEvent(101, 1, null, null);
        assertEquals(1, received().size());
        assertEquals("OnReceivedTaskEvent", received().get(0)[1]);
        assertTrue(received().get(0)[2].contains("\"t1\""));

        // Neither another class type (102) nor another event type (2) may reach the registered
        // listener, so the count stays at 1.
        dispatcher.dispatchEvent(102, 1, null, null);
        dispatcher.dispatchEvent(101, 2, null, null);
        assertEquals(1, received().size());

        // Once it is unregistered with the same arguments, the event that matched before no longer
        // arrives.
        TaskEventListenerPlugin.getInstance().unRegisterTaskEventListener(1, 2, "OnTask");
        dispatcher.dispatchEvent(101, 1, null, null);
        assertEquals(1, received().size());
    }

    @Test
    public void onlyPrivateListenersGetPrivateEvents() {
        final List<String> pub = new ArrayList<String>();
        final List<String> priv = new ArrayList<String>();
        TaskEventListener a = p -> pub.add(GreePlatformListener.getClassType(p) + "/" + GreePlatformListener.getEventType(p));
        TaskEventListener b = p -> priv.add(GreePlatformListener.getClassType(p) + "/" + GreePlatformListener.getEventType(p));
        GreePlatform.instance().registerTaskEventListener(a);
        // A listener registered with false also hears events that have 1000 as either type. The
        // GreePlatform-registered listener does not, as the last assertions show.
        dispatcher.registerTaskEventListener(b, false);
        dispatcher.dispatchEvent(101, 1, null, null);
        dispatcher.dispatchEvent(1000, 1, null, null);
        dispatcher.dispatchEvent(101, 1000, null, null);
        GreePlatform.instance().unRegisterTaskEventListener(a);
        dispatcher.unRegisterTaskEventListener(b);
        assertEquals("[101/1]", pub.toString());
        assertEquals("[101/1, 1000/1, 101/1000]", priv.toString());
    }

    @Test
    public void listenersMayUnregisterThemselvesDuringADispatch() {
        final List<String> got = new ArrayList<String>();
        // The array lets each lambda unregister itself.
        final TaskEventListener[] both = new TaskEventListener[2];
        for (int i = 0; i < 2; i++) {
            final int k = i;
            both[k] = p -> {
                got.add("" + k);
                dispatcher.unRegisterTaskEventListener(both[k]);
            };
            dispatcher.registerTaskEventListener(both[k], true);
        }
        dispatcher.dispatchEvent(101, 1, null, null);
        dispatcher.dispatchEvent(101, 1, null, null);
        // Each listener runs once, in the first dispatch, and removes itself. Removing during the
        // dispatch must not skip the other listener.
        assertEquals(2, got.size());
    }
}
