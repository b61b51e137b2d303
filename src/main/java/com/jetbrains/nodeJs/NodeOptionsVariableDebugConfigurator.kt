/*
 * Prepares a Node process for debugging by injecting a connector script through NODE_OPTIONS with
 * --require and passing the IDE's publish port, host and interpreter path in environment
 * variables. One pair of hooks edits a plain GeneralCommandLine; the other edits a NodeTargetRun,
 * where host and port come from local port bindings so they resolve to the target's view of the
 * IDE. For Docker, Docker Compose or Vagrant interpreters it also creates a connection gateway and
 * completes the public promise with it.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest
import com.intellij.execution.target.value.TargetValue
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.util.PathUtil
import com.intellij.util.text.SemVer
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.util.function.UnaryOperator

const val JB_INTERPRETER: String = "JB_INTERPRETER"

const val JB_IDE_HOST: String = "JB_IDE_HOST"

const val JB_IDE_PORT: String = "JB_IDE_PORT"

private const val NODE_DEBUG_CONNECTION_GATEWAY_HOST: String = "JB_NODE_DEBUG_CONNECTION_GATEWAY_HOST"

private const val NODE_DEBUG_CONNECTION_GATEWAY_PORT: String = "JB_NODE_DEBUG_CONNECTION_GATEWAY_PORT"

private const val NODE_OPTIONS = "NODE_OPTIONS"

class NodeOptionsVariableDebugConfigurator(
  private val localPublishPort: Int,
  private val localDebugConnectorPath: String,
  nodeVersion: SemVer?,
  private val localInterpreterPath: String?,
) : CommandLineDebugConfigurator {
  /**
   * True for an unknown version or Node 10.7.0 and later; for example, 8.9.0 is below 10.7.0 and
   * yields false.
   */
  private val mayReopenInspector: Boolean = nodeVersion == null || nodeVersion.isGreaterOrEqualThan(10, 7, 0)

  /**
   * Within this class it is completed only in the target-run hook, and only for Docker, Docker
   * Compose or Vagrant interpreters; for other runs it stays pending.
   */
  private val _debugConnectionGatewayPromise: AsyncPromise<NodeDebugConnectionGateway> = AsyncPromise()

  val debugConnectionGatewayPromise: Promise<NodeDebugConnectionGateway> = _debugConnectionGatewayPromise

  override fun beforeBaseConfiguring(commandLine: GeneralCommandLine) {
    super.beforeBaseConfiguring(commandLine)
  }

  override fun afterBaseConfiguring(commandLine: GeneralCommandLine) {
    val envs = commandLine.environment
    envs.put(JB_IDE_PORT, localPublishPort.toString())
    // The existing NODE_OPTIONS value is passed along with the --require pair, so
    // formatNodeOptions can combine them instead of the variable being replaced outright.
    envs.put(NODE_OPTIONS, NodeTargetRun.formatNodeOptions(envs.get(NODE_OPTIONS),
                                                           listOf("--require", localDebugConnectorPath)))
    // JB_INTERPRETER is set only when a local interpreter path was given; with null it stays
    // unset.
    localInterpreterPath?.let { localInterpreterPath ->
      envs.put(JB_INTERPRETER, this.localInterpreterPath)
    }
  }

  override fun beforeBaseConfiguring(targetRun: NodeTargetRun, nodeOptions: MutableList<in String>) {
    super.beforeBaseConfiguring(targetRun, nodeOptions)
  }

  override fun afterBaseConfiguring(targetRun: NodeTargetRun) {
    val commandLine = targetRun.commandLineBuilder
    val publishPortBindingPromise = targetRun.localPortBinding(localPublishPort)
    commandLine.addEnvironmentVariable(JB_IDE_HOST, TargetValue.create("127.0.0.1", publishPortBindingPromise.then(NodeOptionsVariableDebugConfiguratorTargetHost)))
    commandLine.addEnvironmentVariable(JB_IDE_PORT,
                                       TargetValue.create(localPublishPort.toString(), publishPortBindingPromise.then(NodeOptionsVariableDebugConfiguratorTargetPort)))
    // Registers the connector's parent directory with the target run before the connector path
    // itself is converted for the --require option.
    val parentPath = PathUtil.getParentPath(localDebugConnectorPath)
    targetRun.path(parentPath)
    targetRun.addNodeOptions(true, TargetValue.fixed("--require"), targetRun.path(localDebugConnectorPath))

    // The interpreter path is local, so it is passed only for local target requests.
    if (targetRun.request is LocalTargetEnvironmentRequest) {
      localInterpreterPath?.let { localInterpreterPath ->
        commandLine.addEnvironmentVariable(JB_INTERPRETER, localInterpreterPath)
      }
    }

    // Here a gateway is created and its server port bound into the target the same way as the
    // publish port, after which the gateway completes the public promise.
    if (NodeJsRemoteInterpreter.isDocker(targetRun.interpreter) ||
        NodeJsRemoteInterpreter.isDockerCompose(targetRun.interpreter) ||
        NodeJsRemoteInterpreter.isVagrant(targetRun.interpreter)) {
      val gateway = NodeDebugConnectionGateway()
      val gatewayPortPromise = targetRun.localPortBinding(gateway.serverPort)
      commandLine.addEnvironmentVariable(NODE_DEBUG_CONNECTION_GATEWAY_HOST,
                                         TargetValue.create("127.0.0.1", gatewayPortPromise.then(GatewayHostFunction)))
      commandLine.addEnvironmentVariable(NODE_DEBUG_CONNECTION_GATEWAY_PORT,
                                         TargetValue.create(gateway.serverPort.toString(), gatewayPortPromise.then(GatewayPortFunction)))
      _debugConnectionGatewayPromise.setResult(gateway)
    }
    // message for the debug connector to show when the network connection from WSL fails
    if (targetRun.interpreter is WslNodeInterpreter) {
      commandLine.addEnvironmentVariable("JB_WSL_MSG", JavaScriptBundle.message("node.wsl.network.connection.failure"))
    }
  }

  /**
   * Decided once at construction: versions below 10.7.0 get NodeConsoleInspectorMessagesFilter,
   * all others the base filter.
   */
  override fun createMessagesFilter(): UnaryOperator<String> {
    return if (mayReopenInspector) super.createMessagesFilter() else NodeConsoleInspectorMessagesFilter()
  }
}
