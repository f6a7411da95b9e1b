package org.sellelin;

import static com.android.billingclient.api.Purchase.PurchaseState.PENDING;
import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;

import java.util.ArrayList;
import java.util.List;

import org.axmol.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WalletHelperTest.ShadowWalletHelper.class)
public class WalletHelperTest {
    @Implements(WalletHelper.class)
    public static class ShadowWalletHelper {
        static final List<String> heard = new ArrayList<>();
        @Implementation protected static void nativeWalletReady() { heard.add("ready"); }
        @Implementation protected static void nativeWalletError(int state, int code, String error) { heard.add("error " + state + " " + code + " " + error); }
        @Implementation protected static void nativeQuerySKUFinish() { heard.add("skuEnd"); }
        @Implementation protected static void nativeSKUDetails(String sku, String price) { heard.add("sku " + sku + " " + price); }
        @Implementation protected static void nativeWalletPurchaseSuccessed(String json, String sig) { heard.add("bought " + json + " " + sig); }
        @Implementation protected static void nativeWalletPurchasePending(String json, String sig) { heard.add("pending " + json + " " + sig); }
        @Implementation protected static void nativeWalletAcknowledgeManual(int code, String json, String sig) { heard.add("manual " + code + " " + json + " " + sig); }
        @Implementation protected static void nativeWalletAcknowledgeSuccessed(String json, String sig) { heard.add("ack " + json + " " + sig); }
        @Implementation protected static void nativeWalletPurchaseCanceled() { heard.add("canceled"); }
        @Implementation protected static void nativeQueryPurchaseFinish() { heard.add("qEnd"); }
    }

    @Before
    public void startClean() {
        WalletHelper.release();
        GoogleWallet.setAutoAcknowledge(false);
        PlayStore.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        ShadowWalletHelper.heard.clear();
    }

    private static List<String> idle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> heard = new ArrayList<>(ShadowWalletHelper.heard);
        ShadowWalletHelper.heard.clear();
        return heard;
    }

    // Inits, then adds the products to the store and queries them as the game would.
    private static void open(String... ids) {
        WalletHelper.init();
        assertEquals(asList("ready"), idle());
        for (String id : ids) {
            PlayStore.addProduct(id, "$1");
        }
        WalletHelper.querySKU(String.join("\u0001", ids));
        assertEquals(ids.length + 1, idle().size());
    }

    // Returns "kind json signature" of what the game heard of the flow.
    private static String buy(String id, int outcome) {
        PlayStore.setNextOutcome(outcome);
        WalletHelper.purchaseSKU(id, "acc", "prof");
        List<String> heard = idle();
        assertEquals(1, heard.size());
        return heard.get(0);
    }

    private static String jsonSig(String heard) {
        return heard.substring(heard.indexOf(' ') + 1);
    }

    @Test
    public void queriesBuysAndFindsThePurchaseOwned() throws Exception {
        WalletHelper.init();
        assertEquals(asList("ready"), idle());
        PlayStore.addProduct("sku_coins", "$0.99");
        PlayStore.addProduct("sku_nc_vip", "$4.99");
        WalletHelper.querySKU("sku_coins\u0001sku_nc_vip");
        assertEquals(asList("sku sku_coins $0.99", "sku sku_nc_vip $4.99", "skuEnd"), idle());

        String bought = buy("sku_nc_vip", PURCHASED);
        String[] parts = bought.split(" ");
        assertEquals("bought", parts[0]);
        JSONObject json = new JSONObject(parts[1]);
        assertEquals("sku_nc_vip", json.getJSONArray("productIds").getString(0));
        assertEquals("acc", json.getString("obfuscatedAccountId"));
        assertEquals(3, parts.length);

        WalletHelper.queryPurchases();
        assertEquals(asList(bought, "qEnd"), idle());
    }

    @Test
    public void unpaidUnknownAndPendingPurchases() {
        open("sku_coins");
        WalletHelper.purchaseSKU("sku_coins", "acc", "prof");
        assertEquals(asList("canceled"), idle());
        WalletHelper.purchaseSKU("sku_gems", "acc", "prof");
        assertEquals(asList("error 3 0 SKU not found"), idle());
        WalletHelper.queryPurchases();
        assertEquals(asList("qEnd"), idle());

        String pending = buy("sku_coins", PENDING);
        assertEquals("pending", pending.split(" ")[0]);
        WalletHelper.queryPurchases();
        assertEquals(asList(pending, "qEnd"), idle());
    }

    @Test
    public void autoAcknowledgeAcknowledgesNcProductsAndConsumesOthers() {
        GoogleWallet.setAutoAcknowledge(true);
        open("sku_nc_vip", "sku_coins");
        for (String id : asList("sku_nc_vip", "sku_coins")) {
            PlayStore.setNextOutcome(PURCHASED);
            WalletHelper.purchaseSKU(id, "acc", "prof");
            List<String> heard = idle();
            assertEquals(2, heard.size());
            assertEquals("ack " + jsonSig(heard.get(0)), heard.get(1));
        }
        // the sku_nc_ purchase is still owned, now acknowledged; the other was consumed
        WalletHelper.queryPurchases();
        List<String> heard = idle();
        assertEquals(3, heard.size());
        String owned = jsonSig(heard.get(0));
        assertEquals(asList("bought " + owned, "ack " + owned, "qEnd"), heard);
        assertEquals(true, owned.contains("sku_nc_vip") && owned.contains("\"acknowledged\":true"));
    }

    @Test
    public void acknowledgeManualReportsDoneNotOwnedAndAlreadyAcknowledged() {
        open("sku_nc_vip", "sku_coins");
        String vip = jsonSig(buy("sku_nc_vip", PURCHASED));
        String coins = jsonSig(buy("sku_coins", PURCHASED));
        String[] v = vip.split(" "), c = coins.split(" ");

        WalletHelper.acknowledgeManual(false, v[0], v[1]);
        assertEquals(asList("manual 0 " + vip), idle());
        WalletHelper.acknowledgeManual(true, c[0], c[1]);
        assertEquals(asList("manual 0 " + coins), idle());
        WalletHelper.acknowledgeManual(true, c[0], c[1]);
        assertEquals(asList("manual 1 " + coins), idle());

        WalletHelper.queryPurchases();
        String acked = jsonSig(idle().get(0));
        String[] a = acked.split(" ");
        // an acknowledged purchase is answered at once from its own JSON, without the store
        WalletHelper.acknowledgeManual(false, a[0], a[1]);
        assertEquals(asList("manual 0 " + acked), new ArrayList<>(ShadowWalletHelper.heard));
    }

    @Test
    public void callsBeforeInitOrAfterReleaseReachNothing() {
        WalletHelper.querySKU("sku_coins");
        WalletHelper.purchaseSKU("sku_coins", "acc", "prof");
        WalletHelper.queryPurchases();
        WalletHelper.acknowledgeManual(false, "{}", "");
        assertEquals(emptyList(), idle());

        WalletHelper.init();
        WalletHelper.querySKU("sku_coins");
        WalletHelper.purchaseSKU("sku_coins", "acc", "prof");
        assertEquals(asList("error 1 2 GoogleWallet no ready", "error 1 3 GoogleWallet no ready", "ready"), idle());

        PlayStore.addProduct("sku_coins", "$1");
        WalletHelper.querySKU("sku_coins");
        idle();
        PlayStore.setNextOutcome(PURCHASED);
        WalletHelper.purchaseSKU("sku_coins", "acc", "prof");
        WalletHelper.queryPurchases();
        WalletHelper.release();
        assertEquals(emptyList(), idle());
    }
}
