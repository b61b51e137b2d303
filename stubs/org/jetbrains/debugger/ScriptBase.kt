// Stand-in for the platform's JavaScript debugger library: the common part of a VM's scripts.
package org.jetbrains.debugger

import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.Url

abstract class ScriptBase(override val type: Script.Type,
                          override val url: Url,
                          override val line: Int,
                          override val column: Int,
                          override val endLine: Int) : UserDataHolderBase(), Script {
  override fun toString(): String = "[url=$url, lineRange=[$line;$endLine]]"
}
