package com.solvivo.core.models

import kotlinx.serialization.Serializable

/** The price points the service offers in one currency. */
@Serializable
data class PricePointsModel(
    val currency: String,
    val pricePoints: List<PriceDetailModel>
)
