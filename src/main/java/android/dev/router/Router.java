/*
 * Routes string or Uri addresses to activities and fragments through one shared Router instance.
 * An incoming Uri first passes through the authenticator's Uri transformers, then its scheme is
 * checked against the registered schemas, the authenticator maps it to an Address, and query
 * parameters plus the Uri fragment are copied into a Bundle. That Address and Bundle then run
 * through the registered interceptors followed by a ForwardRouterInterceptor, and a returned
 * Channel with status 1 performs the jump. Failures before an Address is found go to the global
 * relegation handler; a null Channel or an exception in the chain goes to the directional one.
 */
package android.dev.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>route jump router</p>
 * <p>as {@link Context#startActivity(Intent)},{@link Router} is used for jump activity,but we use String address
 * instead of {@link Intent} as jump source.</p>
 */
public final class Router {

    /**
     * Link type codes, read back from the activity Intent's KEY_LINK_TYPE extra to decide whether
     * and which kind of fragment to attach.
     */
    public static final int TYPE_ACTIVITY = 0;
    public static final int TYPE_FRAGMENT = 1;
    public static final int TYPE_FRAGMENT_V4 = 2;
    /**
     * Intent extra keys: the link type and fragment class name are stripped before the fragment
     * gets the extras, and the page key carries the Uri fragment.
     */
    static final String KEY_LINK_TYPE = "router_link_type";
    static final String KEY_FRAGMENT = "router_fragment";
    static final String KEY_PAGE = "router_page";
    /**
     * Sentinel for no request code; overloads without a code pass it down the chain.
     */
    public static final int INVALIDATE_REQUEST_CODE = Integer.MIN_VALUE;

    /**
     * Holder idiom: the Router is created on the first getDefault call, and class initialization
     * guarantees a single instance.
     */
    private static final class Holder {
        private static final Router IMPL = new Router();
    }

    public static Router getDefault() {
        return Holder.IMPL;
    }

    private Router() {
    }

    /**
     * Registered schemas; while empty, every non-null scheme counts as valid.
     */
    private final ArraySet<String> mSchemas = new ArraySet<>();
    /**
     * Interceptors in registration order; each routing call copies them, so the forward
     * interceptor is appended without touching this list.
     */
    private final List<RouterInterceptor> mInterceptors = new ArrayList<>();
    /**
     * Forward transformers keyed by target activity class name, guarded by synchronizing on the
     * map itself.
     */
    private final Map<String, List<ForwardTransformer>> mTransformers = new HashMap<>();

    private final ForwardTransformer mDefaultForwardTransformer = new DefaultForwardTransformer();
    private final AddressAuthenticator mAuthenticator = new AddressAuthenticator();

    private GlobalRelegationHandler mGlobalHandler;
    private DirectionalRelegationHandler mRelegationHandler;

    /**
     * Cached default scheme; null until set by enableDefaultSchema or lazily by getDefaultSchema.
     */
    private String mDefaultSchema;

    /**
     * Picks the first package-name segment that is a registered schema, else the ArraySet element
     * at index 0, which follows the set's hash order rather than registration order. Example:
     * package com.demo.app with schemas {app, shop} returns app.
     */
    private String getPackageDefaultSchema(Context context) {
        if (mSchemas.isEmpty()) {
            return "";
        }
        String pkg = context.getPackageName();
        String[] segments = pkg.split("\\.");
        if (segments.length > 0) {
            for (String segment : segments) {
                if (mSchemas.contains(segment)) {
                    return segment;
                }
            }
        }
        return mSchemas.valueAt(0);
    }

    /**
     * 获取默认Schema，如果被使能则获取内部Schema没有的情况下从扫描队列中找寻，如果队列为空则返回“”。
     *
     * @return 默认schema 或者“”
     */
    public String getDefaultSchema() {
        // Once cached, this value is returned even if that schema is later unregistered.
        if (mDefaultSchema != null) {
            return mDefaultSchema;
        }
        // With schemas present, the first call fixes the default to index 0 of the set; with none
        // it returns the empty string uncached, so a later registration can still supply the
        // default.
        if (!mSchemas.isEmpty()) {
            mDefaultSchema = mSchemas.valueAt(0);
            return mDefaultSchema;
        }
        return "";
    }

    /**
     * <p>register vaildated scheme.</p>
     *
     * @param schema jump schema
     */
    public void registerSchema(String schema) {
        // Null is ignored and duplicates are absorbed by the set.
        if (schema == null) {
            return;
        }
        mSchemas.add(schema);
    }

    /**
     * 使能默认Schema,如果包名中检测不到则使用第一个已注册的schema，未注册任何schema时为“”
     */
    public void enableDefaultSchema(Context context) {
        // Overwrites any earlier default; with no schemas registered it caches the empty string,
        // which getDefaultSchema then keeps returning.
        mDefaultSchema = getPackageDefaultSchema(context);
    }

    /**
     * 使能默认Schema
     *
     * @param schema schema
     */
    public void enableDefaultSchema(String schema) {
        if (schema == null) {
            return;
        }
        // Registering first keeps the default scheme passing isSchemaValid once the set is
        // non-empty.
        if (!mSchemas.contains(schema)) {
            registerSchema(schema);
        }
        mDefaultSchema = schema;
    }

    /**
     * unregister vaildated scheme.
     *
     * @param schema jump schema
     */
    public void unregisterSchema(String schema) {
        if (schema == null) {
            return;
        }
        mSchemas.remove(schema);
    }

    /**
     * 该schema是否有效
     *
     * @param schema 当前schema
     * @return true代表valid,fale代表不可使用。<b>不会判断bridge的有效性。</b>
     */
    public boolean isSchemaValid(String schema) {

        // Null fails even when no schemas are registered, so a Uri without a scheme is rejected.
        if (schema == null) {
            return false;
        }

        // With nothing registered any scheme is accepted; registering the first schema makes every
        // other scheme fail.
        if (mSchemas.isEmpty()) {
            return true;
        }

        return mSchemas.contains(schema);
    }

    /**
     * Regist a globalRelegationHandler which work when the uri or schema is invalid or no address is found.
     */
    public void registerGlobalRelegationHandler(GlobalRelegationHandler handler) {
        // Replaces any previous handler; null turns global failure callbacks off because
        // globalRelegation checks for it.
        mGlobalHandler = handler;
    }

    public void registerDirectionalRelegationHandler(DirectionalRelegationHandler handler) {
        mRelegationHandler = handler;
    }

    public void registerRouterBridge(Bridge bridge) {
        mAuthenticator.registerBridge(bridge);
    }

    public void registerRouterBridge(String hostName) {
        try {
            // Loads the class whose name NamingPool derives from the host and builds it with its
            // no-arg constructor; lookup or construction failures are printed and swallowed, and
            // an instance that is not a Bridge is dropped.
            Class<?> _cls = Class.forName(NamingPool.getBridgeQualifiedName(hostName));
            Object bridge = _cls.newInstance();
            if (bridge instanceof Bridge) {
                registerRouterBridge((Bridge) bridge);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * add a router interceptor to handle intercept address.
     */
    public void addRouterInterceptor(RouterInterceptor interceptor) {
        // Interceptors run in the order added, all ahead of the built-in forward interceptor.
        mInterceptors.add(interceptor);
    }

    /**
     * each transformer has it's origin target,
     * router will find for transformer to handle.
     *
     * @param _Cls        Original target {@link Activity}
     * @param transformer handle transform
     */
    public void registerForwardTransformer(Class<? extends Activity> _Cls, ForwardTransformer transformer) {
        if (transformer == null) {
            return;
        }
        // Lookup and list creation happen under one lock; transformers for the same class
        // accumulate in registration order.
        synchronized (mTransformers) {
            String clsName = _Cls.getName();
            List<ForwardTransformer> transformers = mTransformers.get(clsName);
            if (transformers == null) {
                transformers = new ArrayList<>();
                mTransformers.put(clsName, transformers);
            }
            transformers.add(transformer);
        }
    }

    /**
     * unregister the first transformer of the given class registered for the {@link Activity} given by _Target.
     *
     * @param _Target Origin target activity.
     * @param _Cls    Transformer to find.
     */
    public void unregisterForwardTransformer(Class<? extends Activity> _Target, Class<? extends ForwardTransformer> _Cls) {
        synchronized (mTransformers) {
            String clsName = _Target.getName();
            List<ForwardTransformer> transformers = mTransformers.get(clsName);
            if (transformers != null) {
                Iterator<ForwardTransformer> transformerIterator = transformers.iterator();
                while (transformerIterator.hasNext()) {
                    ForwardTransformer ft = transformerIterator.next();
                    // Exact class match only, so subclasses of _Cls stay registered, and only the
                    // earliest match is removed.
                    if (ft.getClass().equals(_Cls)) {
                        transformerIterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * unregister all transformers of the target
     *
     * @param _Cls Origin target
     */
    public void unregisterForwardTransformer(Class<? extends Activity> _Cls) {
        synchronized (mTransformers) {
            // Removes the whole list, so lookups for that activity fall back to the default
            // transformer.
            mTransformers.remove(_Cls.getName());
        }
    }

    /**
     * Returns the first transformer registered for the target class name whose fit accepts the
     * context, otherwise the shared default, so the result is never null.
     */
    ForwardTransformer getTargetForwardTransformer(Context context, String target) {
        synchronized (mTransformers) {
            List<ForwardTransformer> transformers = mTransformers.get(target);
            if (transformers != null) {
                for (ForwardTransformer forwardTransformer : transformers) {
                    if (forwardTransformer.fit(context)) {
                        return forwardTransformer;
                    }
                }
            }
        }
        return mDefaultForwardTransformer;
    }

    public void addUriTransformer(UriTransformer transformer) {
        mAuthenticator.addUriTransformer(transformer);
    }

    /**
     * Convenience overloads: a missing request code becomes INVALIDATE_REQUEST_CODE and missing
     * extras become null, and all of them end in the four-argument Uri overload.
     */
    public void enter(Context context, Uri uri) {
        enter(context, uri, null);
    }

    void enter(Context context, Uri uri, Bundle extraData) {
        enter(context, uri, extraData, INVALIDATE_REQUEST_CODE);
    }

    public void enter(Context context, String url, int requestCode) {
        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            // A url that fails to parse is reported with its raw string as the host.
            globalRelegation(url, ErrorType.INVALIDATE_URI);
            return;
        }
        enter(context, uri, requestCode);
    }

    public void enter(Context context, String url) {
        enter(context, url, INVALIDATE_REQUEST_CODE);
    }

    public void enter(Context context, Uri uri, int requestCode) {
        enter(context, uri, null, requestCode);
    }

    /**
     * Order matters: Uri transformers run before the scheme check, so a transformer can rewrite
     * the scheme; each failure before an Address is found stops routing after notifying the global
     * handler.
     */
    void enter(Context context, Uri uri, Bundle extraData, int requestCode) {
        if (uri == null) {
            globalRelegation(null, ErrorType.INVALIDATE_URI);
            return;
        }
        try {
            uri = mAuthenticator.performTransformUri(context, uri);
        } catch (Exception e) {
            // The host is null here because no transformed Uri is available.
            globalRelegation(null, ErrorType.INVALIDATE_URI);
            return;
        }
        String schema = uri.getScheme();
        if (!isSchemaValid(schema)) {
            globalRelegation(uri.toString(), ErrorType.INVALIDATE_SCHEMA);
            return;
        }
        Address address = mAuthenticator.getAddress(uri);
        if (address == null) {
            globalRelegation(uri.toString(), ErrorType.IP_NOT_FOUND);
            return;
        }
        // Query values are copied as strings into the caller's Bundle, overwriting same-named
        // extras; for a repeated name getQueryParameter keeps the first value, so ?id=7&id=8
        // stores id as "7".
        Set<String> names = uri.getQueryParameterNames();
        String page = uri.getFragment();
        if (names != null) {
            if (extraData == null) {
                extraData = new Bundle();
            }
            for (String name : names) {
                extraData.putString(name, uri.getQueryParameter(name));
            }
        }

        if (page != null) {
            if (extraData == null) {
                extraData = new Bundle();
            }
            extraData.putString(KEY_PAGE, page);
        }
        enter(context, address, extraData, requestCode);
    }

    private void enter(Context context, Address address, Bundle parameters, int requestCode) {
        // A fresh chain per call: the registered interceptors copied, plus a
        // ForwardRouterInterceptor bound to this context as the last link, starting at index 0.
        List<RouterInterceptor> interceptors = new ArrayList<>(mInterceptors.size() + 1);
        interceptors.addAll(mInterceptors);
        interceptors.add(new ForwardRouterInterceptor(context));
        Chain chain = new Chain(interceptors, 0);
        try {
            // A null Channel or any exception hands the address and parameters to the directional
            // handler; status 1 makes the channel perform the jump, and Integer.MAX_VALUE or any
            // other status ends the call quietly.
            Channel channel = chain.proceed(address, parameters, requestCode);
            if (channel == null) {
                directionalRelegation(address, parameters);
                return;
            }
            if (channel.mStatus == 1) {
                channel.enter(this, requestCode);
            } else if (channel.mStatus == Integer.MAX_VALUE) {
                // Do Nothing...
            }
        } catch (Exception error) {
            directionalRelegation(address, parameters);
        }
    }

    public static PathLinker.AppLink link(String path) {
        return PathLinker.getAppLink(path);
    }

    @LinkType
    public int queryLinkType(Address address) {
        if (address == null) {
            // A null address throws instead of yielding a default type.
            throw new IllegalArgumentException();
        }
        return address.mType;
    }

    @LinkType
    public int queryLinkType(Activity activity) {
        Intent intent = activity.getIntent();
        // An activity started without this extra reports TYPE_ACTIVITY.
        return intent.getIntExtra(KEY_LINK_TYPE, TYPE_ACTIVITY);
    }

    /**
     * Does nothing for plain activity links or when no fragment class name was stored in the
     * Intent.
     */
    public void attachFragmentActivity(Activity activity, int containerId) {
        int type = queryLinkType(activity);
        if (type == TYPE_ACTIVITY) {
            return;
        }
        Intent intent = activity.getIntent();
        String fragmentName = intent.getStringExtra(KEY_FRAGMENT);
        if (TextUtils.isEmpty(fragmentName)) {
            return;
        }
        // The remaining extras, including query values and KEY_PAGE, become the fragment's
        // arguments.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // 移除Router向Intent注入的内容
            bundle.remove(KEY_FRAGMENT);
            bundle.remove(KEY_LINK_TYPE);
        }
        // Zero means no container was chosen, so the fragment goes into the activity's content
        // view.
        int id = containerId == 0 ? android.R.id.content : containerId;
        // A V4 link needs a FragmentActivity; on any other activity nothing is attached. The fragment
        // is tagged with its class name.
        if (type == TYPE_FRAGMENT_V4 && activity instanceof FragmentActivity) {
            // commitAllowingStateLoss lets the add proceed even after the activity saved its
            // state, at the risk of the fragment being lost on restore.
            Fragment fragment = Fragment.instantiate(activity, fragmentName, bundle);
            ((FragmentActivity) activity)
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .add(id, fragment, fragmentName)
                    .commitAllowingStateLoss();
        } else if (type == TYPE_FRAGMENT) {
            android.app.Fragment fragment = android.app.Fragment.instantiate(activity, fragmentName, bundle);
            activity.getFragmentManager()
                    .beginTransaction()
                    .add(id, fragment, fragmentName)
                    .commitAllowingStateLoss();
        }
    }

    public String getRouterPage(Activity activity) {
        Intent intent = activity.getIntent();
        return intent.getStringExtra(KEY_PAGE);
    }

    public int getRouterPageIndex(Activity activity) {
        // Returns -1 when the Uri had no fragment and 0 when it is not a number: #tab gives 0, #3
        // gives 3.
        String page = getRouterPage(activity);
        if (page == null) {
            return -1;
        }
        return QueryParser.parseInt(page);
    }

    public void injectQueryData(Object target) {
        // Resolves the owning context from an activity or either fragment kind, then asks
        // QueryBinder for the injector NamingPool names; any other target throws, and a missing
        // injector skips injection.
        String injectClazzName = NamingPool.getLinkQueryInjectorName(target);
        Context owner;
        if (target instanceof Activity) {
            owner = (Activity) target;
        } else if (target instanceof android.app.Fragment) {
            owner = ((android.app.Fragment) target).getActivity();
        } else if (target instanceof Fragment) {
            owner = ((Fragment) target).getActivity();
        } else {
            throw new RuntimeException("queryData just support get in fragment or activity");
        }
        LinkQueryInjector injector = QueryBinder.findLinkInjector(owner, injectClazzName);
        if (injector != null) {
            injector.inject(target);
        }
    }

    /*-------------------------------------private method------------------------------------------*/

    private void globalRelegation(String host, ErrorType errorType) {
        // Without a registered handler, routing failures are dropped silently.
        if (mGlobalHandler != null) {
            mGlobalHandler.handleRelegation(mAuthenticator, host, errorType);
        }
    }

    private void directionalRelegation(Address where, Bundle what) {
        // Likewise, with no directional handler a failed jump simply does nothing.
        if (mRelegationHandler != null) {
            mRelegationHandler.handleRelegation(where, what);
        }
    }

    /**
     * Limits queryLinkType results to the three type constants for lint checks.
     */
    @IntDef({TYPE_ACTIVITY, TYPE_FRAGMENT, TYPE_FRAGMENT_V4})
    public @interface LinkType {

    }
}
