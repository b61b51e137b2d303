/*
 * Starts a React Native app for a ReactNativeRunConfiguration under the Run or Debug executor.
 * execute saves all documents and waits on the readiness future of a packager found for the
 * configuration, or on an already-completed future when there is none. It then chains a composed
 * step and a handle step, and the handle step completes the promise that execute returns.
 * runReactNative builds the react-native process with createRunProcess and shows it in a console.
 * When a packager process exists and Hermes is off, it also attaches listeners to both processes,
 * and those listeners share two flags. enableDebuggingMode sends an adb broadcast on Android,
 * using the package name from AndroidManifest.xml or one derived from the folder name.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.ui.AppUIUtil
import com.intellij.util.PathUtil
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

class ReactNativeProgramRunner : AsyncProgramRunner<RunnerSettings>() {
  override fun getRunnerId(): String = "reactNativeRunner"

  /**
   * Only ReactNativeRunConfiguration profiles qualify, and only under the Run or Debug executor
   * ids; any other executor is refused.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    return profile is ReactNativeRunConfiguration && (executorId == ToolWindowId.RUN || executorId == ToolWindowId.DEBUG)
  }

  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor?> {
    // The save happens before any process starts, so processes launched later read the current
    // editor content from disk.
    FileDocumentManager.getInstance().saveAllDocuments()
    val runProfile = environment.runProfile as ReactNativeRunConfiguration
    val packagerInstance = findStartedPackager(runProfile)
    val packagerReady: CompletableFuture<*>
    val packagerProcess: ProcessHandler?
    if (packagerInstance != null) {
      packagerReady = packagerInstance.ready
      packagerProcess = packagerInstance.process
    }
    else {
      packagerReady = CompletableFuture.completedFuture(Unit)
      packagerProcess = null
    }
    val executor = environment.executor
    // This is false under Debug, and the composed step receives it along with the packager
    // process.
    val didRun = executor.id == ToolWindowId.RUN
    val result = AsyncPromise<RunContentDescriptor?>()

    // The handle step receives either the composed value or the exception, so the returned promise
    // is settled on both paths.
    packagerReady
      .thenCompose(ReactNativeProgramRunnerExecuteClosure(this, didRun, runProfile, environment, packagerProcess))
      .handle(ReactNativeProgramRunnerExecuteClosure2(result))
    return result
  }

  internal fun runReactNative(environment: ExecutionEnvironment, runProfile: ReactNativeRunConfiguration, packagerProcess: ProcessHandler?) {
    val runHandler = createRunProcess(runProfile, environment)
    val consoleView  = showHelperProcessRunContent("react-native ${runProfile.platform.commandLineArgument}", runHandler, environment)
    // Packager listeners are attached only when a packager process exists and the Hermes engine is
    // off; otherwise the run process simply starts.
    if (packagerProcess != null && !runProfile.isHermesEngine) {
      // This flag is shared by the packager listener and the run-process listener, so each can see
      // what the other has recorded.
      val packagerStartedDebug = AtomicBoolean(false)

      val startDebuggerListener = ReactNativeProgramRunnerRunReactNativeClosure(packagerStartedDebug, packagerProcess, environment)
      packagerProcess.addProcessListener(startDebuggerListener)

      // Registering against the console view ties this disposable to the console's lifetime.
      Disposer.register(consoleView, ReactNativeProgramRunnerRunReactNativeClosure2(packagerProcess, startDebuggerListener))

      val appLaunchedMessageReceived = AtomicBoolean(false)

      runHandler.addProcessListener(ReactNativeProgramRunnerRunReactNativeClosure3(this, appLaunchedMessageReceived, packagerStartedDebug, runProfile, packagerProcess, startDebuggerListener, environment))
    }
    // Starting notification only after every listener is attached means none of them misses early
    // process events.
    runHandler.startNotify()
  }

  /**
   * The command line is built from the package entry, the platform argument, the user's run
   * arguments, the working directory and the environment. The node interpreter is configured last.
   * A null reactNativePackage throws ConfigurationException instead.
   */
  internal fun createRunProcess(runProfile: ReactNativeRunConfiguration, environment: ExecutionEnvironment): KillableColoredProcessHandler {
    val runCommandLine = GeneralCommandLine()
    val nodeJsInterpreter = runProfile.nodePath.resolveNotNull(environment.project)
    val reactNativePackage = runProfile.reactNativePackage
    if (reactNativePackage != null) {
      runCommandLine.addParameter(reactNativePackageToNodeArgument(reactNativePackage))
      runCommandLine.addParameter(runProfile.platform.commandLineArgument)
      // The run-arguments string is split into separate parameters, honouring quotes.
      runCommandLine.parametersList.addParametersString(runProfile.runArguments)
      runCommandLine.withWorkDirectory(runProfile.effectiveWorkingDirectory)
      runProfile.envData.configureCommandLine(runCommandLine, true)
      NodeCommandLineUtil.configureUsefulEnvironment(runCommandLine)
      NodeCommandLineConfigurator.find(nodeJsInterpreter).configure(runCommandLine)
      return KillableColoredProcessHandler(runCommandLine)
    }

    throw ConfigurationException(JSDebuggerBundle.message("react.native.error.invalid.react.native.path"))
  }

  internal fun startDebugProcess(runProfile: ReactNativeRunConfiguration,
                                 environment: ExecutionEnvironment): CompletableFuture<RunContentDescriptor?> {
    // The caller gets this future at once; the closure run on the EDT is handed the same future to
    // complete.
    val result = CompletableFuture<RunContentDescriptor?>()
    AppUIUtil.invokeOnEdt(ReactNativeProgramRunnerStartDebugProcessClosure(runProfile, environment, result))
    return result
  }

  internal fun enableDebuggingMode(runProfile: ReactNativeRunConfiguration): Promise<*> {
    // Platforms other than Android need no broadcast and resolve immediately.
    if (runProfile.platform != ReactNativePlatform.ANDROID) {
      return Promises.resolvedPromise<Any?>()
    }
    val packageName = resolveAndroidPackageName(runProfile)
    val runCommandLine = GeneralCommandLine()
    // A bare "adb" is looked up on the system PATH when the process starts.
    runCommandLine.exePath = "adb"
    // Broadcasts a reload request to the Android app with the JS proxy enabled
    runCommandLine.addParameters("shell", "am", "broadcast", "-a", "$packageName.RELOAD_APP_ACTION", "--ez", "jsproxy", "true")
    val result = AsyncPromise<Any?>()
    val adbProcessHandler = KillableProcessHandler(runCommandLine)
    // The returned promise is completed by this listener, not when startNotify returns.
    adbProcessHandler.addProcessListener(ReactNativeProgramRunnerEnableDebuggingModeClosure(result))
    adbProcessHandler.startNotify()
    return result
  }

  /**
   * The manifest package wins. Otherwise the folder name is used: a working directory ending in
   * MyApp gives "com.myapp", lowercased with the default locale.
   */
  private fun resolveAndroidPackageName(runProfile: ReactNativeRunConfiguration): String {
    val projectPath = runProfile.effectiveWorkingDirectory
    val packageNameInManifest = resolveAndroidPackageNameInManifest(projectPath)
    if (packageNameInManifest != null) {
      return packageNameInManifest
    }
    val defaultName = PathUtil.getFileName(projectPath)
    return "com.${defaultName}".lowercase(Locale.getDefault())
  }

  private fun resolveAndroidPackageNameInManifest(projectPath: String): String? {
    // Returns null when the directory or the manifest is missing, which makes the caller fall back
    // to the folder name.
    val workingDir = LocalFileSystem.getInstance().findFileByPath(projectPath) ?: return null
    val manifestFile = workingDir.findFileByRelativePath("android/app/src/main/AndroidManifest.xml") ?: return null
    val text = VfsUtil.loadText(manifestFile)
    // Only the first package attribute is used, and its value cannot contain a quote or a newline.
    // For example, package="com.example.app" yields com.example.app.
    val matcher = Pattern.compile("package=\"([^\"\\n]+)\"").matcher(text)
    if (matcher.find()) {
      return matcher.group(1)
    }
    return null
  }
}
