/*
 * Declares a contract through which implementations supply extra ports to forward.
 */
package com.jetbrains.rdserver.portForwarding.remoteDev

import com.jetbrains.rdserver.portForwarding.ForwardedPortInfo

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface AdditionalPortsProvider {

  /**
   * Each entry describes one port to forward.
   */
  val portsForForwarding: List<ForwardedPortInfo>
}
