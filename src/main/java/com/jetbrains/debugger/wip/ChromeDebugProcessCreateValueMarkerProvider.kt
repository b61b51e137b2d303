package com.jetbrains.debugger.wip

import com.intellij.javascript.debugger.V8ValueMarkerProvider

/**
 * Makes the process's value marker provider when it is first asked for.
 */
internal class ChromeDebugProcessCreateValueMarkerProvider(private val process: ChromeDebugProcess) : () -> V8ValueMarkerProvider {
  override fun invoke(): V8ValueMarkerProvider = V8ValueMarkerProvider(process)
}
