/*
 * Serializable pairing of a currency code with its item price identifier.
 */
package com.solvivo.core.models

import kotlinx.serialization.Serializable

@Serializable
data class SupportedCurrencyResponse(
    val currencyCode: String,
    val itemPriceId: String
)
