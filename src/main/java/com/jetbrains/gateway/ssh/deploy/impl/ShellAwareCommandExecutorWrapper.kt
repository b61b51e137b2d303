/*
 * Runs commands on a remote host through the user's own login shell, wrapping a
 * HostCommandExecutor and passing every other call straight to it. The shell is detected once, on
 * first need, by probing shell variables with the base executor, and the result is cached under a
 * mutex. executeCommandWithLoginShell wraps the command as `<shell> -lc` behind an echo of a
 * marker, runs it through executeCommand, and routes stdout through a filter that shares a
 * seen-marker flag into a new list. csh is started with only `-l`, and the command is written to
 * its stdin afterwards. generateLinesList reads a stream into a list on a background job whose
 * lifetime is tied to the caller's.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.rd.util.launchIOBackground
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.containers.map2Array
import com.jetbrains.gateway.ssh.RemoteCredentialsShell
import com.jetbrains.gateway.ssh.RemoteCredentialsShellType
import com.jetbrains.gateway.ssh.UnsupportedShellException
import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithParsedStreams
import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithRawStreams
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellAwareHostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.awaitOrKill
import com.jetbrains.gateway.ssh.deploy.executeAndWait
import com.jetbrains.gateway.ssh.deploy.getFullStdoutLines
import com.jetbrains.gateway.ssh.deploy.parseStreams
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IViewableList
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.jetbrains.annotations.TestOnly
import java.io.InputStream
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.atomic.AtomicReference

/**
 * Members that are not overridden are delegated to baseExecutor, so only executeCommand and
 * executeCommandWithLoginShell change behaviour.
 */
