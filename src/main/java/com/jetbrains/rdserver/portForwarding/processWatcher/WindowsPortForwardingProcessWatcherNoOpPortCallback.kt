package com.jetbrains.rdserver.portForwarding.processWatcher

import com.jetbrains.codeWithMe.model.RdPortType

// Callback that ignores both the port number and the port type.
internal object WindowsPortForwardingProcessWatcherNoOpPortCallback : (Int, RdPortType) -> Unit {
  override fun invoke(p1: Int, p2: RdPortType) {
  }
}
