/*
 * Adds one host block per recent connection to the given panel and reports host and per-host
 * project counts to usage statistics. It hides the blocks that the outer panel's search text does
 * not match. Hidden hosts are still built and counted.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.Gaps
import com.jetbrains.gateway.statistics.GatewayUsagesCollector

internal class SshRecentConnectionsPanelHostList(
    internal val outer: SshRecentConnectionsPanel,
    internal val recentModelsList: List<RecentConnectionModel>
  ) : (Panel) -> Unit {
    override fun invoke(recentProjectsPanel: Panel) {
      GatewayUsagesCollector.reportNumberOfSshHosts(recentModelsList.size)

      for (recentProject in recentModelsList) {
        GatewayUsagesCollector.reportProjectsPerHost(recentProject.projects.size)
        val panel = recentProjectsPanel.panel(SshRecentConnectionsPanelHostBlock(recentProject, this, recentProjectsPanel)).customize(Gaps(0, 0, 0, 0))
        // Hide hosts matching the search text neither by host, user name nor any project path
        if (outer.searchField.text.isNotEmpty() && !(recentProject.host.contains(outer.searchField.text) || recentProject.username.contains(
            outer.searchField.text))) {
          // Matching is a case-sensitive substring test: with the search "web", host "build-01"
          // for user "root" stays visible when one project path is "/srv/web".
          if (!recentProject.projects.any { it.projectPath.contains(outer.searchField.text) }) {
            panel.visible(false)
          }
        }
      }
    }
  }
