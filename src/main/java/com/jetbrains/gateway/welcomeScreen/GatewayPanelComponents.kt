/*
 * Extension builders for the welcome-screen connector cards, written against the IntelliJ UI DSL.
 * Each card is an icon scaled to 32 scaled pixels, a bold title, a button whose click is recorded
 * in usage statistics before it runs, and an optional documentation link whose clicks are also
 * recorded. Plugin connectors are delegated to PluginConnectorPanel, and installed connectors are
 * laid out inline. lightweightCollapsibleGroup adds a titled, collapsible separator and hands its
 * expanded state to the caller's content builder.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.actionListener
import com.intellij.ui.dsl.builder.impl.CollapsibleTitledSeparatorImpl
import com.intellij.ui.dsl.gridLayout.Gaps
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBFont
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.createDocumentationLink
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import com.jetbrains.gateway.thirdParty.InstallPluginConnectorBase
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Font
import javax.swing.Icon
import javax.swing.JLabel

fun Row.providerIcon(icon: Icon): Cell<JLabel> {
    // Scaling by the larger side fits the icon inside a 32 box: for a 16x24 icon at scale 1, size
    // is 24 and the factor is 32/24, giving about 21x32.
    val size = maxOf(icon.iconWidth, icon.iconHeight)
    val scale = JBUIScale.scale(32f) / size

    return icon(IconUtil.scale(icon, null, scale))
}

fun Row.pluginConnector(connector: InstallPluginConnectorBase, lifetime: Lifetime) {
    val documentationLink = createDocumentationLink(connector)
    panel(
        PluginConnectorPanel(connector, lifetime, documentationLink)
    )
}

fun Row.installedConnector(connector: GatewayConnector, action: () -> Unit) {
    // This check runs only when JVM assertions are enabled.
    assert(connector !is InstallPluginConnectorBase)

    val documentationLink = createDocumentationLink(connector)
    panel {
        row {
            // The factor here comes from the width alone, so a 16x24 icon at scale 1 becomes
            // 32x48.
            icon(IconUtil.scale(connector.icon, null, JBUIScale.scale(32f) / connector.icon.iconWidth))
                .verticalAlign(VerticalAlign.TOP)
        }.bottomGap(BottomGap.NONE)
        row {
            label(connector.title).applyToComponent {
                font = Font(font.name, Font.BOLD, 13)
            }
        }
        row {
            button(connector.actionText) {
                // The click is recorded before action runs, so it is counted even if action
                // throws.
                GatewayUsagesCollector.onConnectLeftClick(connector.connectorId)
                action()
            }.applyToComponent {
                background = WelcomeScreenUIManager.getMainAssociatedComponentBackground()
            }

            // The link cell is added only when createDocumentationLink returned a value.
            documentationLink?.let {
                cell(it).actionListener { _, _ ->
                    GatewayUsagesCollector.onDocumentationClick(connector.connectorId)
                }
            }
        }
    }
}

fun Panel.lightweightCollapsibleGroup(
    @NlsContexts.BorderTitle title: String,
    init: Panel.(expanded: ObservableProperty<Boolean>) -> Unit
) {
    val group = CollapsibleTitledSeparatorImpl(title).apply {
        titleFont = JBFont.h3().asBold()
        // The group starts expanded, so content is visible on first display.
        isExpanded = true
    }
    row {
        cell(group)
            .horizontalAlign(HorizontalAlign.FILL)
            .customize(Gaps(bottom = 16))
    }
    // init runs after the separator row is added, so its rows appear below it and can bind to
    // expandedProperty.
    init(group.expandedProperty)
}
