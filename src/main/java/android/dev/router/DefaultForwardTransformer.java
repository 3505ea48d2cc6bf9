/*
 * Builds an explicit Intent for the Channel's target, copies the Channel's extras, and adds the
 * link type and, for fragment links only, the fragment name; then it starts the Activity.
 */
package android.dev.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the Channel's target Activity; used when no registered transformer fits. A caller's transformer may
 * hand the Channel on to it.
 */
public final class DefaultForwardTransformer implements ForwardTransformer {

    @Override
    public boolean fit(Context context) {
        return true;
    }

    @Override
    public void forward(Channel channel, int window) {
        Context context = channel.getContext();
        Address address = channel.getAddress();
        Intent intent = new Intent(context, address.mTarget);
        if (channel.getExtras() != null) {
            intent.putExtras(channel.getExtras());
        }
        intent.putExtra(Router.KEY_LINK_TYPE, address.mType);
        if (address.mType != Router.TYPE_ACTIVITY) {
            intent.putExtra(Router.KEY_FRAGMENT, address.mFragment);
        }
        // Only an Activity context honours a request code. Any other context starts with
        // FLAG_ACTIVITY_NEW_TASK, as Android requires there, and its request code is dropped.
        if (context instanceof Activity) {
            if (window != Router.INVALIDATE_REQUEST_CODE) {
                ((Activity) context).startActivityForResult(intent, window);
                return;
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
