package com.jetbrains.rdserver.portForwarding.remoteDev

import com.intellij.openapi.extensions.ExtensionPointListener
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.portForwarding.PortForwardingManager
import java.util.concurrent.ConcurrentHashMap

/**
 * Forwards the ports that each registered [AdditionalPortsProvider] names, for as long as the provider stays registered.
 */
class RemoteDevExtensionPointPortsProducer(private val project: Project) {
  val epToLifetimeMap: MutableMap<AdditionalPortsProvider, LifetimeDefinition> = ConcurrentHashMap()

  init {
    for (extension in EP_NAME.extensionList) extensionAdded(extension)
    EP_NAME.point.addExtensionPointListener(object : ExtensionPointListener<AdditionalPortsProvider> {
      override fun extensionAdded(extension: AdditionalPortsProvider, pluginDescriptor: PluginDescriptor) = extensionAdded(extension)

      override fun extensionRemoved(extension: AdditionalPortsProvider, pluginDescriptor: PluginDescriptor) =
        RemoteDevExtensionPointPortsProducerTerminateRemovedProvider(this@RemoteDevExtensionPointPortsProducer, extension).run()
    }, project)
  }

  private fun extensionAdded(extension: AdditionalPortsProvider) {
    val lifetime = LifetimeDefinition()
    epToLifetimeMap.put(extension, lifetime)?.terminate()
    RemoteDevExtensionPointPortsProducerProcessAddedProvider(this, extension, lifetime).run()
  }

  /** Forwards the provider's ports now and stops forwarding them when [lifetime] ends. */
  fun processPortsProvider(provider: AdditionalPortsProvider, lifetime: Lifetime) {
    val manager = PortForwardingManager.getInstance(project)
    for (port in provider.portsForForwarding) {
      if (!lifetime.onTerminationIfAlive { manager.removePort(port.hostPort) }) return
      manager.forwardPort(port)
    }
  }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<AdditionalPortsProvider> = ExtensionPointName.create("com.jetbrains.rdserver.portForwarding.additionalPortsProvider")

    @JvmStatic
    fun getInstance(project: Project): RemoteDevExtensionPointPortsProducer = project.getService(RemoteDevExtensionPointPortsProducer::class.java)
  }
}
