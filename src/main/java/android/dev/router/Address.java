package android.dev.router;

import android.app.Activity;

/**
 * Where a path leads: an Activity, or a fragment shown in a container Activity. Made by a {@link Bridge}.
 */
public final class Address {

    @Router.LinkType
    final int mType;
    final Class<? extends Activity> mTarget;
    final String mFragment;

    /**
     * An Activity link.
     */
    public Address(Class<? extends Activity> target) {
        this(Router.TYPE_ACTIVITY, target, null);
    }

    /**
     * A fragment link: the fragment of the given class name is shown in the container Activity, which calls
     * {@link Router#attachFragmentActivity(Activity, int)}.
     *
     * @param type      {@link Router#TYPE_FRAGMENT} or {@link Router#TYPE_FRAGMENT_V4}
     * @param container the Activity that is started
     * @param fragment  the fragment's class name
     */
    public Address(@Router.LinkType int type, Class<? extends Activity> container, String fragment) {
        mType = type;
        mTarget = container;
        mFragment = fragment;
    }

    /**
     * The Activity that is started.
     */
    public Class<? extends Activity> getTarget() {
        return mTarget;
    }
}
