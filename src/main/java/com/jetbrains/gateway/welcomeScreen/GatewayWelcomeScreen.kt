/*
 * Builds a tabbed welcome screen that uses the custom list-based left panel; the no-argument
 * constructor takes the registered tab factories and enables both extras.
 */
package com.jetbrains.gateway.welcomeScreen

import com.intellij.openapi.wm.WelcomeTabFactory
import com.intellij.openapi.wm.impl.welcomeScreen.TabbedWelcomeScreen

class GatewayWelcomeScreen(
  welcomeTabFactories: List<WelcomeTabFactory?>?,
  addLogo: Boolean,
  addQuickAccessPanel: Boolean,
) : TabbedWelcomeScreen(
  welcomeTabFactories,
  GatewayWelcomeScreenLeftPanel(),
  addLogo,
  addQuickAccessPanel
) {
  /**
   * Draws its tab factories from the extension point, so registered extensions decide which tabs
   * appear.
   */
  constructor() : this(WelcomeTabFactory.WELCOME_TAB_FACTORY_EP.extensionList, true, true)
}
