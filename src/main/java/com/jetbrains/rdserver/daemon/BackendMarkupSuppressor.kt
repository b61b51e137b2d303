package com.jetbrains.rdserver.daemon

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property

/**
 * Holds back markup synchronization while at least one suppression is alive. Each suppression names
 * its reason; the suppression ends when the last of their lifetimes ends.
 */
class BackendMarkupSuppressor {
  private val reasons = ArrayList<String>()
  private val suppressed = Property(false)
  private val suppressHandlers = ArrayList<(Lifetime) -> Unit>()
  private var suppression: LifetimeDefinition? = null

  val isSuppressed: Boolean
    get() = suppressed.value

  fun suppress(lifetime: Lifetime, reason: String) {
    if (!lifetime.isAlive) return
    val started: LifetimeDefinition
    val handlers: List<(Lifetime) -> Unit>
    synchronized(this) {
      reasons.add(reason)
      if (reasons.size > 1) {
        lifetime.onTermination { release(reason) }
        return
      }
      started = LifetimeDefinition()
      suppression = started
      handlers = ArrayList(suppressHandlers)
      suppressed.set(true)
    }
    lifetime.onTermination { release(reason) }
    for (handler in handlers) {
      handler(started)
    }
  }

  /** Runs [action] with the suppression's lifetime each time a suppression starts (at once if one is on). */
  fun onSuppress(lifetime: Lifetime, action: (Lifetime) -> Unit) {
    val handler = BackendMarkupSuppressorSuppressHandler(action)
    val current = synchronized(this) {
      suppressHandlers.add(handler)
      suppression
    }
    lifetime.onTermination { synchronized(this) { suppressHandlers.remove(handler) } }
    if (current != null && current.isAlive) handler(current)
  }

  /** Runs [action] whenever no suppression is on (at once if none is). */
  fun onRelease(lifetime: Lifetime, action: () -> Unit) {
    suppressed.advise(lifetime, BackendMarkupSuppressorReleaseListener(action))
  }

  private fun release(reason: String) {
    synchronized(this) {
      reasons.remove(reason)
      if (reasons.isNotEmpty()) return
      suppression?.terminate()
      suppression = null
      suppressed.set(false)
    }
  }
}
