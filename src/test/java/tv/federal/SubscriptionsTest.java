/*
 * Checks the subscriptions tab against the billing TestStore. The first test opens the tab with no
 * store and expects an empty list. It then opens a store that offers every served subscription,
 * switches to home and back, compares each row with the served JSON, and taps subscribe, after
 * which nothing is owned. The second test fills the store with purchases signed by a fresh RSA key
 * and expects them all refused: offers stay, there is no ad-free state, and the home grid's counts
 * are unchanged. served reads the subscriptions from the stub's data file, products turns them
 * into store products, and TestStore.close resets the store after each test.
 */
package tv.federal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.TestStore;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import tv.federal.data.models.ChannelListItem;
import tv.federal.di.services.BillingService;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.channels.adapters.ChannelsRVAdapter;

/**
 * A10: the subscriptions tab over the billing stand-in. Without a store it lists nothing; a store
 * (test code only) offers the served subscriptions, buying owns nothing, and a purchase that is not
 * signed with the app's key is refused.
 */
@RunWith(AppStartRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SubscriptionsTest {

    @BeforeClass
    public static void startStubServer() {
        StubServer.start();
    }

    @After
    public void closeStore() {
        TestStore.close();
    }

    @Test
    public void theTabShowsTheOffersAndSubscribingOwnsNothing() throws Exception {
        Activity main = openMain();
        // Before TestStore.open there are no products, so the tab lists none.
        assertEquals("no store, nothing offered", 0, openTab(main, R.id.menu_subscriptions).getAdapter().getItemCount());

        // The store opens with no purchases and one product per served subscription.
        TestStore.open(new ArrayList<>(), products());
        openTab(main, R.id.menu_home);
        RecyclerView list = openTab(main, R.id.menu_subscriptions);
        List<JsonObject> served = served();
        // Rows follow the served order, so list position i matches JSON index i.
        assertEquals(served.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < served.size(); i++) {
            JsonObject subscription = served.get(i);
            // This needs row i to be laid out; a row off screen would give null here.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(subscription.get("title").getAsString(), text(row, R.id.tv_name));
            assertEquals(subscription.get("desc").getAsString(), text(row, R.id.tv_desc));
            // The price is the served cost, a space, the ruble sign and the month suffix string. A
            // cost of 99 gives 99 ₽ followed by that suffix.
            assertEquals(subscription.get("cost").getAsInt() + " ₽" + main.getString(R.string.fragment_subscription_month_suffix),
                    text(row, R.id.tv_price));
            TableLayout logos = row.findViewById(R.id.table_channels);
            int shown = 0;
            // Logos sit in table rows, so the shown count is the sum of each row's cells, and it
            // must equal the length of the served channels array.
            for (int r = 0; r < logos.getChildCount(); r++)
                shown += ((TableRow) logos.getChildAt(r)).getChildCount();
            assertEquals(subscription.getAsJsonArray("channels").size(), shown);
        }

        // the store sells nothing: the flow ends unpaid and the offer stays
        View films = list.findViewHolderForAdapterPosition(1).itemView;
        films.findViewById(R.id.btn_subscribe).performClick();
        // Idling lets the purchase flow run on the main looper before the state is checked.
        MainScreenHost.idle();
        assertOffered(list);
        // With no purchase owned, no channel is unlocked by a subscription.
        assertTrue(BillingService.getInstance().getSubscriptionChannels().isEmpty());
    }

    @Test
    public void purchasesNotSignedWithTheAppsKeyAreRefused() throws Exception {
        // the app's key is fixed and its private half is the store's: these are signed with another
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        List<Purchase> purchases = new ArrayList<>();
        for (JsonObject subscription : served()) {
            // The JSON marks each purchase as purchased and acknowledged, so its signature is the
            // only thing that can make the app refuse it.
            String json = "{\"productId\":\"" + subscription.get("product_id").getAsString()
                    + "\",\"purchaseState\":0,\"acknowledged\":true,\"purchaseToken\":\"t1\"}";
            // SHA1withRSA signs the UTF-8 bytes of the exact JSON string. The signature is stored
            // as Base64 without line breaks.
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(other.getPrivate());
            signer.update(json.getBytes(StandardCharsets.UTF_8));
            purchases.add(new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
        }
        // The store is opened before openMain, so these purchases are in place when the main
        // screen starts.
        TestStore.open(purchases, products());

        Activity main = openMain();
        assertOffered(openTab(main, R.id.menu_subscriptions));
        // A refused purchase leaves the ad-free state off.
        assertFalse(BillingService.getInstance().isNoAdsSubscribed());

        // the home grid keeps its banner rows and gains no subscription channels
        ChannelsRVAdapter grid = (ChannelsRVAdapter) openTab(main, R.id.menu_home).getAdapter();
        int channels = 0;
        int banners = 0;
        for (int i = 0; i < grid.getItemCount(); i++) {
            // Any grid item that is not an IChannel is counted as a banner row.
            ChannelListItem item = grid.getItem(i);
            if (item instanceof IChannel)
                channels++;
            else
                banners++;
        }
        // These are the grid's counts with no subscription: 8 channels and 2 banner rows.
        assertEquals(8, channels);
        assertEquals(2, banners);
    }

    private static void assertOffered(RecyclerView list) {
        // Both served subscriptions must still be offered: the subscribe button shown and the
        // success text gone.
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(View.VISIBLE, row.findViewById(R.id.btn_subscribe).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.tv_subscription_success).getVisibility());
        }
    }

    /** The store's products: the served subscriptions, priced at their cost. */
    private static List<SkuDetails> products() throws Exception {
        List<SkuDetails> products = new ArrayList<>();
        // Each product id is the served product_id, and its price text is the cost with the ruble
        // sign, so a cost of 99 gives 99 ₽.
        for (JsonObject subscription : served())
            products.add(new SkuDetails("{\"productId\":\"" + subscription.get("product_id").getAsString()
                    + "\",\"price\":\"" + subscription.get("cost").getAsInt() + " ₽\"}"));
        return products;
    }

    private static List<JsonObject> served() throws Exception {
        List<JsonObject> list = new ArrayList<>();
        // Reads the same JSON file the stub serves, so expectations follow the served data.
        // settings.subscriptions must be an array.
        for (JsonElement e : JsonParser.parseString(Files.readString(StubServer.data("channels.example/channels_tel_new.json")))
                .getAsJsonObject().getAsJsonObject("settings").getAsJsonArray("subscriptions"))
            list.add(e.getAsJsonObject());
        return list;
    }

    private static Activity openMain() throws Exception {
        return AppHost.start(MainScreenHost.mainIntent(MainScreenHost.channels()));
    }

    /** Taps the bottom navigation's item and returns the tab's list. */
    private static RecyclerView openTab(Activity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        MainScreenHost.idle();
        // The home tab's list is rv_channels; for any other item the list is looked up as
        // rv_subscriptions.
        RecyclerView list = main.findViewById(item == R.id.menu_home ? R.id.rv_channels : R.id.rv_subscriptions);
        // Fails here, not later with a null list, if the tab's view is missing.
        assertNotNull(list);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
