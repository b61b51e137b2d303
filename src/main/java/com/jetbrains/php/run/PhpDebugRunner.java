/*
 * Runs a PHP run configuration of one given class under the debug executor, and ties a debug
 * session's lifetime to that of the PHP process it debugs. canRun accepts only the debug executor
 * and profiles of the configured class. execute hands the work to the execution manager, which
 * calls back into doExecute. doExecute saves open documents and passes the typed configuration on
 * to the subclass. onSessionStart is a helper a subclass can call once both a session and a
 * process exist: stopping the session frees the debug server's handler and later kills a
 * still-running process, and ending the process stops the session.
 */
package com.jetbrains.php.run;

import com.intellij.concurrency.JobScheduler;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionServer;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public abstract class PhpDebugRunner<T extends PhpRunConfiguration<?>> implements ProgramRunner<RunnerSettings> {
  /**
   * Grace period, in seconds, that the process gets after the debug session stops before it is
   * forcibly destroyed.
   */
  private static final int TIMEOUT_SEC = 2;

  /**
   * Runtime class that canRun uses to filter profiles, and that the unchecked cast in doExecute
   * relies on.
   */
  private final Class<T> myRunConfigurationClass;

  protected PhpDebugRunner(@NotNull Class<T> runConfigurationClass) {
    myRunConfigurationClass = runConfigurationClass;
  }

  protected static void onSessionStart(@NotNull XDebugSession session, PhpIncomingDebugConnectionServer debugServer, String sessionId,
                                       PhpDebugConnectionManager connectionsManager, Project project, PhpInterpreter interpreter,
                                       ProcessHandler processHandler) {
    session.addSessionListener(new XDebugSessionListener() {
      @Override
      public void sessionStopped() {
        // Releases the session id so the incoming connection server stops routing connections for
        // it, then has the connection manager recheck CLI state for this interpreter.
        debugServer.unregisterSessionHandler(sessionId);
        connectionsManager.checkTouchedCli(project, interpreter.getName());
        // The same check is repeated inside the scheduled task because the process may end on its
        // own during the two seconds; it is destroyed only if it is still alive then.
        if (!processHandler.isProcessTerminated() && !processHandler.isProcessTerminating()) {
          JobScheduler.getScheduler().schedule(() -> {
            if (!processHandler.isProcessTerminated() && !processHandler.isProcessTerminating()) {
              processHandler.destroyProcess();
            }
          }, TIMEOUT_SEC, TimeUnit.SECONDS);
        }
      }
    });

    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // The guard avoids stopping again when the stop began on the session side, which itself
        // leads to the process being destroyed above.
        if (!session.isStopped()) {
          session.stop();
        }
      }
    });
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    return DefaultDebugExecutor.EXECUTOR_ID.equals(executorId) &&
           myRunConfigurationClass.isInstance(profile);
  }

  @Override
  public final void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
    // startRunProfile calls the lambda with the profile state, and the descriptor that doExecute
    // returns is what gets shown.
    ExecutionManager.getInstance(environment.getProject()).startRunProfile(environment,
                                                                           state -> doExecute(state, environment));
  }

  protected RunContentDescriptor doExecute(@NotNull RunProfileState state,
                                           @NotNull ExecutionEnvironment env) throws ExecutionException {
    // Saving every editor document first lets the PHP process read the files as they appear in the
    // IDE rather than older copies on disk.
    FileDocumentManager.getInstance().saveAllDocuments();
    //noinspection unchecked
    return doExecute((T)env.getRunProfile(), state, env);
  }

  protected abstract RunContentDescriptor doExecute(@NotNull T runConfiguration,
                                                    @NotNull RunProfileState state,
                                                    @NotNull ExecutionEnvironment env) throws ExecutionException;
}
