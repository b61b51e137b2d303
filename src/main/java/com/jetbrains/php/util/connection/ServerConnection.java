/*
 * Listening server for debug connections built on a PhpIncomingDebugConnectionsSocket.
 * startListening opens the socket and sets STARTED. A pooled thread then runs any initialization
 * and accepts sockets while the socket stays open, passing each one to handle on its own pooled
 * thread and closing it afterwards. stopListening sets STOPPED, closes the socket in the
 * background and then disposes this object. Every setStatus call is announced to listeners through
 * the dispatcher.
 */
package com.jetbrains.php.util.connection;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ThrowableRunnable;
import com.jetbrains.php.debug.connection.PhpConnectionInitializationTask;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ServerConnection implements Disposable {
  private static final Logger LOG = Logger.getInstance(ServerConnection.class);

  /**
   * Thirty seconds expressed in milliseconds (30000), the time limit given to the initialization
   * task.
   */
  private static final long CONNECTION_TIMEOUT = TimeUnit.SECONDS.toMillis(30);

  @NotNull
  private final PhpIncomingDebugConnectionsSocket myIncomingConnectionsSocket;
  /**
   * Guards myStatus only; it is a separate monitor from the instance lock held by the synchronized
   * methods.
   */
  private final Object myLock = new Object();
  protected final EventDispatcher<ServerConnectionListener> myDispatcher = EventDispatcher.create(ServerConnectionListener.class);
  private ServerConnectionStatus myStatus = ServerConnectionStatus.STOPPED;

  protected ServerConnection(@NotNull PhpIncomingDebugConnectionsSocket incomingConnectionsSocket, @NotNull Disposable parentDisposable) {
    myIncomingConnectionsSocket = incomingConnectionsSocket;
    // Registered as a child, so this object is disposed with its parent as well as after
    // stopListening.
    Disposer.register(parentDisposable, this);
  }

  public final @NotNull PhpDebugSocketDescriptor getDescriptor() {
    return myIncomingConnectionsSocket.getDescriptor();
  }

  public final int getPort() {
    return myIncomingConnectionsSocket.getDescriptor().getPort();
  }

  public synchronized void startListening(final int port, @Nullable PhpConnectionInitCallback initCallback) throws ExecutionException {
    LOG.debug("Starting '" + getDescriptiveName() + "' on port " + port);
    // Runs on the caller's thread. A failure here surfaces as an ExecutionException before the
    // status changes or any thread starts.
    ThrowableRunnable<PhpDebugConnectionException> init = myIncomingConnectionsSocket.openConnection(port);
    String connectionType = myIncomingConnectionsSocket.getPresentableName();
    // STARTED is announced before initialization, so if initialization fails, listeners see
    // STARTED followed by STOPPED.
    setStatus(ServerConnectionStatus.STARTED);
    final Application application = ApplicationManager.getApplication();
    application.executeOnPooledThread(() -> {
      try {
        // On a false result the task returns, and the finally block still calls stopListening.
        if (!initializeConnection(init, initCallback, connectionType)) {
          return;
        }
        while (myIncomingConnectionsSocket.isConnectionOpened()) {
          // A SocketTimeoutException from accept is swallowed, and the loop re-checks whether the
          // socket is still open.
          try {
            final Socket s = waitForDebugSessionConnection();
            // Disables Nagle's algorithm so small protocol messages are sent without delay.
            s.setTcpNoDelay(true);
            registerSocket(s);
            // Each connection gets its own pooled thread, so the loop returns to accept at once.
            application.executeOnPooledThread(() -> {
              try {
                LOG.debug(MessageFormat.format("Incoming connection on port {0} from {1}", String.valueOf(port), s.getInetAddress().getHostAddress()));
                handle(s);
              }
              catch (IOException e) {
                LOG.warn(e);
              }
              finally {
                try {
                  LOG.debug("----socket closed");
                  // Runs whether handle returned or threw; errors from the close are ignored.
                  closeDebugSessionConnection(s);
                }
                catch (IOException ignored) {
                }
              }
            });
          }
          catch (SocketTimeoutException ignored) {
          }
        }
      }
      catch (IOException e) {
        // Once stopListening has closed the socket, accept fails with an IOException while the
        // socket already reports closed; only failures while it is still open are logged.
        if (myIncomingConnectionsSocket.isConnectionOpened()) {
          LOG.info("Error while listening on port " + port, e);
        }
      }
      finally {
        LOG.info("Stopped listening on port " + port);
        // Reached on every exit of the task, including a failed initialization.
        stopListening();
      }
    });
  }

  private static boolean initializeConnection(@NotNull ThrowableRunnable<PhpDebugConnectionException> init,
                                              @Nullable PhpConnectionInitCallback initCallback,
                                              @NotNull @Nls String connectionType) {
    // Identity check against the shared sentinel; a socket that returns EMPTY_INIT skips the timed
    // task.
    if (init == PhpIncomingDebugConnectionsSocket.EMPTY_INIT) {
      return true;
    }
    else {
      return new PhpConnectionInitializationTask(init, initCallback, connectionType, CONNECTION_TIMEOUT).execute();
    }
  }

  protected void registerSocket(@NotNull Socket s) {
  }

  protected @NotNull Socket waitForDebugSessionConnection() throws IOException {
    return myIncomingConnectionsSocket.waitForDebugSessionConnection();
  }

  @SuppressWarnings({"MethodMayBeStatic", "UnusedParameters"})
  protected void closeDebugSessionConnection(@NotNull Socket s) throws IOException {
    s.close();
  }


  /**
   * Can run more than once, for example from a caller and then from the accept thread's finally
   * block. STOPPED is set and announced on each call, but the close and the dispose happen only
   * while the socket is still open. The port is read before closing, so the logs show the bound
   * port.
   */
  public synchronized void stopListening() {
    final int port = getPort();
    LOG.debug("Stopping '" + getDescriptiveName() + "' on port " + port);
    setStatus(ServerConnectionStatus.STOPPED);
    if (myIncomingConnectionsSocket.isConnectionOpened()) {
      ThrowableRunnable<PhpDebugConnectionException> closeFuture = myIncomingConnectionsSocket.closeConnection();
      // The returned close runs on a pooled thread, so this synchronized method does not wait for
      // it.
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        try {
          closeFuture.run();
          if (LOG.isDebugEnabled()) {
            LOG.debug("Stopped '" + getDescriptiveName() + "' on port " + port);
          }
        }
        catch (PhpDebugConnectionException e) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("Failed to stop '" + getDescriptiveName() + "' on port " + port);
          }
          LOG.warn("Failed closing '" + getDescriptiveName() + "' on port " + port, e);
        }
        // Disposal follows the close attempt whether or not that attempt failed.
        Disposer.dispose(ServerConnection.this);
      });
    }
  }

  @Override
  public void dispose() {
  }

  protected abstract void handle(@NotNull Socket socket) throws IOException;

  public abstract @NotNull String getDescriptiveName();

  public void addListener(@NotNull ServerConnectionListener listener) {
    myDispatcher.addListener(listener);
  }

  public void removeListener(@NotNull ServerConnectionListener listener) {
    myDispatcher.removeListener(listener);
  }

  protected void setStatus(ServerConnectionStatus status) {
    synchronized (myLock) {
      myStatus = status;
    }
    // The multicast runs after myLock is released, so listener callbacks never run while it is
    // held.
    myDispatcher.getMulticaster().statusChanged(this, status);
  }

  public ServerConnectionStatus getStatus() {
    synchronized (myLock) {
      return myStatus;
    }
  }

  public boolean isStarted() {
    synchronized (myLock) {
      return getStatus() == ServerConnectionStatus.STARTED;
    }
  }

  public final void log(String text) {
    LOG.info(hashCode() + "#" + text);
  }

  public final void logEvent(String text) {
    log("---" + text);
  }
}
