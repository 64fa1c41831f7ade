package com.solvivo.checkout.controller

import android.util.Log
import com.solvivo.core.config.ConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The SDK's log. Levels run from the most severe: 1 fatal, 2 error, 3 warning, 4 info, 5 debug,
 * 6 verbose (written to the Android log at priority 8 - level). Once booted, a line at the boot's
 * log severity or a more severe one is also sent to the boot's log URL.
 */
object CheckoutLogger {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun log(logLevel: Int, tag: String, message: String) {
        Log.println(8 - logLevel, tag, message)
        if (ConfigManager.bootResponse != null && logLevel <= ConfigManager.bootLogModel.severity) {
            val body = buildJsonObject {
                put("severity", logLevel)
                put("tag", tag)
                put("message", message)
                put("customerId", ConfigManager.customerId)
            }.toString()
            scope.launch { SendLogLauncher(body).launch() }
        }
    }
}
