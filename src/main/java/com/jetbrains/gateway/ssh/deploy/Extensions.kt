/*
 * Runs commands on a remote host through HostCommandExecutor and turns their output into line
 * lists that callers can wait on. Each String-vararg overload wraps its arguments as PlainText and
 * delegates to the ShellArgument version. executeAndWait starts the command under a fresh
 * lifetime, waits with awaitOrKill, builds the line-parsed view with parseStreams, and then
 * terminates that lifetime. executeAssertSuccess adds an exit-code check on top of it, and the
 * full-output getters wait for a stream's finished stage before reading. parseStreams caches its
 * view in the raw result's user data, so repeated calls return one shared object.
 */
package com.jetbrains.gateway.ssh.deploy

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.jetbrains.gateway.ssh.RemoteCredentialsEx
import com.jetbrains.gateway.ssh.deploy.impl.ShellAwareCommandExecutorWrapper
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IViewableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runInterruptible
import java.time.Duration
import java.util.concurrent.CompletionStage

/**
 * Returns true only if the command ends within timeout. Otherwise it calls kill(false), waits one
 * more second, and calls kill(true) only if the command is still running. It returns false even
 * when the first kill succeeds: with a 10s timeout and an exit at 10.5s, the result is false and
 * kill(true) is never called.
 */
suspend fun CommandExecutionResultBase.awaitOrKill(timeout: Duration): Boolean {
  if (await(timeout)) {
    return true
  }
  else {
    // The guard keeps the message string from being built when debug logging is off.
    if (RemoteCredentialsEx.logger.isDebugEnabled) {
      RemoteCredentialsEx.logger.debug("Timeout of $timeout expired while waiting for '$commandLine' to terminate, forcefully terminating...")
    }
    kill(false)

    val terminatedAfterShutdownRequest = await(Duration.ofSeconds(1))
    if (!terminatedAfterShutdownRequest) {
      kill(true)
    }

    return false
  }
}

// Caches the parsed view of a raw command result in its user data.
private val parsedStreamObjectKey = Key.create<CommandExecutionResultWithParsedStreams>("deploy.command.parsedStreamsObject")

/**
 * Joins only the lines received so far, so the text can be partial while the command runs.
 * Trailing newlines are trimmed: lines ["a", "b", ""] join to "a\nb\n" and become "a\nb".
 */
fun CommandExecutionResultWithParsedStreams.stdoutUntilNow(): String {
  return stdoutLines.joinToString(separator = "\n").trimEnd('\n')
}

fun CommandExecutionResultWithParsedStreams.stderrUntilNow(): String {
  return stderrLines.joinToString(separator = "\n").trimEnd('\n')
}

/**
 * Awaiting stdoutFinished first means every stdout line has been added before they are joined.
 */
suspend fun CommandExecutionResultWithParsedStreams.getFullStdout(): String {
  stdoutFinished.await()
  return stdoutUntilNow()
}

suspend fun CommandExecutionResultWithParsedStreams.getFullStderr(): String {
  stderrFinished.await()
  return stderrUntilNow()
}

/**
 * Returns the live list itself rather than a copy, once the stream has finished.
 */
suspend fun CommandExecutionResultWithParsedStreams.getFullStdoutLines(): IViewableList<String> {
  stdoutFinished.await()
  return stdoutLines
}

suspend fun CommandExecutionResultWithParsedStreams.getFullStderrLines(): IViewableList<String> {
  stderrFinished.await()
  return stderrLines
}

/**
 * Throws from executeAssertSuccess on a non-zero exit, so the output is only read for a successful
 * command.
 */
suspend fun HostCommandExecutor.executeAssertSuccessAndGetStdout(vararg args: ShellArgument,
                                                                 timeout: Duration = Duration.ofSeconds(10)): String {
  val streams = executeAssertSuccess(*args, timeout = timeout)
  return streams.getFullStdout()
}

suspend fun HostCommandExecutor.executeAssertSuccessAndGetStdoutLines(vararg args: ShellArgument,
                                                                      timeout: Duration = Duration.ofSeconds(10)): List<String> {
  val streams = executeAssertSuccess(*args, timeout = timeout)
  return streams.getFullStdoutLines()
}

