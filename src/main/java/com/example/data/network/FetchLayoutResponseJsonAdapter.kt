/*
 * Converts FetchLayoutResponse to and from JSON for Moshi using per-type delegate adapters.
 * fromJson matches each key against the options table, skips unknown keys and records in a bitmask
 * which defaulted fields were read. toJson always writes all three names in a fixed order. The
 * mask chooses between the plain constructor and Kotlin's synthetic defaults constructor, which is
 * found by reflection once and then cached.
 */
package com.example.data.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FetchLayoutResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FetchLayoutResponse>() {
  /**
   * Position here fixes what selectName returns: 0 success, 1 layout, 2 updatedAt, and -1 for any
   * other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "layout", "updatedAt")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "layout")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "updatedAt")

  @Volatile
  private var constructorRef: Constructor<FetchLayoutResponse>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("FetchLayoutResponse").append(')') }

  override fun fromJson(reader: JsonReader): FetchLayoutResponse {
    var success: Boolean? = null
    var layout: Map<String, Any>? = null
    var updatedAt: String? = null
    // All bits start set. Reading layout clears bit 1 and reading updatedAt clears bit 2, even
    // when the JSON value is null. Bit 0, for success, is never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success =
              booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success",
              reader)
        }
        1 -> {
          layout = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and -3
        }
        2 -> {
          updatedAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -5
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -7 means both defaulted fields appeared, so the plain constructor runs. success is still
    // checked, because an absent key leaves it null.
    if (mask0 == -7) {
      return FetchLayoutResponse(
          success = success ?: throw Util.missingProperty("success", "success", reader),
          layout = layout,
          updatedAt = updatedAt
      )
    }
    // Otherwise, for example mask -3 when updatedAt is absent, the synthetic constructor takes the
    // mask and applies defaults for the bits still set.
    val localConstructor = this.constructorRef ?:
        FetchLayoutResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
        Map::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    return localConstructor.newInstance(
        success ?: throw Util.missingProperty("success", "success", reader),
        layout,
        updatedAt,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: FetchLayoutResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("layout")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.layout)
    writer.name("updatedAt")
    nullableStringAdapter.toJson(writer, value_.updatedAt)
    writer.endObject()
  }
}
