package com.jetbrains.debugger.wip

import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.runtime.ExceptionThrownEventData

/**
 * An uncaught exception as an error message.
 */
internal class ChromeDebugProcessExceptionThrownMessage(private val vm: WipVm) : (ExceptionThrownEventData) -> ConsoleMessage? {
  override fun invoke(event: ExceptionThrownEventData): ConsoleMessage = ConsoleMessage(event.text(), true)
}