suspend fun HostCommandExecutor.executeAndWait(vararg args: ShellArgument,
                                               timeout: Duration = Duration.ofSeconds(10),
                                               mergeStderrIntoStdout: Boolean = false,
                                               useTty: Boolean = true): CommandExecutionResultWithParsedStreams {
  // The lifetime bounds this one execution. The finally block terminates it on a normal return and
  // on any exception. The Boolean from awaitOrKill is not checked, so a command that hits the
  // timeout is still parsed and returned.
  val lt = LifetimeDefinition()
  try {
    val streams = executeCommand(lt.lifetime, *args, mergeStderrIntoStdout = mergeStderrIntoStdout, useTty = useTty)
    streams.awaitOrKill(timeout)
    return streams.parseStreams()
  }
  finally {
    lt.terminate()
  }
}

suspend fun HostCommandExecutor.executeAssertSuccess(vararg args: ShellArgument,
                                                     timeout: Duration = Duration.ofSeconds(10)): CommandExecutionResultWithParsedStreams {
  val ret = executeAndWait(*args, timeout = timeout)

  // Throws IllegalStateException. The message uses the UntilNow getters, so it holds whatever
  // output had arrived without waiting for the streams to finish.
  check(ret.exitCode == 0) {
    "Process for command ${ret.commandLine} failed with exit code ${ret.exitCode}; stdout: ${ret.stdoutUntilNow()}; stderr: ${ret.stderrUntilNow()}"
  }

  return ret
}

// Convenience extension functions which automatically convert arguments to PlainText arguments.

private fun toShellArguments(args: Array<out String>): Array<ShellArgument.PlainText> {
  // Each string becomes one PlainText argument as is; nothing is split or joined.
  return Array(args.size) { i -> ShellArgument.PlainText(args[i]) }
}

suspend fun HostCommandExecutor.executeCommand(lifetime: Lifetime, vararg args: String, mergeStderrIntoStdout: Boolean = false, useTty: Boolean = true): CommandExecutionResultWithRawStreams {
  return executeCommand(lifetime, *toShellArguments(args), mergeStderrIntoStdout = mergeStderrIntoStdout, useTty = useTty)
}

suspend fun HostCommandExecutor.executeAndWait(vararg args: String,
                                               timeout: Duration = Duration.ofSeconds(10),
                                               mergeStderrIntoStdout: Boolean = false,
                                               useTty: Boolean = true): CommandExecutionResultWithParsedStreams {
  return executeAndWait(*toShellArguments(args), timeout = timeout, mergeStderrIntoStdout = mergeStderrIntoStdout, useTty = useTty)
}

suspend fun HostCommandExecutor.executeAssertSuccessAndGetStdout(vararg args: String,
                                                                 timeout: Duration = Duration.ofSeconds(10)): String {
  return executeAssertSuccessAndGetStdout(*toShellArguments(args), timeout = timeout)
}

suspend fun HostCommandExecutor.executeAssertSuccessAndGetStdoutLines(vararg args: String,
                                                                      timeout: Duration = Duration.ofSeconds(10)): List<String> {
  return executeAssertSuccessAndGetStdoutLines(*toShellArguments(args), timeout = timeout)
}

suspend fun HostCommandExecutor.executeAssertSuccess(vararg args: String,
                                                     timeout: Duration = Duration.ofSeconds(10)): CommandExecutionResultWithParsedStreams {
  return executeAssertSuccess(*toShellArguments(args), timeout = timeout)
}

/**
 * The subscription lasts for the result's lifetime. Only Add events reach the handler, so removals
 * or replacements in the list are ignored.
 */
fun CommandExecutionResultWithParsedStreams.forEachStderrLine(handler: (line: String) -> Unit) {
  stderrLines.advise(lifetime) { lineEvent -> if (lineEvent is IViewableList.Event.Add) handler(lineEvent.newValue) }
}

