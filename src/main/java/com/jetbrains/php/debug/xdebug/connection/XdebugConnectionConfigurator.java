/*
 * Configures a freshly opened Xdebug connection over DBGP before the caller continues. create
 * builds an ordered list of feature-set requests: four defaults, then optionally notifications and
 * then resolved breakpoints. configure first fires an optional PHP evaluation whose result is only
 * logged. It then sends the feature requests one at a time, each only after the previous reply,
 * and finally an optional stdout redirect before running the caller's callback.
 */
package com.jetbrains.php.debug.xdebug.connection;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.debug.PhpDebugSessionLogger;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.xdebug.dbgp.messages.DbgpRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.ErrorResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.FeatureSetRequest;
import com.jetbrains.php.debug.xdebug.dbgp.messages.SetResponse;
import com.jetbrains.php.debug.xdebug.dbgp.messages.StdoutRedirectRequest;
import com.jetbrains.php.debug.xdebug.handlers.DbgpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class XdebugConnectionConfigurator {
  private static final Logger LOG = Logger.getInstance(XdebugConnectionConfigurator.class);

  /**
   * The PHP expression joins five ini values with ';', and evaluated splits them back in this
   * order; String.split drops trailing empty entries, so unset settings at the end give a shorter
   * array.
   */
  public static final String CONFIG_SCRIPT =
    "ini_get('xdebug.coverage_enable').';'" +
    ".ini_get('xdebug.profiler_enable').';'" +
    ".ini_get('xdebug.remote_autostart').';'" +
    ".ini_get('xdebug.remote_connect_back').';'" +
    ".ini_get('xdebug.remote_mode')";


  /**
   * Sent strictly in list order, one request per round trip.
   */
  private final List<FeatureSetRequest> myConfigurationCommand;
  /**
   * True exactly when REDIRECT was added by create; onCompleted then also asks for stdout
   * redirection.
   */
  private final boolean myWithOutputRedirect;

  /**
   * Shared immutable defaults; create copies them into a new ArrayList so per-instance additions
   * never touch this list.
   */
  private static final List<FeatureSetRequest> DEFAULT_PARAMETERS = ContainerUtil.immutableList(
    DbgpRequest.setShowHidden(true),
    DbgpRequest.setMaxDepth(1),
    DbgpRequest.setMaxChildren(100),
    DbgpRequest.setExtendedProperties());

  private static final FeatureSetRequest RESOLVE_BREAKPOINTS = DbgpRequest.setResolvedBreakpoints();
  private static final FeatureSetRequest REDIRECT = DbgpRequest.setNotifications();

  private XdebugConnectionConfigurator(@NotNull List<FeatureSetRequest> configurationCommand, boolean withOutputRedirect) {
    myConfigurationCommand = configurationCommand;
    myWithOutputRedirect = withOutputRedirect;
  }

  /**
   * Example: create(true, true) yields six requests (the four defaults, REDIRECT,
   * RESOLVE_BREAKPOINTS) and enables the stdout redirect step; create(false, false) yields only
   * the four defaults.
   */
  @NotNull
  public static XdebugConnectionConfigurator create(boolean withRedirect, boolean withResolveBreakpoints) {
    ArrayList<FeatureSetRequest> configurations = new ArrayList<>(DEFAULT_PARAMETERS);

    if (withRedirect) {
      configurations.add(REDIRECT);
    }

    if (withResolveBreakpoints) {
      configurations.add(RESOLVE_BREAKPOINTS);
    }
    return new XdebugConnectionConfigurator(configurations, withRedirect);
  }

  /**
   * The evaluation is sent without waiting for its reply, so logging never delays or blocks the
   * feature chain that follows.
   */
  public void configure(@NotNull XdebugConnection connection, @NotNull Runnable onConfigured) {
    evalConfig(connection);

    if (myConfigurationCommand.isEmpty()) {
      onCompleted(connection, onConfigured);
    }
    else {
      setFeature(connection, 0, onConfigured);
    }
  }

  // logs the Xdebug ini settings when session logging is enabled
  private void evalConfig(@NotNull XdebugConnection connection) {
    if (PhpDebugSessionLogger.getInstance().isEnabled()) {
      connection.evalString(CONFIG_SCRIPT, "UTF-8", new PhpDebugProcess.StringEvaluateCallback() {
        @Override
        public void evaluated(@NotNull String result) {
          String[] configurations = result.split(";");
          PhpDebugSessionLogger.getInstance().logDebugConfig(connection, configurations);
        }

        @Override
        public void errorOccurred() {
        }
      });
    }
  }

  /**
   * Sends the request at index, and its response handler calls this method again with index + 1.
   * The chain therefore advances only after each reply. An error reply is logged and skipped, so a
   * feature the engine lacks does not stop configuration.
   */
  private void setFeature(@NotNull final XdebugConnection connection,
                          final int index,
                          @NotNull final Runnable onConfigured) {
    final FeatureSetRequest request = myConfigurationCommand.get(index);

    connection.send(request, new DbgpResponseHandler<SetResponse>() {
      @Override
      public void onSuccessResponse(@NotNull SetResponse message) {
        onResponse();
      }

      @Override
      public void onErrorResponse(@NotNull ErrorResponse errorResponse) {
        LOG.info("Xdebug protocol doesn't support command: '" + request + "'");
        onResponse();
      }

      private void onResponse() {
        // With five requests, indices 0 to 3 continue the chain and index 4 fails this test, so
        // completion runs exactly once after the last reply.
        if (index < myConfigurationCommand.size() - 1) {
          setFeature(connection, index + 1, onConfigured);
        }
        else { // the last
          onCompleted(connection, onConfigured);
        }
      }
    });
  }

  /**
   * Runs onConfigured exactly once on every path: a rejected or failed redirect is only logged,
   * never treated as fatal.
   */
  private void onCompleted(@NotNull final XdebugConnection connection, @NotNull final Runnable onConfigured) {
    if (!myWithOutputRedirect) {
      onConfigured.run();
    }
    else {
      // redirect output
      connection.send(new StdoutRedirectRequest(), new DbgpResponseHandler<SetResponse>() {
        @Override
        public void onSuccessResponse(@NotNull SetResponse message) {
          if (!message.isSuccess()) {
            LOG.info("Cannot redirect stdout");
          }
          onConfigured.run();
        }

        @Override
        public void onErrorResponse(@NotNull ErrorResponse errorResponse) {
          LOG.info("Cannot redirect stdout: " + errorResponse.getErrorMessage());
          onConfigured.run();
        }
      });
    }
  }
}
