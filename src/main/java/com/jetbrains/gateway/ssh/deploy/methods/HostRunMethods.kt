/*
 * Starts or reuses a remote IDE backend on an SSH host for one project and returns its unattended
 * status. ensureHostRunningOnProject first polls for any existing status. It then keeps the
 * running backend or falls through to openProject, based on unattended mode, the remote
 * manual-deployment setting, whether the IDE path matches and the user's dialog choice.
 * openProject waits for an earlier status process to end, then launches the IDE launcher with
 * nohup in a login shell under a lifetime. It polls until the status reports unattended mode with
 * at least one project, and the lifetime is terminated on every exit. All polling goes through
 * waitForStatus, which sleeps one second between attempts.
 */
package com.jetbrains.gateway.ssh.deploy.methods

import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.rd.util.withModalProgressContext
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.openapi.ui.Messages
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.intellij.util.containers.map2Array
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.FileSystemItem
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.HostDeployInputs
import com.jetbrains.gateway.ssh.RemoteCommandException
import com.jetbrains.gateway.ssh.SshDeployFlowUtil
import com.jetbrains.gateway.ssh.getInstalledIDEFrom
import com.jetbrains.gateway.ssh.manualDeploymentDisabled
import com.jetbrains.gateway.ssh.remoteHostSystemSettings
import com.jetbrains.gateway.ssh.deploy.CommandExecutionResultWithParsedStreams
import com.jetbrains.gateway.ssh.deploy.DeployException
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellAwareHostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.impl.ShellAwareCommandExecutorWrapper
import com.jetbrains.gateway.ssh.deploy.stdoutUntilNow
import com.jetbrains.gateway.ssh.util.getLogsDirPath
import com.jetbrains.gateway.ssh.util.getPathToLauncher
import com.jetbrains.gateway.statistics.GatewayUsagesCollector
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.delay
import kotlinx.serialization.SerializationException
import java.time.Duration
import java.util.concurrent.CancellationException

object HostRunMethods {

  private val logger = logger<HostRunMethods>()

  /**
   * Returns either the already running host's status or, when the local decision below yields
   * null, whatever openProject produces, so null from applyActionToHostStatus means "start a new
   * backend".
   */
  suspend fun ensureHostRunningOnProject(
    progress: ProgressIndicator, context: HostDeployInputs.FullySpecified, remoteProjectPath: String, remoteIdePath: String,
    timeout: Duration): UnattendedHostStatus? {
    progress.text = GatewayBundle.message("ssh.deploy.starting")

    val worker = context.hostAccessor

    progress.text2 = GatewayBundle.message("ssh.deploy.checkingForAlreadyRunningInstance")

    // This can be a status rejected by HostRunMethodsAnyStatusCheck or null, because waitForStatus
    // falls back to the last value seen when the timeout passes.
    val oldHostStatus = waitForAnyStatus(timeout,
                                         HostRunMethodsExistingStatusProducer(worker, remoteIdePath,
                                                                                                       remoteProjectPath))

    suspend fun applyActionToHostStatus(): UnattendedHostStatus? = when {
      // No status at all, or a host not in unattended mode, is not reused, so a new backend is
      // launched.
      oldHostStatus == null || !oldHostStatus.unattendedMode -> null
      // With manual deployment disabled, the running host is reused even when its IDE path differs
      // from remoteIdePath, and the user is not asked.
      remoteHostSystemSettings(context.hostAccessor.hostCommandExecutor).manualDeploymentDisabled() -> {
        logger.info("Manual deployment is disabled in settings. Don't offer to upload a new version to a user")
        oldHostStatus
      }
      // another IDE is running: the user decides whether to reuse it
      oldHostStatus.idePath != remoteIdePath ->
        if (askUserIfShouldUseAlreadyRunningHost(oldHostStatus, context, remoteProjectPath)) oldHostStatus else null
      oldHostStatus.projects.isNullOrEmpty() -> {
        TODO("Diagnose host running but not opening project")
      }
      else -> oldHostStatus
    }

    return applyActionToHostStatus() ?: openProject(progress, worker, remoteProjectPath, remoteIdePath, timeout)
  }

