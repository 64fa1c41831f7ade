/*
 * Drives GoogleBillingManager through connection, product details, purchase, consume and
 * verification, with the static BillingClient state (catalogue, owned purchases, queued purchase,
 * response code) set up per test. Each handler call lands in got as its method name plus first
 * argument, and lastArgs keeps the full argument array, so assertions read the newest callback.
 * Purchases are signed with a per-test RSA key whose public half the manager is built with,
 * letting tests make valid or mismatched signatures at will. The last two tests check marketplace
 * detail mapping and event JSON on their own.
 */
package com.belbeza.gs.plugin.storekit;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.iap.model.ProductType;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belbeza.gs.plugin.core.context.IPluginContext;
import com.belbeza.gs.plugin.storekit.amazon.AmazonSkuDetails;
import com.belbeza.gs.plugin.storekit.billing.IBillingManager.IBillingHandler;
import com.belbeza.gs.plugin.storekit.billing.ISkuDetails;
import com.belbeza.gs.plugin.storekit.google.GoogleBillingManager;
import com.belbeza.gs.plugin.storekit.google.GooglePurchaseInfo;
import com.belbeza.gs.plugin.storekit.models.StorekitFailure;
import com.belbeza.gs.plugin.storekit.models.StorekitProduct;
import com.belbeza.gs.plugin.storekit.models.StorekitProduct.StorekitProductType;

import java.lang.reflect.Proxy;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.*;
import java.util.function.Consumer;

