/*
 * Opens the IDE help topic on project settings when a hyperlink using this action is activated;
 * the event itself is not read.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target.wizard

import com.intellij.openapi.help.HelpManager
import com.intellij.ui.dsl.builder.HyperlinkEventAction
import javax.swing.event.HyperlinkEvent

internal object SshTargetConnectionConfigurableProjectSettingsHelpLink : HyperlinkEventAction {
  override fun hyperlinkActivated(event: HyperlinkEvent) {
    HelpManager.getInstance().invokeHelp("concepts.project.settings")
  }
}
