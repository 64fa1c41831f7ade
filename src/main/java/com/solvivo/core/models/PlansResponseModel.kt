/*
 * Serializable response holding a plan count and its PlanResponse list.
 */
package com.solvivo.core.models

import kotlinx.serialization.Serializable

@Serializable
data class PlansResponseModel(
    val totalCount: Int,
    val plans: List<PlanResponse>
)
