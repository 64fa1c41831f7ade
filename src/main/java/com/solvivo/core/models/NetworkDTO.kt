package com.solvivo.core.models

import kotlinx.serialization.Serializable

/** Connect and read timeout of the SDK's requests, in milliseconds. */
@Serializable
data class NetworkDTO(
    val timeout: Int = 30000
)
