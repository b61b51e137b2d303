// Stand-in for the platform's inspector protocol library: the Runtime.releaseObjectGroup command.
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class ReleaseObjectGroup(objectGroup: String) : Request<Unit>("Runtime.releaseObjectGroup") {
  init {
    writer.name("objectGroup").value(objectGroup)
  }

  override fun readResult(result: JsonObject) = Unit
}
