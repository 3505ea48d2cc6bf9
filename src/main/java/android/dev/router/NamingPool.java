package android.dev.router;

/**
 * The names under which a caller, or its code generator, writes the classes that the Router loads.
 */
final class NamingPool {

    static final String BRIDGE_PACKAGE = "android.dev.router.bridge";

    private NamingPool() {
    }

    /**
     * The Bridge of host "shop" is android.dev.router.bridge.Bridge_shop; characters of the host that
     * can't stand in a Java name become '_'.
     */
    static String getBridgeQualifiedName(String host) {
        return BRIDGE_PACKAGE + ".Bridge_" + host.replaceAll("[^A-Za-z0-9_]", "_");
    }

    /**
     * The injector of com.foo.ItemActivity is com.foo.ItemActivity_LinkQueryInjector (for a nested class,
     * a class nested beside it).
     */
    static String getLinkQueryInjectorName(Object target) {
        return target.getClass().getName() + "_LinkQueryInjector";
    }
}
