/*
 * Builds the SSH recent-connections view and supplies the actions and background checks that its
 * inner panel pieces call back into. Typing in the search field is debounced through an Alarm, and
 * then update rebuilds the whole DialogPanel and passes it to setViewPortView. The content
 * builders receive this instance, so they can reach its search field, colors, predicates and
 * action factories. Status checks run as coroutines under the given lifetime and report through
 * AtomicBooleanProperty flags. Clicking a recent project authenticates first and asks Gateway to
 * connect only if that succeeds.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.ui.SearchTextField
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.Alarm
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.rd.framework.util.launch
import com.jetbrains.rd.util.lifetime.Lifetime

import java.awt.Color
import java.awt.Component

import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.event.DocumentEvent

/**
 * Coroutines started by the status and connection checks are launched on lifetime, so they are
 * bound to it. setViewPortView receives each rebuilt panel.
 */
class SshRecentConnectionsPanel(
  val lifetime: Lifetime,
  val setViewPortView: (JComponent) -> Unit,
  val setContentCallback: (Component) -> Unit,
) {
  internal val DIVIDER_COLOR = JBColor(0xD9D9D9, 0x515151)
  internal val ENABLED_SEPARATOR_FOREGROUND: Color = JBColor.namedColor("Group.separatorColor",
                                                                        JBColor(Gray.xCD, Gray.x51))
  /**
   * Shared by every keystroke, so only one pending rebuild exists at a time.
   */
  internal val searchAlarm = Alarm()
  internal val searchField = SearchTextField().apply {
    textEditor.emptyText.text = GatewayBundle.message("ssh.search")
    addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        // Debounce: rebuild the list only after typing pauses
        searchAlarm.cancelAllRequests()
        // Each keystroke cancels the previous request, so typing "abc" quickly runs update once,
        // 300 ms after the final key.
        searchAlarm.addRequest({ update() }, 300)
      }
    })
  }

  /**
   * Replaced with a new instance on every update, so a reference held from earlier points to a
   * panel that is no longer shown.
   */
  var panel: DialogPanel

  /**
   * Runs after the field initializers above, so the content builder can already use searchField
   * and the colors. The first panel is not pushed through setViewPortView here; the caller reads
   * panel for the initial display.
   */
  init {
    panel = createRecentProjectsInnerPanel()
  }

  /**
   * Rebuilds from scratch instead of filtering in place. Focus goes back to the search field after
   * the swap so that typing can continue.
   */
  fun update() {
    panel = createRecentProjectsInnerPanel()
    setViewPortView.invoke(panel)
    searchField.requestFocus()
  }

  private fun createRecentProjectsInnerPanel(): DialogPanel = panel(SshRecentConnectionsPanelInnerPanelContent(this)).apply {
    background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
    border = BorderFactory.createEmptyBorder()
  }

  internal fun Panel.createEmptyRecentProjectsPanel(): Panel = panel(SshRecentConnectionsPanelEmptyState(this@SshRecentConnectionsPanel))

  internal fun Panel.createRecentProjectsPanel(recentModelsList: List<RecentConnectionModel>): Panel = panel(SshRecentConnectionsPanelHostList(this@SshRecentConnectionsPanel, recentModelsList))

  internal fun createPredicate(property: AtomicBooleanProperty) = SshRecentConnectionsPanelPropertyPredicate(property)

  /**
   * The check is launched under lifetime and reports through projectStatus and isServerReachable
   * rather than returning a value.
   */
  internal fun checkProjectStatus(projectModel: RecentProjectModel, isServerReachable: AtomicBooleanProperty, projectStatus: ProjectStatus) {
    lifetime.launch(action = SshRecentConnectionsPanelProjectStatusCheck(projectModel, isServerReachable, projectStatus))
  }

  internal fun createShowRecentProjectOptionsAction(recentProject: RecentProjectModel, projectIsRunning: AtomicBooleanProperty): DumbAwareAction =
    SshRecentConnectionsPanelShowProjectOptionsAction(this, projectIsRunning, recentProject)

  internal fun createReconnectAction(model: RecentConnectionModel,
                                     projectStatusList: List<ProjectStatus>,
                                     isServerReachable: AtomicBooleanProperty): DumbAwareAction {
    // The same localized string serves as both the action text and its description.
    return SshRecentConnectionsPanelReconnectAction(this, model, isServerReachable, projectStatusList, GatewayBundle.message("ssh.reconnect.action"),
                                                                GatewayBundle.message("ssh.reconnect.action"), AllIcons.Actions.Refresh)
  }

  /**
   * The check itself is passed in by the caller, and only the boolean outcome is kept.
   */
  internal fun checkConnectionToServer(model: RecentConnectionModel, isServerReachable: AtomicBooleanProperty,
                                       checkConnection: suspend (SshConfig) -> SshAuthenticationUi.SshConnectionStatus) {
    // Nothing to check without projects, so the server is treated as reachable
    if (model.projects.isEmpty()) {
      isServerReachable.set(true)
      return
    }
    // The last project's config stands in for the host; with projects [A, B], B's config is the
    // one checked.
    val config = model.projects.last().sshConfig
    // The suspending check runs inside a UI-context coroutine, so the flag is set from there and
    // the observing UI can react to it.
    lifetime.launchOnUi {
      val connectionStatus = checkConnection.invoke(config)
      isServerReachable.set(connectionStatus.isSucceeded)
    }
  }

  internal fun createOpenSshTerminalAction(model: RecentConnectionModel): DumbAwareAction {
    return SshRecentConnectionsPanelOpenSshTerminalAction(model, GatewayBundle.message("ssh.open.ssh.terminal"),
                                                                       GatewayBundle.message("ssh.open.ssh.terminal"),
                                                                       AllIcons.Debugger.Console)
  }

  internal fun openProjectAction(model: RecentConnectionModel): DumbAwareAction {
    return SshRecentConnectionsPanelOpenProjectAction(this, model, GatewayBundle.message("ssh.open.project"), GatewayBundle.message("ssh.open.project"),
                                                             AllIcons.General.Add)
  }

  internal fun createManageBackends(model: RecentConnectionModel): DumbAwareAction {
    return SshRecentConnectionsPanelManageBackendsAction(this, model, GatewayBundle.message("ssh.manage.ides"), GatewayBundle.message("ssh.manage.ides"),
                                                                AllIcons.General.GearPlain)
  }

  companion object {

    internal val logger = logger<SshRecentConnectionsPanel>()
  }

  /**
   * Each flag is its own observable property, and all three default to false until a status check
   * sets them.
   */
  internal data class ProjectStatus(
    val isProjectRunning: AtomicBooleanProperty = AtomicBooleanProperty(false),
    val isIdeUnresponsive: AtomicBooleanProperty = AtomicBooleanProperty(false),
    val isModalDialogOpened: AtomicBooleanProperty = AtomicBooleanProperty(false)
  )

  /**
   * If the connection check or authentication fails, the method returns without any connect
   * request.
   */
  internal suspend fun onClickRecentProjectLinkHandler(recentProject: RecentProjectModel) {
    val connectionStatus: SshAuthenticationUi.SshConnectionStatus = SshAuthenticationUi.checkConnectionAndAuthenticate(recentProject.sshConfig)
    if (!connectionStatus.isSucceeded) {
      return
    }
    /**
     * Every value in the map is a string, so the boolean deploy flag is converted with toString.
     * The refresh callback receives this panel.
     */
    GatewayUI.getInstance().connect(
      mapOf(
        "type" to "ssh",
        "deploy" to false.toString(),
        "ssh" to recentProject.sshConfig.id,
        "projectPath" to recentProject.projectPath,
        "buildNumber" to recentProject.ideVersion.buildNumber,
        "productCode" to recentProject.ideVersion.product.productCode,
        "idePath" to recentProject.ideVersion.pathToIde
      ),
      SshRecentConnectionsPanelRefreshAfterConnect(this),
    )
  }
}
