/*
 * Keeps incoming debug connections in arrival order so they can be fetched later, and asks every
 * kept connection to detach when detachConnections or dispose runs.
 */
package com.jetbrains.php.debug.connection;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.util.connection.ConnectionHandler;

import java.util.Deque;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDebugConnectionManager<C extends PhpDebugConnection> implements ConnectionHandler<C>, Disposable {
  private final Object myLock = new Object();
  private final Deque<C> myDebugConnections = new LinkedList<>();
  /**
   * Set by the first handled connection and never reset; checkTouchedCli relies on it to report
   * that no connection arrived for a named interpreter.
   */
  private boolean isTouched = false;

  public void handle(@NotNull C connection) {
    isTouched = true;
    synchronized (myLock) {
      myDebugConnections.addLast(connection);
    }
  }

  public void dispose() {
    detachConnections();
  }

  /**
   * Connections are detached and dropped under the lock, so a concurrent handle waits until this
   * finishes.
   */
  public void detachConnections() {
    synchronized (myLock) {
      for (C debugConnection : myDebugConnections) {
        debugConnection.startDetach();
      }
      myDebugConnections.clear();
    }
  }

  /**
   * Removes as well as returns the oldest connection; returns null when none are queued.
   */
  @Nullable
  public C getCurrentConnection() {
    synchronized (myLock) {
      return myDebugConnections.pollFirst();
    }
  }

  public boolean isTouched() {
    return isTouched;
  }

  public void checkTouchedCli(@NotNull final Project project, @Nullable final String interpreterName) {
    if (!isTouched() && StringUtil.isNotEmpty(interpreterName)) {
      PhpDebugUtil.showFailsToConnectMessage(project, interpreterName);
    }
  }
}
