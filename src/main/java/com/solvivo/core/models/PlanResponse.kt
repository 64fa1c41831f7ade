/*
 * A plan's id and name, decodable from JSON by kotlinx.serialization.
 */
package com.solvivo.core.models

import kotlinx.serialization.Serializable

@Serializable
data class PlanResponse(
    val planId: String,
    val name: String
)
