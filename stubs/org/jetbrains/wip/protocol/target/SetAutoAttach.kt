// Stand-in for the platform's inspector protocol library: the Target.setAutoAttach command.
package org.jetbrains.wip.protocol.target

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class SetAutoAttach(autoAttach: Boolean, waitForDebuggerOnStart: Boolean) : Request<Unit>("Target.setAutoAttach") {
  init {
    writer.name("autoAttach").value(autoAttach)
    writer.name("waitForDebuggerOnStart").value(waitForDebuggerOnStart)
    writer.name("flatten").value(true)
  }

  override fun readResult(result: JsonObject) = Unit
}
