// Stand-in for the platform's JavaScript debugger library: the scripts a VM has loaded.
package org.jetbrains.debugger

import com.intellij.util.Url
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.values.FunctionValue

interface ScriptManager {
  fun getSource(script: Script): Promise<String>

  fun containsScript(script: Script): Boolean

  fun getScript(function: FunctionValue): Promise<Script?>

  fun getScript(frame: CallFrame): Script?

  fun findScriptByUrl(rawUrl: String): Script?

  fun findScriptByUrl(url: Url): Script?

  fun findScriptById(id: String): Script?
}
