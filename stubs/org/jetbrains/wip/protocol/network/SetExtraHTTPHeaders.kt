// Stand-in for the platform's inspector protocol library: the Network.setExtraHTTPHeaders command.
package org.jetbrains.wip.protocol.network

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class SetExtraHTTPHeaders(headers: Map<String, String>) : Request<Unit>("Network.setExtraHTTPHeaders") {
  init {
    writer.name("headers").beginObject()
    for ((name, value) in headers) writer.name(name).value(value)
    writer.endObject()
  }

  override fun readResult(result: JsonObject) = Unit
}
