/*
 * A back-and-forth callback that ignores both flags it receives.
 */
package com.jetbrains.gateway.ssh.panels

internal object ChooseHostPanelNoOpBackAndForthConsumer : (Boolean, Boolean) -> Unit {
  override fun invoke(canGoBack: Boolean, canGoForth: Boolean) {}
}
