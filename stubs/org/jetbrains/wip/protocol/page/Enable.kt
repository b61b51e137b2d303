// Stand-in for the platform's inspector protocol library: the Page.enable command.
package org.jetbrains.wip.protocol.page

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class Enable() : Request<Unit>("Page.enable") {
  init {
  }

  override fun readResult(result: JsonObject) = Unit
}
