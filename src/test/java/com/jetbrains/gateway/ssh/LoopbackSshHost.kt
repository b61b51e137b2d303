package com.jetbrains.gateway.ssh

import org.junit.jupiter.api.Assumptions.assumeTrue
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path

/**
 * The OpenSSH server on a loopback port that the connector's tests talk to, with its user, password
 * and key (made by src/test/resources/gateway/loopback-sshd.sh).
 */
class LoopbackSshHost private constructor(val dir: Path, val port: Int) : AutoCloseable {
  val user = "gwtest"
  val password = "gw-secret-1"
  val keyFile: Path get() = dir.resolve("id_rsa")
  val target: String get() = "$user@localhost:$port"

  /** The same host under its other loopback name: a second host entry. */
  val otherTarget: String get() = "$user@127.0.0.1:$port"

  /** Stops the backends the runs started on the host (by their process ids) and the server. */
  override fun close() {
    // Each backend run keeps a state directory here with a pid file; a directory without one is
    // skipped.
    val states = Path.of("/home/$user/.cache/remote-dev-backend")
    if (Files.isDirectory(states)) {
      // Files.list holds a directory handle open until its stream is closed, which is why it sits
      // inside use.
      Files.list(states).use { dirs ->
        dirs.map { it.resolve("pid") }.filter { Files.isRegularFile(it) }.forEach { pidFile ->
          Files.readString(pidFile).trim().toLongOrNull()?.let { pid -> ProcessHandle.of(pid).ifPresent { it.destroy() } }
        }
      }
    }
    // Throws if the script exits non-zero, so a failed stop fails the test.
    run("stop", dir.toString())
  }

  companion object {
    private val script = Path.of("src/test/resources/gateway/loopback-sshd.sh").toAbsolutePath()

    private fun run(vararg args: String): String {
      val process = ProcessBuilder(listOf("sh", script.toString()) + args).redirectErrorStream(true).start()
      // The whole output is read before waitFor, so the child never blocks on a full pipe; stderr
      // is merged into the same stream.
      val output = process.inputStream.bufferedReader().readText()
      check(process.waitFor() == 0) { "loopback-sshd.sh ${args.joinToString(" ")} failed: $output" }
      return output
    }

    /** Starts the server; the test is skipped where there is no OpenSSH server or no root. */
    fun start(): LoopbackSshHost {
      // assumeTrue marks the test as skipped, not failed.
      assumeTrue(Files.isExecutable(Path.of("/usr/sbin/sshd")), "OpenSSH server is not installed")
      assumeTrue(System.getProperty("user.name") == "root", "creating the test user needs root")
      // Port 0 lets the OS pick a free port; the socket is closed at once so sshd can bind it.
      val port = ServerSocket(0).use { it.localPort }
      val dir = Files.createTempDirectory("gateway-sshd")
      // The user and password must be the same as the user and password properties above.
      run("start", dir.toString(), port.toString(), "gwtest", "gw-secret-1")
      return LoopbackSshHost(dir, port)
    }
  }
}
