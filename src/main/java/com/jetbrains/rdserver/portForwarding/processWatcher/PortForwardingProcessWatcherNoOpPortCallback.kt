package com.jetbrains.rdserver.portForwarding.processWatcher

import com.jetbrains.codeWithMe.model.RdPortType

// Port callback that ignores its arguments.
internal object PortForwardingProcessWatcherNoOpPortCallback : (Int, RdPortType) -> Unit {
  override fun invoke(appPort: Int, type: RdPortType) {
  }
}
