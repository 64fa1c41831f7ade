package com.solvivo.core.interfaces

import com.solvivo.core.models.ErrorMessage
import com.solvivo.core.models.OrderResponseModel
import com.solvivo.core.models.PricePointsModel

/** What the SDK's caller receives: the outcome of a checkout and of a price-point request. */
interface ICheckoutPurchase {
    fun onPurchaseSuccess(order: OrderResponseModel)
    fun onPurchaseFailed(error: ErrorMessage)
    fun onPricePointsSuccess(pricePoints: PricePointsModel)
    fun onPricePointsFail(error: ErrorMessage)
}
