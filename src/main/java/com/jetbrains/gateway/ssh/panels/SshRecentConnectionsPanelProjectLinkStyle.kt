/*
 * Sets up a project link so that it is not set to hide itself when disabled.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.components.ActionLink

internal object SshRecentConnectionsPanelProjectLinkStyle : (ActionLink) -> Unit {
    override fun invoke(link: ActionLink) {
      link.isAutoHideOnDisable = false
    }
  }
