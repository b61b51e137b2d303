/*
 * Queues incoming external debug connections and opens an IDE debug session for each one, without
 * going over the configured maximum of simultaneous connections. scheduleConnection appends a
 * connection and its server name to a FIFO waiting list. While the accepter reports started, a
 * pooled-thread alarm runs operate about every 100 ms; operate moves the head of the queue into
 * the operating set and passes it to handleConnection. A connection leaves the operating set when
 * it is skipped, when session start fails, or when its session stops. One lock guards all shared
 * state, and when the accepter stops or the manager is disposed, waiting connections are detached
 * and dropped.
 */
package com.jetbrains.php.debug.connection;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Alarm;
import com.intellij.util.PathUtil;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.debug.common.PhpDebugDriver;
import com.jetbrains.php.debug.common.PhpDebugProcess;
import com.jetbrains.php.debug.common.PhpDebugProcessFactory;
import com.jetbrains.php.debug.listener.PhpDebugExternalConnectionsAccepter;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply only the driver through getDriver; queueing, limits and the session lifecycle
 * are handled here.
 */
public abstract class PhpDebugExternalConnectionsProjectManager<C extends PhpDebugConnection> implements Disposable {
  private static final Logger LOG = Logger.getInstance(PhpDebugExternalConnectionsProjectManager.class);

  /**
   * Guards myEnabled, myOperatingConnections and myWaitingConnections; Java monitors are
   * reentrant, so operate can call isConnected and setConnected while already holding it.
   */
  private final Object myLock = new Object();
  private final Project myProject;
  private final Alarm myAlarm;
  private boolean myEnabled = false;
  /**
   * Connections taken from the queue and not yet released; its size is compared against the
   * configured maximum in isConnected.
   */
  private final Set<C> myOperatingConnections = new HashSet<>();
  /**
   * Pending connections in arrival order, each paired with a server name that may be null.
   */
  private final LinkedList<Pair<C, String>> myWaitingConnections = new LinkedList<>();
  /**
   * Descriptor of the last stopped session's tab, passed as the content to reuse when the next
   * session opens its tab.
   */
  private RunContentDescriptor myRunContentDescriptor;

  public PhpDebugExternalConnectionsProjectManager(@NotNull final Project project) {
    myProject = project;
    // Requests run on a pooled thread, and the alarm is disposed together with this manager, which
    // scheduleOperate checks before scheduling.
    myAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);

