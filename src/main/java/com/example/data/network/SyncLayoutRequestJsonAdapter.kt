/*
 * Converts SyncLayoutRequest to and from a JSON object holding deviceId and a free-form layoutData
 * object. Both properties are required and have no defaults here. fromJson therefore always calls
 * the constructor directly and keeps no state between calls.
 */
package com.example.data.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class SyncLayoutRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SyncLayoutRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("deviceId", "layoutData")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "deviceId")

    /**
     * Values of type Any are read as plain Maps, Lists, Strings, Booleans and Doubles, so {"w": 3}
     * returns 3.0 for "w".
     */
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(), "layoutData")

    /**
     * 39 equals the length of the built text: 21 + 17 + 1 characters.
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("SyncLayoutRequest").append(')') }

    override fun fromJson(reader: JsonReader): SyncLayoutRequest {
        var deviceId: String? = null
        var layoutData: Map<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> deviceId = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("deviceId", "deviceId", reader)
                // A JSON null for layoutData fails here, while a missing key fails after the loop.
                1 -> layoutData = mapOfStringAnyAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("layoutData", "layoutData", reader)
                -1 -> {
                    // Unknown keys are skipped together with their values, nested objects
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SyncLayoutRequest(
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
            layoutData = layoutData ?:
                throw Util.missingProperty("layoutData", "layoutData", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: SyncLayoutRequest?) {
        // Throws for null; nullSafe() is needed to write nullable values.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("deviceId")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("layoutData")
        mapOfStringAnyAdapter.toJson(writer, value.layoutData)
        writer.endObject()
    }
}
