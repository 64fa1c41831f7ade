/*
 * Holds the token, purchase identifier and URL returned for a created checkout session.
 */
package com.solvivo.core.models

class SessionResponseModel(
    val checkoutSessionToken: String,
    val purchaseId: String,
    val url: String
)
