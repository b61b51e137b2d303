package com.jetbrains.gateway.ssh

import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue

/**
 * The connection panel on a display (an Xvfb the test starts): it shows the host form filled from
 * the command line, and its forward button checks the loopback host.
 */
class GatewayPanelTest {
  @Test
  fun panelChecksTheHost() {
    // Skips the test instead of failing it where Xvfb is absent.
    assumeTrue(Files.isExecutable(Path.of("/usr/bin/Xvfb")), "Xvfb is not installed")
    LoopbackSshHost.start().use { host ->
      val display = ":" + (90 + (ProcessHandle.current().pid() % 100))
      val xvfb = ProcessBuilder("/usr/bin/Xvfb", display, "-screen", "0", "1280x1024x24").redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
      try {
        // A fixed one-second wait for Xvfb to accept clients. There is no readiness check.
        Thread.sleep(1000)
        val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
        // The panel runs in a separate JVM with the same class path. Headless mode is off there,
        // and DISPLAY points at the Xvfb.
        val command = listOf(java, "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=false", "host.HostExample",
                             "gateway-panel", host.target, "--key", host.keyFile.toString())
        val child = ProcessBuilder(command).redirectErrorStream(true).also { it.environment()["DISPLAY"] = display }.start()
        // stderr is merged into stdout, and readText blocks until the child closes that stream, so
        // waitFor mostly confirms the exit.
        val output = child.inputStream.bufferedReader().readText()
        assertEquals(true, child.waitFor(120, TimeUnit.SECONDS), output)
        assertEquals(0, child.exitValue(), output)
        assertTrue(output.contains("field 'gwtest'"), output)
        assertTrue(output.contains("field 'localhost'"), output)
        assertTrue(output.contains("field '${host.port}'"), output)
        assertTrue(output.contains("pressing 'Check and continue'"), output)
      }
      finally {
        // Xvfb stops even when an assertion fails. use closes the host.
        xvfb.destroy()
      }
    }
  }
}
