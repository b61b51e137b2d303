package com.jetbrains.rdserver.portForwarding.remoteDev

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface PortEventsProcessor {
  /**
   * Should be called when some port is exposed.
   *
   * @param hostPort host port number
   * @param clientPort client port number
   */
  fun onPortForwarded(hostPort: Int, clientPort: Int)

  /**
   * Should be called when some port is unexposed.
   *
   * @param hostPort host port number
   */
  fun onPortForwardingEnded(hostPort: Int)

  /**
   * Should be called when port forwarding has failed.
   *
   * @param hostPort host port number
   * @param reason describes the reason for the error
   */
  fun onPortForwardingFailed(hostPort: Int, reason: String)
}
