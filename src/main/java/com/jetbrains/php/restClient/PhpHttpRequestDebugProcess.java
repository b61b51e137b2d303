/*
 * Runs the debugger side of a PHP debug session that was started from an HTTP client request. When
 * a connection arrives, it registers handlers and runs a server evaluator over that connection to
 * find which configured server the request reached. A non-empty server name switches the process
 * to a remote-server strategy. A missing name keeps the current strategy and warns the user. In
 * both cases the connection is then initialized, while evaluation errors show a warning and stop
 * the session.
 */
package com.jetbrains.php.restClient;

import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.common.PhpDebugStrategy;
import com.jetbrains.php.debug.common.PhpIdeDebugProcess;
import com.jetbrains.php.debug.common.PhpRemoteServerDebugStrategy;
import com.jetbrains.php.debug.connection.ConnectionStatus;
import com.jetbrains.php.debug.connection.PhpDebugConnection;
import com.jetbrains.php.debug.connection.PhpDebugConnectionManager;
import com.jetbrains.php.debug.connection.PhpDebugPathExtractor;
import com.jetbrains.php.debug.connection.PhpDebugServerEvaluator;
import com.jetbrains.php.ui.PhpUiUtil;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHttpRequestDebugProcess<S extends PhpDebugConnection> extends PhpIdeDebugProcess<S> {
  private static final String TROUBLESHOOTING_HELP_ID = "php.debugging.troubleshoot";

  private final String myDebuggerId;
  private final PhpDebugPathExtractor myPathExtractor;

  /**
   * pathExtractor and debuggerId are kept only for the evaluator built in onConnect.
   */
  public PhpHttpRequestDebugProcess(@NotNull XDebugSession session,
                                    @NotNull String sessionId,
                                    @NotNull PhpDebugConnectionManager<S> debugConnectionsManager,
                                    @NotNull PhpDebugDriver<S> driver,
                                    @NotNull PhpDebugStrategy debugStrategy,
                                    @NotNull PhpDebugPathExtractor pathExtractor,
                                    @NotNull String debuggerId) {
    super(session, sessionId, debugConnectionsManager, driver, debugStrategy, null, false);
    myDebuggerId = debuggerId;
    myPathExtractor = pathExtractor;
  }

  @Override
  protected void onConnect() {
    registerHandlers();

    S connection = getConnection();
    // The evaluator below is built around this connection, so onConnect relies on one already
    // being set.
    assert connection != null;

    Project project = getSession().getProject();
    PhpDebugServerEvaluator<S> evaluator = new PhpDebugServerEvaluator<S>(project, connection, myPathExtractor, myDebuggerId) {
      @Override
      protected void handleConnection(@NotNull S updatedConnection,
                                      @NotNull Project project,
                                      @Nullable String serverName) {
        // A non-empty name replaces the strategy given to the constructor with a remote-server
        // strategy for that name, while null or "" takes the warning branch and keeps the old
        // strategy.
        if (StringUtil.isNotEmpty(serverName)) {
          PhpDebugStrategy debugStrategy = new PhpRemoteServerDebugStrategy(project, serverName);
          PhpHttpRequestDebugProcess.this.setStrategy(debugStrategy);
        }
        else {
          String title = PhpBundle.message("debug.rest.client.error.cannot.evaluate.server.name.title");
          String message = PhpBundle.message("debug.rest.client.error.cannot.evaluate.server.name");
          // Clicking the warning's hyperlink opens the troubleshooting help topic, and other
          // hyperlink event types are ignored.
          PhpDebugUtil.NOTIFICATION_GROUP
            .createNotification(title, PhpUiUtil.surroundWithHtml(message), NotificationType.WARNING)
            .setListener((notification, event) -> {
              if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                HelpManager.getInstance().invokeHelp(
                  TROUBLESHOOTING_HELP_ID);
              }
            })
            .notify(project);
        }

        // Runs after either branch, so the connection is initialized even with no server match,
        // using whichever strategy is set at that point.
        PhpHttpRequestDebugProcess.this.initialize(updatedConnection);
      }

      @Override
      protected void onErrorOccurred(@NotNull @Nls String errorTitle,
                                     @NotNull @Nls String errorMessage,
                                     @Nullable NotificationListener listener) {
        PhpDebugUtil.showWarningNotification(PhpHttpRequestDebugProcess.this.getSession().getProject(), errorTitle, errorMessage);
        // After warning, the whole debug session for this request is stopped and not just the
        // connection.
        PhpHttpRequestDebugProcess.this.getSession().stop();
      }
    };

    // Hands the current connection to the evaluator with CONNECTED status to begin server-name
    // evaluation.
    evaluator.statusChanged(connection, ConnectionStatus.CONNECTED);
  }
}
