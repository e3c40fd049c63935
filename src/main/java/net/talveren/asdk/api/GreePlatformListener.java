package net.talveren.asdk.api;

import java.util.Map;

/**
 * Task events: TaskEventDispatcher writes "classType" and "eventType" into each event's params.
 */
public class GreePlatformListener {
    public interface TaskEventListener {
        void onEvent(Map<String, Object> params);
    }

    public static int getEventType(Map<String, Object> params) {
        return (Integer) params.get("eventType");
    }

    public static int getClassType(Map<String, Object> params) {
        return (Integer) params.get("classType");
    }
}
