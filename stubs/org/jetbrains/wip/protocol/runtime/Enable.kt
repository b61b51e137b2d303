// Stand-in for the platform's inspector protocol library: the Runtime.enable command.
package org.jetbrains.wip.protocol.runtime

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class Enable() : Request<Unit>("Runtime.enable") {
  init {
  }

  override fun readResult(result: JsonObject) = Unit
}
