// Stand-in for the platform's V8 debugger library: a script manager that can replace a running script's source (live edit).
package org.jetbrains.v8

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Script
import org.jetbrains.v8.liveEditProtocol.ScriptLiveChangeResult

interface HotSwapScriptManager {
  fun setSourceOnRemote(script: Script, newSource: CharSequence): Promise<ScriptLiveChangeResult>
}
