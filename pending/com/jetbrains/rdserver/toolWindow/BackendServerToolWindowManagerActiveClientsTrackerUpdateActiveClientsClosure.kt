package com.jetbrains.rdserver.toolWindow

internal class BackendServerToolWindowManagerActiveClientsTrackerUpdateActiveClientsClosure(
  private val tracker: BackendServerToolWindowManager.ActiveClientsTracker,
) : Runnable {
  override fun run() {
    tracker.doUpdateActiveClients()
  }
}
