package com.solvivo.core.models

import kotlinx.serialization.Serializable

/** Lines at this level or a more severe one (a lower number) are sent to the log URL. */
@Serializable
data class LogsDTO(
    val severity: Int
)
