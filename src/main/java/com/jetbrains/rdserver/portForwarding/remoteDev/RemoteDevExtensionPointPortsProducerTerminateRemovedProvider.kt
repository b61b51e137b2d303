package com.jetbrains.rdserver.portForwarding.remoteDev

internal class RemoteDevExtensionPointPortsProducerTerminateRemovedProvider(
  private val outer: RemoteDevExtensionPointPortsProducer,
  private val extension: AdditionalPortsProvider
) : Runnable {
  /**
   * Nothing happens when the provider never got a lifetime entry, since the lookup yields null.
   */
  override fun run() {
    // Ends the lifetime bound to the removed provider, if one was registered
    val definition = outer.epToLifetimeMap.remove(extension) ?: return
    // Terminating after removal from the map means a repeated removal finds nothing and returns
    // without terminating twice.
    definition.terminate()
  }
}
