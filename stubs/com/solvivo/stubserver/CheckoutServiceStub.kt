/*
 * Stand-in for the checkout service (https://api[-sandbox|-dev|-staging].checkout-service.example),
 * which can't be had here. A small HTTP server on the loopback address answers boot,
 * close-transaction, price-point, log and event requests from what they carry. start() installs a
 * JVM-wide URLStreamHandlerFactory that sends https requests for the service's hosts to it (as
 * http://<loopback>:<port>/<host>/<path>); every other https URL keeps the JDK's handler.
 */
package com.solvivo.stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

object CheckoutServiceStub {
    // JVM-wide (system properties), so the route keeps working when Robolectric loads this class
    // again in another sandbox: the factory installed first reads the port of the latest server.
    private const val PORT = "solvivo.checkout.stub.port"
    private const val ROUTED = "solvivo.checkout.stub.routed"

    /** Every request this server got, as "<path> <body>". */
    @JvmField
    val received: MutableList<String> = CopyOnWriteArrayList()
    private val closedSessions = ConcurrentHashMap.newKeySet<String>()
    private var server: HttpServer? = null

    @JvmStatic
    @Synchronized
    fun start() {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { exchange -> answer(exchange) }
            it.start()
            server = it
        }
        System.setProperty(PORT, running.address.port.toString())
        if (System.getProperty(ROUTED) == null) {
            URL.setURLStreamHandlerFactory(Route(URL("https://localhost/")))
            System.setProperty(ROUTED, "true")
        }
    }

    /** The first request holding text, as "<path> <body>", waiting up to 5 s; or null. */
    @JvmStatic
    fun awaitRequest(text: String): String? {
        repeat(100) {
            received.firstOrNull { text in it }?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private class Route(private val jdkHttps: URL) : URLStreamHandlerFactory {
        override fun createURLStreamHandler(protocol: String): URLStreamHandler? = if (protocol != "https") null else object : URLStreamHandler() {
            override fun openConnection(u: URL): URLConnection =
                if (u.host.endsWith(".checkout-service.example")) {
                    val port = System.getProperty(PORT).toInt()
                    URL("http", InetAddress.getLoopbackAddress().hostAddress, port, "/" + u.host + u.file).openConnection()
                } else {
                    // Made with the JDK's https handler, which a context URL of the same protocol lends.
                    URL(jdkHttps, u.toString()).openConnection()
                }
        }
    }

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestURI.path.removePrefix("/").substringBefore('/')
        val path = exchange.requestURI.path.removePrefix("/$host")
        val body = exchange.requestBody.readBytes().decodeToString()
        received += "$path $body"
        val request = runCatching { Json.parseToJsonElement(body).jsonObject }.getOrNull()
        val (status, reply) = when {
            exchange.requestMethod != "POST" || request == null -> 400 to error("a JSON object is expected")
            path == "/mobile/v4/boot" -> boot(host, request)
            path == "/mobile/v4/close-transaction" -> closeTransaction(request)
            path == "/mobile/v4/price-points" -> pricePoints(request)
            path == "/mobile/v4/log" || path == "/mobile/v4/events" -> 200 to JsonObject(emptyMap())
            else -> 404 to error("no such path: $path")
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(message: String) = buildJsonObject { put("error", message) }

    private fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.contentOrNull.orEmpty()

    private fun boot(host: String, request: JsonObject): Pair<Int, JsonObject> {
        if (request.text("customerId").isBlank()) return 400 to error("customerId is required")
        return 200 to buildJsonObject {
            putJsonObject("settings") {
                putJsonObject("presentation") {
                    put("overrideConfig", false)
                    put("browserMode", "twa")
                }
                putJsonObject("network") { put("timeout", 10000) }
                // Production sends errors only; the other environments send info lines too.
                putJsonObject("logs") { put("severity", if (request.text("environment") == "production") 2 else 4) }
            }
            putJsonObject("paths") {
                put("logUrl", "https://$host/mobile/v4/log")
                put("eventsUrl", "https://$host/mobile/v4/events")
            }
        }
    }

    private fun closeTransaction(request: JsonObject): Pair<Int, JsonObject> {
        val session = request.text("checkoutSessionToken")
        if (session.isBlank()) return 400 to error("checkoutSessionToken is required")
        val status = if (closedSessions.add(session)) "canceled" else "already_canceled"
        return 200 to buildJsonObject { put("status", status) }
    }

    // Price points in the asked currency for the asked prices (minor units, each above 0).
    private fun pricePoints(request: JsonObject): Pair<Int, JsonObject> {
        val currency = request.text("currency").lowercase()
        val prices = runCatching { request["prices"]!!.jsonArray.map { it.jsonPrimitive.intOrNull!! } }.getOrNull()
        if (!currency.matches(Regex("[a-z]{3}")) || prices.isNullOrEmpty() || prices.any { it <= 0 }) {
            return 400 to error("a currency code and prices above 0 are required")
        }
        return 200 to buildJsonObject {
            put("currency", currency)
            putJsonArray("pricePoints") {
                prices.forEach { price -> add(buildJsonObject { put("price", price); put("currency", currency) }) }
            }
        }
    }
}
