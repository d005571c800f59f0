/*
 * Maps RegisterDeviceRequest to and from a JSON object with the keys deviceId, deviceName,
 * appVersion and phoneNumber. fromJson reads the keys in any order into locals. It then builds the
 * object directly when phoneNumber was seen, and otherwise through a cached reflective constructor
 * that lets the default apply. toJson writes all four keys in a fixed order.
 */
package com.example.data.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RegisterDeviceRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RegisterDeviceRequest>() {
    /**
     * selectName returns an index into this list, so the when branches in fromJson must keep this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("deviceId", "deviceName",
            "appVersion", "phoneNumber")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "deviceId")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "phoneNumber")

    /**
     * Looked up on the first fromJson call that needs it and reused after that; volatile makes the
     * stored reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<RegisterDeviceRequest>? = null

    /**
     * 43 equals the length of the built text: 21 + 21 + 1 characters.
     */
    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("RegisterDeviceRequest").append(')') }

    override fun fromJson(reader: JsonReader): RegisterDeviceRequest {
        var deviceId: String? = null
        var deviceName: String? = null
        var appVersion: String? = null
        var phoneNumber: String? = null
        // All bits start set, and only bit 3 (value 8), for phoneNumber, is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> deviceId = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("deviceId", "deviceId", reader)
                1 -> deviceName = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("deviceName", "deviceName", reader)
                2 -> appVersion = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("appVersion", "appVersion", reader)
                3 -> {
                    phoneNumber = nullableStringAdapter.fromJson(reader)
                    // A present key clears the bit even when its value is JSON null, so an
                    // explicit null wins over any default.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: if phoneNumber was seen, -1 and 0xfffffff7 gives 0xfffffff7, so the plain
        // constructor runs; if it was not seen, mask0 stays -1 and the else branch runs.
        if (mask0 == 0xfffffff7.toInt()) {
            @Suppress("UNCHECKED_CAST") return RegisterDeviceRequest(
                deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
                deviceName = deviceName ?: throw Util.missingProperty("deviceName", "deviceName", reader),
                appVersion = appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader),
                phoneNumber = phoneNumber,
            )
        } else {
            // This constructor takes the four values, then mask0, whose set bits ask for defaults,
            // and then a marker passed as null.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RegisterDeviceRequest> = this.constructorRef ?:
                RegisterDeviceRequest::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Required values are checked in declaration order, so when several are missing the
            // error names deviceId first.
            return localConstructor.newInstance(
                deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
                deviceName ?: throw Util.missingProperty("deviceName", "deviceName", reader),
                appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader),
                phoneNumber,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: RegisterDeviceRequest?) {
        // Null input throws, so wrap the adapter with nullSafe() to handle nullable values.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("deviceId")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("deviceName")
        stringAdapter.toJson(writer, value.deviceName)
        writer.name("appVersion")
        stringAdapter.toJson(writer, value.appVersion)
        writer.name("phoneNumber")
        // A null phoneNumber becomes a JSON null, which the writer drops unless serializeNulls is
        // on.
        nullableStringAdapter.toJson(writer, value.phoneNumber)
        writer.endObject()
    }
}
