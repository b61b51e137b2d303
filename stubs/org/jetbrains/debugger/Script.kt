// Stand-in for the platform's JavaScript debugger library: a script loaded in a VM.
package org.jetbrains.debugger

import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.util.Url

interface Script : UserDataHolderEx {
  enum class Type {
    NATIVE, EXTENSION, NORMAL
  }

  val type: Type

  val url: Url

  /** 0-based first line of the script in its resource. */
  val line: Int

  val column: Int

  val endLine: Int
}
