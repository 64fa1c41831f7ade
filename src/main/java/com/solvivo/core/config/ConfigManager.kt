package com.solvivo.core.config

import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import com.solvivo.checkout.controller.CheckoutController
import com.solvivo.core.models.BootLogModel
import com.solvivo.core.models.BootResponseDTO
import com.solvivo.core.models.DeviceInfoModel
import com.solvivo.core.models.ScreenInfoModel

/**
 * The SDK's settings: those the caller sets (config, customerId, platformIntegrationVersion) and
 * those the boot answers (bootResponse and, from it, bootLogModel).
 */
object ConfigManager {
    var config: CheckoutConfig? = null
    var customerId: String = ""
    var platformIntegrationVersion: String = ""
    var bootResponse: BootResponseDTO? = null
    lateinit var bootLogModel: BootLogModel

    /**
     * The service's URL for an endpoint. Each non-production environment has its own API host:
     * the host suffix follows the configured environment, and production, unknown or null
     * environments get no suffix.
     */
    fun apiUrl(endpoint: String): String {
        val suffix = when (config?.environment) {
            "sandbox" -> "-sandbox"
            "development" -> "-dev"
            "staging" -> "-staging"
            else -> ""
        }
        return "https://api$suffix.checkout-service.example/mobile/v4/$endpoint"
    }

    fun deviceInfo(): DeviceInfoModel {
        val metrics = Resources.getSystem().displayMetrics
        val resolver = CheckoutController.getInstance().prevContext.contentResolver
        return DeviceInfoModel(
            ScreenInfoModel("${metrics.widthPixels}x${metrics.heightPixels}@${metrics.densityDpi}dpi"),
            Build.MODEL,
            Build.MANUFACTURER,
            Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID).orEmpty()
        )
    }
}
