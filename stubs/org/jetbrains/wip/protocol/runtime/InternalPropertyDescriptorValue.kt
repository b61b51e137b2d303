// Stand-in for the platform's inspector protocol library: a Runtime.InternalPropertyDescriptor (such as [[Scopes]] or [[Prototype]]).
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject

class InternalPropertyDescriptorValue(private val json: JsonObject) {
  fun name(): String = json.get("name").asString

  fun value(): RemoteObjectValue? = json.getAsJsonObject("value")?.let { RemoteObjectValue(it) }
}
