/*
 * Launches Node.js run configurations under the debugger using one of two strategies. When a
 * registry flag is on, the configuration has no preset debug address, the temp directory path is
 * acceptable and an interpreter version can be obtained, a local Netty server is bound and a
 * connector script is injected through an options-based configurator. In every other case the
 * process is started with inspect arguments on a computed debug port. A single event loop group in
 * the companion object is shared by all connector servers. Before either path starts, a core
 * library version check is triggered.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.configurations.WrappingRunConfiguration
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.target.value.TargetValue
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.debugger.LOG
import com.intellij.javascript.nodejs.debug.NodeCommandLineOwner
import com.intellij.javascript.nodejs.debug.NodeDebugCommandLineConfigurator
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration
import com.intellij.javascript.nodejs.debug.NodeDebuggableRunProfileState
import com.intellij.javascript.nodejs.debug.NodeLocalDebugRunProfileState
import com.intellij.javascript.nodejs.debug.NodeLocalDebuggableRunProfileState
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterManager
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter
import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryConfigurator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.Strings
import com.intellij.util.PathUtil
import com.intellij.util.io.IOUtil
import com.intellij.util.io.isFile
import com.intellij.util.text.SemVer
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebuggerManager
import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.ChannelOption
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioServerSocketChannel
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.file.InvalidPathException
import java.nio.file.Path
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

class NodeDebugProgramRunner : AsyncProgramRunner<RunnerSettings>() {

    override fun execute(environment: ExecutionEnvironment,
                         state: RunProfileState): Promise<RunContentDescriptor> {
        // Saving every open document first means the launched process reads the editor's current
        // file content rather than stale copies on disk.
        FileDocumentManager.getInstance().saveAllDocuments()
        val runProfile = environment.runProfile
        // The check is started asynchronously and not awaited, so the launch continues whatever it
        // finds.
        configureNodeCoreLibraries(runProfile, environment)
        // All four conditions must hold for the connector path; if any one fails, control drops to
        // the inspect-argument launch at the end of the method.
        if (runProfile is NodeDebugRunConfiguration
                && (state is NodeDebuggableRunProfileState || state is NodeLocalDebuggableRunProfileState)
                && Registry.`is`("js.debugger.use.node.options") && !runProfile.hasConfiguredDebugAddress()) {
            val tempDirectory = FileUtil.getTempDirectory()
            // A temp directory containing a space, or on Windows any non-ASCII character, is
            // rejected up front and the inspect path is used instead.
            if (tempDirectory.contains(' ') || SystemInfo.isWindows && !IOUtil.isAscii(tempDirectory)) {
                logger<NodeDebugProgramRunner>().warn("Temporary directory '$tempDirectory' not supported, using --inspect")
                return runWithInspectArguments(state, environment)
            }
            val interpreter = runProfile.interpreter
            val promise = getVersionPromise(interpreter)
            // A null promise means the interpreter is neither local, WSL nor a recognised
            // container type, so the inspect path is taken.
            if (promise != null) {
                return promise.thenAsync(NodeDebugProgramRunnerStartWithConnector(this, interpreter, state, environment))
            }
        }
        return runWithInspectArguments(state, environment)
    }

    /**
     * States that already implement the debuggable interface are returned unchanged; any other
     * state is wrapped so the connector launch can treat it uniformly.
     */
    internal fun adapt(state: RunProfileState): NodeDebuggableRunProfileState {
        return if (state is NodeDebuggableRunProfileState) state else NodeDebugProgramRunnerDebuggableStateAdapter(state)
    }

    /**
     * Local and WSL interpreters report their real version, possibly cached. Docker, Docker
     * Compose and Vagrant interpreters get a fixed 8.0.0 without querying the process, and every
     * other interpreter yields null.
     */
    private fun getVersionPromise(interpreter: NodeJsInterpreter): Promise<SemVer>? {
        if (interpreter is NodeJsLocalInterpreter || interpreter is WslNodeInterpreter) {
            return interpreter.provideCachedVersionOrFetch()
        } else if (NodeJsRemoteInterpreter.isDocker(interpreter)
                || NodeJsRemoteInterpreter.isDockerCompose(interpreter)
                || NodeJsRemoteInterpreter.isVagrant(interpreter)) {
            // container interpreters are assumed to run at least Node 8
            return Promises.resolvedPromise(SemVer("8.0.0", 8, 0, 0))
        }
        return null
    }

    private fun configureNodeCoreLibraries(runProfile: RunProfile, environment: ExecutionEnvironment) {
        // The profile is unwrapped first, so a wrapping configuration around a Node configuration
        // still gets the core library check.
        val configuration = getRunProfile(runProfile) as? NodeDebugRunConfiguration
        if (configuration != null) {
            val interpreter = configuration.interpreter
            if (interpreter != null) {
                val configurator = NodeCoreLibraryConfigurator.getInstance(environment.project)
                val configuredVersion = configurator.configuredCoreLibraryVersion
                // Nothing happens unless a core library version is configured and the configurator
                // supports this interpreter; the comparison itself runs in the callback once the
                // version arrives.
                if (configuredVersion != null && configurator.isAvailable(interpreter)) {
                    interpreter.provideCachedVersionOrFetch()
                            .then(NodeDebugProgramRunnerCoreLibraryVersionCheck(configuredVersion, environment, configurator, interpreter, runProfile))
                }
            }
        }
    }

    /**
     * Resolves the connector script, checks that the Node version can accept its path, binds a
     * server on a free port, and hands the port and script path to the launch. A missing script or
     * an unsuitable version falls back to inspect arguments.
     */
    internal fun runWithDebuggerConnector(state: NodeDebuggableRunProfileState,
                                          environment: ExecutionEnvironment,
                                          nodeVersion: SemVer?): Promise<RunContentDescriptor> {
        val debugConnectorPath: Path
        try {
            debugConnectorPath = getDebugConnectorPath()
        } catch (e: Exception) {
            // Only I/O and invalid-path failures are downgraded to a logged error with a fallback
            // launch; any other exception propagates to the caller.
            if (e is IOException || e is InvalidPathException) {
                LOG.error("Cannot find debugConnector.js. Installation is possibly broken", e)
                return runWithInspectArguments(state, environment)
            }
            throw e
        }

        // For example, Node 10.22.0 with a script path containing a space takes the fallback,
        // while 10.23.0 with the same path continues. A null version skips this check entirely.
        if (nodeVersion != null && !nodeVersion.isGreaterOrEqualThan(10, 23, 0)
                && Strings.containsAnyChar(debugConnectorPath.toString(), " \"")) {
            // older Node versions can't handle quoted paths in NODE_OPTIONS
            LOG.info("Node $nodeVersion doesn't support NODE_OPTIONS with quoted paths: $debugConnectorPath")
            return runWithInspectArguments(state, environment)
        }

        val portsHandler = NodeDebugPortsHandler()
        val b = ServerBootstrap()
        b.group(eventLoopGroup)
                .channel(NioServerSocketChannel::class.java)
                .childHandler(NodeDebugProgramRunnerConnectorChannelInitializer(portsHandler))
                .option(ChannelOption.SO_BACKLOG, 128)
                .childOption(ChannelOption.SO_KEEPALIVE, true)

        // Binding to port 0 lets the OS pick a free port, which is then read back. sync() blocks
        // the calling thread until the bind completes.
        val channel = b.bind(0).sync().channel()
        val publishPort = (channel.localAddress() as InetSocketAddress).port
        LOG.info("JSDebugger publish port: $publishPort")

        val runProfile = environment.runProfile as NodeDebugRunConfiguration

        // Electron interpreters and non-local interpreters are not accepted, so a local
        // non-Electron Node is searched for instead. The result can still be null.
        var localInterpreter = runProfile.interpreter as? NodeJsLocalInterpreter
        if (!accept(localInterpreter)) {
            localInterpreter = findLocalNode()
        }
        val interpreterPath = if (localInterpreter == null) null else localInterpreter.getInterpreterSystemIndependentPath()

        val nodeDebugConfigurator = NodeOptionsVariableDebugConfigurator(publishPort, debugConnectorPath.toString(), nodeVersion, interpreterPath)
        // The gateway is passed to the ports handler only after the configurator's promise
        // resolves, which may happen after connections start arriving.
        nodeDebugConfigurator.debugConnectionGatewayPromise.then(NodeDebugProgramRunnerSetConnectionGateway(portsHandler))
        val executionResultPromise = NodeDebuggableRunProfileState.execute(state, environment.project, runProfile, nodeDebugConfigurator)
        // On a launch failure the callback receives the bound server channel, so the server does
        // not outlive a process that never started.
        executionResultPromise.onError(NodeDebugProgramRunnerCloseOnLaunchError(channel, nodeDebugConfigurator))

        return executionResultPromise.then(NodeDebugProgramRunnerStartConnectorSession(this, environment, state, channel, nodeDebugConfigurator, portsHandler))
    }

    companion object {

        /**
         * Created once along with the companion object and used by every connector server this
         * runner binds.
         */
        val eventLoopGroup = NioEventLoopGroup()

    }

    /**
     * Prefers the interpreter the manager considers most relevant, then scans the registered list
     * in order. The first non-Electron interpreter wins, and null is returned if none qualifies.
     */
    private fun findLocalNode(): NodeJsLocalInterpreter? {
        val nodeInterpreter = NodeJsLocalInterpreterManager.getInstance().detectMostRelevant()
        if (accept(nodeInterpreter)) {
            return nodeInterpreter
        }
        for (interpreter in NodeJsLocalInterpreterManager.getInstance().interpreters) {
            if (accept(interpreter)) {
                return interpreter
            }
        }
        return null
    }

    private fun accept(interpreter: NodeJsLocalInterpreter?): Boolean {
        return interpreter != null && !interpreter.isElectron
    }

    /**
     * When the IDE runs internally from sources, the compiled script path is rewritten to the
     * source-tree location. Either way, the result must be an existing regular file or an
     * IOException is thrown.
     */
    @Throws(IOException::class, InvalidPathException::class)
    private fun getDebugConnectorPath(): Path {
        var result = getBundledDebugConnectorFile()
        val application = ApplicationManager.getApplication()
        if (application.isInternal && PluginManagerCore.isRunningFromSources()) {
            // when running from sources, use the script from the source tree instead of the compiled output
            val compiledFilePath = FileUtil.toSystemIndependentName(result.toString())
            val sourceFilePath = compiledFilePath
                    .replace("/out/classes/production/intellij.javascript.chrome.connector/",
                            "/plugins/JavaScriptDebugger/ChromeConnector/nodeDebugInitializer/", false)
            // An unchanged path means the compiled-output segment was not found, so no source
            // location can be derived.
            if (compiledFilePath == sourceFilePath) {
                throw IOException("Cannot find source of debugConnector.js")
            }
            result = Path.of(sourceFilePath)
        }
        if (!result.isFile()) {
            throw IOException("Cannot find debugConnector.js")
        }
        return result
    }

    @Throws(IOException::class)
    private fun getBundledDebugConnectorFile(): Path {
        // If the class was loaded from a jar, the script is looked up beside the jar; otherwise
        // the class path entry is treated as the directory holding it.
        val jarPath = PathUtil.getJarPathForClass(NodeDebugProgramRunner::class.java)
        val dir: Path
        if (jarPath.endsWith(".jar")) {
            val jar = Path.of(jarPath)
            if (!jar.isFile()) {
                throw IOException("jar file is not a file")
            }
            dir = jar.parent
        } else {
            dir = Path.of(jarPath)
        }
        return dir.resolve("debugConnector.js")
    }

    /**
     * Picks a debug address, builds a configurator for its port, and executes the state in one of
     * three ways. Debuggable states go through the shared execute helper, local debug states run
     * directly with the port, and any other state is executed with this runner. A null result from
     * that last call throws.
     */
    internal fun runWithInspectArguments(state: RunProfileState, environment: ExecutionEnvironment): Promise<RunContentDescriptor> {
        val runProfile = environment.runProfile
        val configuration = getRunProfile(runProfile)
        val debugAddress = getDebugAddress(configuration, state)
        val interpreter = (configuration as? NodeDebugRunConfiguration)?.interpreter
        val configurator = NodeDebugCommandLineConfigurator.new(debugAddress.port, interpreter)
        val executionResultPromise = (state as? NodeDebuggableRunProfileState)?.let {
            NodeDebuggableRunProfileState.execute(it, environment.project, configuration, configurator)
        } ?: Promises.resolvedPromise((state as? NodeLocalDebugRunProfileState)
                ?.execute(debugAddress.port)
                ?: state.execute(environment.executor, this@NodeDebugProgramRunner)!!)
        return executionResultPromise.thenAsync(NodeDebugProgramRunnerStartInspectSession(this, configurator, debugAddress, environment, state, configuration, interpreter))
    }

    /**
     * Returns the address only when the configurator is a Node command-line configurator that has
     * a port binding, with the binding mapped to a local endpoint address. Otherwise it returns
     * null.
     */
    internal fun getLocalDebugAddress(configurator: CommandLineDebugConfigurator): Promise<InetSocketAddress>? {
        val cast = configurator as? NodeDebugCommandLineConfigurator
        cast?.debugPortBinding?.let {
            return TargetValue.map(it, NodeDebugProgramRunnerLocalEndpointAddress).localValue
        }
        return null
    }

    private fun getRunProfile(runProfile: RunProfile): RunProfile {
        return WrappingRunConfiguration.unwrapRunProfile(runProfile)
    }

    override fun getRunnerId(): String {
        return "node-js.debug.program.runner"
    }

    override fun canRun(executorId: String, profile: RunProfile): Boolean {
        // The profile is tested as given, not unwrapped, and only the default debug executor is
        // accepted.
        return DefaultDebugExecutor.EXECUTOR_ID == executorId && (profile is NodeDebugRunConfiguration || profile is NodeJSDebuggableConfiguration)
    }

    /**
     * Starts the debugger session through the given starter and returns its content descriptor.
     * When the state owns a command line and the session has a console, that command line is
     * folded in the console.
     */
    internal fun startSession(environment: ExecutionEnvironment,
                              state: RunProfileState,
                              starter: XDebugProcessStarter): RunContentDescriptor {
        val session = XDebuggerManager.getInstance(environment.project).startSession(environment, starter)
        val result = session.runContentDescriptor
        val view = session.consoleView
        if (state is NodeCommandLineOwner && view != null) {
            val debugProcess = session.debugProcess
            (state as NodeCommandLineOwner).foldCommandLine(view, debugProcess.processHandler)
        }
        return result
    }

    /**
     * A debuggable configuration may supply its own address for the state. If it does not, or it
     * returns null, a free localhost port is used.
     */
    private fun getDebugAddress(configuration: RunProfile, state: RunProfileState): InetSocketAddress {
        val debuggableConfiguration = configuration as? NodeJSDebuggableConfiguration
        return debuggableConfiguration?.computeDebugAddress(state) ?: findAvailablePortOnLocalhost()
    }
}
