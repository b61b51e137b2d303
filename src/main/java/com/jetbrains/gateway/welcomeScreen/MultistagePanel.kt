package com.jetbrains.gateway.welcomeScreen

import com.jetbrains.gateway.GatewayBundle
import javax.swing.JComponent

/**
 * One stage of a multi-step panel sharing a context of type T.
 */
internal interface MultistagePanel<T> {
  /**
   * Initialize the panel in a first-opening context.
   */
  fun init(context: T, canGoBackAndForthConsumer: (canBack: Boolean, canForward: Boolean) -> Unit)

  /**
   * Create UI component and return.
   */
  fun getComponent(context: T): JComponent
  fun shouldSkip(context: T, isForward: Boolean): Boolean
  fun backButtonText(): String = GatewayBundle.message("multistagePanel.backButton")
  fun forwardButtonText(): String = GatewayBundle.message("multistagePanel.nextButton")
  fun onEnter(context: T, isForward: Boolean)

  /**
   * Do any action before leaving; if returns `false`, prevent leaving
   */
  suspend fun onGoingToLeave(context: T, isForward: Boolean): Boolean {
    // By default this delegates to the deprecated onLeave, so older implementations keep working,
    // and it never blocks leaving.
    @Suppress("DEPRECATION") onLeave(context, isForward)
    return true
  }

  @Deprecated("Implement suspending variant onGoingToLeave", ReplaceWith("onGoingToLeave"))
  fun onLeave(context: T, isForward: Boolean) {}

  fun provideParentContainer(parent: MultistagePanelContainer<T>) {
  }
}
