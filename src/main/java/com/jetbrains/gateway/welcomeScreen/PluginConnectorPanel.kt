/*
 * Lays out one plugin connector as a row in the Kotlin UI DSL. A top-aligned icon panel sits on
 * the left, and on the right a nested panel holds the title above an action link and an optional
 * documentation link. Instances are invoked with a root panel as a builder block.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.actionListener
import com.intellij.ui.dsl.gridLayout.Gaps
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.jetbrains.gateway.thirdParty.InstallPluginConnectorBase
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JLabel

internal class PluginConnectorPanel(
  private val connector: InstallPluginConnectorBase,
  private val lifetime: Lifetime,
  private val docLink: ActionLink?,
) : Function1<Panel, Unit> {
  override fun invoke(root: Panel) {
    // Leaves 16 pixels below and to the right of each connector block.
    root.customize(Gaps(bottom = 16, right = 16))

    root.row {
      panel(connectorIconPanel(connector, lifetime, docLink))
        .verticalAlign(VerticalAlign.TOP)

      panel {
        row {
          label(connector.title).applyToComponent { labelStyle() }
        }

        row {
          link(connector.actionText, connectorLinkAction(connector))
          // The documentation link is added only when supplied, and it gets a listener built for
          // this connector.
          if (docLink != null) {
            cell(docLink).actionListener(docLinkListener(connector))
          }
        }
      }
    }
  }

  private fun connectorIconPanel(connector: InstallPluginConnectorBase, lifetime: Lifetime, docLink: ActionLink?) =
    GatewayPanelComponentsConnectorIconRow(connector)

  private fun JLabel.labelStyle() = GatewayPanelComponentsConnectorTitleStyle(this)

  /**
   * Uses the lifetime held by this panel, which is passed on to the link action.
   */
  private fun connectorLinkAction(connector: InstallPluginConnectorBase) = GatewayPanelComponentsConnectorLinkAction(lifetime, connector)

  private fun docLinkListener(connector: InstallPluginConnectorBase) = GatewayPanelComponentsConnectorDocLinkListener(connector)
}
