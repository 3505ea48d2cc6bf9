package android.dev.router;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads and keeps the LinkQueryInjector instances by class name.
 */
final class QueryBinder {

    private static final Map<String, LinkQueryInjector> INJECTORS = new HashMap<>();

    private QueryBinder() {
    }

    /**
     * @return the injector, or null when its class is missing or can't be made
     */
    static synchronized LinkQueryInjector findLinkInjector(Context context, String name) {
        LinkQueryInjector injector = INJECTORS.get(name);
        if (injector != null) {
            return injector;
        }
        try {
            Object instance = context.getClassLoader().loadClass(name).newInstance();
            if (instance instanceof LinkQueryInjector) {
                injector = (LinkQueryInjector) instance;
                INJECTORS.put(name, injector);
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return injector;
    }
}
