/*
 * Gives the settings tab a margin of 25 on every side.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder

internal object SettingsGatewayTabMargin : Function1<BeMarginsBuilder, BeMargin> {
  /**
   * The margin builder produces the margin value.
   */
  override fun invoke(withMargin: BeMarginsBuilder): BeMargin = withMargin.margin(25, 25, 25, 25)
}
