/*
 * Runs a worker executable on a remote host through a login shell and turns its command-line
 * answers into host facts: path checks, file listings, disk space, IDE and project status, and
 * process control. Every operation builds an argument array (a subcommand plus --key=value flags)
 * and goes through call, which puts the executable path first and waits with a timeout (10 s by
 * default), using a TTY unless told otherwise. callAndReportErrorBase throws
 * RemoteCommandException on a null or nonzero exit code. Plain answers are the full stdout;
 * structured answers are decoded line by line as JSON messages, and the first result entry is
 * returned. guessOs and getHomeDir are delegated to executor extensions instead of the worker.
 */
package com.jetbrains.gateway.ssh

import com.intellij.openapi.diagnostic.logger
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.intellij.remoteDev.util.ProductInfo
import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithParsedStreams
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.ShellAwareHostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.executeWithLoginShellAndWait
import com.jetbrains.gateway.ssh.deploy.getFullStderr
import com.jetbrains.gateway.ssh.deploy.getFullStdout
import com.jetbrains.gateway.ssh.deploy.guessOs
import com.jetbrains.gateway.ssh.deploy.homeDir
import com.jetbrains.gateway.ssh.deploy.worker.WorkerResponseJson
import com.jetbrains.gateway.ssh.deploy.worker.WorkerResponseJson.DebugOutput
import com.jetbrains.gateway.ssh.deploy.worker.WorkerResponseJson.ErrorResult
import com.jetbrains.gateway.ssh.deploy.worker.WorkerResponseJson.SingleStringResult
import com.jetbrains.gateway.ssh.deploy.worker.WorkerResponseJson.StringArrayResult
import java.time.Duration
import kotlinx.coroutines.future.await
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import com.jetbrains.gateway.ssh.deploy.worker.WorkerResponseJsonSerializerFactory
import org.jetbrains.annotations.TestOnly

