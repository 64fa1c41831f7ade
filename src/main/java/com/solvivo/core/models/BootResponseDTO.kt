package com.solvivo.core.models

import kotlinx.serialization.Serializable

/** The boot answer: the settings of this checkout and where its logs and events go. */
@Serializable
data class BootResponseDTO(
    val settings: SettingsDTO,
    val paths: PathsDTO
)

@Serializable
data class PathsDTO(
    val logUrl: String,
    val eventsUrl: String
)
