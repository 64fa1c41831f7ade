package com.solvivo.core.models

import kotlinx.serialization.Serializable

/** The order that the checkout page reports with its "purchase_success" message. */
@Serializable
data class OrderResponseDTO(
    val orderId: String,
    val status: String
)
