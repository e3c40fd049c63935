/*
 * Fans task events out to registered listeners. dispatchEvent writes the class type, event type
 * and instance into the parameter map, then walks a copy of the listener table under its lock and
 * calls onEvent on each listener allowed to see the event. Listeners are weak keys, so a listener
 * that nothing else references can vanish without being unregistered. Each listener's Boolean
 * value marks it as limited to public events.
 */
package net.talveren.asdk.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.talveren.asdk.api.GreePlatformListener;
import net.talveren.asdk.api.GreePlatformListener.TaskEventListener;

public class TaskEventDispatcher {
    /**
     * A value of 1000 or more from either getEventType or getClassType makes isPublic return
     * false.
     */
    public static final int PRIVATE_LISTENER_BASE = 1000;

    private static final String TAG = "TaskEventDispatcher";

    // Listener mapped to whether it only receives public events
    private WeakHashMap<TaskEventListener, Boolean> listeners = new WeakHashMap<TaskEventListener, Boolean>();

    public static boolean isPublic(Map<String, Object> params) {
        return GreePlatformListener.getEventType(params) < PRIVATE_LISTENER_BASE
            && GreePlatformListener.getClassType(params) < PRIVATE_LISTENER_BASE;
    }

    public void dispatchEvent(int classType, int eventType, Object instance, Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        // The caller's map is changed in place, not copied, so these three keys stay in it after
        // dispatch.
        params.put("classType", classType);
        params.put("eventType", eventType);
        params.put("instance", instance);
        GLog.v(TAG, "Trying to send event class:" + classType + " event:" + eventType + " params" + params);
        synchronized (listeners) {
            // A copy is walked, so a listener may register or unregister listeners from onEvent.
            Map<TaskEventListener, Boolean> snapshot = new HashMap<TaskEventListener, Boolean>(listeners);
            Iterator<TaskEventListener> itr = snapshot.keySet().iterator();
            while (itr.hasNext()) {
                TaskEventListener current = itr.next();
                if (current != null) {
                    boolean publicListener = snapshot.get(current);
                    // A public event reaches every listener. An event whose type is 1000 or more
                    // reaches only the listeners registered with isPublic false.
                    if (isPublic(params) || !publicListener) current.onEvent(params);
                }
            }
        }
    }

    public void registerTaskEventListener(TaskEventListener handler, boolean isPublic) {
        GLog.v(TAG, "registerEventListener " + handler);
        synchronized (listeners) {
            listeners.put(handler, isPublic);
        }
    }

    public void unRegisterTaskEventListener(TaskEventListener handler) {
        GLog.v(TAG, "unRegisterEventListener " + handler);
        synchronized (listeners) {
            listeners.remove(handler);
        }
    }
}
