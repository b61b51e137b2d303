/*
 * Action shown with the More icon that opens a popup of options for one recent SSH project. The
 * popup holds a stop item, then a separator, then a remove-from-recent item built with this action
 * as its owner. The stop item is enabled only while the shared projectIsRunning flag is true.
 * Stopping runs in the background on the panel's lifetime, connects with credentials copied from
 * the project's SSH config and clears the flag once the host IDE is killed.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.rd.util.launchIOBackground
import com.intellij.remote.RemoteCredentials
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import kotlinx.coroutines.CoroutineScope
import java.util.function.Supplier

class SshRecentConnectionsPanelShowProjectOptionsAction(
  val panel: SshRecentConnectionsPanel, 
  val projectIsRunning: AtomicBooleanProperty, 
  val recentProject: RecentProjectModel
): DumbAwareAction() {
  init {
    templatePresentation.icon = AllIcons.Actions.More
  }
  
  override fun actionPerformed(event: AnActionEvent) {
    val action: DumbAwareAction = object : DumbAwareAction(Supplier { GatewayBundle.message("ssh.stop.instance") }) {
      init {
        templatePresentation.icon = AllIcons.Actions.Suspend
      }
      
      // The action system re-checks this on each presentation update, so the item is disabled once
      // the shared flag turns false.
      override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = projectIsRunning.get()
      }
      
      override fun actionPerformed(e: AnActionEvent) {
        // The coroutine is tied to the panel's lifetime, so it is scoped to that lifetime rather
        // than to this popup.
        panel.lifetime.launchIOBackground {
          val sshCredentials: RemoteCredentials = recentProject.sshConfig.copyToCredentials()
          val ideHint = recentProject.ideVersion.pathToIde
          // Any failure while creating the accessor or killing the IDE is logged as a warning, and
          // the flag stays true.
          runCatching {
            HighLevelHostAccessor.create(sshCredentials).killHostIde(ideHint, recentProject.projectPath)
            projectIsRunning.set(false)
          }.onFailure { logger<CoroutineScope>().warn(it) }
        }
      }
    }
    val deleteAction: AnAction = SshRecentConnectionsPanelRemoveFromRecentAction(
      this, SshRecentConnectionsPanelRemoveFromRecentText)
    val group: ActionGroup = DefaultActionGroup(action, Separator(), deleteAction)
    val actionPopupMenu = ActionManager.getInstance().createActionPopupMenu("popup", group)
    // Shows the menu at the top-left corner of the component that fired the event; the event must
    // carry an input event, or the non-null assertion throws.
    actionPopupMenu.component.show(event.inputEvent!!.component, 0, 0)
  }
}
