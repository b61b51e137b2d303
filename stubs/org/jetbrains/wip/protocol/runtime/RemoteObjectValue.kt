// Stand-in for the platform's inspector protocol library: a Runtime.RemoteObject (a value or a reference to an object of the VM).
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonElement
import com.google.gson.JsonObject

class RemoteObjectValue(val json: JsonObject) {
  fun type(): String = json.get("type").asString

  fun subtype(): String? = json.get("subtype")?.asString

  fun className(): String? = json.get("className")?.asString

  /** The primitive value, or null for objects (and for null itself). */
  fun value(): JsonElement? = json.get("value")?.takeUnless { it.isJsonNull }

  fun unserializableValue(): String? = json.get("unserializableValue")?.asString

  fun description(): String? = json.get("description")?.asString

  fun objectId(): String? = json.get("objectId")?.asString
}
