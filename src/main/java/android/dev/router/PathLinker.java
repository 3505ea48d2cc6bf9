/*
 * Builds a scheme-less link that enters through the default Router, carrying any extras set by
 * with.
 */
package android.dev.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Links on the default scheme: "&lt;default scheme&gt;://&lt;path&gt;".
 */
public final class PathLinker {

    private PathLinker() {
    }

    static AppLink getAppLink(String path) {
        return new AppLink(path);
    }

    public static final class AppLink {

        private final String mPath;
        /**
         * Null until with is called; enter passes it on as is.
         */
        private Bundle mExtras;

        AppLink(String path) {
            mPath = path;
        }

        /**
         * Extras that go with the jump, beside the link's query values and page.
         */
        public AppLink with(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public void enter(Context context) {
            Router.getDefault().enter(context, toUri(), mExtras);
        }

        public void enter(Context context, int requestCode) {
            Router.getDefault().enter(context, toUri(), mExtras, requestCode);
        }

        private Uri toUri() {
            return Uri.parse(Router.getDefault().getDefaultSchema() + "://" + mPath);
        }
    }
}
