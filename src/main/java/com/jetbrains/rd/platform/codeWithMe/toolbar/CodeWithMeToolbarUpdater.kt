package com.jetbrains.rd.platform.codeWithMe.toolbar

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the session toolbars that show the participants and call state, and refreshes all of them
 * whenever the users, the followed user or the call state change.
 */
object CodeWithMeToolbarUpdater {
  /**
   * Copy-on-write lets refreshes register or close handles while updateAllToolbars iterates,
   * without ConcurrentModificationException.
   */
  private val toolbars = CopyOnWriteArrayList<Runnable>()

  /** Registers a toolbar refresh; the returned handle removes it again. */
  fun register(updateToolbar: Runnable): AutoCloseable {
    toolbars.add(updateToolbar)
    return AutoCloseable { toolbars.remove(updateToolbar) }
  }

  fun updateAllToolbars() {
    // Iterates a snapshot; an exception thrown by one refresh skips the ones after it.
    for (toolbar in toolbars) {
      toolbar.run()
    }
  }
}
