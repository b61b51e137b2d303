/*
 * Attaches a PHP Xdebug session to an HTTP client request. startDebugSession starts the Xdebug
 * listener with an init callback, registers a session handler, and waits under modal progress for
 * that callback. It then opens a debugger tab whose process is a PhpHttpRequestDebugProcess and
 * returns the handler's session id, which goes onto the request as an XDEBUG_SESSION cookie. The
 * handler is unregistered when the debug session stops or the tab fails to start. The session
 * stops when either the HTTP request process or the debug process handler terminates.
 */
package com.jetbrains.php.restClient;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.httpClient.RestClientIcons;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.debug.HttpRequestDebugger;
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.DefaultDebugProcessHandler;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebugExtension;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpDebugStrategy;
import com.jetbrains.php.debug.common.PhpLocalDebugStrategy;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;
import com.jetbrains.php.debug.connection.PhpDebugPathExtractor;
import com.jetbrains.php.util.connection.PhpIncomingDebugConnectionServer;

import org.jetbrains.annotations.NotNull;

public final class PhpXDebugHttpRequestDebugger implements HttpRequestDebugger {
  /**
   * Descriptor of the most recent debug tab, passed into the next startSessionAndShowTab call.
   */
  private RunContentDescriptor myRunContentDescriptor;
  private static final String SESSION_COOKIE_NAME = "XDEBUG_SESSION";

  @Override
  public String getPresentableName() {
    return "PHP";
  }

  @Override
  public void startDebugSession(@NotNull Project project,
                                @NotNull RestClientRequest request,
                                @NotNull String hostName,
                                @NotNull HttpClientRequestProcessHandler executeProcessHandler)
    throws ExecutionException {
    // The cookie is added only after the session is set up, so this request carries the new
    // session id.
    RestClientRequest.Biscuit cookies = startDebugSessionAndCreateCookies(project, hostName, executeProcessHandler);
    request.biscuits.add(cookies);
  }

  public @NotNull RestClientRequest.Biscuit startDebugSessionAndCreateCookies(@NotNull Project project,
                                                                              @NotNull String hostName,
                                                                              @NotNull HttpClientRequestProcessHandler processHandler) throws ExecutionException {
    String sessionId = startDebugSession(project, hostName, processHandler);
    RestClientRequest.Biscuit biscuit = new RestClientRequest.Biscuit();
    biscuit.setName(SESSION_COOKIE_NAME);
    biscuit.setValue(sessionId);
    // Path "/" with the request host as domain makes the cookie match every path on that host.
    biscuit.setPath("/");
    biscuit.setDomain(hostName);
    biscuit.setDate(-1L);
    return biscuit;
  }

  private @NotNull String startDebugSession(@NotNull Project project,
                                            @NotNull @NlsSafe String sessionName,
                                            @NotNull HttpClientRequestProcessHandler processHandler) throws ExecutionException {
    // Looked up by the fixed Xdebug debugger id, which is also handed to the debug process below.
    PhpDebugExtension debugExtension = PhpDebugUtil.getDebugExtensionByDebuggerId("php.debugger.XDebug");
    PhpDebugConnectionManager connectionsManager = debugExtension.createDebugConnectionManager();
    PhpHttpRequestDebugInitCallback initCallback = new PhpHttpRequestDebugInitCallback();

    // The init callback is given to the server here and waited on below, so its onInit result
    // decides whether an error balloon appears.
    PhpIncomingDebugConnectionServer debugServer =
      debugExtension.startDebugServer(project, initCallback);

    // This id becomes the cookie value and is the key used to unregister the handler.
    String sessionId = debugServer.registerSessionHandler(false,
                                                          connectionsManager)
      .getSessionId();

    // Separate handler for the debug tab, whose termination, like that of the HTTP request
    // process, stops the session.
    ProcessHandler debugProcessHandler = new DefaultDebugProcessHandler();
    ProcessTerminatedListener.attach(debugProcessHandler, project);


    // Blocks the caller under modal, non-cancellable progress until the init callback fires or its
    // 30-second wait ends, so the tab is opened only afterwards.
    ProgressManager.getInstance().runProcessWithProgressSynchronously(
      () -> initCallback.waitForInitialization(project),
      PhpBundle.message("http.client.request.init.debug.connection.title"),
      false,
      project);

    // Runs at once when already on the event dispatch thread, otherwise later, and in that case
    // the session id is returned before the tab exists.
    UIUtil.invokeLaterIfNeeded(() -> {
      try {
        XDebugProcessStarter processStarter = new XDebugProcessStarter() {
          @NotNull
          @Override
          public XDebugProcess start(@NotNull XDebugSession session) {
            // Stopping the session releases the handler registered for this session id.
            session.addSessionListener(new XDebugSessionListener() {
              @Override
              public void sessionStopped() {
                debugServer.unregisterSessionHandler(sessionId);
              }
            });

            ProcessAdapter terminateListener = new ProcessAdapter() {
              @Override
              public void processTerminated(@NotNull ProcessEvent event) {
                session.stop();
              }
            };
            // One listener serves both handlers, so ending either the HTTP request process or the
            // debug handler stops the session.
            debugProcessHandler.addProcessListener(terminateListener);
            processHandler.addProcessListener(terminateListener);

            PhpDebugDriver driver = debugExtension.getDebugDriver();
            PhpDebugPathExtractor pathExtractor = driver.createPathFromUrlExtractor();
            PhpDebugStrategy debugStrategy = new PhpLocalDebugStrategy(session.getProject());
            PhpDebugProcess debugProcess =
              new PhpHttpRequestDebugProcess<>(session,
                                               sessionId,
                                               connectionsManager,
                                               driver,
                                               debugStrategy,
                                               pathExtractor,
                                               "php.debugger.XDebug");
            RunContentDescriptor runContentDescriptor = debugProcess.getRunContentDescriptor();
            // Only a non-null descriptor replaces the stored one, so a missing descriptor leaves
            // the previous tab's descriptor in place.
            if (runContentDescriptor != null) {
              PhpXDebugHttpRequestDebugger.this.myRunContentDescriptor = runContentDescriptor;
            }
            return debugProcess;
          }
        };

        // myRunContentDescriptor is read here before the starter runs, so the first call passes
        // null and each later call passes the descriptor saved during the previous call.
        XDebuggerManager.getInstance(project)
          .startSessionAndShowTab(sessionName,
                                  RestClientIcons.Rest_client_icon_small,
                                  myRunContentDescriptor,
                                  false,
                                  processStarter);

        // The HTTP request process may already have been started, so startNotify is called only if
        // it has not.
        if (!processHandler.isStartNotified()) {
          processHandler.startNotify();
        }

        debugProcessHandler.startNotify();
      }
      catch (ExecutionException e) {
        // On failure the handler registered above is released, the exception is not rethrown, and
        // the session id is still returned.
        debugServer.unregisterSessionHandler(sessionId);
      }
    });
    return sessionId;
  }
}
