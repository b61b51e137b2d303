/*
 * Lays out the Gateway settings tab as a vertical grid of rows. Some row and column specs are
 * closure objects that receive this instance, so they can reach the tab and the lifetime. The last
 * row places an Xmx column next to a button.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

import com.jetbrains.rd.ui.bedsl.button
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.CodeWithMePluginBundle

/**
 * The lifetime is also passed to the button, which ties its click handler to this content's
 * lifetime.
 */
internal class SettingsGatewayTabContent(val tab: SettingsGatewayTab, val lifetime: Lifetime)
  : Function1<VerticalGridBuilder, Unit> {
  override fun invoke(verticalGrid: VerticalGridBuilder) {
    verticalGrid.row(spec = SettingsGatewayTabGetControlClosure1x1)
    verticalGrid.row(spec = SettingsGatewayTabGetControlClosure1x2(this))
    verticalGrid.row(spec = SettingsGatewayTabGetControlClosure1x3)
    verticalGrid.row {
      horizontalGrid {
        column(spec = SettingsGatewayTabGetControlClosure1x4x1x1(this@SettingsGatewayTabContent))
        column {
          // Applies the entered Xmx value and restarts the host when possible
          button(CodeWithMePluginBundle.message(""), lifetime) {
            // The value is read when the button is clicked, so the change runs before the restart
            // attempt.
            tab.changeXmx(tab.xmxProperty.value)
            tab.restartIfPossible()
          }
        }
      }
    }
  }
}
