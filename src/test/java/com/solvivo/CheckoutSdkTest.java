/*
 * Robolectric tests for the checkout SDK: booting against a local stub server, choosing a browser
 * mode, and opening the checkout page in a WebView. They also cover turning the page bridge's
 * messages into purchase callbacks, price points, remote logging and request JSON. setUp starts
 * the stub, makes the host activity the controller's previous context and registers a callback
 * that appends every result to got. The controller and configuration are process-wide singletons,
 * so setUp also resets the customer, environment and stored boot answer. Network answers arrive on
 * other threads, so tests poll with await, which idles the main looper between checks.
 */
package com.solvivo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import air.com.sgn.cookiejamblast.gp.AppEntry;
import com.solvivo.checkout.controller.*;
import com.solvivo.checkout.flow.AnalyticsError;
import com.solvivo.checkout.flow.StateFlowAdapter;
import com.solvivo.checkout.network.*;
import com.solvivo.core.CheckoutActivity;
import com.solvivo.core.config.*;
import com.solvivo.core.constants.ErrorCode;
import com.solvivo.core.interfaces.ICheckoutPurchase;
import com.solvivo.core.models.*;
import com.solvivo.stubserver.CheckoutServiceStub;
import java.util.*;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlowKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CheckoutSdkTest {
    /**
     * Results in arrival order: OrderResponseModel and PricePointsModel objects, ErrorMessage for
     * purchase failures, and a string starting with "fail " for price point failures.
     */
    private final List<Object> got = new ArrayList<>();
    private final CheckoutController controller = CheckoutController.Companion.getInstance();
    private final ConfigManager config = ConfigManager.INSTANCE;
    private AppEntry caller;
    private CheckoutActivity screen;

    @Before
    public void setUp() {
        CheckoutServiceStub.start();
        caller = Robolectric.buildActivity(AppEntry.class).setup().get();
        // The tests read the intents this activity starts, both the checkout launch and the later
        // return, from its shadow.
        controller.setPrevContext(caller);
        controller.setErrorHandler(new ErrorMessages());
        controller.setCheckoutCallback(new ICheckoutPurchase() {
            public void onPurchaseSuccess(OrderResponseModel o) { got.add(o); }
            public void onPurchaseFailed(ErrorMessage e) { got.add(e); }
            public void onPricePointsSuccess(PricePointsModel p) { got.add(p); }
            public void onPricePointsFail(ErrorMessage e) { got.add("fail " + e); }
        });
        config.setConfig(new CheckoutConfig("sandbox"));
        config.setCustomerId("customer-1");
        // Cleared so that boot() can tell when a new answer has arrived.
        config.setBootResponse(null);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about five seconds in all, idling the main
        // looper each round so posted callbacks run; the final assertion fails the test on
        // timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void boot() throws InterruptedException {
        controller.startBoot();
        await(() -> config.getBootResponse() != null);
    }

    private ErrorMessage awaitError() throws InterruptedException {
        await(() -> !got.isEmpty());
        // Removes the oldest result, so several errors can be awaited one after another; a result
        // at the head that is not an ErrorMessage throws ClassCastException.
        return (ErrorMessage) got.remove(0);
    }

    /**
     * The session is set before opening because cancel handling sends it to the server; the
     * returned bridge is the object registered as CheckoutSDK, through which the test posts
     * messages the way the page would.
     */
    private CheckoutActivity.PageBridge openCheckout(String session) {
        controller.setCurrentSession(session);
        controller.openCheckoutActivity("https://pay.example/" + session);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("https://pay.example/" + session, intent.getStringExtra("url_key"));
        screen = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        // The WebView is the first child of the content view and must have loaded the same URL
        // that was passed in the url_key extra.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pay.example/" + session, shadowOf(web).getLastLoadedUrl());
        return (CheckoutActivity.PageBridge) shadowOf(web).getJavascriptInterface("CheckoutSDK");
    }

    @Test
    public void bootKeepsTheAnswerOrReportsBootInitialization() throws Exception {
        boot();
        assertEquals("https://api-sandbox.checkout-service.example/mobile/v4/events", config.getBootLogModel().getEventsUrl());
        assertEquals(4, config.getBootLogModel().getSeverity());
        // awaitRequest waits for a recorded request containing the fragment; the recorded text
        // starts with the path followed by a space.
        String sent = CheckoutServiceStub.awaitRequest("\"customerId\":\"customer-1\"");
        assertTrue(sent, sent.startsWith("/mobile/v4/boot ") && sent.contains("\"environment\":\"sandbox\"")
                && sent.contains("\"packageName\":\"air.com.sgn.cookiejamblast.gp\""));

        config.setBootResponse(null);
        // An empty customer id leads to an HTTP 400 answer, reported as code 2000, with no boot
        // answer stored and no activity started.
        config.setCustomerId("");
        controller.startBoot();
        ErrorMessage error = awaitError();
        assertEquals(2000, error.getCode());
        assertTrue(error.getData(), error.getData().startsWith("HTTP 400"));
        assertNull(config.getBootResponse());
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void browserModeFollowsTheBoot() throws Exception {
        // Before boot the capability check fails and mode resolution throws a configuration
        // exception.
        assertFalse(controller.checkCapabilities());
        assertThrows(CheckoutConfigException.class, () -> CheckoutController.resolveBrowserMode("cct"));

        boot();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        // Registers one browser for a browsable https view intent; with it, the capability check
        // passes after boot.
        shadowOf(caller.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://")).addCategory(Intent.CATEGORY_BROWSABLE), browser);
        assertTrue(controller.checkCapabilities());
        // Under the booted settings, webview resolves to twa and external stays external; the
        // booted presentation mode itself is external.
        assertEquals("twa", CheckoutController.resolveBrowserMode("webview"));
        assertEquals("external", CheckoutController.resolveBrowserMode("external"));
        assertEquals("external", config.getBootResponse().getSettings().getPresentation().getBrowserMode());

        BootResponseDTO booted = config.getBootResponse();
        SettingsDTO settings = booted.getSettings();
        // Rebuilding the boot answer with presentation mode cct, while keeping network, logs and
        // paths, makes twa resolve to cct.
        config.setBootResponse(new BootResponseDTO(new SettingsDTO(new PresentationDTO(true, "cct", false),
                settings.getNetwork(), settings.getLogs()), booted.getPaths()));
        assertEquals("cct", CheckoutController.resolveBrowserMode("twa"));
    }

    @Test
    public void pageSuccessReachesTheCaller() throws Exception {
        boot();
        // This purchase id is echoed in the order, while orderId comes from the page message.
        controller.setCurrentPurchaseId("purchase-7");
        // got is read without awaiting, so this result is delivered during postMessage itself.
        openCheckout("s-ok").postMessage("{\"event\":\"purchase_success\",\"orderId\":\"o-9\",\"status\":\"paid\"}");
        OrderResponseModel order = (OrderResponseModel) got.get(0);
        assertEquals("purchase-7", order.getPurchaseId());
        assertEquals("o-9", order.getOrder().getOrderId());
    }

    @Test
    public void cancelClosesTheTransactionOnce() throws Exception {
        boot();
        // A unique session keeps awaitRequest from matching requests left on the shared stub by
        // earlier tests.
        String session = "s-" + System.nanoTime();
        openCheckout(session).postMessage("{\"event\":\"purchase_canceled\"}");
        // Cancel reports 3000, sends a request naming the session, clears the current session and
        // brings the caller forward with only the reorder flag set.
        assertEquals(new ErrorMessage(3000, "Purchase canceled", null), awaitError());
        assertNotNull(CheckoutServiceStub.awaitRequest(session));
        assertEquals("", controller.getCurrentSession());
        Intent back = shadowOf(caller).getNextStartedActivity();
        assertEquals(AppEntry.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());

        // A closed page is reported as 3001.
        openCheckout(session).postMessage("{\"event\":\"checkout_closed\"}");
        assertEquals(3001, awaitError().getCode());

        CheckoutActivity.PageBridge page = openCheckout(session = "s-" + System.nanoTime());
        // Back press cancels first; the success message posted afterwards is not delivered, so the
        // screen finishes and got stays empty.
        screen.onBackPressed();
        page.postMessage("{\"event\":\"purchase_success\",\"orderId\":\"o-9\",\"status\":\"paid\"}");
        assertEquals(new ErrorMessage(3000, "Purchase canceled", null), awaitError());
        assertNotNull(CheckoutServiceStub.awaitRequest(session));
        assertTrue(screen.isFinishing() && got.isEmpty());
    }

    @Test
    public void otherAndUnreadableMessagesAreReportedAsTheyAre() throws Exception {
        String[] messages = {"{\"event\":\"purchase_failed\"}", "{\"event\":\"no_such_event\"}", "not json"};
        // purchase_failed maps to 3003, while an unknown event and text that is not JSON both map
        // to 9999; each message comes from the handler's table for the matching ErrorCode.
        int[] codes = {3003, 9999, 9999};
        for (int i = 0; i < messages.length; i++) {
            openCheckout("s-" + i).postMessage(messages[i]);
            ErrorMessage error = awaitError();
            assertEquals(messages[i], codes[i], error.getCode());
            assertEquals(controller.getErrorHandler().messages.get(i == 0 ? ErrorCode.PURCHASE_FAILED : ErrorCode.UNKNOWN_ERROR),
                    error.getMessage());
        }
    }

    @Test
    public void pricePointsReachTheirCallbacks() throws Exception {
        String url = "https://api-sandbox.checkout-service.example/mobile/v4/price-points";
        // Posted directly through ApiClient with the controller's price point callbacks; the
        // currency comes back lowercased on the model and on each price.
        ApiClient.post(url, "{\"currency\":\"EUR\",\"prices\":[99,499]}",
                new ResponseCallback<>(PricePointsModel.Companion.serializer(), new PricePointsSuccessCallback(controller)),
                new ErrorCallback(new PricePointsFailCallback(controller)));
        await(() -> !got.isEmpty());
        assertEquals(new PricePointsModel("eur", Arrays.asList(new PriceDetailModel(99, "eur"), new PriceDetailModel(499, "eur"))),
                got.remove(0));

        // A one-letter currency ends in the fail callback with code 1004.
        ApiClient.post(url, "{\"currency\":\"E\",\"prices\":[99]}",
                new ResponseCallback<>(PricePointsModel.Companion.serializer(), new PricePointsSuccessCallback(controller)),
                new ErrorCallback(new PricePointsFailCallback(controller)));
        await(() -> !got.isEmpty());
        assertEquals("fail " + new ErrorMessage(1004, "HTTP price points request error", null), got.get(0));
    }

    @Test
    public void logsAndEventsGoToTheBootsUrls() throws Exception {
        // This line is logged before boot; the assertions below show it, and the level 5 line, are
        // never sent, while the level 2 line goes to the log path and the analytics event to the
        // events path.
        CheckoutLogger.INSTANCE.log(4, "LogTest", "before boot");
        boot();
        CheckoutLogger.INSTANCE.log(5, "LogTest", "debug line");
        CheckoutLogger.INSTANCE.log(2, "LogTest", "error line");
        AnalyticsError.INSTANCE.track("EVENT_X", "ORIGIN_Y", 7, "tracked");
        assertTrue(CheckoutServiceStub.awaitRequest("error line").startsWith("/mobile/v4/log "));
        String event = CheckoutServiceStub.awaitRequest("EVENT_X");
        assertTrue(event, event.startsWith("/mobile/v4/events ") && event.contains("\"code\":7"));
        assertFalse(CheckoutServiceStub.received.toString().matches("(?s).*(before boot|debug line).*"));
        // Every line is still logged locally; the third LogTest entry is the level 2 line, logged
        // as Log.ERROR.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("LogTest").get(2).type);
    }

    @Test
    public void sessionRequestJson() {
        // Quotes, newlines and backslashes are escaped in the JSON, currency is lowercased, an
        // empty email is left out and a non-empty one is included.
        SessionRequestModel request = new SessionRequestModel("c\"1", "", 199, "USD", "Offer", "sku.1", "a.png", "two\nlines");
        request.addItem("Gem", "g.png", "gem", 5, "x5");
        request.addSessionMetadata("k", "v\\");
        assertEquals("{\"customer\":{\"id\":\"c\\\"1\"},\"priceDetails\":{\"price\":199,\"currency\":\"usd\"},"
                + "\"offer\":{\"name\":\"Offer\",\"sku\":\"sku.1\",\"assetUrl\":\"a.png\",\"description\":\"two\\nlines\"},"
                + "\"items\":[{\"name\":\"Gem\",\"assetUrl\":\"g.png\",\"sku\":\"gem\",\"quantityDisplay\":\"x5\",\"quantity\":5}],"
                + "\"sessionMetadata\":{\"k\":\"v\\\\\"}}", request.toJsonString());
        assertEquals("{\"k\":\"v\\\\\"}", request.generateSessionMetadata());
        // A raw metadata string replaces the map and is inserted into the JSON without escaping.
        request.setSessionMetadata("{\"raw\":1}");
        assertTrue(request.toJsonString().endsWith("\"sessionMetadata\":{\"raw\":1}}"));
        assertTrue(new SessionRequestModel("c", "a@b.c", 1, "usd", "", "", "", "").toJsonString()
                .startsWith("{\"customer\":{\"id\":\"c\",\"email\":\"a@b.c\"}"));
    }

    @Test
    public void stateFlowIsCollectedAsAFlow() throws Exception {
        // runBlocking with first() collects the adapter as an ordinary Flow and returns its
        // current value.
        StateFlowAdapter<String> flow = new StateFlowAdapter<>(StateFlowKt.MutableStateFlow("ready"));
        assertEquals("ready", BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> FlowKt.first(flow, cont)));
    }
}
