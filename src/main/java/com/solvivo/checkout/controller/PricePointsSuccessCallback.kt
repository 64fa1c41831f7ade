/*
 * Passes fetched price points straight to the host's onPricePointsSuccess and then records a
 * success analytics event.
 */
package com.solvivo.checkout.controller

import com.solvivo.checkout.flow.AnalyticsError
import com.solvivo.core.models.PricePointsModel

class PricePointsSuccessCallback(private val controller: CheckoutController) : (PricePointsModel) -> Unit {
    override fun invoke(price: PricePointsModel) {
        controller.checkoutCallback.onPricePointsSuccess(price)
        AnalyticsError.track("CHECKOUT_SDK_PRICE_POINTS", "Price Points Fetched Successfully")
    }
}
