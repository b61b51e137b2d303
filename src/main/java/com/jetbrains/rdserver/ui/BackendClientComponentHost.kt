package com.jetbrains.rdserver.ui

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.ide.model.ScreenPoint
import java.awt.Component
import java.util.concurrent.ConcurrentHashMap

/**
 * Where the backend's components are on a client's screen: while a client works with a component shown on its side (clicks a link,
 * a status bar widget), the component stands at the client's screen position, so that what the work opens (a popup anchored to the
 * component or to one inside it) is placed there.
 */
class BackendClientComponentHost {
  private val positions = ConcurrentHashMap<Component, ScreenPoint>()

  init {
    // The most recently constructed host is the one that instanceIfCreated returns.
    created = this
  }

  /** Runs [action] with [component] standing at the client's screen [position]. */
  fun <T> withScreenPosition(component: Component, position: ScreenPoint, action: () -> T): T {
    // Calls can nest. The previous position is restored afterwards, even when the action throws.
    val previous = positions.put(component, position)
    try {
      return action()
    }
    finally {
      if (previous == null) positions.remove(component) else positions[component] = previous
    }
  }

  /** The component standing at a client's screen position that [anchor] is (or lies in), with that position; null when there is none. */
  fun getAnchorComponentAndScreenPosition(anchor: Component): Pair<Component, ScreenPoint>? {
    var component: Component? = anchor
    while (component != null) {
      // The nearest ancestor that has a position wins, starting with the anchor itself.
      positions[component]?.let { return component to it }
      component = component.parent
    }
    return null
  }

  companion object {
    @Volatile
    private var created: BackendClientComponentHost? = null

    /** The host when something has already asked for it, else null. */
    val instanceIfCreated: BackendClientComponentHost? get() = created

    @JvmStatic
    fun getInstance(): BackendClientComponentHost = ApplicationManager.getApplication().getService(BackendClientComponentHost::class.java)
  }
}
