/*
 * Declares a lookup from a path string to an Address, plus a host getter.
 */
package android.dev.router;

public interface Bridge {
    Address searchAddress(String path);

    String getHost();
}
