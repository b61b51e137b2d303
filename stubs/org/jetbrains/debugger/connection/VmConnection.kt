// Stand-in for the platform's JavaScript debugger library: the debugger's connection to a VM, its state and the listeners it hands on.
package org.jetbrains.debugger.connection

import com.intellij.util.EventDispatcher
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.Vm
import java.util.concurrent.CopyOnWriteArrayList

abstract class VmConnection<T : Vm> {
  enum class State {
    NOT_CONNECTED, CONNECTING, CONNECTED, DISCONNECTED, CONNECTION_FAILED
  }

  @Volatile
  var vm: T? = null
    private set

  @Volatile
  var state: State = State.NOT_CONNECTED
    private set

  private val dispatcher = EventDispatcher.create(DebugEventListener::class.java)
  private val startHandlers = CopyOnWriteArrayList<(T) -> Unit>()
  private val stateListeners = CopyOnWriteArrayList<(State, String?) -> Unit>()

  /** Forwards the VM's events to every listener added here. */
  val debugEventListener: DebugEventListener
    get() = dispatcher.multicaster

  fun addDebugListener(listener: DebugEventListener) {
    dispatcher.addListener(listener)
  }

  /** Runs the handler when the VM is ready (at once if it already is). */
  fun executeOnStart(handler: (T) -> Unit) {
    val current = vm
    if (current != null && state == State.CONNECTED) handler(current)
    else startHandlers.add(handler)
  }

  fun addStateListener(listener: (State, String?) -> Unit) {
    stateListeners.add(listener)
  }

  protected fun setState(newState: State, message: String? = null) {
    if (state == newState) return
    state = newState
    stateListeners.forEach { it(newState, message) }
  }

  /** The VM is connected: the start handlers run in order. */
  protected fun started(vm: T) {
    this.vm = vm
    setState(State.CONNECTED)
    for (handler in startHandlers) handler(vm)
    startHandlers.clear()
  }

  /** Detaches from the VM and ends the connection. */
  open fun detachAndClose(): Promise<*> {
    val current = vm
    val result: Promise<*> = if (current != null && current.attachStateManager.isAttached) current.attachStateManager.detach() else Promises.resolvedPromise(null)
    return result.onProcessed { setState(State.DISCONNECTED) }
  }
}
