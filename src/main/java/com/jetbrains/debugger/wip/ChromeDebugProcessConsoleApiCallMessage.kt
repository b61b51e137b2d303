package com.jetbrains.debugger.wip

import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.runtime.ConsoleAPICalledEventData

/**
 * A console call (console.log, console.error, ...) as text: its arguments' values separated by spaces.
 */
internal class ChromeDebugProcessConsoleApiCallMessage(private val vm: WipVm) : (ConsoleAPICalledEventData) -> ConsoleMessage? {
  override fun invoke(event: ConsoleAPICalledEventData): ConsoleMessage {
    val text = event.args().joinToString(" ") { it.value()?.let { value -> if (value.isJsonPrimitive) value.asString else value.toString() } ?: it.unserializableValue() ?: it.description() ?: it.type() }
    return ConsoleMessage(text, event.type() == "error" || event.type() == "assert")
  }
}
