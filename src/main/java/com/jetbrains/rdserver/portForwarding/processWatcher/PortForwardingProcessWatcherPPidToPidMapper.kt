package com.jetbrains.rdserver.portForwarding.processWatcher

import java.util.function.Function

// Maps a process to its (parent pid, pid) pair, or null when it has no parent.
internal object PortForwardingProcessWatcherPPidToPidMapper : Function<ProcessHandle, Pair<Long, Long>?> {
  override fun apply(processHandle: ProcessHandle): Pair<Long, Long>? {
    val parent = processHandle.parent()
    if (parent.isEmpty()) {
      return null
    }

    return parent.get().pid() to processHandle.pid()
  }
}
