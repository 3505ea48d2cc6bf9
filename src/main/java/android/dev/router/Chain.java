package android.dev.router;

import android.os.Bundle;

import java.util.List;

/**
 * The interceptors of one jump; each one gets the chain of those after it.
 */
public final class Chain {

    private final List<RouterInterceptor> mInterceptors;
    private final int mIndex;

    Chain(List<RouterInterceptor> interceptors, int index) {
        mInterceptors = interceptors;
        mIndex = index;
    }

    /**
     * Hands the jump to the next interceptor and gives back its Channel.
     */
    public Channel proceed(Address address, Bundle bundle, int forRequest) {
        if (mIndex >= mInterceptors.size()) {
            return null;
        }
        return mInterceptors.get(mIndex).intercept(new Chain(mInterceptors, mIndex + 1), address, bundle, forRequest);
    }
}
