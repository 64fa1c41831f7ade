/*
 * Holds an item's name, asset URL, SKU and quantity, as a number and as display text.
 */
package com.solvivo.core.models

data class ItemModel(
    val name: String,
    val assetUrl: String,
    val sku: String,
    val quantity: Int,
    val quantityDisplay: String
)
