/*
 * Fills a Kotlin UI DSL panel with either an empty state or the recent SSH connections view,
 * depending on what the recent-connections manager returns. The class is a function object:
 * invoking it with a Panel builds a title row with a new-connection button, a framed search row, a
 * hidden "nothing found" label, and then the list of connections that have projects. It relies on
 * fields and Panel-extension helpers of the owning panel, and the button replaces the owner's
 * content with a fresh connector view tied to the owner's lifetime.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.application.ApplicationBundle
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.gridLayout.Gaps
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.intellij.ui.dsl.gridLayout.VerticalGaps
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.ssh.SshConnector
import com.jetbrains.gateway.ssh.SshRecentConnectionsManager
import java.awt.Dimension
import java.util.function.Predicate

/**
 * Builds the recent connections content, or the empty state when no recent connection has projects.
 */
internal class SshRecentConnectionsPanelInnerPanelContent(private val owner: SshRecentConnectionsPanel) : (Panel) -> Unit {
  override fun invoke(mainPanel: Panel) {
    val recentModelsList = SshRecentConnectionsManager.getInstance().getRecentConnections()
    // A list holding only connections with zero projects also gets the empty state, the same as an
    // empty list.
    if (recentModelsList.isEmpty() || !recentModelsList.any { it.projects.isNotEmpty() }) {
      with(owner) { mainPanel.createEmptyRecentProjectsPanel() }
    }
    else {
      mainPanel.row {
        panel {
          row {
            label(GatewayBundle.message("ssh.recent.projects.title")).applyToComponent(
              SshRecentConnectionsPanelTitleLabelStyle)
            button(GatewayBundle.message("ssh.new.connection")) {
              // Takes the first connector extension accepted by the filter; Optional.get throws if
              // none matches, and a match that is not an SshConnector makes the click do nothing.
              val connector = GatewayConnector.EP.extensions()
                .filter(SshRecentConnectionsPanelSshConnectorFilter)
                .findFirst().get() as? SshConnector ?: return@button
              owner.setContentCallback(connector.createView(owner.lifetime).component)
            }
              .applyToComponent(SshRecentConnectionsPanelNewConnectionButtonStyle)
              .horizontalAlign(HorizontalAlign.RIGHT)
              .gap(RightGap.SMALL)
          }.customize(VerticalGaps.EMPTY)
        }
          .customize(Gaps(top = 20, left = 24, right = 24))
      }.layout(RowLayout.PARENT_GRID).customize(VerticalGaps.EMPTY)
      mainPanel.row {
        panel {
          separator(null, owner.ENABLED_SEPARATOR_FOREGROUND)
          row {
            cell(owner.searchField)
              .horizontalAlign(HorizontalAlign.FILL)
            // The field is transparent and borderless, so the separators above and below frame it.
            owner.searchField.apply {
              isOpaque = false
              border = JBUI.Borders.empty()
            }
            val textFieldEditor = owner.searchField.textEditor
            textFieldEditor.apply {
              border = JBUI.Borders.customLine(owner.DIVIDER_COLOR, 0, 0, 0, 0)
              isOpaque = false
              // Keeps the editor's current width and caps its height at 54 pixels scaled for the
              // display.
              maximumSize = Dimension(width, JBUIScale.scale(54))
            }
            // The predicate stored under this key is true only while the editor text is empty.
            owner.searchField.textEditor.putClientProperty("StatusVisibleFunction", Predicate<JBTextField> { editor ->
              editor.text.length == 0
            })
            
          }.customize(VerticalGaps.EMPTY)
          separator(null, owner.ENABLED_SEPARATOR_FOREGROUND)
        }.customize(Gaps(top = 8, bottom = 8))
      }.layout(RowLayout.PARENT_GRID).customize(VerticalGaps.EMPTY)

      mainPanel.row {
        label(ApplicationBundle.message("search.advanced.settings.nothing.found")).horizontalAlign(HorizontalAlign.CENTER).verticalAlign(
          VerticalAlign.CENTER).applyToComponent { foreground = UIUtil.getInactiveTextColor() }
      }.visible(false)
      // with(owner) brings the owner's Panel extension into scope, and the list is filtered by the
      // same rule as the empty-state check, so every connection passed has at least one project.
      with(owner) { mainPanel.createRecentProjectsPanel(recentModelsList.filter { it.projects.isNotEmpty() }) }
    }
  }
}
