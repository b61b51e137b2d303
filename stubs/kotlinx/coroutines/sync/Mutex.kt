// Stand-in for kotlinx.coroutines' Mutex: a suspending, non-reentrant lock.
package kotlinx.coroutines.sync

import kotlinx.coroutines.suspendCancellable
import java.util.ArrayDeque
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class Mutex {
  private val waiters = ArrayDeque<Continuation<Unit>>()
  private var locked = false

  val isLocked: Boolean get() = synchronized(waiters) { locked }

  suspend fun lock() {
    synchronized(waiters) {
      if (!locked) {
        locked = true
        return
      }
    }
    suspendCancellable<Unit> { cont ->
      val acquired = synchronized(waiters) {
        if (!locked) { locked = true; true } else { waiters.add(cont); false }
      }
      if (acquired) cont.resume(Unit)
    }
  }

  /**
   * Unlocking an unlocked mutex does nothing here; kotlinx.coroutines throws
   * IllegalStateException.
   */
  fun unlock() {
    val next = synchronized(waiters) {
      val w = waiters.poll()
      if (w == null) locked = false
      w
    }
    next?.resume(Unit)
  }
}

suspend inline fun <T> Mutex.withLock(action: () -> T): T {
  lock()
  try {
    return action()
  }
  finally {
    unlock()
  }
}
