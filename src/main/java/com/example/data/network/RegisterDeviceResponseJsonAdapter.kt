/*
 * Reads and writes RegisterDeviceResponse as a JSON object with success and message. fromJson
 * requires a non-null success and records in mask0 whether message appeared. It then picks the
 * direct constructor, or a cached reflective one that leaves message at its default. toJson always
 * writes both keys.
 */
package com.example.data.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RegisterDeviceResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RegisterDeviceResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "message")

    /**
     * Cached after the first lookup in fromJson; volatile so that all threads see the stored
     * reference.
     */
    @Volatile
    private var constructorRef: Constructor<RegisterDeviceResponse>? = null

    /**
     * 44 matches the built text: 21 characters of prefix, 22 of type name and one parenthesis.
     */
    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("RegisterDeviceResponse").append(')') }

    override fun fromJson(reader: JsonReader): RegisterDeviceResponse {
        var success: Boolean? = null
        var message: String? = null
        // Bit 1 (value 2) marks message as not yet seen; no other bit is cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for success is rejected at once, and a repeated key overwrites the
                // earlier value.
                0 -> success = booleanAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("success", "success", reader)
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: if message was seen, -1 becomes 0xfffffffd and matches; if it was absent, mask0
        // stays -1 and the reflective path applies the default.
        if (mask0 == 0xfffffffd.toInt()) {
            @Suppress("UNCHECKED_CAST") return RegisterDeviceResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                message = message,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RegisterDeviceResponse> = this.constructorRef ?:
                RegisterDeviceResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
                also { this.constructorRef = it }
            // mask0 follows the two values so that its set bits choose defaults, and the trailing
            // marker is null.
            return localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                message,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: RegisterDeviceResponse?) {
        // Null input is not written; the adapter must be wrapped in nullSafe() for that.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.endObject()
    }
}
