/*
 * Drives GoogleBillingManager from the bridge's side against two products put into BillingClient's
 * static catalogue: one consumable and one subscription. The plugin context, analytics probe and
 * billing handler are anonymous classes that only print, so the output traces which handler
 * callbacks fire and in what order. The manager is initialized with a consumable map and a
 * subscription map, then asked in turn for details, a purchase, owned purchases and a subscription
 * check. Its connection is ended before the main looper is drained, so anything posted to that
 * looper prints at the very end.
 */
package com.belbeza.gs.plugin.storekit;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.belbeza.gs.plugin.core.context.IPluginContext;
import com.belbeza.gs.plugin.core.context.PluginLog;
import com.belbeza.gs.plugin.storekit.billing.IBillingManager;
import com.belbeza.gs.plugin.storekit.billing.IPurchaseInfo;
import com.belbeza.gs.plugin.storekit.billing.ISkuDetails;
import com.belbeza.gs.plugin.storekit.google.GoogleBillingManager;
import com.belbeza.gs.plugin.storekit.models.StorekitProduct.StorekitProductType;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The bridge's part: hands the store kit a plugin context, a billing handler and a probe that
 * print what they get, then connects, loads details, tries a purchase and loads owned purchases.
 */
@RunWith(RobolectricTestRunner.class)
public class StorekitExample {
    @Test
    public void run() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Adds an inapp product to the catalogue in the store's SkuDetails JSON form;
        // price_amount_micros is the price times one million, so 1990000 is 1.99 in USD.
        BillingClient.catalogue.add(new SkuDetails("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"100 Gems\","
                + "\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}"));
        // The subs entry also carries ISO 8601 durations: P1M is a one-month billing period and
        // P7D a seven-day free trial. Its 4990000 micros is 4.99.
        BillingClient.catalogue.add(new SkuDetails("{\"productId\":\"vip\",\"type\":\"subs\",\"title\":\"VIP\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1M\",\"freeTrialPeriod\":\"P7D\"}"));

        // Gives the manager the test activity and prints each log entry with its severity.
        final IPluginContext context = new IPluginContext() {
            public Activity getActivity() { return activity; }
            public void log(PluginLog log) { System.out.println("log " + log.getSeverity() + ": " + log.getMessage()); }
        };
        final IAnalyticsProbe probe = new IAnalyticsProbe() {
            // The two-argument form delegates to the three-argument one with a handler that prints
            // the error, so both forms run the work the same way.
            public void enterContext(String name, Runnable work) { enterContext(name, work, e -> System.out.println("probe error " + e)); }
            public void enterContext(String name, Runnable work, Consumer<Throwable> errorHandler) {
                System.out.println("probe context " + name);
                // Only RuntimeException reaches the error handler; an Error thrown by the work
                // still propagates to the caller.
                try { work.run(); } catch (RuntimeException e) { errorHandler.accept(e); }
            }
            public void set(String key, Object value) { System.out.println("probe  " + key + " = " + value); }
        };
        // Every callback prints exactly one line, so the output is a trace of what the manager
        // reported.
        final IBillingManager.IBillingHandler handler = new IBillingManager.IBillingHandler() {
            public void onBillingInitialized() { System.out.println("handler: billing initialized"); }
            public void onBillingInitializeFail(int code, String message, Throwable error) { System.out.println("handler: initialize failed " + code + " " + message); }
            public void onPurchasesLoaded() { System.out.println("handler: purchases loaded"); }
            public void onAsyncProductsDetailsLoaded(List<ISkuDetails> details) {
                for (ISkuDetails d : details) {
                    System.out.println("handler: details " + d.getProductId() + " " + d.getProductType() + " " + d.getPrice()
                            + " = " + d.getPriceDouble() + " " + d.getCurrency() + " period " + d.getSubscriptionPeriod());
                }
            }
            public void onSubscriptionChecked(String sku, boolean active) { System.out.println("handler: " + sku + " active " + active); }
            public void onProductPurchased(String sku, IPurchaseInfo info, boolean validated) { System.out.println("handler: purchased " + sku); }
            public void onAsyncProductConsumed(String sku, String token) { System.out.println("handler: consumed " + sku); }
            public void onBillingError(int code, String sku, String message, Throwable error) { System.out.println("handler: billing error " + code + " " + sku + " " + message); }
            public void onConsumeError(int code, String sku, String token, String message, Throwable error) { System.out.println("handler: consume error " + code + " " + sku); }
        };

        final GoogleBillingManager manager = new GoogleBillingManager(context, handler, probe, null, null);
        // gems_100 goes in the first map as Consumable and vip in the second as Subscription,
        // matching their inapp and subs types in the catalogue.
        manager.initialize(Collections.singletonMap("gems_100", StorekitProductType.Consumable),
                Collections.singletonMap("vip", StorekitProductType.Subscription));
        manager.getSkuDetailsAsync();
        // The listing is looked up right after the asynchronous details request and passed
        // straight to purchase, with no looper drain in between.
        manager.purchase(manager.getPurchaseListingDetails("gems_100"));
        manager.loadOwnedPurchases();
        manager.isSubscriptionActive("vip");
        // A non-null getPurchaseInfo result counts as owning the product. Both checks run before
        // the main looper is drained.
        System.out.println("owns gems_100: " + (manager.getPurchaseInfo("gems_100") != null) + ", subscribed to vip: " + manager.isSubscribed("vip"));
        manager.endConnection();
        // Drains last, after endConnection, so work any of the calls above posted to the main
        // looper runs only now.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
