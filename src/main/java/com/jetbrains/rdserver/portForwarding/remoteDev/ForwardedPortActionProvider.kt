package com.jetbrains.rdserver.portForwarding.remoteDev

import com.intellij.openapi.actionSystem.AnAction

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface ForwardedPortActionProvider {

  /**
   * Provides custom actions for a forwarded port.
   *
   * @param hostPort host port number
   * @return action list
   */
  fun getCustomActions(hostPort: Int): List<AnAction>
}
