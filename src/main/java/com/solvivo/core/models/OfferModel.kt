/*
 * Holds an offer's name, SKU, asset URL and description.
 */
package com.solvivo.core.models

data class OfferModel(
    val name: String,
    val sku: String,
    val assetUrl: String,
    val description: String
)
