package android.dev.router;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the registered {@link Bridge}s by host and the {@link UriTransformer}s.
 */
public final class AddressAuthenticator {

    private final Map<String, List<Bridge>> mBridges = new HashMap<>();
    private final List<UriTransformer> mUriTransformers = new ArrayList<>();

    AddressAuthenticator() {
    }

    synchronized void registerBridge(Bridge bridge) {
        List<Bridge> bridges = mBridges.get(bridge.getHost());
        if (bridges == null) {
            bridges = new ArrayList<>();
            mBridges.put(bridge.getHost(), bridges);
        }
        bridges.add(bridge);
    }

    synchronized void addUriTransformer(UriTransformer transformer) {
        mUriTransformers.add(transformer);
    }

    /**
     * Applies the transformers in the order added. A transformer that gives null makes the uri invalid.
     */
    synchronized Uri performTransformUri(Context context, Uri uri) {
        for (UriTransformer transformer : mUriTransformers) {
            uri = transformer.transform(context, uri);
            if (uri == null) {
                throw new IllegalStateException(transformer + " gave no uri");
            }
        }
        return uri;
    }

    /**
     * Asks the bridges of the uri's host, in the order registered, to resolve its path.
     *
     * @return the first Address found, or null
     */
    public synchronized Address getAddress(Uri uri) {
        List<Bridge> bridges = mBridges.get(uri.getHost());
        if (bridges != null) {
            for (Bridge bridge : bridges) {
                Address address = bridge.searchAddress(uri.getPath());
                if (address != null) {
                    return address;
                }
            }
        }
        return null;
    }
}
