/*
 * Posts one JSON log body to the log URL from the stored boot log settings. The whole request runs
 * on the IO dispatcher, so callers can use launch from any coroutine. Failures are written to the
 * device log or the stack trace and are never rethrown.
 */
package com.solvivo.checkout.controller

import android.util.Log
import com.solvivo.core.config.ConfigManager
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendLogLauncher(private val logBody: String) {
    suspend fun launch() {
        withContext(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            try {
                // Needs ConfigManager.bootLogModel to be set, which happens when
                // resolveBrowserMode updates the boot response.
                val url = URL(ConfigManager.bootLogModel.logUrl)
                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true

                val outputStream = connection.outputStream
                // use closes the writer and the stream it wraps, so the body is complete before
                // the response code is read.
                OutputStreamWriter(outputStream).use {
                    it.write(logBody)
                    it.flush()
                }

                // Only 200 counts as success: a 201 or 204 is still logged as an error.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    Log.v("AC_Logger", "Error sending log: ${connection.responseMessage}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on success and on failure, so the connection is released even when opening
                // or writing throws.
                connection?.disconnect()
            }
        }
    }
}
