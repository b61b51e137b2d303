/*
 * Declares the title and icon a client customization must supply, with default exit-prompt and
 * control-center providers that implementers may override.
 */
package com.jetbrains.rdserver.unattendedHost.customization

import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.DefaultGatewayControlCenterProvider
import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayControlCenterProvider
import org.jetbrains.annotations.Nls
import javax.swing.Icon

interface GatewayClientCustomizationProvider {
  val title: @Nls String

  val icon: Icon

  /**
   * Unless overridden, each read constructs a fresh default provider, since an interface getter
   * holds no state.
   */
  val exitCustomization: GatewayExitCustomizationProvider
    get() = DefaultGatewayExitCustomizationProvider()

  val controlCenter: GatewayControlCenterProvider
    get() = DefaultGatewayControlCenterProvider()
}
