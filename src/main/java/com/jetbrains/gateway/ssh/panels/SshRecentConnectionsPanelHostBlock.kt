/*
 * Builds the UI block for one recent SSH host inside a Kotlin UI DSL panel: a header row with the
 * host label, then one row per recent project, then an optional separator. One reachability flag
 * per host drives the header actions and every project link. Each project row gets its own
 * ProjectStatus, whose flags control which state label shows and whether the link is enabled. All
 * these statuses are collected in one list that the reconnect action receives.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.options.advanced.AdvancedSettingsConfigurable
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.gridLayout.Gaps
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.dsl.gridLayout.VerticalGaps
import com.intellij.ui.layout.and
import com.intellij.ui.layout.not
import com.intellij.util.text.DateFormatUtil
import com.jetbrains.gateway.GatewayBundle

internal class SshRecentConnectionsPanelHostBlock(
  private val recentProjectModel: RecentConnectionModel,
  private val outer: SshRecentConnectionsPanelHostList,
  private val recentProjectsPanel: Panel
) : (Panel) -> Unit {
  override fun invoke(headerInnerPanel: Panel) {
    // Starts as true, so the block first appears with actions enabled and the connection-lost
    // label hidden. The same property is passed to the reconnect action and to each project's
    // status check, so either can flip the whole block.
    val isServerReachable = AtomicBooleanProperty(true)
    val serverReachable = outer.outer.createPredicate(isServerReachable)
    // The reconnect action captures this list while it is still empty. It is filled synchronously
    // in the project loop below, so by the time the user can click the action, it holds one status
    // per project row.
    val projectStatusList = ArrayList<SshRecentConnectionsPanel.ProjectStatus>()

    headerInnerPanel.panel {
      row {
        val hostnameLabel = label("${recentProjectModel.username}@${recentProjectModel.host}")
            .applyToComponent(SshRecentConnectionsPanelHostLabelStyle)
            .resizableColumn()
        // The search text is highlighted only when a query is present; with an empty query the
        // label keeps its plain text.
        if (outer.outer.searchField.text.isNotEmpty()) {
          AdvancedSettingsConfigurable.updateMatchText(hostnameLabel.component,
                          "${recentProjectModel.username}@${recentProjectModel.host}",
                          outer.outer.searchField.text)
        }

        // This label and the reconnect button are shown only while the server is unreachable. The
        // remaining header buttons stay visible but become disabled instead.
        label(GatewayBundle.message("ssh.server.connection.lost"))
            .visibleIf(!serverReachable)
            .applyToComponent(ConnectionLostLabelStyle)

        actionButton(outer.outer.createReconnectAction(recentProjectModel, projectStatusList, isServerReachable))
            .visibleIf(!serverReachable)

        actionButton(outer.outer.createOpenSshTerminalAction(recentProjectModel))
            .gap(RightGap.SMALL).enabledIf(serverReachable)

        val openAction = outer.outer.openProjectAction(recentProjectModel)
        actionButton(openAction)
          .enabledIf(serverReachable)
        actionButton(outer.outer.createManageBackends(recentProjectModel))
          .enabledIf(serverReachable)
      }
      .customize(VerticalGaps(top = 8))
    }.customize(Gaps(0, left = 24, 0, right = 24))

    for (projectModel in recentProjectModel.projects) {
      headerInnerPanel.panel {
        row {
          // A fresh status is created for each project and registered in the shared list before
          // any predicates are built from its flags.
          val projectStatus = SshRecentConnectionsPanel.ProjectStatus()
          projectStatusList.add(projectStatus)
          val projectRunning = outer.outer.createPredicate(projectStatus.isProjectRunning)
          val ideUnresponsive = outer.outer.createPredicate(projectStatus.isIdeUnresponsive)
          val modalDialogOpened = outer.outer.createPredicate(projectStatus.isModalDialogOpened)
          outer.outer.checkProjectStatus(projectModel, isServerReachable, projectStatus)

          icon(projectModel.ideVersion.product.icon)

          // The click handler is launched on the UI thread within the owning lifetime, so it is
          // not run once that lifetime has ended.
          val link = cell(ActionLink(text = projectModel.projectPath) { outer.outer.lifetime.launchOnUi { outer.outer.onClickRecentProjectLinkHandler(projectModel) } })
              .applyToComponent(SshRecentConnectionsPanelProjectLinkStyle)
              .resizableColumn()
              .enabledIf(serverReachable and !ideUnresponsive and !modalDialogOpened)
          if (outer.outer.searchField.text.isNotEmpty()) {
            AdvancedSettingsConfigurable.updateMatchText(link.component, projectModel.projectPath, outer.outer.searchField.text)
          }

          label(GatewayBundle.message("ssh.project.modal.dialog.is.opened"))
              .visibleIf(modalDialogOpened)
              .applyToComponent(SshRecentConnectionsPanelModalDialogLabelStyle)
          label(GatewayBundle.message("ssh.project.ide.unresponsive"))
              .visibleIf(ideUnresponsive)
              .applyToComponent(SshRecentConnectionsPanelIdeUnresponsiveLabelStyle)
          // The "running" label is hidden whenever one of the two blocking-state labels applies.
          label(GatewayBundle.message("ssh.project.running"))
              .visibleIf(projectRunning and !ideUnresponsive and !modalDialogOpened)
              .applyToComponent(SshRecentConnectionsPanelProjectRunningLabelStyle)

          // For a project that is not running, its last-active time is shown at the right edge
          // instead.
          label(GatewayBundle.message("ssh.last.active") + " " + DateFormatUtil.formatPrettyDateTime(projectModel.date))
              .applyToComponent(SshRecentConnectionsPanelLastActiveLabelStyle)
              .horizontalAlign(HorizontalAlign.RIGHT)
              .visibleIf(!projectRunning)

          actionButton(outer.outer.createShowRecentProjectOptionsAction(projectModel, projectStatus.isProjectRunning))
        }
            .customize(VerticalGaps.EMPTY)
      }.customize(Gaps(0, 24, 0, 24))
    }

    // A separator is drawn after every host block except the last one. For example, with three
    // hosts, only the blocks at indices 0 and 1 get a separator.
    if (outer.recentModelsList.indexOf(recentProjectModel) != outer.recentModelsList.size - 1) {
      headerInnerPanel.separator(background = outer.outer.ENABLED_SEPARATOR_FOREGROUND)
          .topGap(TopGap.SMALL)
          .bottomGap(BottomGap.SMALL)
    }

  }
}