  /**
   * Returns true to reuse the old backend. It returns false only after the old backend has been
   * stopped, so the caller then starts a new one. Cancel or any unexpected dialog result throws
   * CancellationException, which aborts the whole deployment.
   */
  private suspend fun askUserIfShouldUseAlreadyRunningHost(
    oldHostStatus: UnattendedHostStatus,
    context: HostDeployInputs.FullySpecified,
    remoteProjectPath: String
  ): Boolean {
    logger.info("Ide is already opened for this project. showing dialog")

    val alreadyRunningProduct = getInstalledIDEFrom(oldHostStatus).product
    val productToDeploy = context.deployTarget.ideInfo?.product?.ideName ?: "<custom upload>"

    // The dialog runs on the UI context, and its result is matched against the Messages button
    // constants below.
    val choice = withUiContext(action = HostRunMethodsVersionChoiceDialog(oldHostStatus,
                                                                                                             productToDeploy))
    logger.info("User decided: $choice")
    return when (choice) {
      Messages.OK -> {
        GatewayUsagesCollector.onUseNewBackendClick(alreadyRunningProduct)
        logger.info("Killing old ide backend. Will use new one")
        // The old backend is stopped under a modal progress before false is returned, so the new
        // backend starts only after this completes.
        withModalProgressContext(GatewayBundle.message("stopping.previous.backend"),
                                 action = HostRunMethodsKillOldHost(context, oldHostStatus,
                                                                                                     remoteProjectPath))
        false
      }
      Messages.NO -> {
        GatewayUsagesCollector.onUseOldBackendClick(alreadyRunningProduct)
        logger.info("Using old IDE Backend")
        true
      }
      Messages.CANCEL -> {
        logger.info("Cancelling the deployment")
        throw CancellationException()
      }
      else -> throw CancellationException()
    }
  }
  /**
   * Good means unattended mode with at least one project; for example, unattendedMode true with
   * projects null or empty is not good, and a null status is never good.
   */
  private fun isStatusGood(hostStatus: UnattendedHostStatus?): Boolean {
    return hostStatus?.unattendedMode == true && !hostStatus.projects.isNullOrEmpty()
  }

  private suspend fun waitForGoodStatus(
    timeout: Duration,
    extraCondition: () -> Boolean = HostRunMethodsWaitForGoodStatusNoExtraCondition,
    statusProducer: suspend () -> UnattendedHostStatus?
  ): UnattendedHostStatus? =
    waitForStatus(timeout, ::isStatusGood, extraCondition, statusProducer)

  private suspend fun waitForAnyStatus(
    timeout: Duration,
    statusProducer: suspend () -> UnattendedHostStatus?
  ): UnattendedHostStatus? =
    waitForStatus(timeout, HostRunMethodsAnyStatusCheck, statusProducer = statusProducer)

  /**
   * Polls statusProducer while the deadline has not passed and extraCondition still holds. It
   * returns the first status accepted by statusCheck, otherwise the last status seen, which may be
   * null. If extraCondition is false at the start, the producer is never called and null is
   * returned. The deadline is only checked before each call, so a slow producer call can run past
   * it.
   */
  private suspend fun waitForStatus(
    timeout: Duration,
    statusCheck: (UnattendedHostStatus?) -> Boolean,
    extraCondition: () -> Boolean = HostRunMethodsWaitForStatusNoExtraCondition,
    statusProducer: suspend () -> UnattendedHostStatus?
  ): UnattendedHostStatus? {
    // For example, a 30-second timeout allows at most about 30 polls, fewer if each producer call
    // itself takes time.
    val end = System.nanoTime() + timeout.toNanos()
    var lastSeenStatus: UnattendedHostStatus? = null


    while (System.nanoTime() < end && extraCondition()) {
      with(statusProducer()) {
        lastSeenStatus = this
        if (statusCheck(this))
          return this
      }
      delay(1000)
    }
    return lastSeenStatus
  }


