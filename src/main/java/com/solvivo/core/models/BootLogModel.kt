package com.solvivo.core.models

/** Where logs and events go and from which severity logs are sent, taken from the boot answer. */
data class BootLogModel(
    val logUrl: String,
    val eventsUrl: String,
    val severity: Int
)
