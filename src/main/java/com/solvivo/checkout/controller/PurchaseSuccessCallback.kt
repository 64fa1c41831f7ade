/*
 * Completes a successful purchase. It clears the in-progress flag, tracks the event, and hands the
 * host the order wrapped with the controller's current purchase id.
 */
package com.solvivo.checkout.controller

import com.solvivo.checkout.flow.AnalyticsError
import com.solvivo.core.models.OrderResponseDTO
import com.solvivo.core.models.OrderResponseModel

class PurchaseSuccessCallback(private val controller: CheckoutController) : (OrderResponseDTO) -> Unit  {
    override fun invoke(orderResponseDTO: OrderResponseDTO) {
        controller.isPurchaseInProgress = false
        AnalyticsError.track("CHECKOUT_SDK_OPEN_CHECKOUT","Purchase Success")
        // currentPurchaseId is lateinit, so it must have been set when the purchase started.
        val order = OrderResponseModel(orderResponseDTO,controller.currentPurchaseId)
        controller.checkoutCallback.onPurchaseSuccess(order)
    }
}
