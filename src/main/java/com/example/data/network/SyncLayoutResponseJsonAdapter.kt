/*
 * Serializes SyncLayoutResponse as a JSON object with success and message, and parses it back.
 * fromJson insists on success and records in mask0 whether message arrived. It then uses either
 * the regular constructor or a lazily cached reflective one that lets message take its default.
 */
package com.example.data.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class SyncLayoutResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SyncLayoutResponse>() {
    /**
     * The index order here drives the when branches: 0 is success, 1 is message, and -1 is
     * anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "success")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "message")

    /**
     * Filled on the first fromJson call that needs defaults and reused after that; volatile
     * publishes it to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<SyncLayoutResponse>? = null

    /**
     * 40 is the built text's length: 21 + 18 + 1 characters.
     */
    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("SyncLayoutResponse").append(')') }

    override fun fromJson(reader: JsonReader): SyncLayoutResponse {
        var success: Boolean? = null
        var message: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("success", "success", reader)
                1 -> {
                    // Clearing bit 1 (value 2) marks message as supplied, even when it was JSON
                    // null.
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
        // Example: with message present, mask0 is 0xfffffffd and equal, so message keeps the
        // parsed value; without it, mask0 is -1.
        if (mask0 == 0xfffffffd.toInt()) {
            @Suppress("UNCHECKED_CAST") return SyncLayoutResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                message = message,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SyncLayoutResponse> = this.constructorRef ?:
                SyncLayoutResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
                also { this.constructorRef = it }
            // Passing mask0 with bit 1 set makes the constructor use message's default; the final
            // marker argument is null.
            return localConstructor.newInstance(
                success ?: throw Util.missingProperty("success", "success", reader),
                message,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: SyncLayoutResponse?) {
        // Refuses null values, so wrap the adapter with nullSafe() to allow them.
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
