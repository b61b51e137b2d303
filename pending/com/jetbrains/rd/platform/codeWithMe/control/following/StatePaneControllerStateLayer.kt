/*
 * Mirrors the controller's state as an overlay in the layered pane: while a layer is set, each
 * state gets its own transparent pane (empty panel, leader or follower lease pane, centered
 * transition label, or nothing for null) on PALETTE_LAYER above the given component. Each pane
 * lives only for its state's lifetime and is removed when that lifetime ends. Its bounds follow
 * the component's resizes and the layer's size changes.
 */
package com.jetbrains.rd.platform.codeWithMe.control.following

import com.intellij.ui.components.JBPanel
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.util.lifetime.Lifetime

import java.awt.BorderLayout
import java.awt.event.ComponentEvent
import java.awt.event.ComponentListener
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JLayeredPane
import javax.swing.SwingConstants

private fun StatePaneController.start(lifetime: Lifetime, component: JComponent) {
  // Nothing is shown while the layer is null, because the state is only observed once a layer
  // exists.
  layeredPane.view(lifetime) { _, layer: JLayeredPane? ->
    if (layer != null) {
      state.view(lifetime) { stateLt, state ->
        val pane = when (state) {
          null -> null
          State.Session -> JBPanel<JBPanel<*>>(BorderLayout())
          is State.Leader -> LeaderLeasePane(stateLt, state.leaseState.mapNullable { it?.leaderName }, component)
          is State.Follower -> FollowerLeasePane(stateLt, state.leaseState.mapNullable { it?.leaderName }, component)
          State.TransitionFromFollower -> JLabel(
            CodeWithMePlatformBundle.message("panel.controller.transition"),
            SwingConstants.CENTER
          ).apply {
            border = JBUI.Borders.empty(0, 10)
          }
        }?.apply {
          // With no background and opacity off, the component underneath shows through the
          // overlay.
          background = null
          isOpaque = false
        }

        pane?.let { layer.add(it, JLayeredPane.PALETTE_LAYER) }
        // The pane starts at the component's current bounds, so it covers the component before any
        // resize event arrives.
        pane?.bounds = component.bounds
        stateLt.add { pane?.let { layer.remove(it) } }
        component.addComponentListener(object : ComponentListener {
          override fun componentResized(e: ComponentEvent) { pane?.bounds = e.component.bounds }
          override fun componentMoved(e: ComponentEvent) { }
          override fun componentShown(e: ComponentEvent) { }
          override fun componentHidden(e: ComponentEvent) { }
        })
        // When the layer resizes, the component and the pane both take the layer's full bounds and
        // stay aligned.
        layer.doWhenSizeChanged(stateLt) {
          component.bounds = layer.bounds
          pane?.bounds = layer.bounds
        }
      }
    }
  }
}
