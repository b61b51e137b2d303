/*
 * Application-wide registry of Xdebug Cloud servers, keyed by cloud id, host and port. start
 * validates the settings, then under the lock either returns a running server with the same
 * descriptor or creates one, subscribes to its status and starts it listening. When a server
 * reports STOPPED, statusChanged unsubscribes and drops it, so a later start with the same
 * settings builds a fresh one.
 */
package com.jetbrains.php.debug.xdebug.cloud.connection;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.util.connection.PhpConnectionInitCallback;
import com.jetbrains.php.util.connection.ServerConnectionListener;
import com.jetbrains.php.util.connection.ServerConnectionStatus;

import java.util.ArrayList;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XdebugCloudConnectionManager implements ServerConnectionListener<XdebugCloudServer>, Disposable {
  private static final Logger LOG = Logger.getInstance(XdebugCloudConnectionManager.class);

  public static XdebugCloudConnectionManager getInstance() {
    return ApplicationManager.getApplication().getService(XdebugCloudConnectionManager.class);
  }

  public @NotNull XdebugCloudServer start(@Nullable String cloudId, @Nullable String cloudHost,
                                          int port, @NotNull PhpConnectionInitCallback callback) throws ExecutionException {
    final var validationErrorMessage = validateConfig(cloudId, cloudHost, port);
    if (StringUtil.isNotEmpty(validationErrorMessage)) {
      throw new ExecutionException(validationErrorMessage);
    }

    XdebugCloudServer connectionDaemon;
    synchronized (myLock) {
      // validateConfig has already rejected an empty id or host, so both are non-null here.
      assert cloudId != null && cloudHost != null;

      LOG.info("Connect to Xdebug Cloud: " + cloudHost + ":" + port);

      // A reused server keeps the callback it was started with; the callback passed to this call
      // is not used for it.
      for (var runningConnectionDaemon : myServerConnections) {
        if (runningConnectionDaemon.getDescriptor().isEqual(cloudId, cloudHost, port)) {
          return runningConnectionDaemon;
        }
      }

      connectionDaemon = createServer(cloudId, cloudHost, port);
      myServerConnections.add(connectionDaemon);
      // Subscribing before startListening lets statusChanged see status changes reported from
      // startListening onward.
      connectionDaemon.addListener(this);
      connectionDaemon.startListening(port, callback);
      return connectionDaemon;
    }
  }

  /**
   * Guarded by myLock in both start and statusChanged.
   */
  private final ArrayList<XdebugCloudServer> myServerConnections = new ArrayList<>();
  private final Object myLock = new Object();

  private static @Nls @Nullable String validateConfig(@Nullable String cloudId,
                                                      @Nullable String cloudHost,
                                                      int port) {
    // Checks run in order id, host, port, so only the first problem is reported; for an empty id
    // with an empty host the id message wins. Port 0 passes, and only negative ports fail.
    return StringUtil.isEmpty(cloudId) ? PhpBundle.message("xdebug.cloud.validation.cloud.id.not.defined")
                                       : StringUtil.isEmpty(cloudHost) ? PhpBundle.message("xdebug.cloud.validation.host.not.defined")
                                                                       : port < 0 ? PhpBundle.message("xdebug.cloud.validation.port.invalid")
                                                                                  : null;
  }

  /**
   * Overridable factory; each server it creates is given this manager.
   */
  protected @NotNull XdebugCloudServer createServer(@NotNull String cloudId, @NotNull String host, int port) {
    return new XdebugCloudServer(cloudId, host, port, this);
  }

  @Override
  public void statusChanged(@NotNull XdebugCloudServer connection, ServerConnectionStatus status) {
    synchronized (myLock) {
      if (status == ServerConnectionStatus.STOPPED) {
        connection.removeListener(this);
        myServerConnections.remove(connection);
      }
    }
  }

  @Override
  public void dispose() {
  }
}
