/*
 * A stateless singleton handler for one Unit argument, for use where a callback is required but
 * nothing needs doing.
 */
package com.jetbrains.rdserver.portForwarding.utils

import kotlin.jvm.internal.Lambda

internal object PortForwardingSessionUtilsOnPortForwardingAvailableClosure1x3 : Lambda<Unit>(1), (Unit) -> Unit {
  override fun invoke(it: Unit) {
    // Ignores the value
  }
}
