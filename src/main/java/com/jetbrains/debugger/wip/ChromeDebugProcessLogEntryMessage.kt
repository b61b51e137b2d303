package com.jetbrains.debugger.wip

import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.log.EntryAddedEventData

/**
 * A log entry of the VM (violations, network and security messages) as text.
 */
internal class ChromeDebugProcessLogEntryMessage(private val vm: WipVm) : (EntryAddedEventData) -> ConsoleMessage? {
  override fun invoke(event: EntryAddedEventData): ConsoleMessage = ConsoleMessage(event.text(), event.level() == "error")
}
