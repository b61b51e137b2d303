/*
 * Listening endpoint for debug connections: open it on a port, accept sockets one at a time, close
 * it, and report a descriptor and a display name. Opening and closing return runnables that hold
 * the work still to do.
 */
package com.jetbrains.php.util.connection;

import com.intellij.execution.ExecutionException;
import com.intellij.util.ThrowableRunnable;

import java.io.IOException;
import java.net.Socket;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public interface PhpIncomingDebugConnectionsSocket {
  /**
   * Sentinel that ServerConnection compares by identity to skip the timed initialization task.
   */
  ThrowableRunnable<PhpDebugConnectionException> EMPTY_INIT = () -> {};

  ThrowableRunnable<PhpDebugConnectionException> openConnection(int port) throws ExecutionException;

  ThrowableRunnable<PhpDebugConnectionException> closeConnection();

  boolean isConnectionOpened();

  Socket waitForDebugSessionConnection() throws IOException;

  @NotNull
  PhpDebugSocketDescriptor getDescriptor();

  @NotNull
  @Nls String getPresentableName();
}
