/*
 * Runs a checkout against CheckoutServiceStub, which is started first. The controller singleton
 * gets AppEntry, error messages and a callback that prints every answer and counts it in answers.
 * After the config is set, the test boots, checks capabilities, opens the checkout screen and
 * builds it from the started intent. It then posts a cancel through the page's script interface
 * and requests price points directly. Answers arrive asynchronously, so await polls the count or
 * the boot response while draining the main looper.
 */
package com.solvivo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import air.com.sgn.cookiejamblast.gp.AppEntry;
import com.solvivo.checkout.controller.*;
import com.solvivo.checkout.network.*;
import com.solvivo.core.CheckoutActivity;
import com.solvivo.core.config.*;
import com.solvivo.core.interfaces.ICheckoutPurchase;
import com.solvivo.core.models.*;
import com.solvivo.stubserver.CheckoutServiceStub;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The caller's part of a checkout against the replacement checkout service (CheckoutServiceStub):
 * boot, capabilities, open the checkout screen, a cancel from the page, price points.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutExample {
    /**
     * Counts callback answers. Being atomic keeps the count readable from the await loop whichever
     * thread the callback ran on.
     */
    private final AtomicInteger answers = new AtomicInteger();

    /**
     * Polls up to 100 times at 50 ms, about five seconds, draining the main looper each round.
     * When time runs out it returns quietly, so a missing answer shows only as missing output.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void checkout() throws Exception {
        // Started before any controller call, so boot has a server to reach.
        CheckoutServiceStub.start();
        AppEntry activity = Robolectric.buildActivity(AppEntry.class).setup().get();

        CheckoutController controller = CheckoutController.Companion.getInstance();
        controller.setPrevContext(activity);
        controller.setErrorHandler(new ErrorMessages());
        controller.setCheckoutCallback(new ICheckoutPurchase() {
            public void onPurchaseSuccess(OrderResponseModel order) { print("onPurchaseSuccess", order); }
            public void onPurchaseFailed(ErrorMessage error) { print("onPurchaseFailed", error); }
            public void onPricePointsSuccess(PricePointsModel points) { print("onPricePointsSuccess", points); }
            public void onPricePointsFail(ErrorMessage error) { print("onPricePointsFail", error); }
        });
        // Config, customer id and integration version are set before startBoot.
        ConfigManager.INSTANCE.setConfig(new CheckoutConfig("sandbox"));
        ConfigManager.INSTANCE.setCustomerId("customer-42");
        ConfigManager.INSTANCE.setPlatformIntegrationVersion("AIR 51.0");

        controller.startBoot();
        await(() -> ConfigManager.INSTANCE.getBootResponse() != null);
        System.out.println("boot: " + ConfigManager.INSTANCE.getBootResponse());
        // No browser is installed under Robolectric, and the boot's mode (twa) needs one.
        System.out.println("checkCapabilities: " + controller.checkCapabilities());
        System.out.println("resolveBrowserMode(cct): " + CheckoutController.resolveBrowserMode("cct"));

        controller.setCurrentPurchaseId("purchase-1");
        // The timestamp makes the session id differ on each run; the checkout URL is built from
        // it.
        controller.setCurrentSession("session-" + System.currentTimeMillis());
        controller.openCheckoutActivity("https://pay.checkout-service.example/" + controller.getCurrentSession());
        // The controller starts the screen through AppEntry; that intent is taken and
        // CheckoutActivity is built from it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        CheckoutActivity screen = Robolectric.buildActivity(CheckoutActivity.class, opened).setup().get();
        // Expects the page to be the first child of the content view; any other layout fails this
        // cast.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("checkout page: " + shadowOf(page).getLastLoadedUrl());
        // What the page sends when the player cancels.
        ((CheckoutActivity.PageBridge) shadowOf(page).getJavascriptInterface("CheckoutSDK"))
                .postMessage("{\"event\":\"purchase_canceled\"}");
        // The cancel should produce the first answer, through one of the purchase callbacks.
        await(() -> answers.get() == 1);

        // Calls ApiClient directly with the callbacks the controller would use. A response is
        // parsed with the PricePointsModel serializer and handed to the success callback; errors
        // go to the fail callback.
        ApiClient.post("https://api-sandbox.checkout-service.example/mobile/v4/price-points",
                "{\"currency\":\"USD\",\"prices\":[99,499,999]}",
                new ResponseCallback<>(PricePointsModel.Companion.serializer(), new PricePointsSuccessCallback(controller)),
                new ErrorCallback(new PricePointsFailCallback(controller)));
        // The second answer is the price-points result, whether success or failure.
        await(() -> answers.get() == 2);
    }

    /**
     * Every callback prints first and then counts, so await sees an answer only after its line is
     * out.
     */
    private void print(String callback, Object value) {
        System.out.println(callback + ": " + value);
        answers.incrementAndGet();
    }
}
