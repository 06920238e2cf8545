// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.utils.prototol;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's service registry: one instance per service class, made on first request with its
 * no-argument constructor unless registered; an interface or a class that cannot be made has no
 * service (null).
 */
public final class WLCGProtocolService {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private WLCGProtocolService() {}

    public static synchronized <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (!SERVICES.containsKey(type) && !type.isInterface()) {
            try {
                service = type.getConstructor().newInstance();
                SERVICES.put(type, service);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return type.cast(service);
    }

    /** Registers service for type; null leaves type with no service, as an engine without it. */
    public static synchronized <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }
}
