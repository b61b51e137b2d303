// Stand-in for the platform's inspector protocol library: the Debugger.setBreakpointByUrl command (by URL or URL regex, 0-based line).
package org.jetbrains.wip.protocol.debugger

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

class SetBreakpointByUrl(lineNumber: Int, url: String?, urlRegex: String?, condition: String?) : Request<SetBreakpointByUrlResult>("Debugger.setBreakpointByUrl") {
  init {
    writer.name("lineNumber").value(lineNumber)
    if (url != null) writer.name("url").value(url)
    if (urlRegex != null) writer.name("urlRegex").value(urlRegex)
    if (condition != null) writer.name("condition").value(condition)
  }

  override fun readResult(result: JsonObject) = SetBreakpointByUrlResult(result)
}
