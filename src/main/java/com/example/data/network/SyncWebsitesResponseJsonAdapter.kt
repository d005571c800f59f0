/*
 * Converts SyncWebsitesResponse to and from JSON with Moshi, handing each field to a per-type
 * adapter fetched once at construction. fromJson matches each name against options by index, skips
 * unknown names, and records in mask0 which defaultable fields appeared. When all of them
 * appeared, it calls the primary constructor. Otherwise it looks up Kotlin's default-argument
 * constructor, caches it in constructorRef and lets it fill the gaps. toJson writes the four
 * fields back in a fixed order.
 */
package com.example.data.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SyncWebsitesResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SyncWebsitesResponse>() {
  /**
   * The order here fixes the indices selectName returns, which the when branches below match on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "websites", "count",
      "syncedAt")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val listOfManagedWebsiteDtoAdapter: JsonAdapter<List<ManagedWebsiteDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ManagedWebsiteDto::class.java),
      emptySet(), "websites")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "count")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "syncedAt")

  @Volatile
  private var constructorRef: Constructor<SyncWebsitesResponse>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SyncWebsitesResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): SyncWebsitesResponse {
    // success has no default, so it has no mask bit and a missing key fails with missingProperty.
    var success: Boolean? = null
    var websites: List<ManagedWebsiteDto>? = null
    // If the key is absent, this 0 is passed but ignored, because the count bit stays set and the
    // constructor's own default is used.
    var count: Int? = 0
    var syncedAt: String? = null
    // Bits still set in mask0 mark parameters left to their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // success
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          // websites
          websites = listOfManagedWebsiteDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("websites",
              "websites", reader)
          // Bit 1 matches the websites parameter's position; clearing it tells the
          // default-argument constructor to keep the passed value.
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          // count
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          // syncedAt
          syncedAt = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even for an explicit JSON null, so that null is passed through as
          // read.
          mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 has bits 1 to 3 cleared, so all three defaultable fields were read; a body with
    // only success and websites leaves 0xfffffffd and takes the else branch.
    if (mask0 == (0xfffffff1).toInt()) {
      return SyncWebsitesResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        websites = websites as List<ManagedWebsiteDto>,
        count = count as Int,
        syncedAt = syncedAt,
      )
    } else {
      // The parameter types mirror Kotlin's synthetic constructor: the four fields, an Int mask,
      // then the marker type.
      val localConstructor: Constructor<SyncWebsitesResponse> = this.constructorRef ?:
          SyncWebsitesResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          List::class.java, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker slot, and set bits in mask0 make the constructor
      // substitute declared defaults, such as an empty list or count 0.
      return localConstructor.newInstance(
        success ?: throw Util.missingProperty("success", "success", reader),
        websites,
        count,
        syncedAt,
        mask0,
        null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: SyncWebsitesResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is written, even when syncedAt is null, in the same order as options.
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("websites")
    listOfManagedWebsiteDtoAdapter.toJson(writer, value_.websites)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.name("syncedAt")
    nullableStringAdapter.toJson(writer, value_.syncedAt)
    writer.endObject()
  }
}
