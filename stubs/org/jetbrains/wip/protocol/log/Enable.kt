// Stand-in for the platform's inspector protocol library: the Log.enable command.
package org.jetbrains.wip.protocol.log

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class Enable() : Request<Unit>("Log.enable") {
  init {
  }

  override fun readResult(result: JsonObject) = Unit
}
