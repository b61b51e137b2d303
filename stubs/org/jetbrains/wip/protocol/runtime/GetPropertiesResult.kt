// Stand-in for the platform's inspector protocol library: the result of Runtime.getProperties.
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject

class GetPropertiesResult(private val json: JsonObject) {
  fun result(): List<PropertyDescriptorValue> = json.getAsJsonArray("result").map { PropertyDescriptorValue(it.asJsonObject) }

  val internalProperties: List<InternalPropertyDescriptorValue>?
    get() = json.getAsJsonArray("internalProperties")?.map { InternalPropertyDescriptorValue(it.asJsonObject) }
}
