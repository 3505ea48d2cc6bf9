package android.dev.router;

import android.content.Context;
import android.os.Bundle;

/**
 * What the interceptor chain answers. Status 1 jumps to the address; any other status does nothing.
 */
public final class Channel {

    final int mStatus;
    final Context mContext;
    final Address mAddress;
    final Bundle mExtras;

    public Channel(int status, Context context, Address address, Bundle extras) {
        mStatus = status;
        mContext = context;
        mAddress = address;
        mExtras = extras;
    }

    public Context getContext() {
        return mContext;
    }

    public Address getAddress() {
        return mAddress;
    }

    /**
     * The query values, the page and the caller's extras; may be null.
     */
    public Bundle getExtras() {
        return mExtras;
    }

    void enter(Router router, int requestCode) {
        router.getTargetForwardTransformer(mContext, mAddress.mTarget.getName()).forward(this, requestCode);
    }
}
