/*
 * Serializable holder for one required event string, with no default.
 */
package com.solvivo.core.models

import kotlinx.serialization.Serializable

@Serializable
data class PostMessageEventDTO(
    val event: String
)
