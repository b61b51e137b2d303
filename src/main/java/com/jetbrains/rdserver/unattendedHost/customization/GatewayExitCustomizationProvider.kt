package com.jetbrains.rdserver.unattendedHost.customization

import org.jetbrains.annotations.Nls

interface GatewayExitCustomizationProvider {
  /**
   * A key for persisting the 'don't ask again' state.
   *
   * i.e.: "gwc.exit.minimize"
   */
  val rememberId: String

  /**
   * Determines if the exit dialog prompt should be shown.
   *
   * @return true if the dialog should be presented to the user.
   */
  val isEnabled: Boolean

  val title: @Nls String

  val body: @Nls String

  val primaryActionButtonText: @Nls String

  /**
   * Null by default, meaning no secondary button text is supplied.
   */
  val secondaryActionButtonText: @Nls String?
    get() = null

  /**
   * No default; each implementation must state whether the primary action exits.
   */
  fun primaryActionWillExit(): Boolean

  /**
   * Defaults to true, so a secondary action exits unless overridden.
   */
  fun secondaryActionWillExit(): Boolean = true

  /**
   * Action to take when the primary action button is invoked.
   */
  fun primaryAction()

  /**
   * Action to take when the secondary action button is invoked.
   */
  fun secondaryAction() {}
}
