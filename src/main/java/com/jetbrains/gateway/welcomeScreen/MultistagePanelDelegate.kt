package com.jetbrains.gateway.welcomeScreen

/**
 * Told by a multistage panel container when its sequence is finished or left before the first
 * stage.
 */
internal interface MultistagePanelDelegate<D> {
  fun onMultistagePanelDone(context: D)

  /**
   * Called when the user goes back from the first stage.
   */
  fun onMultistagePanelBack(context: D)
}