  /**
   * Unlike the reuse path, this either returns a status that passes isStatusGood or throws
   * DeployException, because of the check after polling.
   */
  private suspend fun openProject(
    progress: ProgressIndicator, worker: HighLevelHostAccessor, remoteProjectPath: String,
    remoteIdePath: String, timeout: Duration): UnattendedHostStatus? {

    // === Open project ===

    logger.info("Open project: idePath=$remoteIdePath, projectPath=$remoteProjectPath")
    progress.text2 = GatewayBundle.message("ssh.deploy.starting.new")

    logger.info("Starting remote IDE backend")

    val startTime = System.nanoTime()

    // wait until a previously started status process has finished
    while (!progress.isCanceled) {
      // The check runs on every pass with the same startTime. A cancelled progress simply leaves
      // the loop and goes on to the launch.
      SshDeployFlowUtil.errorOnTimeout(startTime, timeout, "Failed to get IDE status in ${timeout.toSeconds()} seconds. Started status process is stuck.")
      if (!worker.isBackendStatusProcessAlive(remoteProjectPath)) break
      logger.info("waiting for status to finish")
      delay(1000)
    }

    // The launch command runs under this lifetime, and the finally block terminates it on success,
    // on DeployException and on cancellation alike.
    val def = LifetimeDefinition()
    try {
      val (resultIdeProcess, hostStatus) = def.lifetime.run {
        // The launch needs login-shell execution with shell operators, so a plain executor is
        // wrapped.
        val shellAwareHostCommandExecutor = worker.hostCommandExecutor as? ShellAwareHostCommandExecutor ?: ShellAwareCommandExecutorWrapper(worker.hostCommandExecutor)
        val resultIdeProcess = startHostIdeInBackgroundAndDetach(this, shellAwareHostCommandExecutor, worker, remoteIdePath, remoteProjectPath)

        logger.info("Started remote IDE backend")

        progress.text2 = GatewayBundle.message("ssh.deploy.gettingStatus")

        // A fixed three-second pause comes before the first status poll after the launch.
        delay(3000)

        // The extra condition checks that the launched process is alive, so polling stops early
        // once it exits instead of running to the full timeout.
        val hostStatus = waitForGoodStatus(timeout, HostRunMethodsIsProcessAlive(resultIdeProcess),
                                           HostRunMethodsProjectStatusProducer(worker,
                                                                                        remoteIdePath,
                                                                                        remoteProjectPath,
                                                                                        progress,
                                                                                        timeout))

        Pair(resultIdeProcess, hostStatus)
      }

      // A process still alive means no good status within the timeout. An exited process is
      // reported with its exit code, or "()" when exitCode is null.
      if (!isStatusGood(hostStatus)) {
        if (resultIdeProcess.isAlive) {
          throw DeployException(GatewayBundle.message("ssh.deploy.no.good.host.status", timeout.toSeconds()))
        }
        else {
          val exitValue = resultIdeProcess.exitCode ?: "()"
          throw DeployException(GatewayBundle.message("ssh.deploy.host.exited.unexpectedly",
                                                      exitValue))
        }
      }

      logger.info("hostStatus: $hostStatus")
      return hostStatus
    }
    finally {
      def.terminate()
    }
  }

  /**
   * Under the default RemoteDev dist location, success is judged by the .expandSucceeded marker
   * file; under any other path, by the presence of product-info.json.
   */
  private suspend fun checkIdeProperlyInstalled(worker: HighLevelHostAccessor, remoteIdePath: String): Boolean =
  //if the path contains the default install path, check the expansion marker
    if (remoteIdePath.contains(".cache/JetBrains/RemoteDev/dist")) {
      logger.info("IDE at default install path '$remoteIdePath', check expansion marker")
      worker.isPathPresentOnRemote("$remoteIdePath/.expandSucceeded", FileSystemItem.File)
    }
    else {
      logger.info("IDE at non-default path '$remoteIdePath', check product-info.json")
      worker.isPathPresentOnRemote("$remoteIdePath/product-info.json", FileSystemItem.File)
    }

