package com.jetbrains.debugger.wip

import org.jetbrains.jsonProtocol.EventType
import org.jetbrains.wip.WipVm

/**
 * Prints the text each event of a type gives into the process's console (an error level goes to the error output).
 */
internal class ChromeDebugProcessAddMessageHandler(private val process: ChromeDebugProcess, private val vm: WipVm) {
  operator fun <T> invoke(type: EventType<T>, handler: (T) -> ConsoleMessage?) {
    vm.commandProcessor.addEventHandler(type) { event ->
      handler(event)?.let { process.consolePrinter.print(it.text, it.isError) }
    }
  }
}
