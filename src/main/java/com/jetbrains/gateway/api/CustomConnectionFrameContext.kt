package com.jetbrains.gateway.api

/**
 * What a connection window offers to the component it shows: hiding the window in the system tray
 * and opening the Gateway welcome screen.
 */
interface CustomConnectionFrameContext {
  val hideToTrayPossibility: HideToTrayPossibility

  fun openGateway()

  /**
   * Sealed: Impossible and Possible are the only cases, so a when over them needs no else branch.
   */
  sealed class HideToTrayPossibility {
    object Impossible : HideToTrayPossibility()

    class Possible(val hide: () -> Unit) : HideToTrayPossibility()
  }
}