class GoHighLevelHostAccessor(
    private val pathToExecutable: String,
    private val executor: ShellAwareHostCommandExecutor
) : HighLevelHostAccessor {
  override val hostCommandExecutor: HostCommandExecutor
    get() = executor

  /**
   * Puts pathToExecutable in front of args, so args[0] is the worker subcommand. It logs only
   * args, not the path, with the exit code, and returns the result without checking it, so callers
   * must inspect exitCode themselves, as callAndReportErrorBase does.
   */
  private suspend fun call(
      args: Array<String>,
      timeoutMs: Long = 10_000,
      useTty: Boolean = true
  ): CommandExecutionResultWithParsedStreams {
    val cmd: Array<String> = arrayOf(pathToExecutable) + args
    val result =
        executor.executeWithLoginShellAndWait(
            *cmd, timeout = Duration.ofMillis(timeoutMs), useTty = useTty)
    logger.info("Go worker command: ${args.joinToString(" ")}\nExit code: ${result.exitCode}")
    return result
  }

  override suspend fun guessOs(): DeployTargetOS = hostCommandExecutor.guessOs()

  /**
   * Builds [command, --ide-path=..., --project-path=...] and leaves out any null path; for
   * example, simpleCall("backend-host-alive", projectPath = "/p") sends backend-host-alive
   * --project-path=/p. The full stdout is returned, and several callers convert it with toBoolean
   * or toLong, so for them the worker's stdout must be exactly that value.
   */
  private suspend fun simpleCall(
      command: String,
      idePath: String? = null,
      projectPath: String? = null,
      timeoutMs: Long = 10_000,
      useTty: Boolean = true
  ): String {
    val arrows = buildList {
      add(command)
      if (idePath != null) add("--ide-path=${idePath}")
      if (projectPath != null) add("--project-path=${projectPath}")
    }
    val args = arrows.toTypedArray()
    return callAndReportError(args, timeoutMs, useTty)
  }

  /**
   * Nonzero exits throw before any parsing. The await on stdoutFinished makes sure stdoutLines
   * holds the complete output before it is scanned; without it, lines still arriving would be
   * missed.
   */
  private suspend fun callWithJsonResult(args: Array<String>): WorkerResponseJson {
    val result = callAndReportErrorBase(args)
    result.stdoutFinished.await()
    val (goodJsons, additionalOutput) = gatherJsonMessages(result.stdoutLines)
    additionalOutput.forEach { logger.info("Additional worker output: $it") }

    // Find debug and log messages, print them.
    val firstResult = mutableListOf<WorkerResponseJson>()
    // Debug entries are logged at trace or debug level according to their trace flag. Error
    // entries are only logged as warnings and do not throw. Only result entries are kept.
    goodJsons.forEach {
      when (it) {
        is DebugOutput -> {
          if (it.trace) {
            if (logger.isTraceEnabled) logger.trace(it.data)
          }
          else {
            if (logger.isDebugEnabled) logger.debug(it.data)
          }
        }
        is ErrorResult -> logger.warn("Error from worker: code ${it.errorCode}: ${it.data}")
        // Collect result entries; only the first one is used
        is SingleStringResult, is StringArrayResult -> firstResult += it
      }
    }
    // Throws IllegalStateException when the worker printed no result entry, for example only debug
    // or error messages or no JSON at all. With several results, it logs an error but still
    // returns the first.
    check(firstResult.isNotEmpty()) { "No result entries received from worker!" }
    if (firstResult.size > 1) logger.error("Multiple result entries received from worker: ${firstResult.joinToString()}")
    return firstResult.first()
  }

  /**
   * Narrows the single result to the array form; any other result type throws
   * IllegalStateException.
   */
  private suspend fun callWithMultiJsonResult(args: Array<String>): StringArrayResult {
    val item = callWithJsonResult(args)
    if (item is StringArrayResult) return item

    throw IllegalStateException("Wrong result type (expected multi): $item")
  }

  /**
   * Narrows the single result to the string form; a StringArrayResult here throws
   * IllegalStateException.
   */
  private suspend fun callWithSingleJsonResult(args: Array<String>): SingleStringResult {
    val item = callWithJsonResult(args)
    if (item is SingleStringResult) return item

    throw IllegalStateException("Wrong result type (expected simple): $item")
  }

  /** Gathers and returns JSON messages and other, non-JSON output. */
  private fun gatherJsonMessages(input: List<String>): Pair<List<WorkerResponseJson>, List<String>> {
    val jsonItems = mutableListOf<WorkerResponseJson>()
    val otherOutput = mutableListOf<String>()
    // Only lines starting with '{' are tried as JSON. For example, a line "hello" and a malformed
    // "{oops" both land in the other-output list, and the latter is also logged at debug level.
    // Each list keeps the input order.
    for (line in input) {
      if (!line.startsWith("{")) {
        otherOutput += line
        continue
      }
      try {
        val item = Json.decodeFromString(WorkerResponseJsonSerializerFactory(), line)
        jsonItems += item
      }
      catch (ex: SerializationException) {
        // Just in case worker outputs some info messages
        otherOutput += line
        if (logger.isDebugEnabled) logger.debug("Parse error while parsing worker JSON output: $ex")
      }
    }
    return jsonItems to otherOutput
  }

  private suspend fun callAndReportErrorBase(
      args: Array<String>,
      timeoutMs: Long = 10_000,
      useTty: Boolean = true
  ): CommandExecutionResultWithParsedStreams {
    val result = call(args, timeoutMs, useTty)
    // A null exit code counts as a failure, the same as any nonzero code.
    if (result.exitCode == null || result.exitCode != 0) {
      result.anErrorOccurred(args)
    }
    return result
  }

  private suspend fun callAndReportError(
      args: Array<String>,
      timeoutMs: Long = 10_000,
      useTty: Boolean = true
  ): String {
    val result = callAndReportErrorBase(args, timeoutMs, useTty)
    return result.getFullStdout()
  }

  /**
   * Returns Nothing: it always logs the command, exit code, stderr and stdout at warn level, then
   * throws RemoteCommandException. The exception message starts with the trimmed stderr, and the
   * exception carries the command string and this result.
   */
  private suspend fun CommandExecutionResultWithParsedStreams.anErrorOccurred(cmd: Array<String>): Nothing {
    val stderr = getFullStderr()
    val stdout = getFullStdout()
    val cmdString = cmd.joinToString(" ")
    logger.warn("An error occurred while execution command: '${cmdString}'\nExit code: ${this.exitCode}\nStderr: '${stderr}'\nStdout: '${stdout}'")
    throw RemoteCommandException(trimStderr(stderr) + "\n\nDetails:\nAn error occurred while executing command: '${cmdString}'\nExit code: ${this.exitCode}", cmdString, this)
  }

  private fun trimStderr(stderr: String): String {
    // Keeps the text between "panic:" and "goroutine"; for example, "panic: bad path\n\ngoroutine
    // 1 [running]" becomes "bad path". When a marker is missing, substringAfter and
    // substringBefore return the whole string, so stderr without a panic is only trimmed.
    return stderr.substringAfter("panic:").substringBefore("goroutine").trim()
  }

  override suspend fun isPathPresentOnRemote(path: String, dirOrFile: FileSystemItem): Boolean {
    // Any sends no type flag at all.
    val flag = when (dirOrFile) {
      FileSystemItem.Directory -> arrayOf("--directory=true")
      FileSystemItem.File -> arrayOf("--file=true")
      FileSystemItem.Any -> emptyArray<String>()
    }
    val args = arrayOf("exists", "--path=$path") + flag
    // The worker's stdout is read with toBoolean, so it must be exactly "true" (ignoring case) to
    // count as present.
    return callAndReportError(args).toBoolean()
  }

  override suspend fun listFilesAndDirsOnRemote(
      path: String,
      excludePattern: String?,
      maxDepth: Int,
      dirOrFile: FileSystemItem
  ): List<String> {
    // For example, path "/home/u", maxDepth 2, Directory and a null exclude pattern send
    // list-files --root=/home/u --max-depth=2 --dirs-only=true. The answer must be a
    // StringArrayResult.
    val argsArray = mutableListOf("list-files", "--root=$path", "--max-depth=$maxDepth")
    when (dirOrFile) {
      FileSystemItem.Directory -> argsArray += "--dirs-only=true"
      FileSystemItem.Any -> Unit
      FileSystemItem.File -> argsArray += "--files-only=true"
    }
    if (excludePattern != null)
      argsArray += "--exclude-pattern=$excludePattern"
    val args = argsArray.toTypedArray()
    return callWithMultiJsonResult(args).data
  }

  override suspend fun realpath(path: String): String =
      callAndReportError(arrayOf("readlink", "--path=$path"))

  override suspend fun getHomeDir(): String = executor.homeDir()

  override suspend fun getEnv() = callAndReportError(arrayOf("env"))

  /**
   * toLong throws NumberFormatException unless stdout is a plain integer.
   */
  override suspend fun getAvailableSpace(resolvedPath: String): Long =
      callAndReportError(arrayOf("available-space", "--path=$resolvedPath")).toLong()

  override suspend fun createPathOnRemote(path: String, dirOrFile: FileSystemItem) {
    val command = when (dirOrFile) {
      // Any is rejected before any remote command runs.
      FileSystemItem.Any -> throw IllegalStateException("Any type is not acceptable here")
      FileSystemItem.Directory -> "create-dir"
      FileSystemItem.File -> "create-file"
    }
    callAndReportError(arrayOf(command, "--path=$path"))
  }

  override suspend fun removePathOnRemote(path: String, recursive: Boolean, force: Boolean) {
    callAndReportError(arrayOf("remove-path", "--path=$path"))
  }


  /**
   * The second positional argument is idePath, so this sends product-code
   * --ide-path=remoteIdePath.
   */
  override suspend fun getProductCode(remoteIdePath: String): String =
      simpleCall("product-code", remoteIdePath)

  override suspend fun getHostIdeStatus(
      pathToIde: String,
      pathToProject: String,
      trace: Boolean
  ): UnattendedHostStatus {
    // Just in case
    val timeoutWithGap = 15_000L
    // Uses 15 s instead of the 10 s default. Stdout is handed whole to
    // UnattendedHostStatus.fromJson.
    val statusJson = simpleCall("host-status", pathToIde, pathToProject, timeoutMs = timeoutWithGap)
    return UnattendedHostStatus.fromJson(statusJson)
  }

  /**
   * This is the only worker call here that runs without a TTY; stdout must be a plain integer for
   * toLong.
   */
  override suspend fun getBackendPid(pathToIde: String, pathToProject: String): Long =
      simpleCall("backend-pid", pathToIde, pathToProject, useTty = false).toLong()

  override suspend fun isBackendHostProcessAlive(remoteProjectPath: String): Boolean =
      simpleCall("backend-host-alive", projectPath = remoteProjectPath).toBoolean()

  override suspend fun isBackendStatusProcessAlive(remoteProjectPath: String): Boolean =
      simpleCall("backend-status-alive", projectPath = remoteProjectPath).toBoolean()

  override suspend fun getJstackDump(remoteIdePath: String, pathToProject: String): String =
      simpleCall("get-jstack", remoteIdePath, pathToProject)

  override suspend fun killHostIde(pathToIde: String, pathToProject: String) {
    simpleCall("kill-backend", pathToIde, pathToProject)
  }

  override suspend fun getInstalledIDEs(): List<InstalledIdeUIEx> {
    val args = arrayOf("installed-ides")
    return parseInstalledIdeOutput(callWithMultiJsonResult(args).data)
  }

  /**
   * Shape of each string in the installed-ides array. productInfo is itself a JSON string that
   * ProductInfo.fromJson decodes in a second step.
   */
  @Serializable
  data class IdeInfo(
      val idePath: String,
      val linkPath: String,
      val productInfo: String
  )

  /**
   * Each array element is a separate JSON document. Entries whose product code maps to no
   * IntelliJPlatformProduct are logged and skipped, so the result can be shorter than the input. A
   * malformed element throws from decodeFromString and aborts the whole list.
   */
  private fun parseInstalledIdeOutput(outputItems: List<String>): List<InstalledIdeUIEx> {
    val installedIdes = mutableListOf<InstalledIdeUIEx>()
    for (item in outputItems) {
      val ideItems = Json.decodeFromString(serializer<IdeInfo>(), item)
      val productInfo = ProductInfo.fromJson(ideItems.productInfo)
      val product = IntelliJPlatformProduct.fromProductCode(productInfo.productCode)
      if (product == null) {
        logger.warn("Failed to find product by code: '${productInfo.productCode}'")
        continue
      }
      installedIdes += InstalledIdeUIEx(product, productInfo.buildNumber, ideItems.idePath, productInfo.presentableVersion())
    }
    return installedIdes
  }

  /**
   * statuses defaults to empty when the field is absent; each entry is a JSON string decoded later
   * by UnattendedHostStatus.fromJson.
   */
  @Serializable
  private data class IdeWithProjects(
      val idePath: String,
      val linkPath: String,
      val productInfo: String,
      val statuses: List<String> = mutableListOf()
  )

  override suspend fun getInstalledIDEsWithProjects(): List<InstalledIdeWithProjects> {
    val args = arrayOf("installed-ides-with-projects")
    return parseIDEsWithProjects(callWithMultiJsonResult(args).data)
  }

  /**
   * Unlike parseInstalledIdeOutput, there is no product lookup here, so every decoded entry is
   * kept, including its link path and statuses.
   */
  private fun parseIDEsWithProjects(outputItems: List<String>): List<InstalledIdeWithProjects> {
    val ides = mutableListOf<InstalledIdeWithProjects>()
    for (item in outputItems) {
      val ideItems = Json.decodeFromString(serializer<IdeWithProjects>(), item)
      val productInfo = ProductInfo.fromJson(ideItems.productInfo)
      val idePath = ideItems.idePath
      val linkPath = ideItems.linkPath
      val statuses = ideItems.statuses.map { UnattendedHostStatus.fromJson(it) }
      ides += InstalledIdeWithProjects(idePath, linkPath, productInfo, statuses)
    }
    return ides
  }

  override suspend fun removeIde(idePath: String, linkToIde: String?) {
    val args = buildList {
      add("remove-ide")
      add("--ide-path=${idePath}")
      // A null or blank link path is left out, so only the IDE path is sent.
      if (!linkToIde.isNullOrBlank()) add("--link-path=${linkToIde}")
    }.toTypedArray()
    callAndReportError(args)
  }

  override suspend fun getRecentProjects(): List<UnattendedHostStatus> {
    val args = arrayOf("recent-projects")
    return parseProjectsCmdOutput(callWithMultiJsonResult(args).data)
  }

  override suspend fun getOpenedProjects(): List<UnattendedHostStatus> {
    val args = arrayOf("active-projects")
    return parseProjectsCmdOutput(callWithMultiJsonResult(args).data)
  }

  /**
   * Yields one status per array element, in order; recent-projects and active-projects share this
   * format.
   */
  private fun parseProjectsCmdOutput(items: List<String>): List<UnattendedHostStatus> {
    return items.map { UnattendedHostStatus.fromJson(it) }
  }

  override suspend fun expandArchive(pathToArchive: String, destinationDir: String, timeoutMs: Long) {
    // The caller's timeoutMs replaces the 10 s default here; useTty stays true.
    callAndReportError(arrayOf("expand-archive", "--archive-path=$pathToArchive", "--destination=$destinationDir"), timeoutMs)
  }

  /**
   * Test hooks that exercise the single-result and array-result JSON paths against the worker.
   */
  @TestOnly
  suspend fun testSimpleJsonOutput(input: String): String =
      callWithSingleJsonResult(arrayOf("simple-json-output", "--output-string=$input")).data

  @TestOnly
  suspend fun testMultiLineFromStdin(input: String, separator: String): List<String> =
      callWithMultiJsonResult(arrayOf("multi-json-output", "--input-string=$input", "--separator=$separator")).data

  companion object {
    /**
     * Shared by all instances, including the private extension function anErrorOccurred, which
     * logs the warning before throwing.
     */
    private val logger = logger<GoHighLevelHostAccessor>()
  }
}
