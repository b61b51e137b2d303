/*
 * Provides a connector that shows a link-entry panel and hands the entered text to
 * CodeWithMeUrlHandler.performConnect. Its title, description and action text come from
 * GatewayBundle. getCustomView builds the panel with the Kotlin UI DSL and adds a description row
 * and padding only in the SIDEBAR context. Clicking the button first records usage under the
 * connector id, then connects only when the field is not empty.
 */
package com.jetbrains.gateway.cwm

import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.intellij.util.ui.JBFont
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.GatewayConnectorView
import com.jetbrains.gateway.api.GatewayCustomViewConnector
import com.jetbrains.gateway.api.GatewayCustomViewConnectorContextKind
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import com.jetbrains.rd.util.lifetime.Lifetime

import icons.GatewayCoreIcons

import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JComponent

class CodeWithMeConnector : GatewayCustomViewConnector {
  override fun getIcon(): Icon = GatewayCoreIcons.Link

  override fun getTitle(): String = GatewayBundle.message("connector.cwm.title")

  override fun getDescription(): String = GatewayBundle.message("connector.cwm.description")

  override fun getActionText(): String = GatewayBundle.message("connector.cwm.action.name")

  override fun getTitleAdornment(): JComponent? = null

  override fun getConnectorId(): String = "cwm.connector"

  /**
   * A new view object is created on every call, and the lifetime is not passed on to it.
   */
  override fun createView(lifetime: Lifetime): GatewayConnectorView {
    return CodeWithMeConnectorCreateView()
  }

  override fun getDocumentationAction(): Nothing? = null

  override fun getCustomView(ctx: GatewayCustomViewConnectorContextKind): JComponent {
    val panel = panel {
      row {
        label(GatewayBundle.message("connector.cwm.big.title")).applyToComponent {
          font = JBFont.h3().asBold()
        }
      }.bottomGap(BottomGap.SMALL)

      // Only the sidebar shows the extra description; other contexts get just the heading and the
      // input row.
      if (ctx == GatewayCustomViewConnectorContextKind.SIDEBAR) {
        row {
          text(GatewayBundle.message("codeWithMeConnector.description"))
        }.bottomGap(BottomGap.SMALL)
      }

      row {
        val url = textField().columns(40)
          .applyToComponent {
            emptyText.text = GatewayBundle.message("connector.cwm.enter.url")
          }
          .resizableColumn()
          .verticalAlign(VerticalAlign.FILL)


        button(actionText) {
          GatewayUsagesCollector.onConnectLeftClick(connectorId)

          // An empty field leads to nothing beyond the usage record, and the completion callback
          // is a no-op because the panel has nothing to update.
          if (url.component.text.isNotEmpty()) {
            CodeWithMeUrlHandler.performConnect(url.component.text) {}
          }
        }.applyToComponent {
          background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
        }
      }.layout(RowLayout.INDEPENDENT)
        .bottomGap(BottomGap.MEDIUM)
    }

    if (ctx == GatewayCustomViewConnectorContextKind.SIDEBAR) {
      panel.border = BorderFactory.createEmptyBorder(20, 24, 5, 24)
    }

    // Non-opaque so that the background of the surrounding container shows through.
    panel.isOpaque = false

    return panel
  }

}
