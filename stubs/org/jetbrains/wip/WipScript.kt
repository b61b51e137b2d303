// Stand-in for the platform's inspector protocol library: a script a VM reported with Debugger.scriptParsed.
package org.jetbrains.wip

import com.intellij.util.Url
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptBase

class WipScript(val id: String,
                val executionContextId: Int,
                type: Script.Type,
                url: Url,
                line: Int,
                column: Int,
                endLine: Int,
                val vm: WipVm,
                val length: Int,
                val hasSourceURL: Boolean) : ScriptBase(type, url, line, column, endLine)
