/*
 * Handles a failed price-points request. It logs the raw error text at level 2, converts it into
 * an ErrorMessage with the HTTP_PRICE_POINTS_REQUEST code, tracks it, and passes it to the host's
 * onPricePointsFail. It does not touch the purchase flag or the session.
 */
package com.solvivo.checkout.controller

import com.solvivo.checkout.flow.AnalyticsError
import com.solvivo.core.constants.ErrorCode
import com.solvivo.core.models.ErrorMessage

class PricePointsFailCallback(private val controller: CheckoutController) : (String) -> Unit {
    override fun invoke(error: String) {
        CheckoutLogger.log(
            logLevel = 2,
            tag = "CheckoutController.getPricePoints",
            message = error
        )
        val errorCode = ErrorCode.HTTP_PRICE_POINTS_REQUEST
        val errorMessage = with(controller) {
            ErrorMessage(
                errorCode.code,
                errorHandler.messages[errorCode] ?: errorHandler.messages[ErrorCode.UNKNOWN_ERROR]!!,
                null
            )
        }
        AnalyticsError.track("CHECKOUT_SDK_ERROR", "CHECKOUT_SDK_PRICE_POINTS", errorMessage.code, errorMessage.message)
        controller.checkoutCallback.onPricePointsFail(errorMessage)
    }
}
