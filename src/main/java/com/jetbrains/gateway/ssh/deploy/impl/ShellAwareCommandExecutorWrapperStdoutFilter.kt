package com.jetbrains.gateway.ssh.deploy.impl

import com.jetbrains.rd.util.reactive.IViewableList
import java.util.concurrent.atomic.AtomicReference

// Forwards added lines only after a line ending with the output marker has been seen
internal class ShellAwareCommandExecutorWrapperStdoutFilter(
  private val seenMarker: AtomicReference<Boolean?>,
  private val filteredOutput: AppendOnlyConcurrentViewableList<String>
) : ((IViewableList.Event<String>) -> Unit) {
  override operator fun invoke(it: IViewableList.Event<String>) {
    // Removals and updates are ignored; only appended lines count.
    if (it !is IViewableList.Event.Add) {
      return
    }

    // A null marker is treated the same as false.
    if (seenMarker.get() == true) {
      this.filteredOutput.add(it.newValue)
    } else {
      // The marker line itself is never forwarded; only lines after it reach the filtered output.
      if (it.newValue.endsWith("REMOTE_EXEC_OUTPUT_MARKER_")) {
        this.seenMarker.set(true)
      }
    }
  }
}
