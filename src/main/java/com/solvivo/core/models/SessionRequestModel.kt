/*
 * Collects checkout-session request data (customer, price details, offer, an item list and string
 * metadata) and serializes it to a JSON string by hand. Construction wraps the arguments into
 * model objects, and addItem and addSessionMetadata then add entries in insertion order.
 * toJsonString reads all of this state at once, so items and metadata must be added before it is
 * called. When the public sessionMetadata string is non-empty, it overrides the metadata map in
 * both generateSessionMetadata and toJsonString.
 */
package com.solvivo.core.models

class SessionRequestModel(
    customerId: String,
    email: String,
    price: Int,
    currency: String,
    offerName: String,
    offerSku: String,
    offerAssetUrl: String,
    offerDescription: String
) {
    private var customer: CustomerModel
    private var priceDetails: PriceDetailModel
    private var offer: OfferModel
    private var items: ArrayList<ItemModel>
    /**
     * A linked map keeps keys in insertion order; adding an existing key again replaces its value
     * but keeps its first position.
     */
    private var sessionMetadataMap: LinkedHashMap<String, String>
    /**
     * An empty string means unset; any other value is treated as ready-made JSON and used
     * verbatim.
     */
    var sessionMetadata: String

    init {
        customer = CustomerModel(customerId, email)
        // Currency is stored lowercased, so "USD" is serialized as "usd".
        priceDetails = PriceDetailModel(price, currency.lowercase())
        offer = OfferModel(offerName, offerSku, offerAssetUrl, offerDescription)
        items = arrayListOf()
        sessionMetadataMap = linkedMapOf()
        sessionMetadata = ""
    }

    fun addItem(name: String, assetUrl: String, sku: String, quantity: Int,
                quantityDisplay: String) {
        items.add(ItemModel(name, assetUrl, sku, quantity, quantityDisplay))
    }

    fun addSessionMetadata(key: String, value: String) {
        sessionMetadataMap[key] = value;
    }

    fun generateSessionMetadata(): String {
        // A preset string short-circuits generation, and a generated result is not stored back
        // into sessionMetadata.
        if (sessionMetadata != "") {
            return sessionMetadata;
        }

        var metadata = StringBuilder("{");
        for (entry in sessionMetadataMap) {
            metadata.append("\"${escapeJson(entry.key)}\":\"${escapeJson(entry.value)}\", ");
        }
        // Drop the trailing ", " separator
        if (sessionMetadataMap.isNotEmpty()) metadata.setLength(metadata.length - 2)

        metadata.append("}")

        return metadata.toString()
    }

    fun getPrice(): Int {
        return priceDetails.price
    }

    private fun escapeJson(value: String): String {
        val sb = StringBuilder(value.length + 16)
        for (c in value) {
            when (c) {
                '"' -> sb.append("\\\"")
                '\\' -> sb.append("\\\\")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                '\b' -> sb.append("\\b")
                '\u000C' -> sb.append("\\f")
                else -> if (c < ' ') sb.append("\\u%04x".format(c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }

    fun toJsonString(): String {
        val builder = StringBuilder("{")

        // An empty email drops the email field entirely instead of sending an empty string.
        if (customer.email.isEmpty()) {
            builder.append("\"customer\":{\"id\":\"${escapeJson(customer.id)}\"},")
        } else {
            builder.append("\"customer\":{\"id\":\"${escapeJson(customer.id)}\",\"email\":\"${escapeJson(customer.email)}\"},")
        }
        builder.append("\"priceDetails\":{\"price\":${priceDetails.price},\"currency\":\"${escapeJson(priceDetails.currency)}\"},")
        builder.append("\"offer\":{\"name\":\"${escapeJson(offer.name)}\",\"sku\":\"${escapeJson(offer.sku)}\",\"assetUrl\":\"${escapeJson(offer.assetUrl)}\",\"description\":\"${escapeJson(offer.description)}\"},")
        builder.append("\"items\":[")
        for (item in items) {
            builder.append("{\"name\":\"${escapeJson(item.name)}\",\"assetUrl\":\"${escapeJson(item.assetUrl)}\",\"sku\":\"${escapeJson(item.sku)}\",\"quantityDisplay\":\"${escapeJson(item.quantityDisplay)}\",\"quantity\":${item.quantity}},")
        }
        // Each item ends with a comma, so the last one is trimmed; an empty list yields [].
        if (items.isNotEmpty()) builder.setLength(builder.length - 1)
        builder.append("],")

        // Mirrors generateSessionMetadata but with no space after each comma, so the map {a=1} is
        // emitted as {"a":"1"}.
        if (sessionMetadata == "") {
            builder.append("\"sessionMetadata\":{")
            for (entry in sessionMetadataMap) {
                builder.append("\"${escapeJson(entry.key)}\":\"${escapeJson(entry.value)}\",");
            }
            if (sessionMetadataMap.isNotEmpty()) builder.setLength(builder.length - 1)
            builder.append("}")
        } else {
            // A preset metadata string is inserted as raw JSON
            builder.append("\"sessionMetadata\":${sessionMetadata}");
        }

        builder.append("}")

        return builder.toString()
    }
}
