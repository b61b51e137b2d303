/*
 * Starts a debugging session for a single PHP script run configuration. doExecute resolves the
 * interpreter and the debugger extension, then starts a local debug server and registers a session
 * handler with it. The session id from that handler goes into the debug environment variables of
 * the command line, and the same id is passed to the debug process. The script process is created
 * before the debug session, but it is only started after the session's console is attached to it.
 * If an ExecutionException is thrown after registration, the session handler is unregistered
 * before the exception is rethrown.
 */
package com.jetbrains.php.run.script;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.debug.PhpDebugExtension;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpDebugProcessFactory;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;
import com.jetbrains.php.run.PhpCommandLineSettings;
import com.jetbrains.php.run.PhpDebugRunner;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionServer;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpScriptDebugRunner extends PhpDebugRunner<PhpScriptRunConfiguration> {

  public PhpScriptDebugRunner() {
    super(PhpScriptRunConfiguration.class);
  }

  @Override
  @NotNull
  public String getRunnerId() {
    return "PhpScriptDebugRunner";
  }

  @Override
  protected RunContentDescriptor doExecute(@NotNull final PhpScriptRunConfiguration runConfiguration,
                                           @NotNull RunProfileState state,
                                           @NotNull ExecutionEnvironment env) throws ExecutionException {
    final Project project = runConfiguration.getProject();

    final PhpProjectDebugConfiguration.State debugConfiguration = PhpProjectDebugConfiguration.getInstance(project).getState();
    // The break-at-first-line flag is read once from the project debug settings and goes into the
    // environment that the script process is started with.
    final boolean breakAtFirstLine = debugConfiguration.isBreakAtFirstLine();

    PhpInterpreter phpInterpreter = getInterpreter(project, runConfiguration.getSettings().getCommandLineSettings());
    // getInterpreter returns null when a named interpreter cannot be found or no project default
    // exists, so running is refused here.
    if (phpInterpreter == null) {
      throw new ExecutionException(PhpCommandSettingsBuilder.getInterpreterNotFoundError());
    }

    final PhpDebugExtension debugExtension = PhpProjectConfigurationFacade.getInstance(runConfiguration.getProject())
      .getInterpreterDebugExtension();
    if (debugExtension == null) {
      throw new ExecutionException(PhpBundle.message("debug.error.unknown.debugger.id"));
    }

    final PhpIncomingDebugConnectionServer debugServer = debugExtension.startLocalDebugServer(project);

    final PhpDebugConnectionManager connectionsManager = debugExtension.createDebugConnectionManager();

    // The session id returned here links the script's outgoing debugger connection to this run,
    // and it is used both in the process environment and by the debug process.
    final String sessionId =
      debugServer.registerSessionHandler(false, connectionsManager).getSessionId();
    // Everything after registration runs inside this try, so a failed command build or process
    // creation does not leave the handler registered on the server.
    try {

      final PhpCommandSettings command =
        new PhpCommandSettingsBuilder(project, phpInterpreter)
          .loadAndStartDebug()
          .build();


      Map<String, String> commandLineEnv =
        debugExtension.getDebugEnv(project, breakAtFirstLine, sessionId);

      // This adds the script path, working directory, environment and script arguments to the
      // command.
      runConfiguration.fillCommandSettings(commandLineEnv, command);

      final ProcessHandler processHandler =
        runConfiguration.createProcessHandler(project, command);

      ProcessTerminatedListener.attach(processHandler, project);

      // startSession calls start() on the starter, and the PHP debug process for this session is
      // created there.
      final XDebugSession debugSession =
        XDebuggerManager.getInstance(project).startSession(env, new XDebugProcessStarter() {
          @Override
          @NotNull
          public XDebugProcess start(@NotNull XDebugSession session) {
            onSessionStart(session, debugServer, sessionId, connectionsManager, project, phpInterpreter, processHandler);

            final PhpDebugDriver debugDriver = debugExtension.getDebugDriver();
            PhpDebugProcess debugProcess =
              PhpDebugProcessFactory.forPhpScript(project, session, sessionId, connectionsManager, debugDriver, command.getPathProcessor());
            return debugProcess;
          }
        });

      // The console is attached before startNotify so that none of the script's early output is
      // missed.
      debugSession.getConsoleView().attachToProcess(processHandler);
      processHandler.startNotify();
      return debugSession.getRunContentDescriptor();
    }
    catch (ExecutionException e) {
      // The handler is removed on ExecutionException only, and the exception is then rethrown
      // unchanged.
      debugServer.unregisterSessionHandler(sessionId);
      throw e;
    }
  }

  /**
   * An interpreter named in the settings takes precedence; with no name, the project default is
   * used; a name that matches nothing gives null rather than falling back to the default.
   */
  @Nullable
  static PhpInterpreter getInterpreter(@NotNull Project project, @NotNull PhpCommandLineSettings settings) {
    String interpreterName = settings.getInterpreterSettings().getInterpreterName();
    if (interpreterName != null) {
      return PhpInterpretersManagerImpl.getInstance(project).findInterpreter(interpreterName);
    }
    return PhpProjectConfigurationFacade.getInstance(project).getInterpreter();
  }
}
