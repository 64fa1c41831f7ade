/*
 * Serializable settings that group presentation, network and logging sections for
 * kotlinx.serialization.
 */
package com.solvivo.core.models

import kotlinx.serialization.Serializable

@Serializable
data class SettingsDTO(
    val presentation: PresentationDTO,
    val network: NetworkDTO,
    val logs: LogsDTO
)
