/*
 * Runs a shop-style caller against the default Router under Robolectric and prints what each
 * started screen receives. The "demo" scheme and ShopBridge for host "shop" are registered first,
 * so they must come before any enter call. Each enter only records the started Intent on the
 * calling Activity's shadow, so the test then builds the target Activity from that Intent to make
 * its onCreate run. An item link ends in ItemActivity, which prints its extras and page; a cart
 * link ends in CartActivity, which attaches the named fragment.
 */
package demo;

import android.app.Activity;
import android.dev.router.Address;
import android.dev.router.Bridge;
import android.dev.router.Router;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

/**
 * A caller app's part, run under Robolectric, the library's host here: {@code mvn -q -Pexample test}.
 * It only prints what arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopExample {

    public static class MainActivity extends Activity {
    }

    public static class ItemActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle extras = getIntent().getExtras();
            // Bundle key order is unspecified, so the keys are sorted to keep the printout stable.
            // Besides id, name and the page from the link, the link type put by
            // DefaultForwardTransformer shows up too.
            for (String key : new TreeSet<>(extras.keySet())) {
                System.out.println("ItemActivity extra " + key + " = " + extras.get(key));
            }
            Router router = Router.getDefault();
            System.out.println("getRouterPage = " + router.getRouterPage(this)
                    + ", getRouterPageIndex = " + router.getRouterPageIndex(this));
        }
    }

    public static class CartFragment extends Fragment {
    }

    public static class CartActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Router.getDefault().attachFragmentActivity(this, 0);
        }
    }

    static class ShopBridge implements Bridge {
        @Override
        public Address searchAddress(String path) {
            if ("/item".equals(path)) {
                return new Address(ItemActivity.class);
            } else if ("/cart".equals(path)) {
                // The cart path starts CartActivity as a container and passes the fragment's class
                // name, which CartActivity then attaches through the Router.
                return new Address(Router.TYPE_FRAGMENT_V4, CartActivity.class, CartFragment.class.getName());
            }
            return null;
        }

        @Override
        public String getHost() {
            return "shop";
        }
    }

    @Test
    public void run() {
        Router router = Router.getDefault();
        router.registerSchema("demo");
        router.registerRouterBridge(new ShopBridge());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        router.enter(main, "demo://shop/item?id=7&name=cup#2");
        Robolectric.buildActivity(ItemActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        router.enter(main, "demo://shop/cart");
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        Fragment attached = cart.getSupportFragmentManager().findFragmentById(android.R.id.content);
        System.out.println("CartActivity link type = " + router.queryLinkType(cart)
                + ", attached fragment = " + attached.getClass().getName());
    }
}
