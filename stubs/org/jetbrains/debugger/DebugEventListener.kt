// Stand-in for the platform's JavaScript debugger library: what a VM tells the debugger front end.
package org.jetbrains.debugger

import java.util.EventListener

interface DebugEventListener : EventListener {
  fun suspended(vm: Vm, context: SuspendContext<*>) {
  }

  fun resumed(vm: Vm) {
  }

  fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) {
  }

  fun scriptContentChanged(script: Script) {
  }

  fun navigated(newUrl: String) {
  }

  fun errorOccurred(errorMessage: String) {
  }

  /** The VM ended (the program finished or the connection closed). */
  fun disconnected(vm: Vm) {
  }
}
