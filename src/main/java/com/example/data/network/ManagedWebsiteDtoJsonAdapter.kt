/*
 * Converts ManagedWebsiteDto to and from JSON with Moshi, without reflection except for one
 * constructor lookup. fromJson reads keys in any order through a precomputed option table and
 * records in mask0 which optional keys appeared. It then builds the object either directly or
 * through the default-argument constructor, so absent keys take their declared defaults. toJson
 * writes all five keys in a fixed order.
 */
package com.example.data.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * id, name and url are required and not null; icon_url and display_order may be null or absent.
 */
class ManagedWebsiteDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ManagedWebsiteDto>() {
  /**
   * selectName returns the position of a key in this list, or -1 for an unknown key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "url", "icon_url",
      "display_order")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "icon_url")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "display_order")

  @Volatile
  private var constructorRef: Constructor<ManagedWebsiteDto>? = null

  /**
   * 39 is the exact length of the resulting text.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ManagedWebsiteDto").append(')') }

  override fun fromJson(reader: JsonReader): ManagedWebsiteDto {
    var id: Long? = null
    var name: String? = null
    var url: String? = null
    var iconUrl: String? = null
    var displayOrder: Int? = null
    // Starts with all bits set. A bit still set at the end means that parameter takes its default:
    // bit 3 is icon_url and bit 4 is display_order.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A present id holding JSON null fails here with unexpectedNull; a missing id fails later
        // with missingProperty. A repeated key keeps its last value.
        0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        3 -> {
          iconUrl = nullableStringAdapter.fromJson(reader)
          // Cleared even when the value is null, since an explicit null still counts as given.
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          displayOrder = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        -1 -> {
          // Unknown keys and their values are skipped rather than rejected.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bits 3 and 4 cleared: both optional keys were present, so the plain constructor suffices.
    if (mask0 == 0xffffffe7.toInt()) {
      return ManagedWebsiteDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          url = url ?: throw Util.missingProperty("url", "url", reader),
          icon_url = iconUrl,
          display_order = displayOrder
      )
    }
    // The parameters are the five properties, the mask as an int, and the marker type. For
    // example, JSON without display_order leaves mask0 at 0xfffffff7, and the set bit 4 makes the
    // constructor use display_order's default of null.
    val localConstructor = this.constructorRef ?:
        ManagedWebsiteDto::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
        String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    // The last argument, null, fills the marker parameter.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        name ?: throw Util.missingProperty("name", "name", reader),
        url ?: throw Util.missingProperty("url", "url", reader),
        iconUrl,
        displayOrder,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ManagedWebsiteDto?) {
    if (value_ == null) {
      // A null value can't be written directly; wrapping the adapter with nullSafe() handles it.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    // Both nullable fields are passed to their nullable adapters, so a null value is handed to the
    // writer as JSON null.
    writer.name("icon_url")
    nullableStringAdapter.toJson(writer, value_.icon_url)
    writer.name("display_order")
    nullableIntAdapter.toJson(writer, value_.display_order)
    writer.endObject()
  }
}
