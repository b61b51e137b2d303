/*
 * Offers an action that joins the project's telephony session to its conference, passing true to
 * joinConference, and shows it only while a session exists and has not joined yet.
 */
package com.jetbrains.rd.platform.codeWithMe.telephony

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle

class JoinCallAction : AnAction({ CodeWithMePlatformBundle.message(messageKey) }, AllIcons.CodeWithMe.CwmEnableCall), DumbAware {
  override fun actionPerformed(e: AnActionEvent) {
    // Each step returns quietly when the project, service or session is missing, so the action
    // then does nothing.
    val project = e.project ?: return
    val service = project.getService(TelephonyManager::class.java) ?: return
    val session = service.session ?: return
    session.joinConference(true)
  }

  override fun update(e: AnActionEvent) {
    val session = e.project?.getService(TelephonyManager::class.java)?.session
    // The action is hidden and disabled once conferenceJoined turns true, so it is not offered
    // again after joining.
    e.presentation.isEnabledAndVisible = session != null && !session.conferenceJoined.value
  }

  companion object {
    private const val messageKey = ""
  }
}
