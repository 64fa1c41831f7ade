package com.solvivo.core.models

import kotlinx.serialization.Serializable

/** A price in minor units (cents) and its currency. */
@Serializable
data class PriceDetailModel(
    val price: Int,
    val currency: String
)
