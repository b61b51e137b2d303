package com.jetbrains.gateway.ssh

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.PathManager
import com.intellij.ssh.config.unified.SshConfigManager
import host.HostExample
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue

/**
 * The connect command against the loopback OpenSSH server: the first host entry (key) deploys the
 * backend from the local server and starts it, the second entry (password) finds it installed; a
 * wrong password stops the flow at the connection check.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class GatewayConnectTest {
  private lateinit var host: LoopbackSshHost

  @BeforeAll
  fun startHost() {
    host = LoopbackSshHost.start()
  }

  @AfterAll
  fun stopHost() {
    // If start threw, host was never set and there is nothing to close.
    if (this::host.isInitialized) host.close()
  }

  /**
   * Captures everything printed as UTF-8 and returns the exit code with that text.
   */
  private fun run(vararg args: String): Pair<Int, String> {
    val bytes = ByteArrayOutputStream()
    val code = HostExample.run(arrayOf("gateway-connect", *args), PrintStream(bytes, true, Charsets.UTF_8))
    return code to bytes.toString(Charsets.UTF_8)
  }

  @Test
  fun deploysStartsAndForwardsTheJoinLink() {
    // Two host entries in one run: the first signs in with the key, the second with the password.
    val (code, output) = run(host.target, "--key", host.keyFile.toString(), host.otherTarget, "--password", host.password)
    assertEquals(0, code, output)
    assertTrue(output.contains("remote system: Os: Linux"), output)
    assertTrue(output.contains("installed backends: none"), output)
    assertTrue(output.contains("deploying PS-233.11799.300 from http://127.0.0.1:"), output)
    assertTrue(output.contains("installed backends: PS-233.11799.300 at /home/gwtest/.cache/JetBrains/RemoteDev/dist/"), output)
    assertTrue(Regex("join link: tcp://127\\.0\\.0\\.1:\\d+#jt=\\w+&p=PS&fp=\\w+&cb=233\\.11799\\.300").containsMatchIn(output), output)
    assertTrue(output.contains("through the tunnel: remote-dev backend for /home/gwtest/gateway-project"), output)
    // the second entry reuses the installed backend
    assertEquals(1, Regex("deploying PS").findAll(output).count(), output)
  }

  @Test
  fun collectLogsActionFetchesTheBackendLogs() {
    // The first connect leaves an installed backend and a saved config for localhost at this port.
    assertEquals(0, run(host.target, "--key", host.keyFile.toString()).first)
    val config = SshConfigManager.getInstance(null).configs.first { it.host == "localhost" && it.port == host.port }
    val installed = SshRecentConnectionsManager.getInstance()
    installed.add(config, InstalledIde(IntelliJPlatformProduct.PHP, "233.11799.300", "/unused"), "/home/gwtest/gateway-project")
    // The name is built from the product code, the build and the project folder. It is deleted
    // first, so a file from an earlier run cannot pass the test.
    val archive = Path.of(PathManager.getLogPath(), "logs_from_remote_PS233.11799.300_gateway-project.tar.gz")
    Files.deleteIfExists(archive)
    ActionManager.getInstance().getAction("Gateway.CollectLogs")!!
      .actionPerformed(AnActionEvent.createFromAnAction(ActionManager.getInstance().getAction("Gateway.CollectLogs")!!, null, "test", DataContext.EMPTY_CONTEXT))
    var listing = ""
    // Polls up to 300 × 100 ms = 30 s. The archive may appear before it lists stdout.log, so it is
    // read again until it does.
    for (i in 0 until 300) {
      if (Files.isRegularFile(archive)) {
        listing = ProcessBuilder("tar", "-tzf", archive.toString()).redirectErrorStream(true).start().inputStream.bufferedReader().readText()
        if (listing.contains("stdout.log")) break
      }
      Thread.sleep(100)
    }
    assertTrue(listing.contains("./stdout.log"), listing)
  }

  @Test
  fun wrongPasswordStopsAtTheConnectionCheck() {
    // A failed login exits with 1 and prints nothing about the remote system.
    val (code, output) = run(host.target, "--password", "not-the-password")
    assertEquals(1, code, output)
    assertTrue(output.contains("connection failed: Auth fail"), output)
    assertFalse(output.contains("remote system"), output)
  }
}
