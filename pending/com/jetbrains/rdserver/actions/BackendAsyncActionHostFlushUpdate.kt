package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.util.ui.update.Update

/**
 * [Update] that flushes the last entries of its [BackendAsyncActionHost] when run.
 */
class BackendAsyncActionHostFlushUpdate internal constructor(identity: Any, private val host: BackendAsyncActionHost,
                             private val actionEvent: AnActionEvent, private val action: AnAction)
  : Update(identity) {
  /**
   * Runs when the update queue fires this update; the stored event and action are not read here,
   * only the host is used.
   */
  override fun run() {
    host.flushLastEntries()
  }
}