    // The connection is tied to this manager, so the subscription ends when the manager is
    // disposed.
    myProject.getMessageBus().connect(this).subscribe(PhpDebugExternalConnectionsAccepter.StateChangedListener.TOPIC,
                                                      new PhpDebugExternalConnectionsAccepter.StateChangedListener() {
      @Override
      public void stateChanged() {
        accepterStateChanged();
      }
    });
  }

  /**
   * Only queues the connection; it is processed once the accepter is started and a later alarm
   * tick polls it.
   */
  public final void scheduleConnection(@NotNull final C phpDebugConnection, @Nullable final String serverName) {
    synchronized (myLock) {
      myWaitingConnections.addLast(Pair.create(phpDebugConnection, serverName));
    }
  }

  @Override
  public final void dispose() {
    detachConnections();
  }

  private boolean isEnabled() {
    synchronized (myLock) {
      return myEnabled;
    }
  }

  private boolean isConnected() {
    final PhpProjectDebugConfiguration config = PhpProjectDebugConfiguration.getInstance(myProject);
    // Example: with a maximum of 2 and two operating connections, 2 >= 2 makes this true and no
    // further connection is dequeued.
    int maxSimultaneousConnections = config.getState().getMaxSimultaneousConnections();
    synchronized (myLock) {
      return myOperatingConnections.size() >= maxSimultaneousConnections;
    }
  }

  private void setConnected(@NotNull final C phpDebugConnection) {
    synchronized (myLock) {
      myOperatingConnections.add(phpDebugConnection);
    }
  }

  private void setDisconnected(@NotNull final C phpDebugConnection) {
    synchronized (myLock) {
      // Logs an error if the connection was not in the set, for example when one connection is
      // released twice.
      LOG.assertTrue(myOperatingConnections.remove(phpDebugConnection));
    }
  }

  private void accepterStateChanged() {
    final PhpDebugExternalConnectionsAccepter accepter = PhpDebugExternalConnectionsAccepter.getInstance(myProject);
    synchronized (myLock) {
      myEnabled = accepter.isStarted();

      if (myEnabled) {
        scheduleOperate();
      }
      else {
        // Only queued connections are detached here; connections already in the operating set are
        // released through their own session listener.
        detachConnections();
      }
    }
  }

  private void detachConnections() {
    synchronized (myLock) {
      for (final Pair<C, String> pair : myWaitingConnections) {
        pair.getFirst().startDetach();
      }
      myWaitingConnections.clear();
    }
  }

  private void scheduleOperate() {
    if (myAlarm.isDisposed()) return;
    // Cancelling first leaves a single pending tick, so repeated state changes do not pile up
    // requests.
    myAlarm.cancelAllRequests();
    myAlarm.addRequest(() -> {
      if (isEnabled()) {
        operate();
      }
    }, 100);
  }

  private void operate() {
    synchronized (myLock) {
      if (!myEnabled) {
        return;
      }
    }
    // Rescheduled before any work, so ticks keep coming every 100 ms while enabled, even when the
    // queue is empty or the limit is reached.
    scheduleOperate();
    Pair<C, String> connData = null;
    synchronized (myLock) {
      // At the limit the tick ends and the head connection stays queued for a later tick.
      if (isConnected()) {
        return;
      }
      connData = myWaitingConnections.pollFirst();
      if (connData != null) {
        // Counted as operating under the same lock as the limit check and the poll, so the count
        // already includes it when the lock is released.
        setConnected(connData.getFirst());
      }
    }
    if (connData != null) {
      final String serverName = connData.getSecond();
      final C connection = connData.getFirst();
      handleConnection(connection, serverName);
    }
  }

  private void handleConnection(@NotNull final C connection, @Nullable final String serverName) {
    final String filePath = connection.getFilePath();

    // Scripts under a skipped path and the phpinfo helper script are released without a session,
    // which frees the slot for the next tick.
    if (PhpDebugUtil.isUnderSkippedPath(myProject, serverName, filePath)) {
      PhpDebugUtil.notifyAboutSkippedFile(myProject, filePath);
      connection.startDetach();
      setDisconnected(connection);
      return;
    }
    else if (PhpDebugUtil.isPhpInfoHelperScript(myProject, serverName, filePath)) {
      connection.startDetach();
      setDisconnected(connection);
      return;
    }

    // Session creation runs on the UI thread; a disposed project is turned into an
    // ExecutionException so the catch below releases the slot.
    UIUtil.invokeLaterIfNeeded(() -> {
      try {
        if (myProject.isDisposed()) {
          throw new ExecutionException(PhpBundle.message("project.is.already.disposed"));
        }

        final String tabTitle = PathUtil.getFileName(filePath);
        final XDebugProcessStarter debugProcessStarter = new XDebugProcessStarter() {
          @Override
          @NotNull
          public XDebugProcess start(@NotNull final XDebugSession session) {
            session.addSessionListener(new XDebugSessionListener() {

              // Becomes true once the session pauses, for example at a breakpoint; if it is still
              // false at stop, the warning is shown when a server name is set and the setting is
              // on.
              boolean wasPaused = false;

              @Override
              public void sessionPaused() {
                wasPaused = true;
              }

              @Override
              public void sessionStopped() {
                @Nullable final PhpProjectDebugConfiguration.State config =
                  myProject.isDisposed() ? null : PhpProjectDebugConfiguration.getInstance(myProject).getState();
                if (StringUtil.isNotEmpty(serverName) &&
                    config != null &&
                    config.isNotifyIfSessionWasFinishedWithoutBeingPaused() &&
                    !wasPaused) {
                  PhpDebugNotification.showNotification(myProject, serverName);
                }
                @SuppressWarnings("rawtypes") PhpDebugProcess process = (PhpDebugProcess)session.getDebugProcess();
                final RunContentDescriptor descriptor = process.getRunContentDescriptor();
                // Stored so the next session's tab reuses this one.
                if (descriptor != null) {
                  myRunContentDescriptor = descriptor;
                }
                // The slot is released only when the session ends, so a running session counts
                // toward the limit for its whole life.
                setDisconnected(connection);
              }
            });
            return PhpDebugProcessFactory.forExternalConnection(session, serverName, getDriver());
          }
        };
        final XDebugSession xDebugSession =
          XDebuggerManager.getInstance(myProject).startSessionAndShowTab(tabTitle, myRunContentDescriptor, true, debugProcessStarter);

        @SuppressWarnings("unchecked") final PhpDebugProcess<C> process = (PhpDebugProcess<C>)xDebugSession.getDebugProcess();
        // Passes the accepted connection to the debug process that the starter above created for
        // this session.
        process.connect(connection);
      }
      catch (final ExecutionException ignored) {
        setDisconnected(connection);
      }
    });
  }

  protected abstract PhpDebugDriver<C> getDriver();
}
