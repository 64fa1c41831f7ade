/*
 * Runs when the boot request succeeds: it stores the answer and its log settings in ConfigManager,
 * then logs and tracks the success.
 */
package com.solvivo.checkout.controller

import com.solvivo.checkout.flow.AnalyticsError
import com.solvivo.core.config.ConfigManager
import com.solvivo.core.models.BootLogModel
import com.solvivo.core.models.BootResponseDTO

class BootSuccessCallback(private val controller: CheckoutController) : (BootResponseDTO) -> Unit {
    override fun invoke(response: BootResponseDTO) {
        // Kept for the whole session: the browser mode, the log and events URLs and the severity.
        ConfigManager.bootResponse = response
        // Must be set before the calls below. Once bootResponse is non-null, CheckoutLogger and
        // AnalyticsError read this lateinit value, and it would fail if unset.
        ConfigManager.bootLogModel = BootLogModel(
            response.paths.logUrl,
            response.paths.eventsUrl,
            response.settings.logs.severity
        )
        CheckoutLogger.log(4, "BootService.initBoot", "Boot completed for ${controller.prevContext.packageName}")
        AnalyticsError.track("CHECKOUT_SDK_BOOT", "Boot Success")
    }
}
