package com.solvivo.core.models

/** The device facts the boot request carries. */
data class DeviceInfoModel(
    val screenInfoModel: ScreenInfoModel,
    val deviceModel: String,
    val deviceManufacturer: String,
    val deviceId: String
)

/** The screen as "<width>x<height>@<density>dpi". */
data class ScreenInfoModel(val screenInfo: String)