import org.joda.time.Period;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StorekitTest {
    /**
     * Handler callbacks in arrival order, e.g. "onBillingError 102"; a callback with no arguments
     * adds just its name.
     */
    private final List<String> got = new ArrayList<>();
    /**
     * Argument array of the newest handler callback, for checks beyond the first argument.
     */
    private Object[] lastArgs;
    private KeyPair keys;
    private GoogleBillingManager m;

    @Before
    public void setUp() throws Exception {
        // BillingClient's state is static and outlives a test, so it is cleared before the
        // catalogue is refilled.
        BillingClient.reset();
        // A fresh key per test; every manager built below gets its public half.
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        sku("gems", "inapp");
        sku("vip", "subs");
        m = manager("m1");
    }

    /**
     * Builds a dynamic proxy that sends every call to h, so an interface can be stubbed without
     * writing a class.
     */
    private <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, h));
    }

    private GoogleBillingManager manager(String merchant) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Answers getActivity with the Robolectric activity and null for every other method.
        IPluginContext context = proxy(IPluginContext.class, (p, mt, a) -> mt.getName().equals("getActivity") ? activity : null);
        IBillingHandler handler = proxy(IBillingHandler.class, (p, mt, a) -> {
            got.add(mt.getName() + (a == null ? "" : " " + a[0]));
            lastArgs = a;
            return null;
        });
        // enterContext runs its Runnable argument at once and hands any RuntimeException to its
        // Consumer, so the manager's work runs synchronously inside the test.
        IAnalyticsProbe probe = proxy(IAnalyticsProbe.class, (p, mt, a) -> {
            if (mt.getName().equals("enterContext")) {
                try { ((Runnable) a[1]).run(); } catch (RuntimeException e) { ((Consumer<Throwable>) a[2]).accept(e); }
            }
            return null;
        });
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        return new GoogleBillingManager(context, handler, probe, key, merchant);
    }

    private void sku(String id, String type) throws Exception {
        // Every catalogue entry has the same price, micros and one-month period; only id and type
        // vary.
        BillingClient.catalogue.add(new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type
                + "\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"subscriptionPeriod\":\"P1M\"}"));
    }

    private Purchase purchase(String id, String token, long time, boolean signed) throws Exception {
        // A null id leaves productId out of the JSON entirely; orderId always starts with "m1".
        String json = "{" + (id == null ? "" : "\"productId\":\"" + id + "\",") + "\"purchaseToken\":\"" + token
                + "\",\"orderId\":\"m1.42\",\"purchaseTime\":" + time + "}";
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        // When signed is false the signature covers the JSON plus a trailing space, so it is well
        // formed but does not match the purchase data.
        s.update((signed ? json : json + " ").getBytes());
        return new Purchase(json, Base64.getEncoder().encodeToString(s.sign()));
    }

    private void connect() {
        m.initialize(Collections.singletonMap("gems", StorekitProductType.Consumable),
                Collections.singletonMap("vip", StorekitProductType.Subscription));
    }

    /**
     * Connects, loads details, then returns the listing for id; the purchase tests start here.
     */
    private ISkuDetails details(String id) {
        connect();
        m.getSkuDetailsAsync();
        return m.getPurchaseListingDetails(id);
    }

    /**
     * Advances the main looper's clock by ms, running delayed posts that fall due; retry timing is
     * tested through this.
     */
    private void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String last() {
        return got.get(got.size() - 1);
    }

    @Test
    public void connectRetriesWithDoublingDelay() {
        connect();
        assertEquals("onBillingInitialized", last());
        // Reconnects now fail with BILLING_UNAVAILABLE, whose library value 3 is the reported
        // code.
        BillingClient.responseCode = BILLING_UNAVAILABLE;
        BillingClient.disconnect();
        // Two disconnects in a row still give just one failure report within the first 500 ms.
        BillingClient.disconnect();
        idle(500);
        assertEquals(Arrays.asList("onBillingInitialized", "onBillingInitializeFail 3"), got);
        idle(500);
        assertEquals("onBillingInitializeFail 3", got.get(2));
        BillingClient.responseCode = OK;
        BillingClient.disconnect();
        // With the code back to OK nothing happens for 1999 ms and success lands at exactly 2000
        // ms; the test pins that boundary, so changing the retry delay breaks it.
        idle(1999);
        assertEquals(3, got.size());
        idle(1);
        assertEquals("onBillingInitialized", last());
        m.endConnection();
        // After endConnection the manager reports one-time purchases as unsupported.
        assertFalse(m.isOneTimePurchaseSupported());
    }

    @Test
    public void detailsLoadInBatches() throws Exception {
        // LinkedHashMap keeps p0 to p19 in insertion order, which the expected id string depends
        // on.
        Map<String, StorekitProductType> products = new LinkedHashMap<>();
        for (int i = 0; i < 20; i++) {
            sku("p" + i, "inapp");
            products.put("p" + i, StorekitProductType.Consumable);
        }
        // gems is not registered here, so its catalogue entry is absent from the result.
        m.initialize(products, Collections.singletonMap("vip", StorekitProductType.Subscription));
        m.getSkuDetailsAsync();
        StringBuilder ids = new StringBuilder();
        for (Object d : (List<?>) lastArgs[0]) ids.append(((ISkuDetails) d).getProductId()).append(' ');
        // The order pins how the ids are grouped: the subscription first, then p18 and p19 ahead
        // of p0 to p17, so changing the batching or query order breaks this string.
        assertEquals("vip p18 p19 p0 p1 p2 p3 p4 p5 p6 p7 p8 p9 p10 p11 p12 p13 p14 p15 p16 p17 ", ids.toString());
        ISkuDetails vip = m.getPurchaseListingDetails("vip");
        // The catalogue JSON's "$1.99" and 1990000 micros both give 1.99, and the ISO 8601 period
        // P1M parses to one month.
        assertEquals("$", vip.getCurrencySymbol());
        assertEquals(1.99, vip.getPriceDouble(), 1e-9);
        assertEquals(Period.months(1), vip.getSubscriptionPeriod());
        assertEquals(StorekitProductType.Subscription, vip.getProductType());

        // With the query failing, ERROR's value 6 is reported as an initialize failure.
        BillingClient.responseCode = ERROR;
        m.getSkuDetailsAsync();
        assertEquals("onBillingInitializeFail 6", last());
        // With no products registered the report is 112 rather than 6, even though the response
        // code is still ERROR.
        m.initialize(new HashMap<>(), new HashMap<>());
        m.getSkuDetailsAsync();
        assertEquals("onBillingInitializeFail 112", last());
    }

    @Test
    public void purchaseIsVerifiedAndKept() throws Exception {
        ISkuDetails gems = details("gems");
        // No purchase is queued, so the flow ends in error 1.
        m.purchase(gems);
        assertEquals("onBillingError 1", last());
        // A purchase signed over its exact JSON passes verification and is kept under its product
        // id.
        BillingClient.nextPurchase = purchase("gems", "t1", 1, true);
        m.purchase(gems);
        assertEquals("onProductPurchased gems", last());
        assertEquals("t1", m.getPurchaseInfo("gems").getPurchaseData().purchaseToken);
    }

    @Test
    public void purchaseErrors() throws Exception {
        ISkuDetails gems = details("gems");
        // A signature over different bytes is rejected with 102.
        BillingClient.nextPurchase = purchase("gems", "t1", 1, false);
        m.purchase(gems);
        assertEquals("onBillingError 102", last());
        // A valid signature but no productId gives 110.
        BillingClient.nextPurchase = purchase(null, "t1", 1, true);
        m.purchase(gems);
        assertEquals("onBillingError 110", last());
        // An update with neither result nor purchases reports 113, and a null product 118.
        m.onPurchasesUpdated(null, null);
        assertEquals("onBillingError 113", last());
        m.purchase(null);
        assertEquals("onBillingError 118", last());
        // vip is a subscription; with FEATURE_NOT_SUPPORTED as the response code its purchase
        // fails with 115.
        BillingClient.responseCode = FEATURE_NOT_SUPPORTED;
        m.purchase(m.getPurchaseListingDetails("vip"));
        assertEquals("onBillingError 115", last());
        m.endConnection();
        m.purchase(gems);
        assertEquals("onBillingError 117", last());
        // None of the failed attempts stored a purchase for gems.
        assertNull(m.getPurchaseInfo("gems"));
    }

    @Test
    public void ownedPurchasesLoad() throws Exception {
        details("gems");
        // One owned purchase per type; in-app and subscription purchases come back through
        // separate getters.
        BillingClient.owned.add(purchase("gems", "t1", 1, true));
        BillingClient.owned.add(purchase("vip", "t2", 1, true));
        m.loadOwnedPurchases();
        assertEquals("onPurchasesLoaded", last());
        assertEquals("t1", m.getPurchaseInfo("gems").getPurchaseToken());
        assertEquals("t2", m.getSubscriptionPurchaseInfo("vip").getPurchaseToken());
        assertTrue(m.isSubscribed("vip"));
        // The answer comes through onSubscriptionChecked, with the product id as first argument
        // and the status as second.
        m.isSubscriptionActive("vip");
        assertEquals("onSubscriptionChecked vip", last());
        assertEquals(true, lastArgs[1]);
    }

    @Test
    public void consumeOrAcknowledge() throws Exception {
        ISkuDetails gems = details("gems");
        Purchase vip = purchase("vip", "t2", 1, true);
        BillingClient.owned.add(purchase("gems", "t1", 1, true));
        BillingClient.owned.add(vip);
        // Consuming the in-app purchase removes it from the owned list, leaving only vip.
        m.consumePurchase(gems, "t1");
        assertEquals("onAsyncProductConsumed gems", last());
        assertEquals(Collections.singletonList(vip), BillingClient.owned);
        // For a subscription the same call acknowledges instead of consuming, yet reports the same
        // callback.
        m.consumePurchase(m.getPurchaseListingDetails("vip"), "t2");
        assertEquals("onAsyncProductConsumed vip", last());
        assertTrue(vip.isAcknowledged());

        // Repeating the consume after t1 left the owned list fails with 8.
        m.consumePurchase(gems, "t1");
        assertEquals("onConsumeError 8", last());
        m.consumePurchase(null, "t1");
        assertEquals("onConsumeError 118", last());
        // A null product gives 118, an empty token 119, and a consume after endConnection 117.
        m.consumePurchase(gems, "");
        assertEquals("onConsumeError 119", last());
        m.endConnection();
        m.consumePurchase(gems, "t1");
        assertEquals("onConsumeError 117", last());
    }

    @Test
    public void verifyChecksSignatureAndMerchant() throws Exception {
        // Two purchaseTime values in milliseconds, the first older than the second.
        long in2014 = 1400000000000L, in2020 = 1600000000000L;
        // The orderId starts with "m1", matching m; an unsigned purchase fails regardless.
        assertTrue(m.verifyPurchase(info(in2014, true)));
        assertFalse(m.verifyPurchase(info(in2014, false)));
        GoogleBillingManager other = manager("m2");
        // A manager for merchant "m2" rejects the older purchase but accepts the newer one, so the
        // merchant check depends on purchaseTime.
        assertFalse(other.verifyPurchase(info(in2014, true)));
        assertTrue(other.verifyPurchase(info(in2020, true)));
    }

    private GooglePurchaseInfo info(long time, boolean signed) throws Exception {
        return new GooglePurchaseInfo(purchase("gems", "t", time, signed), null);
    }

    @Test
    public void amazonDetails() {
        // Marketplace "DE" gives EUR while the symbol and price follow the "$1.99" text, so they
        // need not agree with the currency.
        AmazonSkuDetails details = new AmazonSkuDetails("gems", "Gems", "d", "DE", "user", "$1.99", ProductType.CONSUMABLE);
        assertEquals("EUR", details.getCurrency());
        assertEquals("$", details.getCurrencySymbol());
        assertEquals(1.99, details.getPriceDouble(), 1e-9);
        assertEquals(StorekitProductType.Consumable, details.getProductType());
        // productType is a writable field, so each marketplace type is mapped on the same object;
        // ENTITLED maps to NonConsumable.
        details.productType = ProductType.ENTITLED;
        assertEquals(StorekitProductType.NonConsumable, details.getProductType());
        details.productType = ProductType.SUBSCRIPTION;
        assertEquals(StorekitProductType.Subscription, details.getProductType());
        // A null type throws NullPointerException instead of mapping to a default.
        details.productType = null;
        assertThrows(NullPointerException.class, details::getProductType);
    }

    @Test
    public void eventSerializes() throws Exception {
        StorekitProduct product = new StorekitProduct();
        product.ProductId = "gems";
        product.ProductType = StorekitProductType.Consumable;
        // JSON keys match the Java field names, and the failure nests under FailureReason with its
        // Code.
        JSONObject json = new JSONObject(new StorekitEvent(product, new StorekitFailure(102, "bad")).toJSON());
        assertEquals("gems", json.getJSONObject("StorekitProduct").getString("ProductId"));
        assertEquals("Consumable", json.getJSONObject("StorekitProduct").getString("ProductType"));
        assertEquals(102, json.getJSONObject("FailureReason").getInt("Code"));
        // Without a product array StorekitProducts is JSON null, and SubscriptionStatus defaults
        // to false.
        assertTrue(json.isNull("StorekitProducts"));
        assertFalse(json.getBoolean("SubscriptionStatus"));
        // The array constructor fills StorekitProducts; the boolean constructor sets
        // SubscriptionStatus.
        json = new StorekitEvent(new StorekitProduct[]{product}).toJSONObject();
        assertEquals("gems", json.getJSONArray("StorekitProducts").getJSONObject(0).getString("ProductId"));
        assertTrue(new StorekitEvent(product, true).toJSONObject().getBoolean("SubscriptionStatus"));
    }
}
