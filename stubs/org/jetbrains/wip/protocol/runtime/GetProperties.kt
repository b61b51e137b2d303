// Stand-in for the platform's inspector protocol library: the Runtime.getProperties command.
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class GetProperties(objectId: String, ownProperties: Boolean) : Request<GetPropertiesResult>("Runtime.getProperties") {
  init {
    writer.name("objectId").value(objectId)
    writer.name("ownProperties").value(ownProperties)
  }

  override fun readResult(result: JsonObject) = GetPropertiesResult(result)
}
