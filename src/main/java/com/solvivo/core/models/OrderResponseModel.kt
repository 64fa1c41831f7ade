package com.solvivo.core.models

/** A completed order with the purchase id it was made for. */
data class OrderResponseModel(
    val order: OrderResponseDTO,
    val purchaseId: String
)
