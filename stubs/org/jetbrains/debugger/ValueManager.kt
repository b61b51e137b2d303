// Stand-in for the platform's JavaScript debugger library: the value cache of one pause; it turns obsolete when the VM runs again.
package org.jetbrains.debugger

import java.util.concurrent.atomic.AtomicInteger

open class ValueManager {
  private val cacheStamp = AtomicInteger()

  @Volatile
  private var obsolete = false

  val isObsolete: Boolean
    get() = obsolete

  /** Bumped whenever cached children may be stale. */
  fun getCacheStamp(): Int = cacheStamp.get()

  open fun clearCaches() {
    cacheStamp.incrementAndGet()
  }

  /** The pause this manager served is over. */
  fun markObsolete() {
    obsolete = true
    clearCaches()
  }
}
