package com.solvivo.checkout.network

import android.os.Handler
import android.os.Looper
import com.solvivo.checkout.controller.CheckoutLogger
import com.solvivo.core.config.ConfigManager
import com.solvivo.core.models.NetworkDTO
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.serializer

/**
 * JSON over HttpURLConnection. Requests run on a background thread; callbacks run on the main
 * thread.
 */
object ApiClient {
    internal val json = Json { ignoreUnknownKeys = true }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Posts body (a JSON string as it is, any other value encoded) and decodes the answer. */
    @JvmStatic
    fun post(url: String, body: Any, onSuccess: ResponseCallback<*>, onFail: ErrorCallback) {
        val text = body as? String ?: json.encodeToString(serializer(body.javaClass), body)
        scope.launch {
            val result = runCatching { onSuccess.decode(send(url, text)) }
            Handler(Looper.getMainLooper()).post {
                result.fold({ deliver -> deliver() }, { onFail.onFail(it.message ?: it.toString()) })
            }
        }
    }

    /** Closes the session's transaction on the service of the configured environment. */
    @JvmStatic
    fun closeTransaction(session: String, callback: CloseTransactionCallback) {
        post(
            ConfigManager.apiUrl("close-transaction"),
            buildJsonObject { put("checkoutSessionToken", session) }.toString(),
            ResponseCallback(JsonObject.serializer()) {
                CheckoutLogger.log(4, "ApiClient.closeTransaction", "Session ${callback.session}: ${it["status"]}")
                if (it["status"]?.jsonPrimitive?.content == "already_canceled") callback.onAlreadyCanceled() else callback.onCanceled()
            },
            // The user canceled even when the service can't confirm it.
            ErrorCallback {
                CheckoutLogger.log(2, "ApiClient.closeTransaction", "Session ${callback.session}: $it")
                callback.onCanceled()
            }
        )
    }

    /** Posts a JSON body and returns the answer; a status other than 2xx throws. */
    internal fun send(url: String, body: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        val timeout = ConfigManager.bootResponse?.settings?.network?.timeout ?: NetworkDTO().timeout
        connection.connectTimeout = timeout
        connection.readTimeout = timeout
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        val status = connection.responseCode
        if (status !in 200..299) {
            val answer = connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            throw IOException("HTTP $status $answer".trim())
        }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }
}
