// Stand-in for the platform's inspector protocol library: the Debugger.setSkipAllPauses command.
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class SetSkipAllPauses(skip: Boolean) : Request<Unit>("Debugger.setSkipAllPauses") {
  init {
    writer.name("skip").value(skip)
  }

  override fun readResult(result: JsonObject) = Unit
}
