/*
 * Runnable that, when run, passes one added ports provider and its lifetime definition to the
 * outer producer's processPortsProvider.
 */
package com.jetbrains.rdserver.portForwarding.remoteDev

import com.jetbrains.rd.util.lifetime.LifetimeDefinition

internal class RemoteDevExtensionPointPortsProducerProcessAddedProvider(
  private val outer: RemoteDevExtensionPointPortsProducer,
  private val extension: AdditionalPortsProvider,
  private val lifetime: LifetimeDefinition
) : Runnable {
  override fun run() {
    // Delegates all the work, so running this more than once processes the same provider again.
    outer.processPortsProvider(extension, lifetime)
  }
}
