/*
 * Builds analytics events as JSON, adds the customer id and posts them on a background coroutine
 * to the events URL from the boot answer. Until the boot answers, every event is dropped.
 */
package com.solvivo.checkout.flow

import com.solvivo.checkout.network.ApiClient
import com.solvivo.core.config.ConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Sends the SDK's analytics events (successes and errors) to the boot's events URL. */
object AnalyticsError {
    /**
     * SupervisorJob keeps one failed send from cancelling the scope's other sends.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun track(event: String, message: String) = send(buildJsonObject {
        put("event", event)
        put("message", message)
    })

    fun track(event: String, origin: String, code: Int, message: String) = send(buildJsonObject {
        put("event", event)
        put("origin", origin)
        put("code", code)
        put("message", message)
    })

    // Before the boot answered there is no events URL, and the event is dropped.
    private fun send(event: JsonObject) {
        if (ConfigManager.bootResponse == null) return
        val url = ConfigManager.bootLogModel.eventsUrl
        val body = buildJsonObject {
            // Event fields are copied first and customerId is added last, so an event key named
            // customerId would be replaced.
            event.forEach { (key, value) -> put(key, value) }
            put("customerId", ConfigManager.customerId)
        }.toString()
        scope.launch {
            // Failures are only printed; a failed event is not retried or reported to the caller.
            try {
                ApiClient.send(url, body)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
