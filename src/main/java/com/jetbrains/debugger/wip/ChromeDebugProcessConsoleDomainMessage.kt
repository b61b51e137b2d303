package com.jetbrains.debugger.wip

import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.console.MessageAddedEventData

/**
 * A message of the older Console domain as text.
 */
internal class ChromeDebugProcessConsoleDomainMessage(private val vm: WipVm) : (MessageAddedEventData) -> ConsoleMessage? {
  override fun invoke(event: MessageAddedEventData): ConsoleMessage = ConsoleMessage(event.text(), event.level() == "error")
}
