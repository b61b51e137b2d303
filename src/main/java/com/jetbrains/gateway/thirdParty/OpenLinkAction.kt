/*
 * Builds an action labelled with linkText that opens link in the system browser through
 * BrowserUtil. Because getActionUpdateThread returns BGT, update runs on a background thread
 * rather than the UI thread.
 */
package com.jetbrains.gateway.thirdParty

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.NlsActions

class OpenLinkAction(@NlsActions.ActionText private val linkText: String, private val link: String) : AnAction(linkText) {
  override fun update(e: AnActionEvent) {
      e.presentation.clone().apply { setText(linkText) }
  }

  override fun actionPerformed(e: AnActionEvent) {
    BrowserUtil.open(link)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
