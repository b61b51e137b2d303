/*
 * Runnable that starts tool-window tracking for a project, with everything tied to the given
 * lifetime. It creates the mirror-mode and active-tool-window trackers, then recomputes the active
 * clients each time the active tool window changes.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.toolWindow.ActiveToolWindowTracker
import com.jetbrains.rd.util.lifetime.Lifetime

internal class BackendServerToolWindowManagerStartTracking(
  private val manager: BackendServerToolWindowManager,
  private val project: Project,
  private val lifetime: Lifetime,
) : Runnable {

  override fun run() {
    // A disposed or default project gets no trackers and no subscription.
    if (project.isDisposed) return
    if (project.isDefault) return

    BackendToolwindowMirrorModeTracker(project)

    ActiveToolWindowTracker(project, manager.activeToolWindow, lifetime)

    // Recompute the active clients whenever the active tool window changes
    manager.activeToolWindow.view(lifetime) { _, _ ->
      manager.clientsTracker.updateActiveClients()
    }
  }
}
