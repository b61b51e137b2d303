package com.jetbrains.nodeJs

import java.util.function.UnaryOperator

/**
 * Hides the messages old Node.js versions print each time the inspector opens and closes (the debug connector opens it on
 * its own), so they do not clutter the console; other output passes.
 */
class NodeConsoleInspectorMessagesFilter : UnaryOperator<String> {
  private val inspectorMessages = listOf(
    Regex("^Debugger listening on .*"),
    Regex("^For help,? see:? https://nodejs\\.org/en/docs/inspector.*"),
    Regex("^Debugger attached\\.\\s*"),
    Regex("^Waiting for the debugger to disconnect\\.\\.\\.\\s*"),
  )

  override fun apply(text: String): String {
    // Line endings are trimmed first because matches must cover the whole text. A hidden line
    // becomes an empty string; other text keeps its endings.
    return if (inspectorMessages.any { it.matches(text.trimEnd('\r', '\n')) }) "" else text
  }
}
