// Stand-in for the platform's inspector protocol library: a Runtime.StackTrace (the async part of a pause's stack).
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject

class StackTraceValue(private val json: JsonObject) {
  fun description(): String? = json.get("description")?.asString
}
