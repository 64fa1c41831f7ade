/*
 * Coordinates one checkout flow. It launches CheckoutActivity with a URL, checks whether the
 * configured browser mode can be served, and sends a boot request built from ConfigManager and
 * device data. It also delivers every purchase error to the host's ICheckoutPurchase callback. The
 * lateinit fields hold the shared session state that the callback classes in this package read and
 * reset, so they must be assigned before any method or callback runs. The companion keeps one
 * shared controller and reconciles a requested browser mode with the boot response.
 */
package com.solvivo.checkout.controller

import android.content.Context
import android.content.Intent
import com.solvivo.checkout.browser.BrowserSupport
import com.solvivo.checkout.flow.AnalyticsError
import com.solvivo.checkout.network.ApiClient
import com.solvivo.checkout.network.ErrorCallback
import com.solvivo.checkout.network.ResponseCallback
import com.solvivo.core.CheckoutActivity
import com.solvivo.core.config.ConfigManager
import com.solvivo.core.constants.ErrorCode
import com.solvivo.core.interfaces.ICheckoutPurchase
import com.solvivo.core.models.BootLogModel
import com.solvivo.core.models.BootRequest
import com.solvivo.core.models.ErrorMessage
import java.util.Locale

class CheckoutController {
    /**
     * Every method that launches an activity or reads the package name needs this context, so it
     * must be set before they run, or an UninitializedPropertyAccessException is thrown.
     */
    lateinit var prevContext: Context
    lateinit var currentSession: String
    lateinit var currentPurchaseId: String
    lateinit var checkoutCallback: ICheckoutPurchase
    /**
     * Its messages map is keyed by ErrorCode, and each lookup in this package falls back to the
     * UNKNOWN_ERROR entry.
     */
    lateinit var errorHandler: ErrorMessages

     var isActivityOpened: Boolean = false
     /**
      * Set elsewhere and cleared by ErrorCodeHandler and PurchaseSuccessCallback when a purchase
      * ends.
      */
     var isPurchaseInProgress: Boolean = false

    fun openCheckoutActivity(url: String) {
        CheckoutLogger.log(4, "CheckoutController.openSubscriptionManager", "Opening CheckoutActivity with URL: $url")
        // The activity reads the URL from the "url_key" extra. With REORDER_TO_FRONT, an existing
        // CheckoutActivity in the task is brought forward rather than stacked again.
        val intent = Intent(prevContext, CheckoutActivity::class.java).apply {
            putExtra("url_key", url)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        isActivityOpened = true
        CheckoutLogger.log(4, "CheckoutController.openSubscriptionManager", "Opening browser activity")
        prevContext.startActivity(intent)
    }

    fun reportCheckoutError(error: ErrorCode, data: String? = null, internalClose: Boolean = true) {
        // If neither this error nor UNKNOWN_ERROR has an entry, the !! throws a
        // NullPointerException before anything is reported.
        val errorMessage = ErrorMessage(
            error.code,
            errorHandler.messages[error] ?: errorHandler.messages[ErrorCode.UNKNOWN_ERROR]!!,
            null
        )
        AnalyticsError.track("CHECKOUT_SDK_ERROR", "CHECKOUT_SDK_OPEN_CHECKOUT", errorMessage.code, errorMessage.message)
        CheckoutLogger.log(logLevel = 2,
            tag = "CheckoutController.handleCheckoutError",
            message = "An error occur: ${error.name} - (${error.code})")

        checkoutCallback.onPurchaseFailed(
            ErrorMessage(
                error.code,
                errorHandler.messages[error] ?: errorHandler.messages[ErrorCode.UNKNOWN_ERROR]!!,
                data
            )
        )

        // Clearing the session and reordering the caller's own activity class to the front takes
        // the user back from the checkout screen. Pass false to report the error but leave the
        // current screen and session as they are.
        if (internalClose) {
            currentSession = ""
            prevContext.apply {
                // Bring the calling activity back to the front.
                val intent = Intent(this, this::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
            }
        }
    }

    fun checkCapabilities(): Boolean {
        CheckoutLogger.log(4, "CheckoutController.checkCapabilities", "Checking capabilities")
        val browserMode = ConfigManager.bootResponse?.settings?.presentation?.browserMode
        // Any mode other than "external", including null when no boot response exists yet, needs
        // an installed browser that BrowserSupport can find. External mode passes without that
        // check.
        val isCompatible = if (browserMode != "external") {
            BrowserSupport.findBrowser(prevContext) != null
        } else {
            true
        }
        CheckoutLogger.log(4, "CheckoutController.isBrowserCompatible", "Browser compatibility: $isCompatible")
        return isCompatible
    }

    fun startBoot() {
        val packageName = prevContext.packageName
        val onSuccess = BootSuccessCallback(this)
        val onFail = BootFailCallback(this)
        CheckoutLogger.log(4, "BootService.initBoot", "Initializing Boot")
        val environment = ConfigManager.config?.environment
        val locale = Locale.getDefault().toString()
        val screenInfo = ConfigManager.deviceInfo().screenInfoModel.screenInfo
        val deviceModel = ConfigManager.deviceInfo().deviceModel
        val deviceManufacturer = ConfigManager.deviceInfo().deviceManufacturer
        val platformIntegrationVersion = ConfigManager.platformIntegrationVersion
        val deviceId = ConfigManager.deviceInfo().deviceId
        val customerId = ConfigManager.customerId
        val request = BootRequest(
            environment,
            locale,
            customerId,
            deviceId,
            screenInfo,
            deviceModel,
            deviceManufacturer,
            packageName,
            "Android 1.3.0",
            platformIntegrationVersion
        )
        // The response or error is delivered asynchronously to the boot callbacks, which hold a
        // reference to this controller.
        ApiClient.post(
            ConfigManager.apiUrl("boot"),
            request,
            ResponseCallback(onSuccess),
            ErrorCallback(onFail)
        )
    }

    companion object {
        @Volatile
        private var instance: CheckoutController? = null

        /**
         * Returns the cached controller, or creates one and stores it for later calls.
         */
        fun getInstance(): CheckoutController = instance ?: CheckoutController().apply {
            instance = this
        }

        @JvmStatic
        @Throws(CheckoutConfigException::class)
        fun resolveBrowserMode(browserMode: String): String {
            ConfigManager.bootResponse?.let { bootResponse ->
                return if (bootResponse.settings.presentation.overrideConfig || browserMode == "webview") {
                    bootResponse.settings.presentation.browserMode
                } else {
                    // Otherwise the requested mode replaces the stored boot response, and the log
                    // settings are rebuilt from it. For example, with no override, boot mode
                    // "webview" and request "external", ConfigManager now holds "external" and
                    // "external" is returned.
                    bootResponse.copy(settings = bootResponse.settings.copy(
                        presentation = bootResponse.settings.presentation.copy(
                            browserMode = browserMode
                        )
                    )).also {
                        ConfigManager.bootResponse = it
                        ConfigManager.bootLogModel = BootLogModel(
                            it.paths.logUrl,
                            it.paths.eventsUrl,
                            it.settings.logs.severity
                        )
                    }.settings.presentation.browserMode
                }
            }
            // Only reached when no boot response has been stored.
            throw CheckoutConfigException(NullPointerException())
        }
    }
}
