/*
 * All three serializable settings have defaults, so decoded input may omit them.
 */
package com.solvivo.core.models

import kotlinx.serialization.Serializable

@Serializable
data class PresentationDTO (
    val overrideConfig: Boolean = false,
    val browserMode: String = "twa",
    val useCheckoutWrapper: Boolean = false
)
