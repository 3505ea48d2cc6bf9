/*
 * Resolves only "/shoe" on host "mall" to RouterTest's ItemActivity. Its name, Bridge_mall in the
 * bridge package, is what registering the host "mall" loads.
 */
package android.dev.router.bridge;

import android.dev.router.Address;
import android.dev.router.Bridge;
import android.dev.router.RouterTest;

/**
 * The Bridge that registerRouterBridge("mall") finds by name.
 */
public class Bridge_mall implements Bridge {
    @Override
    public Address searchAddress(String path) {
        return "/shoe".equals(path) ? new Address(RouterTest.ItemActivity.class) : null;
    }

    @Override
    public String getHost() {
        return "mall";
    }
}
