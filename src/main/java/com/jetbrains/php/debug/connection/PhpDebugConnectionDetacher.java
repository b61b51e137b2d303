/*
 * Detaches a connection by following its status. On CONNECTED it initializes the connection and,
 * once that succeeds, calls the subclass's start; if initialization reports an error, it stops the
 * connection. On DISCONNECTED it unsubscribes and logs the end of the session.
 */
package com.jetbrains.php.debug.connection;

import com.jetbrains.php.debug.PhpDebugSessionLogger;
import com.jetbrains.php.debug.common.PhpDebugProcess;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class PhpDebugConnectionDetacher<C extends PhpDebugConnection> implements ConnectionListener<C> {
  @NotNull
  private final C myConnection;

  public PhpDebugConnectionDetacher(@NotNull C connection) {
    myConnection = connection;
  }

  /**
   * Handlers are registered before updateStatus re-broadcasts the current status, so a connection
   * that is already CONNECTED starts detaching at once with handlers in place.
   */
  public void init() {
    myConnection.addListener(this);
    registerHandlers();
    getConnection().updateStatus();
  }

  @NotNull
  public final C getConnection() {
    return myConnection;
  }

  protected abstract void registerHandlers();

  /**
   * Statuses other than CONNECTED and DISCONNECTED are ignored.
   */
  public final void statusChanged(@NotNull C connection, @NotNull ConnectionStatus status) {
    switch (status) {
      case CONNECTED:
        getConnection().logEvent("Start detaching");
        getConnection().initializeConnection(new PhpDebugProcess.InitializeCallback() {
          public void initialized(final boolean isJitMode) {
            start();
          }

          public void errorOccurred(@NotNull @Nls String errorTitle, @NotNull @Nls String errorMessage) {
            getConnection().stop();
          }
        }, false, false);
        break;
      case DISCONNECTED:
        myConnection.removeListener(this);
        getConnection().logEvent("Stop detaching");
        PhpDebugSessionLogger.getInstance().logSessionEnded(myConnection);
        break;
    }
  }

  protected abstract void start();
}
