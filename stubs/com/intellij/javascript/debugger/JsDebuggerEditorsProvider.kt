// Stand-in for the platform's JavaScript debugger editors provider: expressions are edited as JavaScript.
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.openapi.fileTypes.FileType
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider

object JsDebuggerEditorsProvider : XDebuggerEditorsProvider() {
  override fun getFileType(): FileType = JavaScriptFileType.INSTANCE
}
