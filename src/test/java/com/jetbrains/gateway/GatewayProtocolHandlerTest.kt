package com.jetbrains.gateway

import com.intellij.ide.ProtocolHandler
import com.intellij.ide.plugins.PluginDescriptorRegistry
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.jetbrains.gateway.api.ConnectionRequestor
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayCustomViewConnector
import com.jetbrains.gateway.api.GatewayCustomViewConnectorContextKind
import com.jetbrains.gateway.cwm.CodeWithMeUrlHandler
import com.jetbrains.gateway.ssh.panels.SshConnectionState
import com.jetbrains.gateway.terminal.SshConsoleOptionsProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import javax.swing.border.EmptyBorder

/**
 * The "jetbrains-gateway://" protocol handler as the descriptor registers it, the Code With Me
 * connector's views and the SSH console's encoding setting.
 */
class GatewayProtocolHandlerTest {
  /**
   * The application and the plugin registry must exist before the extension lists below are read.
   */
  init {
    ApplicationImpl.getOrCreate(false)
    PluginDescriptorRegistry.getInstance()
  }

  /**
   * single fails if no handler, or more than one, registers the scheme.
   */
  private fun handler(scheme: String) = ProtocolHandler.EP_NAME.extensionList.single { it.scheme == scheme }

  /**
   * Waits at most 10 seconds, then get throws a TimeoutException.
   */
  private fun process(scheme: String, query: String) =
    handler(scheme).process(query, EmptyProgressIndicator()).get(10, TimeUnit.SECONDS)

  @Test
  fun queryWithoutSeparatorNamesNoConnector() {
    // A query with no '#' names no connector. The return code is still 0, so only the message
    // tells this case apart.
    val result = process("jetbrains-gateway", "ssh")
    assertEquals(0, result.returnCode)
    assertEquals("The link 'ssh' names no connector", result.message)
  }

  @Test
  fun keyNoHandlerTakesIsReportedAsUnknown() {
    val result = process("jetbrains-gateway", "nosuch#host=a")
    assertEquals("No connector handles 'nosuch' links", result.message)
  }

  @Test
  fun legacySchemeReportsTheRightPrefix() {
    // The legacy scheme is still handled, but its message asks for the hyphenated prefix.
    val result = process("jetbrainsgateway", "cwm#x")
    assertEquals("Invalid URL: 'jetbrainsgateway://cwm#x'; should start with 'jetbrains-gateway://'", result.message)
  }

  @Test
  fun codeWithMeHandlerTakesOnlyItsKey() {
    // Any key other than its own gives null.
    assertNull(CodeWithMeUrlHandler().tryConnect("ssh", "host=a", ConnectionRequestor.External))
  }

  @Test
  fun codeWithMeConnectorAddsPaddingOnlyInTheSidebar() {
    val connector = GatewayConnector.getConnectors().filterIsInstance<GatewayCustomViewConnector>().single { it.connectorId == "cwm.connector" }
    val sidebar = connector.getCustomView(GatewayCustomViewConnectorContextKind.SIDEBAR)
    val welcome = connector.getCustomView(GatewayCustomViewConnectorContextKind.WELCOME_SCREEN)
    // Only the sidebar view gets an EmptyBorder and the extra components.
    assertTrue(sidebar.border is EmptyBorder)
    assertTrue(welcome.border !is EmptyBorder)
    assertTrue(sidebar.componentCount > welcome.componentCount)
  }

  @Test
  fun consoleEncodingFallsBackToUtf8AndPersistsByName() {
    val provider = SshConsoleOptionsProvider()
    // An unknown charset name falls back to UTF-8, while the other fields load as given.
    provider.loadState(SshConnectionState().apply { myEncoding = "no-such-charset"; myConnectionId = "c1" })
    assertEquals(StandardCharsets.UTF_8, provider.charset)
    assertEquals("c1", provider.state.myConnectionId)
    // The state stores the charset's canonical name. Setting null clears it, and reads fall back
    // to UTF-8.
    provider.charset = StandardCharsets.ISO_8859_1
    assertEquals("ISO-8859-1", provider.state.myEncoding)
    provider.charset = null
    assertNull(provider.state.myEncoding)
    assertEquals(StandardCharsets.UTF_8, provider.charset)
  }
}
