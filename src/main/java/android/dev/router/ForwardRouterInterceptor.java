package android.dev.router;

import android.content.Context;
import android.os.Bundle;

/**
 * The last interceptor of every chain: it answers the Channel that performs the jump.
 */
final class ForwardRouterInterceptor implements RouterInterceptor {

    private final Context mContext;

    ForwardRouterInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Channel intercept(Chain chain, Address address, Bundle bundle, int forRequest) {
        return new Channel(1, mContext, address, bundle);
    }
}
