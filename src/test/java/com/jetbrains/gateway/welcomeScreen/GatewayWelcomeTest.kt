package com.jetbrains.gateway.welcomeScreen

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.extensions.PluginId
import com.jetbrains.gateway.thirdParty.InstallGitPodConnector
import com.jetbrains.gateway.thirdParty.InstallPluginConnectorBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * The Gateway welcome frame that the registered provider makes (on an Xvfb display the test starts),
 * and when a connector that installs a plug-in is offered.
 */
class GatewayWelcomeTest {
  @Test
  fun welcomeFrameShowsTheConnectors() {
    assumeTrue(Files.isExecutable(Path.of("/usr/bin/Xvfb")), "Xvfb is not installed")
    // The display number runs from 40 to 79 and depends on the pid. For example, pid 1234 gives
    // 1234 % 40 = 34, so the display is ":74".
    val display = ":" + (40 + (ProcessHandle.current().pid() % 40))
    val xvfb = ProcessBuilder("/usr/bin/Xvfb", display, "-screen", "0", "1280x1024x24").redirectErrorStream(true)
      .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    try {
      // Gives Xvfb a second to open the display before the child connects to it.
      Thread.sleep(1000)
      val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
      // A separate JVM with the same classpath and headless=false, so AWT opens real windows on
      // DISPLAY.
      val command = listOf(java, "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=false", "host.HostExample", "gateway-welcome")
      val child = ProcessBuilder(command).redirectErrorStream(true).also { it.environment()["DISPLAY"] = display }.start()
      val output = child.inputStream.bufferedReader().readText()
      // waitFor returns false after 120 seconds, so a hung child fails here with what it printed
      // so far.
      assertEquals(true, child.waitFor(120, TimeUnit.SECONDS), output)
      assertEquals(0, child.exitValue(), output)
      assertTrue(output.contains("welcome frame GatewayWelcomeFrame"), output)
      assertTrue(output.contains("label 'SSH Connection'"), output)
      assertTrue(output.contains("button 'New Connection'"), output)
    }
    finally {
      // Runs even when an assertion fails, so Xvfb does not outlive the test.
      xvfb.destroy()
    }
  }

  @Test
  fun installConnectorIsOfferedOnlyForAKnownPluginThatIsMissingInGateway() {
    // The connector and PluginId need an application to exist first.
    ApplicationImpl.getOrCreate(false)
    val connector = InstallGitPodConnector()
    // Saved so the finally block can restore it for later tests.
    val prefix = System.getProperty("idea.platform.prefix")
    try {
      System.setProperty("idea.platform.prefix", "Gateway")
      assertFalse(connector.isAvailable(), "the plug-in id was not registered")
      InstallPluginConnectorBase.availablePluginIds += connector.pluginId
      // The id is both listed in availablePluginIds and passed through PluginId.getId before
      // isAvailable is expected to turn true.
      PluginId.getId(connector.pluginId)
      assertTrue(connector.isAvailable())
      System.setProperty("idea.platform.prefix", "PhpStorm")
      assertFalse(connector.isAvailable(), "offered in the Gateway application only")
    }
    finally {
      // availablePluginIds is shared state, so the id is removed even if an assertion failed.
      InstallPluginConnectorBase.availablePluginIds -= connector.pluginId
      // System.setProperty rejects a null value, so a property that was absent is cleared instead.
      if (prefix == null) System.clearProperty("idea.platform.prefix") else System.setProperty("idea.platform.prefix", prefix)
    }
  }
}
