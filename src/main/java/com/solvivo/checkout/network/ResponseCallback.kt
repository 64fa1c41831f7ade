package com.solvivo.checkout.network

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.serializer

/** Receives a request's answer, decoded as T. */
class ResponseCallback<T>(private val deserializer: DeserializationStrategy<T>, val onSuccess: (T) -> Unit) {
    /** Decodes on the calling thread; the returned call hands the value to onSuccess. */
    internal fun decode(text: String): () -> Unit {
        val value = ApiClient.json.decodeFromString(deserializer, text)
        return { onSuccess(value) }
    }

    companion object {
        inline operator fun <reified T> invoke(noinline onSuccess: (T) -> Unit) = ResponseCallback(serializer<T>(), onSuccess)
    }
}
