package com.jetbrains.php.testFramework.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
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
import com.jetbrains.php.debug.common.PhpDebugProcessFactory;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;
import com.jetbrains.php.run.PhpDebugRunner;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionServer;

import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Debugs a test framework run configuration: starts the debug server of the interpreter's
 * debugger, runs the tests with the debug environment and shows them in a test results console
 * tied to the debug session.
 */
public abstract class PhpTestDebugRunner<T extends PhpTestRunConfiguration> extends PhpDebugRunner<T> {
  protected PhpTestDebugRunner(@NotNull Class<T> runConfigurationClass) {
    super(runConfigurationClass);
  }

  @Override
  protected RunContentDescriptor doExecute(@NotNull T runConfiguration, @NotNull RunProfileState state, @NotNull ExecutionEnvironment env)
    throws ExecutionException {
    Project project = runConfiguration.getProject();
    PhpDebugExtension debugExtension = PhpProjectConfigurationFacade.getInstance(project).getInterpreterDebugExtension();
    // The debugger extension supplies the server, the environment and the driver, so without one
    // nothing can start.
    if (debugExtension == null) {
      throw new ExecutionException(PhpBundle.message("debug.error.unknown.debugger.id"));
    }
    // The server is started and the handler registered before the command is built, because the
    // session id goes into the debug environment.
    PhpIncomingDebugConnectionServer debugServer = debugExtension.startLocalDebugServer(project);
    PhpDebugConnectionManager connectionsManager = debugExtension.createDebugConnectionManager();
    String sessionId = debugServer.registerSessionHandler(false, connectionsManager).getSessionId();
    // From here on the handler is registered, so a failure must unregister it.
    try {
      PhpInterpreter interpreter = runConfiguration.getInterpreter();
      if (interpreter == null) {
        throw new ExecutionException(PhpCommandSettingsBuilder.getInterpreterNotFoundError());
      }
      Map<String, String> debugEnv = debugExtension.getDebugEnv(project, false, sessionId);
      PhpCommandSettings command = runConfiguration.createCommand(interpreter, debugEnv, new ArrayList<>(), true);
      ProcessHandler processHandler = runConfiguration.createProcessHandler(project, command);
      // Reports the exit code in the console when the process ends.
      ProcessTerminatedListener.attach(processHandler, project);
      PhpCommandLinePathProcessor pathProcessor = command.getPathProcessor();
      SMTRunnerConsoleProperties properties = runConfiguration.createTestConsoleProperties(env.getExecutor());
      // The console is attached before the process starts, so no test output is missed.
      ConsoleView console = SMTestRunnerConnectionUtil.createAndAttachConsole(properties.getTestFrameworkName(), processHandler, properties);
      XDebugSession debugSession = XDebuggerManager.getInstance(project).startSession(env, new XDebugProcessStarter() {
        @Override
        public @NotNull XDebugProcess start(@NotNull XDebugSession session) {
          // onSessionStart runs inside start, before the debug process is made, with the same
          // server, session id and connections that the process then uses.
          onSessionStart(session, debugServer, sessionId, connectionsManager, project, interpreter, processHandler);
          PhpDebugDriver driver = debugExtension.getDebugDriver();
          return PhpDebugProcessFactory.forPhpTests(session, sessionId, connectionsManager, driver, console, pathProcessor);
        }
      });
      // The process starts only once the debug session exists, so its connection finds a listener.
      processHandler.startNotify();
      // The returned descriptor is the debug session's, so the test console shows in the debug
      // tab.
      return debugSession.getRunContentDescriptor();
    }
    catch (ExecutionException e) {
      // The handler is unregistered, and the same exception is rethrown so the caller still
      // reports the failure.
      debugServer.unregisterSessionHandler(sessionId);
      throw e;
    }
  }
}
