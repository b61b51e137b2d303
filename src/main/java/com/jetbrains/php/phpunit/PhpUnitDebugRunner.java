/*
 * Starts a PHPUnit run under the PHP debugger. It opens a local debug server through the project's
 * interpreter debug extension and registers a session handler to get a session id. It then builds
 * the PHPUnit command with the debug environment for that id and attaches the process to a test
 * console. An XDebugger session creates the PHP test debug process around that console. Process
 * notification starts only after the session exists. If setup throws an ExecutionException, the
 * session handler is unregistered before the error is rethrown.
 */
package com.jetbrains.php.phpunit;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.commandLine.PhpCommandLinePathProcessor;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.debug.PhpDebugExtension;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpDebugProcessFactory;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;
import com.jetbrains.php.run.PhpDebugRunner;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionServer;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PhpUnitDebugRunner extends PhpDebugRunner<PhpUnitLocalRunConfiguration> {
  public PhpUnitDebugRunner() {
    super(PhpUnitLocalRunConfiguration.class);
  }

  @NotNull
  public String getRunnerId() {
    return "PhpUnitDebugRunner";
  }

  @Override
  protected RunContentDescriptor doExecute(@NotNull PhpUnitLocalRunConfiguration runConfiguration, @NotNull RunProfileState state, @NotNull ExecutionEnvironment env) throws ExecutionException {
    Project project = runConfiguration.getProject();
    PhpDebugExtension debugExtension = PhpProjectConfigurationFacade.getInstance(runConfiguration.getProject()).getInterpreterDebugExtension();
    // Without a debug extension no server can be started, so the run fails before anything is
    // registered.
    if (debugExtension == null) {
      throw new ExecutionException(PhpBundle.message("debug.error.unknown.debugger.id"));
    } else {
      PhpIncomingDebugConnectionServer debugServer = debugExtension.startLocalDebugServer(project);
      PhpDebugConnectionManager connectionsManager = debugExtension.createDebugConnectionManager();
      // This session id links the debug environment, the connection manager and the debug process;
      // from here on, a failed step must unregister it.
      String sessionId = debugServer.registerSessionHandler(false, connectionsManager).getSessionId();

      try {
        PhpInterpreter interpreter = runConfiguration.getInterpreter();
        if (interpreter == null) {
          throw new ExecutionException(PhpCommandSettingsBuilder.getInterpreterNotFoundError());
        } else {
          Map<String, String> commandLineEnv = debugExtension.getDebugEnv(project, false, sessionId);
          // The command gets the debug environment built for this session id; the true flag is
          // passed through unchanged.
          PhpCommandSettings command = runConfiguration.createCommand(interpreter, commandLineEnv, true);
          ProcessHandler processHandler = runConfiguration.createProcessHandler(project, command, PtyCommandLine.isEnabled());
          ProcessTerminatedListener.attach(processHandler, project);
          PhpCommandLinePathProcessor pathProcessor = command.getPathProcessor();
          // The command's path processor is shared by the console properties and the debug
          // process, so both map paths the same way.
          PhpUnitConsoleProperties properties = runConfiguration.createTestConsoleProperties(env.getExecutor(), pathProcessor);
          ConsoleView console = PhpUnitExecutionUtil.createConsole(project, processHandler, properties);
          runConfiguration.notifyIfTestSuitIsEmpty(project, console, processHandler);
          XDebugSession debugSession = XDebuggerManager.getInstance(project).startSession(env, new XDebugProcessStarter() {
            @NotNull
            public XDebugProcess start(@NotNull XDebugSession session) {
                // Once the debugger session exists, onSessionStart receives the server, session
                // id, connection manager and process handler.
                PhpUnitDebugRunner.onSessionStart(session, debugServer, sessionId, connectionsManager, project, interpreter, processHandler);
                PhpDebugDriver driver = debugExtension.getDebugDriver();
                PhpDebugProcess process = PhpDebugProcessFactory.forPhpTests(session, sessionId, connectionsManager, driver, console, pathProcessor);
                return process;
             }

          });
          // Called only after startSession has returned, so the console and debug process are set
          // up before process events are delivered.
          processHandler.startNotify();
          return debugSession.getRunContentDescriptor();
        }
      } catch (ExecutionException e) {
        // Releases the handler registered above so a failed start does not leave it registered,
        // then propagates the error.
        debugServer.unregisterSessionHandler(sessionId);
        throw e;
      }
    }
  }
}
