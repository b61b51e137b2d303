// Stand-in for the platform's inspector protocol library: the Console.enable command.
package org.jetbrains.wip.protocol.console

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class Enable() : Request<Unit>("Console.enable") {
  init {
  }

  override fun readResult(result: JsonObject) = Unit
}
