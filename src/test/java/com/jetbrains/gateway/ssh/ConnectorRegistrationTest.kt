package com.jetbrains.gateway.ssh

import com.intellij.ide.plugins.PluginDescriptorRegistry
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.remote.AuthType
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.jetbrains.gateway.api.ConnectionRequestor
import com.jetbrains.gateway.api.GatewayConnectionHandle
import com.jetbrains.gateway.api.GatewayConnectionProvider
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.internal.LinkedClientProxyingConnector
import com.jetbrains.gateway.internal.LinkedProxyConnectionProvider
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import com.jetbrains.gateway.welcomeScreen.MultistagePanelContainer
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import javax.swing.AbstractButton
import javax.swing.JLabel

/**
 * The SSH connector as the descriptor registers it: its wizard view and its recent connections view.
 */
class ConnectorRegistrationTest {
  init {
    ApplicationImpl.getOrCreate(false)
    PluginDescriptorRegistry.getInstance()
  }

  /**
   * Collects the text of every label and button in the tree, depth first. A null text is skipped.
   */
  private fun texts(component: Component): List<String> = buildList {
    when (component) {
      is JLabel -> component.text?.let { add(it) }
      is AbstractButton -> component.text?.let { add(it) }
    }
    if (component is Container) component.components.forEach { addAll(texts(it)) }
  }

  @Test
  fun sshConnectorOpensTheHostWizardAndListsRecentProjects() {
    val connector = GatewayConnector.getConnectors().single { it.connectorId == "ssh.connector" }
    // One lifetime serves both views. It is terminated in finally, so a failing assertion still
    // ends it.
    val lifetime = LifetimeDefinition()
    try {
      assertInstanceOf(MultistagePanelContainer::class.java, connector.createView(lifetime).component)

      // The config goes into the shared SshConfigManager and the recents list before the recents
      // are read. The !! fails the test if getRecentConnections gives null.
      val config = SshConfig("127.0.0.1", 1, "dev", AuthType.PASSWORD, null, "secret")
      SshConfigManager.getInstance(null).addConfig(config)
      SshRecentConnectionsManager.getInstance().add(config, InstalledIde(IntelliJPlatformProduct.PHP, "233.1", "/opt/ps"), "/home/dev/app")
      val recents = connector.getRecentConnections { }!!
      assertEquals("Gateway.SSH.Recent.Connections", recents.id)
      val shown = texts(recents.createRecentsView(lifetime))
      // The host shows as user@address, and the project path appears inside a longer text.
      assertTrue(shown.contains("dev@127.0.0.1"), shown.toString())
      assertTrue(shown.any { it.contains("/home/dev/app") }, shown.toString())
    }
    finally {
      lifetime.terminate()
    }
  }

  @Test
  fun noProviderAcceptsUnknownLinks() {
    // the internal linked-client connector and provider are registered but stay off outside internal mode
    assertTrue(GatewayConnector.getConnectors().none { it is LinkedClientProxyingConnector })
    assertTrue(GatewayConnectionProvider.EP.extensionList.any { it is LinkedProxyConnectionProvider })
    // The callback may complete later. A null result within 10 seconds means no provider took
    // these parameters.
    val result = CompletableFuture<GatewayConnectionHandle?>()
    GatewayConnectionProvider.connect(mapOf("type" to "internal_lpc", "url" to "tcp://127.0.0.1:1#jt=x"), ConnectionRequestor.Local) { result.complete(it) }
    assertNull(result.get(10, TimeUnit.SECONDS))
  }
}
