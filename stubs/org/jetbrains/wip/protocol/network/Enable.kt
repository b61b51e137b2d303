// Stand-in for the platform's inspector protocol library: the Network.enable command.
package org.jetbrains.wip.protocol.network

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class Enable() : Request<Unit>("Network.enable") {
  init {
  }

  override fun readResult(result: JsonObject) = Unit
}
