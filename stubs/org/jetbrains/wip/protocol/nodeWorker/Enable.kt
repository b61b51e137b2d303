// Stand-in for the platform's inspector protocol library: the NodeWorker.enable command.
package org.jetbrains.wip.protocol.nodeWorker

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class Enable(waitForDebuggerOnStart: Boolean) : Request<Unit>("NodeWorker.enable") {
  init {
    writer.name("waitForDebuggerOnStart").value(waitForDebuggerOnStart)
  }

  override fun readResult(result: JsonObject) = Unit
}
