/*
 * Serializable model holding purchase IDs; an absent field decodes to an empty list.
 */
package com.solvivo.core.models

import kotlinx.serialization.Serializable

@Serializable
internal data class ValidationsDTO(
    val purchaseId: List<String> = listOf()
)
