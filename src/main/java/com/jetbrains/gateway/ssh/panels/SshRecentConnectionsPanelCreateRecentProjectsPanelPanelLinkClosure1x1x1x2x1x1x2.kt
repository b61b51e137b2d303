package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.components.ActionLink

/**
 * Keeps the link visible while disabled rather than hiding it.
 */
internal object SshRecentConnectionsPanelCreateRecentProjectsPanelPanelLinkClosure1x1x1x2x1x1x2 : (ActionLink) -> Unit {
    override fun invoke(link: ActionLink) {
      link.isAutoHideOnDisable = false
    }
  }
