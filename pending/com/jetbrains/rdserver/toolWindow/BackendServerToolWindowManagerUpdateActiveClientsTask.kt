/*
 * Runnable that performs the active-client update on the given tracker when run.
 */
package com.jetbrains.rdserver.toolWindow

internal class BackendServerToolWindowManagerUpdateActiveClientsTask(
  private val tracker: BackendServerToolWindowManager.ActiveClientsTracker,
) : Runnable {
  override fun run() {
    tracker.doUpdateActiveClients()
  }
}
