/*
 * Stand-in for the platform SDK's Injector (see GreePlatform): one instance per class, made with
 * its no-arg constructor on first use.
 */
package net.talveren.asdk.core;

import java.util.HashMap;
import java.util.Map;

public class Injector {
    private static final Map<Class<?>, Object> sInstances = new HashMap<Class<?>, Object>();

    public static synchronized <T> T getInstance(Class<T> type) {
        Object instance = sInstances.get(type);
        if (instance == null) {
            try {
                instance = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + type.getName(), e);
            }
            sInstances.put(type, instance);
        }
        return type.cast(instance);
    }
}
