package com.jetbrains.rdserver.portForwarding.processWatcher

import com.jetbrains.codeWithMe.model.RdPortType

// Default port callback used on creation; it ignores its arguments.
internal object PortForwardingProcessWatcherDefaultPortCallback : (Int, RdPortType) -> Unit {
  override fun invoke(appPort: Int, type: RdPortType) {
  }
}
