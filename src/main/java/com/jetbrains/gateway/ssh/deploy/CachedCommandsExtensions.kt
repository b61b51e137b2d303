/*
 * Asks a remote host about itself through a HostCommandExecutor and remembers each answer for that
 * executor. The public extensions probe for tar, curl and wget, read $HOME and $TMPDIR, and detect
 * the OS and architecture from `uname -sm`. Each one goes through cachedCommandGetter, which runs
 * a command only on the first call for a given command line. Later calls on the same executor read
 * the result back from its user data.
 */
package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.util.Key
import com.jetbrains.gateway.ssh.DeployTargetOS
import com.jetbrains.gateway.ssh.RemoteCredentialsEx
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

/**
 * Key lookups match by the Key object itself, so the same command line must always map to the same
 * Key. This map, shared across all executors, ensures that.
 */
private val cachedCommandKeys = ConcurrentHashMap<String, Key<*>>()

// Runs the command once per executor and caches the result in its user data, keyed by the command line.
private suspend fun <T> HostCommandExecutor.cachedCommandGetter(
  executor: suspend (HostCommandExecutor, Array<out ShellArgument>) -> T,
  vararg command: ShellArgument,
): T {
  // The cast holds only while each command line is used with a single result type, which is true
  // of the callers below.
  @Suppress("UNCHECKED_CAST")
  val key = cachedCommandKeys.computeIfAbsent("CachedCommand${command.joinToString()}") { Key.create<Any>(it) } as Key<T>
  // A stored result is returned at once. A null result counts as a miss and is computed again.
  userData.getUserData(key)?.let { return it }
  val executionResult = executor(this, command)
  userData.putUserData(key, executionResult)
  return executionResult
}

private suspend fun <T> HostCommandExecutor.cachedCommandGetter(
  executor: suspend (HostCommandExecutor, Array<out ShellArgument>) -> T,
  vararg command: String,
): T {
  // Wraps each string as plain text before the lookup.
  return cachedCommandGetter(executor, *command.map { ShellArgument.PlainText(it) }.toTypedArray())
}

private suspend fun HostCommandExecutor.isReturnCodeZero(vararg args: ShellArgument): Boolean {
  val cmd = executeAndWait(*args)
  // `command -v` exits with zero only when it finds the tool, so the probe is just the exit code.
  return cmd.exitCode == 0
}

private suspend fun HostCommandExecutor.getHomeDir(vararg args: ShellArgument): String {
  // Only the last output line is kept, with trailing slashes removed, so "/home/u/" becomes
  // "/home/u".
  return executeAssertSuccessAndGetStdoutLines(*args).last().trim().trimEnd('/')
}

private suspend fun HostCommandExecutor.getDeployTargetOs(vararg args: ShellArgument): DeployTargetOS {
  val timeoutMs = 10_000L
  val cmd = executeAndWait(*args, timeout = Duration.ofMillis(timeoutMs))
  // A null exit code means the command didn't finish within the timeout.
  check(cmd.exitCode != null) { "Failed to determine OS in $timeoutMs ms" }
  val stdout = cmd.getFullStdoutLines()
  val output = stdout.last().trim()

  RemoteCredentialsEx.logger.info("Output of 'uname -sm' command: \"$output\"")
  val windowsValues = listOf("windows", "cygwin", "mingw", "msys", "uname")
  val lower = output.lowercase()
  
  // Prefix matches take priority over substring matches. For example, "MINGW64_NT x86_64" starts
  // with "mingw" and resolves to Windows.
  val kind = when {
    lower.startsWith("linux") -> DeployTargetOS.OSKind.Linux
    lower.startsWith("darwin") -> DeployTargetOS.OSKind.MacOs
    windowsValues.any { lower.startsWith(it) } -> DeployTargetOS.OSKind.Windows
    lower.contains("linux") -> DeployTargetOS.OSKind.Linux
    lower.contains("darwin") -> DeployTargetOS.OSKind.MacOs
    windowsValues.any { lower.contains(it) } -> DeployTargetOS.OSKind.Windows
    else -> DeployTargetOS.OSKind.Unknown
  }
  
  // Architecture is detected separately, so "Darwin arm64" gives MacOs with ARM_64.
  val osArch = when {
    lower.contains("x86_64") || lower.contains("amd64") -> DeployTargetOS.OSArch.X86_64
    lower.contains("arm64") || lower.contains("aarch64") -> DeployTargetOS.OSArch.ARM_64
    else -> DeployTargetOS.OSArch.UNKNOWN
  }
  
  return DeployTargetOS(kind, osArch)
}

private suspend fun HostCommandExecutor.getTmpDir(vararg args: ShellArgument): String {
  val cmd = executeAndWait(*args)
  val timeoutMs = 10_000L
  val stdout = cmd.getFullStdoutLines()

  // Falls back to "/tmp" on no exit code, a non-zero exit code or blank output. Otherwise
  // "/var/tmp/\n" becomes "/var/tmp".
  return when {
    cmd.exitCode == null -> {
      RemoteCredentialsEx.logger.warn("Failed to get TMPDIR in $timeoutMs ms, falling back to /tmp")
      "/tmp"
    }
    cmd.exitCode != 0 -> {
      RemoteCredentialsEx.logger.warn("Got non-zero exit code while trying to determine TMPDIR, falling back to /tmp")
      "/tmp"
    }
    else -> {
      val tmpDir = stdout.last().trimEnd('\n', '\r', '/')
      if (tmpDir.isBlank()) "/tmp" else tmpDir
    }
  }
}

suspend fun HostCommandExecutor.hasTar(): Boolean {
  return cachedCommandGetter({ x, y -> x.isReturnCodeZero(*y) }, "command", "-v", "tar")
}

suspend fun HostCommandExecutor.hasCurl(): Boolean {
  return cachedCommandGetter({ x, y -> x.isReturnCodeZero(*y) }, "command", "-v", "curl")
}

suspend fun HostCommandExecutor.hasWget(): Boolean {
  return cachedCommandGetter({ x, y -> x.isReturnCodeZero(*y) }, "command", "-v", "wget")
}

suspend fun HostCommandExecutor.homeDir(): String {
  return cachedCommandGetter({ x, y -> x.getHomeDir(*y) },
                             ShellArgument.PlainText("echo"),
                             ShellArgument.Substituted("\$HOME"))
}

suspend fun HostCommandExecutor.guessOs(): DeployTargetOS {
  return cachedCommandGetter({ x, y -> x.getDeployTargetOs(*y) }, "uname", "-sm")
}

suspend fun HostCommandExecutor.tmpDir(): String {
  return cachedCommandGetter({ x, y -> x.getTmpDir(*y) },
                             ShellArgument.PlainText("echo"),
                             ShellArgument.Substituted("\$TMPDIR"))
}

/**
 * Needs tar plus either curl or wget. When curl is present, wget is never probed.
 */
suspend fun HostCommandExecutor.checkRemoteDependencies(): Boolean {
  if (!hasTar()) return false
  if (hasCurl()) return true
  return hasWget()
}
