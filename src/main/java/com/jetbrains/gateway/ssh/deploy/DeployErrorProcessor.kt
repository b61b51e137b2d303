/*
 * Runs a deploy action under a modal progress context. If it throws DeployException, it gathers
 * diagnostics from the exception's fix providers, or from a fallback provider when there are none.
 * It then passes the exception, the diagnostics and the original action to an error handler. The
 * default handler writes the diagnostics to a timestamped log directory and rethrows in unit-test
 * mode. Otherwise it shows an error dialog on the EDT, whose retry re-enters the same entry point.
 * A separate helper runs one step and reports remote-command or deploy failures through the
 * command logger's dialog.
 */
package com.jetbrains.gateway.ssh.deploy

import java.util.concurrent.CancellationException

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.rd.util.withModalProgressContext
import com.intellij.util.application
import com.intellij.util.io.createDirectories
import com.intellij.util.io.write
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.RemoteCommandException
import com.jetbrains.gateway.ssh.deploy.fixes.DeployDiagnosticElement
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import kotlin.io.path.outputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

object DeployErrorProcessor {
  internal val logger = logger<DeployErrorProcessor>()

  /**
   * Runs [action], while also displaying a progress indicator, and, in case of an error,
   * running fix providers and offering the user a chance to retry the action.
   */
  suspend fun <T> runDeployActionWithProgressAndErrorHandling(action: suspend (ProgressIndicator) -> T): T {
    return runDeployActionWithProgressAndErrorHandling(::defaultDeployErrorProcessor, action)
  }

  internal suspend fun <T> runDeployActionWithProgressAndErrorHandling(
    errorHandler: suspend (DeployException, List<DeployDiagnosticElement>, suspend (ProgressIndicator) -> T) -> T,
    action: suspend (ProgressIndicator) -> T): T {
    // Success returns straight from inside the try, so the code below runs only after a
    // DeployException; any other exception propagates unchanged.
    val exception = try {
      return withModalProgressContext("", action = DeployErrorProcessorRunWithIndicator(action))
    }
    catch (exception: DeployException) {
      exception
    }

    logger.info("Deploy failed with exception, will show deploy failure UI", exception)

    val fixers = exception.fixProviders.toMutableList()
    // Guarantees the diagnostics pass always has at least one provider to run.
    if (fixers.isEmpty()) {
      fixers.add(DeployErrorProcessorFallbackDiagnosticProvider(exception))
    }

    val scanResult = ArrayList<DeployDiagnosticElement>()
    // The gathering action fills scanResult, so this call must finish before errorHandler reads
    // that list.
    withModalProgressContext(GatewayBundle.message("ssh.deploy.gathering.diagnostics"), isIndeterminate = false,
                             action = DeployErrorProcessorGatherDiagnostics(fixers, scanResult))

    return errorHandler(exception, scanResult, action)
  }

  /**
   * Each attached file is written under its own name. All text outputs go, in list order, into one
   * UTF-8 file. Each entry is its data, then its description on a new line if non-empty, then a
   * newline.
   */
  internal fun writeLogOutput(logsDir: Path, errors: List<DeployDiagnosticElement>) {
    val textOutputs = errors.filterIsInstance<DeployDiagnosticElement.TextOutput>()
    val attachedFiles = errors.filterIsInstance<DeployDiagnosticElement.AttachedFile>()

    logsDir.createDirectories()

    for (attachedFile in attachedFiles) {
      logsDir.resolve(attachedFile.fileName).write(attachedFile.fileData)
    }

    logsDir.resolve("deploy-text-output.log").outputStream().writer(Charsets.UTF_8).use {
      for (textOutput in textOutputs) {
        it.write(textOutput.data)
        if (textOutput.description.isNotEmpty()) {
          it.write("\n")
          it.write(textOutput.description)
        }
        it.write("\n")
      }
    }
  }

  private suspend fun <T> defaultDeployErrorProcessor(
    exception: DeployException,
    errors: List<DeployDiagnosticElement>,
    retryAction: suspend (ProgressIndicator) -> T,
  ): T {
    // The timestamp has second precision, so two failures within the same second resolve to the
    // same directory.
    val timestamp = SimpleDateFormat("yyyyMMdd-HHmmss").format(Date(System.currentTimeMillis()))
    val newLogPath = AtomicReference<Path?>(Path.of(PathManager.getLogPath(), "deploy-logs-$timestamp"))
    writeLogOutput(newLogPath.get()!!, errors)

    if (application.isUnitTestMode) {
      logger.error("Deploy failed with exception in tests", exception)
      throw exception
    }

    val dialog = withContext(Dispatchers.EDT,
                             DeployErrorProcessorShowErrorDialog(exception, errors, newLogPath, retryAction))

    // A null retry result, for example when the dialog is closed without retrying, is turned into
    // a CancellationException for the caller.
    return dialog.awaitRetryResult() ?: throw CancellationException()
  }

  /**
   * Returns the action's result, or null after logging and showing the dialog; exceptions other
   * than these two propagate.
   */
  suspend fun <T> doDeployActionWithUserVisibleError(
    @Nls stepName: String,
    commandLogger: LoggingHostCommandExecutorWrapper,
    action: suspend () -> T): T? = try {
    action()
  }
  catch (ex: RemoteCommandException) {
    logger.info("$stepName failed with command exception", ex)
    commandLogger.showErrorDialogWithExecutedCommands(GatewayBundle.message("ssh.deploy.failed.command", stepName))
    null
  }
  catch (ex: DeployException) {
    logger.info("$stepName failed with deploy exception", ex)
    commandLogger.showErrorDialogWithExecutedCommands(GatewayBundle.message("ssh.deploy.failed.generic", stepName, ex.message))
    null
  }
}