internal class ShellAwareCommandExecutorWrapper(
  private val baseExecutor: HostCommandExecutor
) : ShellAwareHostCommandExecutor,
    HostCommandExecutor by baseExecutor {

  override val userData: UserDataHolderBase = UserDataHolderBase()
  /**
   * Lets concurrent first callers run detectShell only once; see getDetectedShell.
   */
  private val shellDetectLock = Mutex()
  /**
   * Written only by getDetectedShell; reading it before detection throws
   * UninitializedPropertyAccessException.
   */
  internal lateinit var currentShell: RemoteCredentialsShell

  /**
   * This can trigger shell detection on first use. For example, on csh `[command, -v, java]`
   * becomes `[which, java]`, while a bare `[command, -v]` fails the size check and stays
   * unchanged.
   */
  private suspend fun patchCommandForNonStandardShell(command: Array<ShellArgument>): Array<ShellArgument> {
    val detectedShell = getDetectedShell()
    // csh has no `command -v`, so it is replaced with `which`
    if (detectedShell.type == RemoteCredentialsShellType.CSH &&
        command.size >= 3 &&
        command[0].rawValue == "command" &&
        command[1].rawValue == "-v") {
      return (listOf(ShellArgument.PlainText("which")) + command.drop(2)).toTypedArray()
    }

    return command
  }

  override suspend fun executeCommand(
    lifetime: Lifetime,
    vararg command: ShellArgument,
    mergeStderrIntoStdout: Boolean,
    useTty: Boolean,
  ): CommandExecutionResultWithRawStreams {
    // map2Array copies the vararg into a new array so the patch step gets a plain Array.
    val patchedCommand = patchCommandForNonStandardShell(command.map2Array { it })

    return baseExecutor.executeCommand(
      lifetime,
      *patchedCommand,
      mergeStderrIntoStdout = mergeStderrIntoStdout,
      useTty = useTty
    )
  }

  private suspend fun detectShell(): RemoteCredentialsShell {
    suspend fun execCmdRawOrNull(vararg command: ShellArgument): String? {
      // Probes go to baseExecutor rather than this wrapper's executeCommand, since that path calls
      // getDetectedShell and would wait on the non-reentrant mutex already held during detection.
      val executionResult = baseExecutor.executeAndWait(
        *command,
        mergeStderrIntoStdout = true
      )

      // Each probe is bounded to ten seconds, so a hanging shell cannot stall detection.
      executionResult.awaitOrKill(Duration.ofSeconds(10))
      if (executionResult.exitCode != 0) return null
      // Only the last trimmed output line is returned, so earlier lines, including merged stderr,
      // are ignored; a non-zero exit gives null.
      return executionResult.getFullStdoutLines().lastOrNull()?.trim()
    }

    val getTypeFromPath = ShellAwareCommandExecutorWrapperShellTypeFromPath

    // Probes run in order ($SHELL, $0, $shell, $FISH_VERSION), and the first non-blank answer
    // wins.
    val shellVar = execCmdRawOrNull(
      ShellArgument.PlainText("echo"), ShellArgument.Substituted("\$SHELL"))

    if (!shellVar.isNullOrBlank()) {
      return RemoteCredentialsShell(shellVar, getTypeFromPath(shellVar))
    }

    // Fall back to the name of the running shell from $0
    val shellFromParam0 = execCmdRawOrNull(
      ShellArgument.PlainText("command"),
      ShellArgument.PlainText("-v"),
      ShellArgument.Substituted("\$0")
    )
    if (!shellFromParam0.isNullOrBlank()) {
      return RemoteCredentialsShell(shellFromParam0, getTypeFromPath(shellFromParam0))
    }

    // csh-like shells keep their path in the lowercase $shell variable
    val shellFromShellVar = execCmdRawOrNull(
      ShellArgument.PlainText("echo"), ShellArgument.Substituted("\$shell"))
    if (!shellFromShellVar.isNullOrBlank()) {
      return RemoteCredentialsShell(shellFromShellVar, getTypeFromPath(shellFromShellVar))
    }

    // If $FISH_VERSION is set, we're most probably in a fish shell.
    val fishVersion = execCmdRawOrNull(
      ShellArgument.PlainText("echo"), ShellArgument.Substituted("\$FISH_VERSION"))
    if (!fishVersion.isNullOrBlank()) {
      // Runs only when $FISH_VERSION is non-blank. `%self` gives the shell's pid, and
      // /proc/<pid>/exe resolves its binary. If this yields nothing, detection falls through to
      // /bin/sh.
      val shellPath = execCmdRawOrNull(
        ShellArgument.ShellPipeline("set IJ_SSH_PID %self; and readlink -f /proc/\$IJ_SSH_PID/exe"))
      if (!shellPath.isNullOrBlank()) {
        // we have the actual executable, just return it
        return RemoteCredentialsShell(shellPath, RemoteCredentialsShellType.FISH)
      }
    }

    // Reached when every probe returned null or blank.
    logger.warn("Failed to detect user shell, falling back to /bin/sh")
    // take the most standard shell
    return RemoteCredentialsShell("/bin/sh", RemoteCredentialsShellType.POSIX)
  }

  /**
   * Requires currentShell to be set already, so callers must await getDetectedShell first.
   */
  private fun getShellAgnosticCommandline(command: Array<out ShellArgument>): Array<out ShellArgument> {
    if (currentShell.type == RemoteCredentialsShellType.UNKNOWN) {
      throw UnsupportedShellException(currentShell)
    }
    if (currentShell.type == RemoteCredentialsShellType.CSH) {
      // for csh only a login shell is started; the command is written into its stdin afterwards
      return arrayOf(
        ShellArgument.PlainText(currentShell.executable),
        ShellArgument.PlainText("-l")
      )
    }

    // For bash, `[ls, -la]` becomes `[/bin/bash, -lc, "echo REMOTE_EXEC_OUTPUT_MARKER_ && " +
    // stringified ls -la]`.
    val commandLineString = ShellArgumentUtil.stringifyCommandLine(command, shellAgnostic = true)
    // Output printed before this marker is dropped by the stdout filter.
    val printMarkerBase = "echo REMOTE_EXEC_OUTPUT_MARKER_"
    val commandPrefix = when (currentShell.type) {
      // fish chains with `; and`, while every other accepted type uses `&&`.
      RemoteCredentialsShellType.FISH -> "$printMarkerBase; and "
      else -> "$printMarkerBase && "
    }
    val result = arrayOf(
      ShellArgument.PlainText(currentShell.executable),
      ShellArgument.PlainText("-lc"),
      ShellArgument.PlainText(commandPrefix + commandLineString))

    logger.debug {
      "'" + command.joinToString() + "' will be executed as '" + result.joinToString(" ") + "'"
    }

    return result
  }

  /**
   * Double-checked lazy initialisation: the outer check skips the lock once a shell is known, and
   * the inner check stops a caller that waited on the lock from detecting again.
   */
  internal suspend fun getDetectedShell(): RemoteCredentialsShell {
    if (!this::currentShell.isInitialized) {
      shellDetectLock.withLock {
        if (!this::currentShell.isInitialized) {
          currentShell = detectShell()
        }
      }
    }
    return currentShell
  }

  private suspend fun executeWithLoginShellCore(
    lifetime: Lifetime,
    command: Array<out ShellArgument>,
    mergeStderrIntoStdout: Boolean,
    useTty: Boolean): CommandExecutionResultWithParsedStreams {
    // Must come before getShellAgnosticCommandline, which reads the property directly and throws
    // if it is unset.
    val currentShell = getDetectedShell()

    val shellAgnosticCommandLine = getShellAgnosticCommandline(command)
    // Goes through this wrapper's executeCommand, so the built shell command line also passes the
    // csh `command -v` patch.
    val rawExecutionResult = executeCommand(lifetime, *shellAgnosticCommandLine,
                                            mergeStderrIntoStdout = mergeStderrIntoStdout, useTty = useTty)
    val parsedResult = rawExecutionResult.parseStreams()

    if (currentShell.type == RemoteCredentialsShellType.CSH) {
      // csh was started without a command, so the actual command line goes through stdin
      val s = ShellArgumentUtil.stringifyCommandLine(arrayOf<ShellArgument>(
        ShellArgument.PlainText("echo"),
        ShellArgument.PlainText("REMOTE_EXEC_OUTPUT_MARKER_"),
        ShellArgument.ShellPipeline("&&"),
        ShellArgument.PlainText("exec")) + command, shellAgnostic = true) + "\n"
      // For csh the marker echo and the command arrive on stdin after start; `exec` replaces the
      // shell with the command, so the command's exit ends the process.
      parsedResult.sendStdin(s)
    }
    return parsedResult
  }

  companion object {
    internal val logger = Logger.getInstance(ShellAwareCommandExecutorWrapper::class.java)

    @TestOnly
    suspend fun getDetectedShell(executor: ShellAwareCommandExecutorWrapper): RemoteCredentialsShell {
      return executor.getDetectedShell()
    }

    /**
     * Hooks parentLifetime's termination with a handler carrying the child definition, the
     * job-done check and the debug label.
     */
    private fun terminateLifetimeWithWaitingForJob(parentLifetime: Lifetime,
                                                   lifetimeDefinition: LifetimeDefinition,
                                                   debugString: String,
                                                   parentJobIsDone: () -> Boolean) {
      parentLifetime.onTermination(
        ShellAwareCommandExecutorWrapperTerminateAfterJob(lifetimeDefinition, parentJobIsDone, debugString)
      )
    }

    /**
     * Returns the list the reader job fills from the stream, plus a stage that the job's
     * completion handler completes.
     */
    internal fun generateLinesList(
      lifetime: Lifetime,
      stream: InputStream,
      debugString: String = "unknown line reader",
    ): Pair<IViewableList<String>, CompletionStage<Unit>> {
      val list = AppendOnlyConcurrentViewableList<String>()
      val closeEvent = CompletableFuture<Unit>()
      // The reader gets its own lifetime definition; it ends through the hook on the caller's
      // lifetime, which also receives the job-completion check.
      val readerLifetime = LifetimeDefinition()
      val readerJob = readerLifetime.launchIOBackground(
        action = ShellAwareCommandExecutorWrapperReadLines(
          stream,
          debugString,
          list)
      )

      terminateLifetimeWithWaitingForJob(lifetime, readerLifetime, debugString,
                                         ShellAwareCommandExecutorWrapperIsReaderJobCompleted(readerJob))

      readerJob.invokeOnCompletion(ShellAwareCommandExecutorWrapperOnReaderJobCompletion(debugString, closeEvent))
      return (list to closeEvent)
    }
  }
  override suspend fun executeCommandWithLoginShell(
    lifetime: Lifetime,
    command: Array<out ShellArgument>,
    mergeStderrIntoStdout: Boolean,
    useTty: Boolean): CommandExecutionResultWithParsedStreams {

    // An empty command is rejected before any shell detection or remote call.
    if (command.isEmpty()) {
      throw IllegalArgumentException("At least one command element is required")
    }

    val parsedResult = executeWithLoginShellCore(lifetime, command, mergeStderrIntoStdout, useTty)
    val filteredOutput = AppendOnlyConcurrentViewableList<String>()
    run {
      val processOutputLifetime = LifetimeDefinition()

      // Starts as false and is shared with the stdout filter, which receives every stdout line.
      val seenMarker = AtomicReference<Boolean?>(false)
      // The subscription lives on processOutputLifetime, whose end is bound to the caller's
      // lifetime together with a check on stdoutFinished.
      parsedResult.stdoutLines.advise(processOutputLifetime,
                                      ShellAwareCommandExecutorWrapperStdoutFilter(seenMarker, filteredOutput))
      terminateLifetimeWithWaitingForJob(
        lifetime,
        processOutputLifetime,
        "stdout filtering for ${parsedResult.commandLine}",
        ShellAwareCommandExecutorWrapperIsStdoutFinished(parsedResult.stdoutFinished.toCompletableFuture()))
    }
    // The result carries the filtered lines alongside the underlying parsed result.
    return ShellAwareCommandExecutorWrapperFilteredResult(filteredOutput, parsedResult)
  }

}
