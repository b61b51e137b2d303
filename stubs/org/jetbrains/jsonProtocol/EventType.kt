// Stand-in for the platform's JSON protocol library: an event by its method name and the reader of its parameters.
package org.jetbrains.jsonProtocol

import com.google.gson.JsonObject

open class EventType<T>(val methodName: String, private val reader: (JsonObject) -> T) {
  fun read(params: JsonObject): T = reader(params)
}
