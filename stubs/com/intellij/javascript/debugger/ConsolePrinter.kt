// Stand-in for the platform's JavaScript debugger console printer: prints the VM's console messages into the debugger console.
package com.intellij.javascript.debugger

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType

class ConsolePrinter(private val console: () -> ConsoleView) {
  fun print(text: String, error: Boolean) {
    console().print(if (text.endsWith("\n")) text else text + "\n", if (error) ConsoleViewContentType.ERROR_OUTPUT else ConsoleViewContentType.NORMAL_OUTPUT)
  }

  fun clear() {
    console().clear()
  }
}
