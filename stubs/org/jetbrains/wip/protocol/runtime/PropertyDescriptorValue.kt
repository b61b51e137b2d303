// Stand-in for the platform's inspector protocol library: a Runtime.PropertyDescriptor.
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject

class PropertyDescriptorValue(private val json: JsonObject) {
  fun name(): String = json.get("name").asString

  /** The value; null for an accessor property. */
  fun value(): RemoteObjectValue? = json.getAsJsonObject("value")?.let { RemoteObjectValue(it) }

  fun isOwn(): Boolean = json.get("isOwn")?.asBoolean ?: false
}
