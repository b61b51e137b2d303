// Stand-in for the platform's inspector protocol library: takes the text out of a Debugger.getScriptSource result.
package org.jetbrains.wip

import com.intellij.util.Function
import org.jetbrains.wip.protocol.debugger.GetScriptSourceResult

object WipScriptManagerLoadScriptSourceClosure : Function<GetScriptSourceResult, String> {
  override fun `fun`(result: GetScriptSourceResult): String = result.scriptSource()
}
