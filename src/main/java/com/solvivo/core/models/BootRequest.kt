package com.solvivo.core.models

import kotlinx.serialization.Serializable

/** The body of the boot request. */
@Serializable
data class BootRequest(
    val environment: String?,
    val locale: String,
    val customerId: String,
    val deviceId: String,
    val screenInfo: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val packageName: String,
    val sdkVersion: String,
    val platformIntegrationVersion: String
)
