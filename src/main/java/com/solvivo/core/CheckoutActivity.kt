/*
 * Hosts the checkout web page and turns its outcome message into a call on the controller's
 * success or error path, then closes. Page messages arrive on a WebView thread and are moved to
 * the UI thread. There, isFinishing lets only the first message count. Back reports a cancel
 * unless the screen is already finishing. onDestroy clears the controller's isActivityOpened flag
 * however the screen ends.
 */
package com.solvivo.core

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.solvivo.checkout.controller.CheckoutController
import com.solvivo.checkout.controller.CheckoutLogger
import com.solvivo.checkout.controller.ErrorCodeHandler
import com.solvivo.checkout.controller.PurchaseSuccessCallback
import com.solvivo.core.constants.ErrorCode
import com.solvivo.core.models.OrderResponseDTO
import com.solvivo.core.models.PostMessageEventDTO
import kotlinx.serialization.json.Json

/**
 * The checkout screen: a WebView on the extra "url_key". The page posts its outcome as JSON
 * through `window.CheckoutSDK.postMessage(...)`, e.g. {"event":"purchase_success","orderId":..,
 * "status":..} or {"event":"purchase_canceled"}; the screen closes on the first one.
 */
class CheckoutActivity : Activity() {
    /**
     * ignoreUnknownKeys lets one message decode both as the event DTO and as the order DTO, each
     * reading only its own fields.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // The page reaches PageBridge as window.CheckoutSDK.
        webView.addJavascriptInterface(PageBridge(), "CheckoutSDK")
        setContentView(webView)
        // A missing extra loads an empty URL.
        webView.loadUrl(intent.getStringExtra("url_key").orEmpty())
    }

    override fun onBackPressed() {
        // After a page message has been handled, isFinishing is true, so back does not report a
        // second outcome.
        if (!isFinishing) ErrorCodeHandler(CheckoutController.getInstance())(ErrorCode.PURCHASE_CLOSED_AND_CANCELED)
        finish()
    }

    override fun onDestroy() {
        CheckoutController.getInstance().isActivityOpened = false
        super.onDestroy()
    }

    /**
     * JavaScript calls arrive off the UI thread; postMessage only passes the text to onPageMessage
     * on the UI thread.
     */
    inner class PageBridge {
        @JavascriptInterface
        fun postMessage(message: String) = runOnUiThread { onPageMessage(message) }
    }

    private fun onPageMessage(message: String) {
        if (isFinishing) return
        val controller = CheckoutController.getInstance()
        try {
            val event = json.decodeFromString<PostMessageEventDTO>(message).event
            if (event == "purchase_success") {
                // A purchase_success message without orderId or status throws during decoding and
                // ends in UNKNOWN_ERROR.
                PurchaseSuccessCallback(controller)(json.decodeFromString<OrderResponseDTO>(message))
            } else {
                // For example, {"event":"purchase_timeout"} gives PURCHASE_TIMEOUT, and an
                // unlisted event name gives UNKNOWN_ERROR.
                ErrorCodeHandler(controller)(EVENTS[event] ?: ErrorCode.UNKNOWN_ERROR)
            }
        } catch (e: IllegalArgumentException) {
            // kotlinx.serialization's errors: not JSON, or a field without default is missing.
            CheckoutLogger.log(2, "CheckoutActivity.onPageMessage", "Unreadable page message: ${e.message}")
            ErrorCodeHandler(controller)(ErrorCode.UNKNOWN_ERROR)
        }
        // The screen finishes after every handled message, so any later message returns at the
        // isFinishing check.
        finish()
    }

    private companion object {
        /**
         * Maps the page's event names, other than purchase_success, to the error codes the
         * controller reports.
         */
        val EVENTS = mapOf(
            "purchase_canceled" to ErrorCode.PURCHASE_CANCELED,
            "checkout_closed" to ErrorCode.PURCHASE_CLOSED_AND_CANCELED,
            "purchase_failed" to ErrorCode.PURCHASE_FAILED,
            "purchase_timeout" to ErrorCode.PURCHASE_TIMEOUT,
            "confirmation_failed" to ErrorCode.PURCHASE_CONFIRMATION_FAILED
        )
    }
}