  private suspend fun startHostIdeInBackgroundAndDetach(lifetime: Lifetime, remoteCredentials: ShellAwareHostCommandExecutor,
                                                        worker: HighLevelHostAccessor, pathToIde: String,
                                                        pathToProject: String): CommandExecutionResultWithParsedStreams {

    val remoteDevelopmentLauncherPath = getPathToLauncher(pathToIde)
    val logsDir = getLogsDirPath(worker, pathToIde, pathToProject)
    // The logs directory is created first because the shell redirections below would fail if it
    // did not exist.
    worker.createPathOnRemote(logsDir, FileSystemItem.Directory)
    // Builds "nohup <launcher> run <project> >> <logs>/stdout.log 2>> <logs>/stderr.log". Only the
    // redirection operators are ShellPipeline arguments, and appending keeps output from earlier
    // runs.
    val arguments = arrayOf("nohup", remoteDevelopmentLauncherPath, "run", pathToProject)
                      .map2Array<String, ShellArgument> { ShellArgument.PlainText(it) } +
                    arrayOf<ShellArgument>(
                      ShellArgument.ShellPipeline(">>"),
                      ShellArgument.PlainText("$logsDir/stdout.log"),
                      ShellArgument.ShellPipeline("2>>"),
                      ShellArgument.PlainText("$logsDir/stderr.log"))
    val execResult = remoteCredentials.executeCommandWithLoginShell(lifetime, *arguments)

    logger.info("Project started")
    return execResult
  }

  /**
   * ControlFlowException and CancellationException are rethrown so cancellation still propagates.
   * Any other failure is logged and turned into null, which the polling loops treat as "no status
   * yet".
   */
  internal suspend fun getAnyStatus(
    worker: HighLevelHostAccessor, remoteIdePath: String,
    remoteProjectPath: String,
    trace: Boolean = true
  ): UnattendedHostStatus? =
    try {
      worker.getHostIdeStatus(remoteIdePath, remoteProjectPath, trace)
    } catch (ce: Throwable) {
      if (ce is ControlFlowException) throw ce
      if (ce is CancellationException) throw ce
      logger.warn(ce);
      null
    }


  /**
   * Returns the status only when exactly one project entry has exactly remoteProjectPath with a
   * non-empty joinLink. singleOrNull gives null for zero or several matches.
   */
  suspend fun getStatusWithSuitableRemoteProject(
    worker: HighLevelHostAccessor, remoteIdePath: String,
    remoteProjectPath: String,
    trace: Boolean = true
  ): UnattendedHostStatus? {
    logger.info("Get host status for idePath=$remoteIdePath, project='$remoteProjectPath'" )
    try {
      val hostStatus = worker.getHostIdeStatus(remoteIdePath, remoteProjectPath, trace)
      logger.info("Host status: $hostStatus")
      val suitableProjectInfo = hostStatus.projects?.singleOrNull {
        it.projectPath == remoteProjectPath
      }
      return if (suitableProjectInfo != null && suitableProjectInfo.joinLink.isNotEmpty()) {
        hostStatus
      } else {
        null
      }
    } catch (e: SerializationException) {
      logger.warn(e)
      return null
    }
    catch (ex: RemoteCommandException) {
      // Exit code 1 with "exit status 14" or "exit status 6" in stdout is taken as a host not
      // ready yet, and null is returned.
      if (ex.execResult.exitCode == 1 && ex.execResult.stdoutUntilNow().let { it.contains("exit status 14") || it.contains("exit status 6") }) {
        logger.info("Host status request failed with exit code 14, implying it's simply not ready")
      }
      else if (ex.execResult.exitCode?.let { it > 128 } == false) {
        throw ex
      }
      else {
        logger.info("Host status request failed with exit code ${ex.execResult.exitCode}, implying it timed out")
      }
      return null
    }
  }
}
