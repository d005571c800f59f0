/*
 * Converts HealthResponse to and from JSON for Moshi, with one shared nullable-string adapter
 * serving all five fields. fromJson reads keys by their position in the options table, skips
 * unknown ones and clears one bit for each field found. toJson always writes all five names in
 * table order. Because every field has a default, the final bitmask picks either the direct
 * constructor or the cached synthetic defaults constructor.
 */
package com.example.data.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HealthResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HealthResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("app", "status", "timestamp",
      "database", "version")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "app")

  @Volatile
  private var constructorRef: Constructor<HealthResponse>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("HealthResponse").append(')') }

  override fun fromJson(reader: JsonReader): HealthResponse {
    var app: String? = null
    var status: String? = null
    var timestamp: String? = null
    var database: String? = null
    var version: String? = null
    // Bits 0 to 4 match app, status, timestamp, database and version. Each bit clears when its key
    // is read, whatever the value, so a JSON null stays an explicit null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          app = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -2
        }
        1 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -3
        }
        2 -> {
          timestamp = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -5
        }
        3 -> {
          database = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -9
        }
        4 -> {
          version = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -17
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -32 is -1 with the low five bits cleared, meaning every key was present, so all values pass
    // straight to the constructor.
    if (mask0 == -32) {
      return HealthResponse(
          app = app,
          status = status,
          timestamp = timestamp,
          database = database,
          version = version
      )
    }
    // If any key is missing, for example only status read giving mask -3, the synthetic
    // constructor uses the mask to fill defaults for the unset fields. The first call stores the
    // reflected constructor in constructorRef.
    val localConstructor = this.constructorRef ?:
        HealthResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    return localConstructor.newInstance(
        app,
        status,
        timestamp,
        database,
        version,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: HealthResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app")
    nullableStringAdapter.toJson(writer, value_.app)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("timestamp")
    nullableStringAdapter.toJson(writer, value_.timestamp)
    writer.name("database")
    nullableStringAdapter.toJson(writer, value_.database)
    writer.name("version")
    nullableStringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