//Returns 'this' for use in call chains
fun CommandExecutionResultWithParsedStreams.logAllStderrLines(logger: Logger? = null): CommandExecutionResultWithParsedStreams {
  // Blank lines are skipped. Each other line is logged at warn level, using
  // RemoteCredentialsEx.logger when no logger is passed.
  forEachStderrLine { line ->
    if (line.isBlank()) {
      return@forEachStderrLine
    }
    (logger ?: RemoteCredentialsEx.logger).warn("Stdout for executing command $commandLine: $line")
  }

  return this
}

fun CommandExecutionResultWithRawStreams.parseStreams(): CommandExecutionResultWithParsedStreams {
  // A cached view makes later calls return the same object, so the raw streams are extracted only
  // once.
  userData.getUserData(parsedStreamObjectKey)?.let {
    return it
  }

  val streams = this.extractStreams()

  // For each stream, generateLinesList yields a growing list of lines and a stage that completes
  // when the stream ends, both tied to the result's lifetime.
  val (stdoutProperty, stdoutFinishedF) = ShellAwareCommandExecutorWrapper.generateLinesList(lifetime, streams.stdout, debugString = "stdout for $commandLine")
  val (stderrProperty, stderrFinishedF) = ShellAwareCommandExecutorWrapper.generateLinesList(lifetime, streams.stderr, debugString = "stderr for $commandLine")
  val stdin = streams.stdin

  // Members of CommandExecutionResultBase are delegated to the raw result through "by". Only the
  // line lists, the finished stages and the stdin methods are new.
  val ret = object : CommandExecutionResultWithParsedStreams, CommandExecutionResultBase by this@parseStreams {
    override val stdoutLines: IViewableList<String> = stdoutProperty
    override val stderrLines: IViewableList<String> = stderrProperty
    override val stdoutFinished: CompletionStage<Unit> = stdoutFinishedF
    override val stderrFinished: CompletionStage<Unit> = stderrFinishedF

    // Text is encoded as UTF-8, then written and flushed on the IO dispatcher. runInterruptible
    // lets coroutine cancellation interrupt a blocked write.
    override suspend fun sendStdin(text: String) {
      runInterruptible(Dispatchers.IO) {
        stdin.write(text.toByteArray(Charsets.UTF_8))
        stdin.flush()
      }
    }

    override suspend fun closeStdin() {
      runInterruptible(Dispatchers.IO) { stdin.close() }
    }
  }

  // Stores the view so that parseStreams and tryGetParsedStreams find it on later calls.
  userData.putUserData(parsedStreamObjectKey, ret)
  return ret
}

/**
 * Returns null until parseStreams has been called on this result.
 */
fun CommandExecutionResultWithRawStreams.tryGetParsedStreams(): CommandExecutionResultWithParsedStreams? = userData.getUserData(parsedStreamObjectKey)

suspend fun ShellAwareHostCommandExecutor.executeWithLoginShellAndWait(vararg args: ShellArgument,
                                                                       timeout: Duration = Duration.ofSeconds(10),
                                                                       mergeStderrIntoStdout: Boolean = false,
                                                                       useTty: Boolean = true): CommandExecutionResultWithParsedStreams {
  // Uses the same lifetime-in-finally pattern as executeAndWait. It returns the login-shell result
  // as is, without passing it through parseStreams.
  val lt = LifetimeDefinition()
  try {
    val streams = executeCommandWithLoginShell(lt.lifetime, *args, mergeStderrIntoStdout = mergeStderrIntoStdout, useTty = useTty)
    streams.awaitOrKill(timeout)
    return streams
  }
  finally {
    lt.terminate()
  }
}

suspend fun ShellAwareHostCommandExecutor.executeWithLoginShellAndWait(vararg args: String,
                                                                       timeout: Duration = Duration.ofSeconds(10),
                                                                       mergeStderrIntoStdout: Boolean = false,
                                                                       useTty: Boolean = true): CommandExecutionResultWithParsedStreams {
  // Wraps each string as PlainText and delegates with the same timeout and flags.
  return executeWithLoginShellAndWait(*toShellArguments(args), timeout = timeout, mergeStderrIntoStdout = mergeStderrIntoStdout, useTty = useTty)
}
