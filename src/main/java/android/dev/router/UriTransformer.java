/*
 * Declares a context-aware rewrite of a Uri, registered through Router.addUriTransformer.
 */
package android.dev.router;

import android.content.Context;
import android.net.Uri;

/**
 * 用于在路由前转换Uri地址.
 */
public interface UriTransformer {

    Uri transform(Context context, Uri uri);
}
