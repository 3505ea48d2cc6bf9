/*
 * Exercises the Router end to end under Robolectric: schemes, bridges found by host and by class
 * name, Uri transformers, interceptors, forward transformers, error and relegation handlers,
 * fragment containers, pages and query injection. Registrations on the shared Router outlive each
 * test. For that reason, setUp re-registers the scheme, ShopBridge and both handlers, tearDown
 * drops the ItemActivity transformers, and the interceptor and transformer that tests add pass
 * other jumps through. Each test jumps from host and reads the recorded Intent through started().
 */
package android.dev.router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    public static class HostActivity extends Activity {
    }

    public static class ItemActivity extends Activity {
        int id;
    }

    /**
     * NamingPool names the injector of a target as its class name plus "_LinkQueryInjector". For
     * the nested RouterTest$ItemActivity that gives RouterTest$ItemActivity_LinkQueryInjector,
     * which is this class.
     */
    public static class ItemActivity_LinkQueryInjector implements LinkQueryInjector {
        @Override
        public void inject(Object target) {
            ItemActivity activity = (ItemActivity) target;
            // The query value arrives as a String extra; parseInt turns "7" into 7 and, as
            // queryParsingIsLenient checks, bad text into 0.
            activity.id = QueryParser.parseInt(activity.getIntent().getStringExtra("id"));
        }
    }

    public static class ContainerActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Router.getDefault().attachFragmentActivity(this, 0);
        }
    }

    /**
     * Platform Activity container for TYPE_FRAGMENT links; fed a v4 link, it is expected to attach
     * nothing.
     */
    public static class PlatformContainerActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Router.getDefault().attachFragmentActivity(this, 0);
        }
    }

    public static class ItemFragment extends android.support.v4.app.Fragment {
    }

    public static class PlatformFragment extends android.app.Fragment {
    }

    static class ShopBridge implements Bridge {
        @Override
        public Address searchAddress(String path) {
            // Three paths map to an Activity link, a support-fragment link and a platform-fragment
            // link. Any other path gives null, which the Router reports as IP_NOT_FOUND.
            switch (path) {
                case "/item":
                    return new Address(ItemActivity.class);
                case "/v4":
                    return new Address(Router.TYPE_FRAGMENT_V4, ContainerActivity.class, ItemFragment.class.getName());
                case "/frag":
                    return new Address(Router.TYPE_FRAGMENT, PlatformContainerActivity.class, PlatformFragment.class.getName());
                default:
                    return null;
            }
        }

        @Override
        public String getHost() {
            return "shop";
        }
    }

    /**
     * Acts only on jumps whose query names "gate", so that it stays harmless in the shared Router.
     */
    static class GateInterceptor implements RouterInterceptor {
        @Override
        public Channel intercept(Chain chain, Address address, Bundle bundle, int forRequest) {
            // A link without a query may bring a null bundle, so the bundle is checked before the
            // gate is read.
            String gate = bundle == null ? null : bundle.getString("gate");
            if ("stop".equals(gate)) {
                // Any status but 1 makes the Channel do nothing, so no Activity starts and nothing
                // is relegated.
                return new Channel(Integer.MAX_VALUE, null, address, bundle);
            } else if ("redirect".equals(gate)) {
                // Swaps in another target and the Application as context, so the start carries
                // FLAG_ACTIVITY_NEW_TASK and is recorded on the Application's shadow rather than
                // on host.
                return new Channel(1, RuntimeEnvironment.getApplication(), new Address(HostActivity.class), bundle);
            } else if ("null".equals(gate)) {
                // A null answer and a thrown exception both end in the directional relegation
                // handler with the original address and bundle.
                return null;
            } else if ("throw".equals(gate)) {
                throw new IllegalStateException();
            }
            // Any other gate, or none, hands on to the rest of the chain, which ends in the
            // forwarding interceptor.
            return chain.proceed(address, bundle, forRequest);
        }
    }

    /**
     * Records the Channel and request code instead of starting anything; fit returns the fixed
     * answer given to the constructor.
     */
    static class Fits implements ForwardTransformer {
        final boolean fits;
        Channel channel;
        int window;

        Fits(boolean fits) {
            this.fits = fits;
        }

        @Override
        public boolean fit(Context context) {
            return fits;
        }

        @Override
        public void forward(Channel channel, int window) {
            this.channel = channel;
            this.window = window;
        }
    }

    static class Unfit extends Fits {
        Unfit() {
            super(false);
        }
    }

    private final Router router = Router.getDefault();
    private final List<String> errors = new ArrayList<>();
    /**
     * Each relegation adds two entries, the Address and then the Bundle, so two relegated jumps
     * make four.
     */
    private final List<Object> relegated = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        router.registerSchema("demo");
        router.registerRouterBridge(new ShopBridge());
        router.registerGlobalRelegationHandler((authenticator, uri, type) -> errors.add(type + " " + uri));
        router.registerDirectionalRelegationHandler((address, bundle) -> {
            relegated.add(address);
            relegated.add(bundle);
        });
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Drops the transformers that theFirstFittingForwardTransformerJumps registers, so later
        // jumps to ItemActivity start it again.
        router.unregisterForwardTransformer(ItemActivity.class);
    }

    /**
     * Pops the next Intent that host started, or null when none was started since the last call.
     */
    private Intent started() {
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void schemesAreRegisteredAndTheDefaultIsEnabled() {
        router.registerSchema("alpha");
        assertTrue(router.isSchemaValid("alpha"));
        assertFalse(router.isSchemaValid("omega"));
        assertFalse(router.isSchemaValid(null));
        router.unregisterSchema("alpha");
        assertFalse(router.isSchemaValid("alpha"));

        router.enableDefaultSchema("beta");
        assertEquals("beta", router.getDefaultSchema());
        assertTrue(router.isSchemaValid("beta"));
        router.unregisterSchema("beta");
    }

    @Test
    public void defaultSchemaIsTheRegisteredPackageNameSegment() {
        // For a package name a.b.shop the segment is "shop". It is registered first, since the
        // test expects the default to be that registered segment.
        String[] segments = host.getPackageName().split("\\.");
        String segment = segments[segments.length - 1];
        router.registerSchema(segment);
        router.enableDefaultSchema(host);
        assertEquals(segment, router.getDefaultSchema());
        router.unregisterSchema(segment);
    }

    @Test
    public void bridgeIsLoadedByHostName() {
        // No Bridge_nowhere class exists, and the call must not throw. "mall" loads
        // android.dev.router.bridge.Bridge_mall by NamingPool's rule.
        router.registerRouterBridge("nowhere");
        router.registerRouterBridge("mall");
        router.enter(host, "demo://mall/shoe");
        assertEquals(ItemActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void enterStartsTheActivityWithQueryAndPage() {
        // The query gives id "7" and name "cup", the fragment "#2" gives page "2", and the link
        // type is TYPE_ACTIVITY.
        router.enter(host, "demo://shop/item?id=7&name=cup#2");
        Intent intent = started();
        assertEquals(ItemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("id"));
        assertEquals("cup", intent.getStringExtra("name"));
        assertEquals("2", intent.getStringExtra(Router.KEY_PAGE));
        assertEquals(Router.TYPE_ACTIVITY, intent.getIntExtra(Router.KEY_LINK_TYPE, -1));

        // From an Activity, a request code other than INVALIDATE_REQUEST_CODE means
        // startActivityForResult.
        router.enter(host, Uri.parse("demo://shop/item"), 5);
        ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(5, forResult.requestCode);

        Application app = RuntimeEnvironment.getApplication();
        // From the Application, the request code 6 is dropped and the start gets
        // FLAG_ACTIVITY_NEW_TASK.
        router.enter(app, "demo://shop/item", 6);
        intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void uriTransformersRunBeforeTheSchemeCheck() {
        router.addUriTransformer((context, uri) -> {
            if ("broken".equals(uri.getHost())) {
                throw new IllegalArgumentException();
            }
            if ("void".equals(uri.getHost())) {
                return null;
            }
            return "legacy".equals(uri.getScheme()) ? Uri.parse("demo://shop" + uri.getPath()) : uri;
        });
        router.enter(host, "legacy://any/item");
        assertEquals(ItemActivity.class.getName(), started().getComponent().getClassName());

        router.enter(host, "demo://broken/item");
        router.enter(host, "demo://void/item");
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).startsWith("INVALIDATE_URI"));
        assertTrue(errors.get(1).startsWith("INVALIDATE_URI"));
    }

    @Test
    public void interceptorsProceedStopOrAnswerTheirOwnChannel() {
        router.addRouterInterceptor(new GateInterceptor());
        // gate=open is none of the gate words, so the jump runs on to ItemActivity.
        router.enter(host, "demo://shop/item?gate=open");
        assertEquals(ItemActivity.class.getName(), started().getComponent().getClassName());

        router.enter(host, "demo://shop/item?gate=stop");
        assertNull(started());

        router.enter(host, "demo://shop/item?gate=redirect");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(relegated.isEmpty());
    }

    @Test
    public void aChainThatAnswersNullOrThrowsIsRelegated() {
        router.addRouterInterceptor(new GateInterceptor());
        router.enter(host, "demo://shop/item?gate=null");
        router.enter(host, "demo://shop/item?gate=throw");
        assertNull(started());
        // Two relegated jumps make an Address and a Bundle each: entries 0 and 1 come from the
        // null gate, and entries 2 and 3 from the thrown one.
        assertEquals(4, relegated.size());
        assertSame(ItemActivity.class, ((Address) relegated.get(0)).getTarget());
        assertEquals("null", ((Bundle) relegated.get(1)).getString("gate"));
        assertEquals("throw", ((Bundle) relegated.get(3)).getString("gate"));
    }

    @Test
    public void theFirstFittingForwardTransformerJumps() {
        Fits unfit = new Unfit();
        Fits fits = new Fits(true);
        Fits later = new Fits(true);
        // In this order, unfit is passed over because its fit is false, fits takes the jump, and
        // later gets nothing.
        router.registerForwardTransformer(ItemActivity.class, unfit);
        router.registerForwardTransformer(ItemActivity.class, fits);
        router.registerForwardTransformer(ItemActivity.class, later);
        // The request code 3 reaches forward as the window, and no Activity starts since Fits only
        // records.
        router.enter(host, "demo://shop/item?id=1", 3);
        assertNull(unfit.channel);
        assertNull(later.channel);
        assertSame(host, fits.channel.getContext());
        assertEquals("1", fits.channel.getExtras().getString("id"));
        assertEquals(3, fits.window);
        assertNull(started());

        // Once Fits.class is unregistered, the next jump is expected to reach later.
        router.unregisterForwardTransformer(ItemActivity.class, Fits.class);
        router.enter(host, "demo://shop/item");
        assertNotNull(later.channel);

        router.unregisterForwardTransformer(ItemActivity.class);
        router.enter(host, "demo://shop/item");
        assertEquals(ItemActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void errorsGoToTheGlobalHandler() {
        // Each failure logs once and starts nothing. A null string is an invalid uri, an
        // unregistered scheme is an invalid scheme, and an unknown path or host finds no address.
        router.enter(host, (String) null);
        router.enter(host, "other://shop/item");
        router.enter(host, "demo://shop/none");
        router.enter(host, "demo://unknown/item");
        assertEquals("INVALIDATE_URI null", errors.get(0));
        assertEquals("INVALIDATE_SCHEMA other://shop/item", errors.get(1));
        assertEquals("IP_NOT_FOUND demo://shop/none", errors.get(2));
        assertEquals("IP_NOT_FOUND demo://unknown/item", errors.get(3));
        assertNull(started());
    }

    @Test
    public void fragmentLinksAttachTheFragmentInTheContainer() {
        // The v4 link starts ContainerActivity. Built from that Intent, it attaches ItemFragment,
        // tagged by its class name, with the query values as arguments but without KEY_FRAGMENT.
        router.enter(host, "demo://shop/v4?id=4");
        Intent intent = started();
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        assertEquals(Router.TYPE_FRAGMENT_V4, router.queryLinkType(container));
        android.support.v4.app.Fragment fragment =
                container.getSupportFragmentManager().findFragmentByTag(ItemFragment.class.getName());
        assertEquals("4", fragment.getArguments().getString("id"));
        assertFalse(fragment.getArguments().containsKey(Router.KEY_FRAGMENT));
        router.enter(host, "demo://shop/v4");
        // The v4 link's Intent in a platform container yields no fragment by that tag.
        Activity plain = Robolectric.buildActivity(PlatformContainerActivity.class, started()).setup().get();
        assertNull(plain.getFragmentManager().findFragmentByTag(ItemFragment.class.getName()));

        router.enter(host, "demo://shop/frag");
        PlatformContainerActivity platform =
                Robolectric.buildActivity(PlatformContainerActivity.class, started()).setup().get();
        assertEquals(Router.TYPE_FRAGMENT, router.queryLinkType(platform));
        assertNotNull(platform.getFragmentManager().findFragmentByTag(PlatformFragment.class.getName()));
        // queryLinkType also reads an Address straight from a bridge, and an Activity the Router
        // didn't start reports TYPE_ACTIVITY.
        assertEquals(Router.TYPE_FRAGMENT,
                router.queryLinkType(new ShopBridge().searchAddress("/frag")));
        assertEquals(Router.TYPE_ACTIVITY, router.queryLinkType(host));
    }

    @Test
    public void thePageIsReadInTheStartedActivity() {
        router.enter(host, "demo://shop/item#3");
        Activity item = Robolectric.buildActivity(ItemActivity.class, started()).setup().get();
        // Page "3" gives index 3; a page that is not a number gives 0, and an Activity without a
        // page gives -1.
        assertEquals("3", router.getRouterPage(item));
        assertEquals(3, router.getRouterPageIndex(item));

        router.enter(host, "demo://shop/item#abc");
        item = Robolectric.buildActivity(ItemActivity.class, started()).setup().get();
        assertEquals(0, router.getRouterPageIndex(item));
        assertEquals(-1, router.getRouterPageIndex(host));
    }

    @Test
    public void queryDataIsInjectedByTheNamedInjector() {
        router.enter(host, "demo://shop/item?id=7");
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class, started()).setup().get();
        // Injection finds ItemActivity_LinkQueryInjector and sets id to 7. host has no injector
        // and is left alone, while an object that is not a screen must throw a RuntimeException.
        router.injectQueryData(item);
        assertEquals(7, item.id);
        router.injectQueryData(host);
        try {
            router.injectQueryData("not a screen");
            throw new AssertionError();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void queryParsingIsLenient() {
        // Bad or empty text gives 0, null gives false, and the upper-case "TRUE" gives true.
        assertEquals(0, QueryParser.parseInt("seven"));
        assertEquals(0, QueryParser.parseChar(""));
        assertFalse(QueryParser.parseBoolean(null));
        assertTrue(QueryParser.parseBoolean("TRUE"));
    }

    @Test
    public void linkOpensThePathOnTheDefaultScheme() {
        router.enableDefaultSchema("demo");
        Bundle extras = new Bundle();
        extras.putString("from", "link");
        // link prefixes the default scheme "demo", and the result Intent carries both the query's
        // id and the extras given to with.
        Router.link("shop/item?id=9").with(extras).enter(host, 8);
        ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(8, forResult.requestCode);
        assertEquals("9", forResult.intent.getStringExtra("id"));
        assertEquals("link", forResult.intent.getStringExtra("from"));

        Router.link("shop/item").enter(host);
        assertEquals(ItemActivity.class.getName(), started().getComponent().getClassName());
    }
}
